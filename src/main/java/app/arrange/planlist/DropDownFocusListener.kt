/*
 * Opens the suggestion list as soon as the text field gains focus, but only while the dialog's
 * dropDownThreshold is 4 or more.
 */
package app.arrange.planlist

import android.view.View
import android.widget.AutoCompleteTextView
import app.it23.arrange.appflow.CreateArrangeDialog

internal class DropDownFocusListener(private val dialog: CreateArrangeDialog):
        View.OnFocusChangeListener {
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (hasFocus && dialog.dropDownThreshold >= 4)
            (view as AutoCompleteTextView).showDropDown()
    }
}
