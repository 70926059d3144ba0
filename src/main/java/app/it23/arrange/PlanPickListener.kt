/*
 * Handles a tap in the plan picker dialog: it dismisses the dialog, then, for an index within the
 * row list, filters by the PlanSummary stored under the data key. Rows without a PlanSummary are
 * ignored.
 */
package app.it23.arrange

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.arrange.dao.PlanSummary

class PlanPickListener(private val fragment: ExploreFragment, activity: FragmentActivity, private val list: List<Map<String, Any?>>,
                       fieldIcon: String, fieldTitle: String, fieldColor: String, private val fieldData: String
): DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
        if (i >= 0 && i < list.size) {
            val plan = list[i][fieldData]
            if (plan != null && plan is PlanSummary)
                fragment.viewModel.filterByPlans(listOf(plan))
        }
    }
}
