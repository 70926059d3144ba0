/*
 * Handles a click on a picker entry: the view's ColorStyle tag goes to the picker's listener, then
 * the picker is dismissed, and untagged views are ignored.
 */
package app.it23.arrange.view

import android.view.View
import app.it23.arrange.definitions.ColorStyle
import app.it23.arrange.utility.ColorStylePicker

class PickerClickListener(private val picker: ColorStylePicker) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (v == null) return
        val tag = v.tag ?: return
        val style: ColorStyle? = tag as? ColorStyle
        picker.listener?.onStyleSelected(style as ColorStyle)
        picker.dismiss()
    }
}
