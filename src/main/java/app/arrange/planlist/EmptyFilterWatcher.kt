/*
 * Reopens the suggestion list each time the text becomes empty, if the dialog's dropDownThreshold
 * is 4 or more; the other two callbacks do nothing.
 */
package app.arrange.planlist

import android.text.Editable
import android.text.TextWatcher
import app.it23.arrange.appflow.CreateArrangeDialog
import app.it23.arrange.utility.MaterialAutoCompleteTextView_EmptyFilter

internal class EmptyFilterWatcher(
        private val filter: MaterialAutoCompleteTextView_EmptyFilter,
        private val dialog: CreateArrangeDialog
):
        TextWatcher {

    override fun afterTextChanged(s: Editable?) {
        if (s.isNullOrEmpty() && dialog.dropDownThreshold >= 4)
            filter.showDropDown()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
