/*
 * Fades the dialog's colon to full opacity over 100 ms, then sets the seconds field padded to two
 * digits, so 7 shows as 07.
 */
package app.it23.arrange.view

import app.it23.arrange.utility.TimeSeekerDialog

class SecondsTextUpdater(private val dialog:TimeSeekerDialog, private val seconds: Int) : Runnable {
    override fun run() {
        dialog.binding.colon.animate().alpha(1f).setDuration(100).withEndAction {
            dialog.binding.second.setText(
                if (seconds < 10) StringBuilder("0").append(seconds).toString() else seconds.toString()
            )
        }
    }
}
