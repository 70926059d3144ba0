/*
 * A DiffUtil callback for plan lists. Identity is plain equality. Contents of two `Pair` items
 * match on equal `TaskSummary` ids in their first elements, and all other items compare by
 * equality.
 */
package app.arrange.planlist

import androidx.recyclerview.widget.DiffUtil
import app.arrange.dao.TaskSummary

internal class PlanItemDiffCallbackCopy(
        private val oldItems: List<Any?>,
        private val newItems: List<Any?>
) : DiffUtil.Callback() {

    override fun getOldListSize() = oldItems.size
    override fun getNewListSize() = newItems.size
    override fun areItemsTheSame(oldItemPos: Int, newItemPos: Int) =
            oldItems[oldItemPos] == newItems[newItemPos]

    override fun areContentsTheSame(oldItemPos: Int, newItemPos: Int): Boolean {
        val oldItem = oldItems[oldItemPos]
        val newItem = newItems[newItemPos]
        if (oldItem is Pair<*, *> && newItem is Pair<*, *>) {
            // Throws when `first` is null or some other type.
            val oldTaskSummary = oldItem.first as TaskSummary
            val newTaskSummary = newItem.first as TaskSummary
            return (oldTaskSummary.id == newTaskSummary.id)
        }
        return (oldItem == newItem)
    }
}
