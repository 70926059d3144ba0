/*
 * Tints any ImageView whose bound value is a MaterialColor, using that colour's resource.
 */
package app.widget.render

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.SimpleAdapter
import app.model.color.MaterialColor

internal class TintedImageBinder : SimpleAdapter.ViewBinder {

    override fun setViewValue(
        view: View?,
        data: Any?,
        textRepresentation: String?
    ): Boolean {
        // Returning false leaves SimpleAdapter's default binding for every other view and value
        // pair.
        if (view !is ImageView || data !is MaterialColor) return false
        val colorId = MaterialColor.getColorRes(data)
        view.imageTintList = ColorStateList.valueOf(view.context.getColor(colorId))
        return true
    }

}
