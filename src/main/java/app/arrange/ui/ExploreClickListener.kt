/*
 * Handles a click on a label in the explore results. It looks up the item at the view holder's
 * adapter position and clears the matching filter on the fragment's view model. Plan, subject and
 * colour items each clear their filter with an empty list.
 */
package app.arrange.ui

import android.view.View
import app.model.color.MaterialColor
import app.arrange.dao.PlanSummary
import app.arrange.dao.SubjectSummary
import app.it23.arrange.ExploreFragment

class ExploreClickListener(
    private val item: ExploreFragment.LabelViewHolder,
    private val holder: ExploreFragment.ResultAdapter
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val pos = item.adapterPosition
        val e = holder.items[pos]
        if (e is PlanSummary) {
            holder.fragment.viewModel.filterByPlans(emptyList())
        } else if (e is SubjectSummary) {
            holder.fragment.viewModel.filterBySubjects(emptyList())
        } else if (e is MaterialColor) {
            holder.fragment.viewModel.filterByColors(emptyList())
        } else if (e == holder.nextSentinel) {
            holder.fragment.viewModel.updateFlags(next = false, later = null, close = null)
        } else if (e == holder.laterSentinel) {
            holder.fragment.viewModel.updateFlags(next = null, later = false, close = null)
        } else if (e == holder.closeSentinel) {
            holder.fragment.viewModel.updateFlags(next = null, later = null, close = false)
        }
    }
}
