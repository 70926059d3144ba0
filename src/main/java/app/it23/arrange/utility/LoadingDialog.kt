/*
 * Builds a full-screen, non-cancelable dialog with a transparent background. It shows an
 * indeterminate spinner above white text taken from the "message" argument. The message TextView
 * is kept in messageView so its text can be changed after the dialog is created.
 */
package app.it23.arrange.utility

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * 読み込み中を表示するダイアログ。
 */
class LoadingDialog() : DialogFragment() {
	override fun onDetach() {
		super.onDetach()
	}

	override fun onCreateDialog(savedInstanceState : Bundle?) : Dialog {
		val layout = LinearLayout(requireContext()).apply {
			orientation = LinearLayout.VERTICAL
			gravity = Gravity.CENTER_HORIZONTAL
			val progress = ProgressBar(requireContext()).apply {
				isIndeterminate = true
			}
			addView(progress)
			addView(TextView(requireContext()).apply {
				gravity = Gravity.CENTER
				textSize = 8F
				setTextColor(0xFFFFFFFF.toInt())
				// A small blank line sits between the spinner and the message.
				text = ""
			})
			addView(TextView(requireContext()).apply {
				gravity = Gravity.CENTER
				textSize = 16F
				setTextColor(0xFFFFFFFF.toInt())
				text = arguments?.getString("message")
			}.also {
				messageView = it
			})
		}
		return AlertDialog.Builder(requireContext()).apply {
			setTitle(null)
			setMessage(null)
			setView(layout)
			setCancelable(false)
		}.create().apply {
			setCanceledOnTouchOutside(false)
			supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
			window?.apply {
				addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
				setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
				// Color 0 is fully transparent, so only the spinner and white text are drawn over
				// the screen behind.
				setBackgroundDrawable(ColorDrawable(0))
			}
		}
	}

	companion object {

	}

	/**
	 * Assigned only inside onCreateDialog. Reading it earlier throws
	 * UninitializedPropertyAccessException.
	 */
	lateinit var messageView : TextView
}
