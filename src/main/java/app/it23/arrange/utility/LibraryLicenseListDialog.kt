/*
 * Lists the asset files under the directory named by the "path" argument, sorted by name. Tapping
 * an entry opens a second cancelable dialog that reads that asset as text into a scrollable view.
 * If listing fails, the outer dialog is still returned, with no items.
 */
package app.it23.arrange.utility

import android.app.Dialog
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.it23.progressapp.R
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class LibraryLicenseListDialog() : DialogFragment() {
	override fun onDetach() {
		super.onDetach()
	}
	
	override fun onCreateDialog(savedInstanceState : Bundle?) : Dialog {
		val builder = AlertDialog.Builder(requireActivity())
		val assets = requireContext().assets
		try {
			// The "path" argument is required: the !! throws if it is missing.
			val g = assets.list(arguments?.getString("path")!!)
			if(g != null) {
				// Sorting in place keeps the index `which` in the click handler aligned with the
				// name shown at that row.
				g.sort()
				builder.setAdapter(ArrayAdapter(context!!, android.R.layout.simple_list_item_1, g)) { _, which ->
					val path = "${arguments?.getString("path")}/${g[which]}"
					AlertDialog.Builder(requireActivity())
						.setTitle(g[which])
						.setView(run {
							layoutInflater.inflate(R.layout.`_text_scrollable`, null, false).also {
								val dt = it.findViewById<android.widget.TextView>(android.R.id.text1)
								if(dt != null) {
									val assetManager = requireContext().assets
									try {
										val inputStream = assetManager.open(path)
										val bufferedReader = BufferedReader(InputStreamReader(inputStream))
										val stringBuilder = StringBuilder()
										bufferedReader.use {
											var line : String?
											while(bufferedReader.readLine().also { line = it } != null) {
												stringBuilder.append(line)
												stringBuilder.append('\n')
											}
										}
										dt.text = stringBuilder
									} catch( e : IOException) {
										// On a read failure the text view keeps whatever the
										// inflated layout gave it.
										e.printStackTrace()
									}
								}
							}
						})
						.setCancelable(true)
						.create()
						.apply {
							setCanceledOnTouchOutside(true)
							show()
						}
				}
			}
		} catch(e : IOException) {
			e.printStackTrace()
		}
		// This runs outside the try, so a dialog is built even when listing the assets threw.
		builder.setCancelable(true)
		return builder.create().apply {
			setCanceledOnTouchOutside(true)
		}
	}
	
	companion object {
	
	}
}
