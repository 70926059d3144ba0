/*
 * On a click, passes the card's `TaskSummary` to the fragment's `onTaskRemoved`, but only when the
 * holder has an item whose task has a `doneTime`. Any other click does nothing.
 */
package app.arrange.planlist

import android.view.View
import app.it23.arrange.appflow.PlanNextListFragment

class PlanNextClickListener(private val state: PlanNextListFragment.CardViewHolder) : View.OnClickListener {

    override fun onClick(v: View?) {
        val item = state.item
        if (item != null && item.first != null) {
            val taskSummary = item.first
            if (taskSummary!!.doneTime != null) {
                state.fragment.onTaskRemoved(taskSummary)
            }
        }
    }
}
