package app.arrange.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import app.arrange.dao.SubjectSummary
import app.it23.arrange.MainActivity

/**
 * Keeps the presenter's subjects in step with the observed list and moves the subject page away
 * from a subject that is no longer listed.
 */
internal class SubjectListObserver(val host :MainActivity.LayoutSetupFlow) :Observer<List<SubjectSummary>>{
    override fun onChanged( value :List<SubjectSummary>) {
        // A copy is stored, so later changes to the observed list cannot alter the presenter's
        // subjects.
        val list = value.toList()
        // prevent this from acting as an infinite loop. conditionally set the value in the adapter only when the subjects are different
        if (list == host.activity.mainMenuPresenter.subjects) return

        host.activity.mainMenuPresenter.setSubjects(list)

        // update the fragment: check if the fragment contains an item that was removed
        val fragmentManager :FragmentManager = host.activity.supportFragmentManager
        val fragment :Fragment? =
            fragmentManager.findFragmentById(host.activity.binding.contentFragment.id)

        // Only the subject page shows a single subject; any other fragment, or none, needs no
        // update.
        if (fragment !is MainActivity.MySubjectPageFragment) return
        val subjectViewModel = fragment.viewModel.subject.value
        var found = false
        // look for the subject shown in MySubjectPageFragment in the subject list
        for (s in list) {
            // check if the content shows a subject that remained intact
            if (subjectViewModel?.id == s.id) {
                found = true
                break
            }
        }
        // the shown subject is gone: show the first remaining subject instead
        if (!found) {
            // Return here so the page is replaced, not also removed below.
            if (list.isNotEmpty()) {
                host.activity.openSubjectPage(list[0].id)
                return
            }
            // the list contains no subjects, close the fragment
            val transaction: FragmentTransaction = fragmentManager.beginTransaction()
            transaction.remove(fragment)
            transaction.commit()
        }
    }

}
