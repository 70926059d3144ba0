/*
 * Tints the subject picker's icon ImageView with the row's MaterialColor. For other views or
 * values it returns false, so SimpleAdapter applies its default binding instead.
 */
package app.it23.arrange

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.SimpleAdapter
import app.model.color.MaterialColor

class SubjectColorBinder: SimpleAdapter.ViewBinder {
    override fun setViewValue(view: View?, data: Any?, textRepresentation: String?): Boolean {
        if (view is ImageView && data is MaterialColor) {
            val colorRes = MaterialColor.getColorRes(data)
            view.imageTintList = ColorStateList.valueOf(view.context.getColor(colorRes))
            return true
        }
        return false
    }
}
