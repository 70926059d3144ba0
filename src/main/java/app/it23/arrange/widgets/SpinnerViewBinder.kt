/*
 * Binds spinner rows from the option maps, treating Int data as a string resource for TextViews
 * and as a drawable resource for ImageViews. Returning true for every view skips SimpleAdapter's
 * default binding, even when the data is not an Int.
 */
package app.it23.arrange.widgets

import android.view.View
import android.widget.ImageView
import android.widget.SimpleAdapter
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner

class SpinnerViewBinder(private val spinner: AppCompatSpinner) : SimpleAdapter.ViewBinder {
    override fun setViewValue(v: View?, data: Any?, text: String?): Boolean {
        when (v) {
            is TextView -> {
                if (data is Int)
                    v.text = spinner.context.getString(data)
            }
            is ImageView -> {
                if (data is Int)
                    v.setImageResource(data)
            }
        }
        return true
    }
}
