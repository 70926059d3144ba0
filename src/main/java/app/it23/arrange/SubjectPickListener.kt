/*
 * Dismisses the subject picker, then filters by the tapped row's SubjectSummary, read from the
 * data key. Out-of-range indexes and rows without a SubjectSummary only close the dialog and leave
 * the filters unchanged.
 */
package app.it23.arrange

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.arrange.dao.SubjectSummary

class SubjectPickListener(private val fragment: ExploreFragment, activity: FragmentActivity, private val list: List<Map<String, Any?>>,
                          fieldIcon: String, fieldTitle: String, fieldColor: String, private val fieldData: String
): DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
        if (i >= 0 && i < list.size) {
            val subject = list[i][fieldData]
            if (subject != null && subject is SubjectSummary)
                fragment.viewModel.filterBySubjects(listOf(subject))
        }
    }
}
