/*
 * Maps a fixed index to a dialog button action: index 0 dismisses the dialog, index 1 does nothing
 * and any other index throws, and the two shared instances cover the two valid indexes.
 */
package app.it23.arrange.assistviews

import android.content.DialogInterface

class DialogButtonListener(private val index: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when(index) {
            0 -> {
                // cancel
                dialog.dismiss()
            }
            1 -> {
                // confirm
            }
            else -> {
                throw NullPointerException()
            }
        }
    }

    companion object {
        @JvmStatic val cancel = DialogButtonListener(0)
        @JvmStatic val confirm = DialogButtonListener(1)
    }
}
