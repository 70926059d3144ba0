/*
 * Lets a SimpleAdapter row show an Int drawable resource id as the start-side icon of a TextView.
 */
package app.arrange.planlist

import android.view.View
import android.widget.SimpleAdapter
import android.widget.TextView

internal class CompoundDrawableBinder : SimpleAdapter.ViewBinder {
    override fun setViewValue(
        view: View,
        data: Any?,
        textRepresentation: String?
    ) = if (view is TextView && data is Int) {
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(data, 0, 0, 0)
        true
    } else {
        // Returning false makes SimpleAdapter bind this view its default way.
        false
    }
}
