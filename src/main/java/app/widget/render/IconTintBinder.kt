package app.widget.render

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.SimpleAdapter
import app.model.color.MaterialColor

/**
 * ColorStyle に応じて ImageView のアイコン色を差し替えるビューバインダー。
 */
class IconTintBinder : SimpleAdapter.ViewBinder {

    /**
     * [setViewValue] は data が [MaterialColor] の場合、アイコンの ColorStateList を変更する。
     *
     * @param view バインド対象
     * @param data Data source
     * @param textRepresentation Text representation
     * @return 処理済みであれば true
     */
    override fun setViewValue(view: View?, data: Any?, textRepresentation: String?): Boolean {
        // Only an ImageView paired with a MaterialColor is handled here.
        if (view is ImageView && data is MaterialColor) {
            // colorRes maps the style to a colour resource, which is resolved with the view's
            // context.
            val colorId = MaterialColor.colorRes(data)

            view.imageTintList = ColorStateList.valueOf(view.context.getColor(colorId))
            return true
        }
        // Returning false lets SimpleAdapter do its default binding for every other view and
        // value.
        return false
    }
}
