/*
 * Shows the soft keyboard for the fragment's search field when the watched view gains focus, and
 * hides it when focus leaves.
 */
package app.arrange.planlist

import android.view.View
import android.view.inputmethod.InputMethodManager.HIDE_IMPLICIT_ONLY
import android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT
import app.it23.arrange.appflow.SubjectPageFragment

internal class EditFocusListener(
    val fragment: SubjectPageFragment.MyExploreFragment
) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            // Posted so the request runs after the current focus event; the keyboard always
            // targets binding.search, whichever view got focus.
            view.post { fragment.imm.showSoftInput(fragment.binding.search, SHOW_IMPLICIT) }
        } else {
            // HIDE_IMPLICIT_ONLY leaves a keyboard the user opened explicitly on screen.
            fragment.imm.hideSoftInputFromWindow(
                fragment.binding.search.windowToken,
                HIDE_IMPLICIT_ONLY
            )
        }
    }
}
