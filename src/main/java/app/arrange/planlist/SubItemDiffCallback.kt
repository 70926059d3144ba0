/*
 * Compares sub-item lists for DiffUtil. Items match only when equal and, for a `TaskSubItem`,
 * their tasks are equal and non-null, or for a `PlanSubItem`, their plans are equal and non-null
 * with equal `suggestTask`. Any other type never matches. Contents compare by equality.
 */
package app.arrange.planlist

import androidx.recyclerview.widget.DiffUtil
import app.it23.arrange.definitions.PlanSubItem
import app.it23.arrange.definitions.TaskSubItem

internal class SubItemDiffCallback(
        private val oldItems: List<Any?>,
        private val newItems: List<Any?>
) : DiffUtil.Callback() {

    override fun getOldListSize() = oldItems.size
    override fun getNewListSize() = newItems.size
    override fun areItemsTheSame(oldItemPos: Int, newItemPos: Int): Boolean {
        val old = oldItems[oldItemPos]
        val new = newItems[newItemPos]
        if (old == new) {
            if (old is TaskSubItem) {
                // A null task on the old item gives false.
                return old.task?.equals((new as TaskSubItem).task) ?: false
            }
            if (old is PlanSubItem) {
                // The suggested task is compared only when the plans are equal; otherwise the
                // function falls through to false.
                if (old.plan?.equals((new as PlanSubItem).plan) == true) {
                    return old.suggestTask == (new as PlanSubItem).suggestTask
                }
            }
        }
        return false
    }

    override fun areContentsTheSame(oldItemPos: Int, newItemPos: Int) =
            oldItems[oldItemPos] == newItems[newItemPos]
}
