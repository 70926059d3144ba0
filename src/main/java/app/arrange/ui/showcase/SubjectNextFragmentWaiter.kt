/*
 * Polls every 500 ms for a SubjectNextListFragment among the fragment's children and starts the
 * postponed showcase on it once found. If none appears within three seconds of startTime, it shows
 * an error toast and stops.
 */
package app.arrange.ui.showcase

import android.content.Context
import android.widget.Toast
import app.it23.arrange.appflow.SubjectNextListFragment
import app.it23.arrange.appflow.showcase.SubjectCasePostpone
import app.it23.progressapp.R

internal class SubjectNextFragmentWaiter(
    val casePostpone: SubjectCasePostpone,
    requestTime: Long,
    val startTime: Long,
    val context: Context,
    finishTime: Long
) : Runnable {
    override fun run() {
        (casePostpone.fragment.childFragmentManager.fragments.find {
            // The safe cast turns a missing fragment into null, which sends control to the retry
            // branch.
            it is SubjectNextListFragment
        } as? SubjectNextListFragment)?.also { casePostpone.doShowCase(it) }
            ?: let {
                // give up after three seconds
                if (System.currentTimeMillis() - startTime > 3000) {
                    Toast.makeText(context, R.string.show_case_toast_error, Toast.LENGTH_SHORT)
                        .show()
                    return
                }

                // Reposting the same runnable keeps startTime fixed, so the limit counts from the
                // first attempt.
                casePostpone.fragment.binding.pager.postDelayed(this, 500)
            }
    }
}
