/*
 * Tells DiffUtil how two lists of mixed row objects differ, so a RecyclerView can update only the
 * rows that changed. Both list and content checks start from plain equals.
 */
package app.arrange.planlist

import androidx.recyclerview.widget.DiffUtil
import app.it23.arrange.appflow.FabManager
import app.it23.arrange.definitions.PlanSubItem
import app.it23.arrange.definitions.TaskSubItem

internal class SubjectDiffCallback(
    val oldList: List<Any>,
    val newList: List<Any>
) : DiffUtil.Callback() {
    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    /**
     * Same content needs equal items plus, for task and plan rows, a non-null wrapped object that
     * matches; a plan row also needs an equal suggestTask. Creator items always count as
     * unchanged, and unknown types always count as changed.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldList[oldItemPosition]
        val new = newList[newItemPosition]
        if (old == new) {
            return when (old) {
                is TaskSubItem -> old.task != null && old.task == (new as TaskSubItem).task
                is PlanSubItem -> old.plan != null && old.plan == (new as PlanSubItem).plan
                        && old.suggestTask == (new as PlanSubItem).suggestTask
                is FabManager.CreatorPage.CreatorItemState -> true
                else -> false
            }
        }

        // Unequal items are always reported as changed.
        return false
    }

    /**
     * Identity is plain equals, so a row whose equals changes is treated as removed and re-added.
     */
    override fun areItemsTheSame(
        oldItemPosition: Int,
        newItemPosition: Int
    ) = oldList[oldItemPosition] == newList[newItemPosition]
}
