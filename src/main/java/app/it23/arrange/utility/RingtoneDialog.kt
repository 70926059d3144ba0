/*
 * Shows an empty, transparent, cancelable alert dialog that keeps the screen on and plays the
 * device's default ringtone, or the default alarm sound when no ringtone is set. Playback follows
 * the fragment's lifecycle: an observer starts the sound on ON_CREATE and stops it on ON_DESTROY,
 * so destroying the fragment ends the sound. When neither a URI nor a Ringtone can be obtained,
 * the dialog shows without sound.
 */
package app.it23.arrange.utility

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.RingtoneManager
import android.os.Bundle
import android.view.WindowManager

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

class RingtoneDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext()).apply {
            setTitle(null)
            setMessage(null)
            setCancelable(true)
        }.create().apply {
            // Allow cancel on outside touch
            setCanceledOnTouchOutside(true)

            // The window can be null, in which case the background and keep-screen-on flag are
            // skipped.
            window?.let {
                // Update background to transparent
                it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                // Keep screen on
                it.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }

            // Set sound to play
            val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
                ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)

            // Play sound
            if (uri != null) {
                val ringtone = RingtoneManager
                    .getRingtone(this@RingtoneDialog.layoutInflater.context, uri)

                // getRingtone can return null; then no observer is added and nothing plays.
                if (ringtone != null) {
                    this@RingtoneDialog.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                        when (event) {
                            // The fragment is already created when onCreateDialog runs. Adding the
                            // observer now replays ON_CREATE to it at once, so the sound starts
                            // while the dialog is being built.
                            Lifecycle.Event.ON_CREATE -> {
                                // Play ringtone
                                ringtone.play()
                            }

                            Lifecycle.Event.ON_DESTROY -> {
                                // Stop ringtone
                                ringtone.stop()
                            }

                            else -> {
                                // Do nothing
                            }
                        }
                    })
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
