/*
 * Forwards a click on a task row to the SubjectNextListFragment that hosts the row, only when the
 * row has a task whose doneTime is set.
 */
package app.arrange.planlist

import android.view.View
import androidx.fragment.app.FragmentManager
import app.it23.arrange.appflow.SubjectNextListFragment
import app.it23.arrange.definitions.TaskSubItem

internal class ItemClickListener(
    val fragmentRef: SubjectNextListFragment.ItemAdapter.TaskViewHolder,
    val item: TaskSubItem
) : View.OnClickListener {
    override fun onClick(view: View) {
        val task = item.task
        if (task != null && task.doneTime != null) {
            // findFragment walks up from the holder's itemView to its owning fragment and throws
            // if none is found.
            FragmentManager.findFragment<SubjectNextListFragment>(fragmentRef.itemView).onTaskClicked(task)
        }
    }
}
