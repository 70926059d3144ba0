package app.it23.arrange.assistviews

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.SimpleAdapter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.it23.progressapp.R

/**
 * A [DialogFragment] that asks the user what kind of action they would like to perform on a task.
 */
class TaskOptionDialog : DialogFragment() {

    /**
     * Each option's first entry is the icon drawable id and its second the title string id. Both
     * become the values of one adapter row.
     */
    companion object {
        private val copyTaskOption = Triple(R.drawable.ic_file_copy_24dp, R.string.action_copy_task, 0)

        /**
         * A list of all the options that the user can have.
         */
        private val options = listOf(copyTaskOption)
    }

    var listener: OptionSelectedListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(null)
        val icons = options.map { c ->
            mapOf("icon" to c.first, "name" to c.second)
        }
        val dialogAdapter = SimpleAdapter(
            requireContext(),
            icons,
            R.layout._option_item,
            arrayOf("icon", "name"),
            intArrayOf(android.R.id.icon, android.R.id.title)
        )
        // Without this binder the title TextView would show the string id as a number instead of
        // the text.
        dialogAdapter.viewBinder = IconTextBinder()

        // Handle the option the user picked from the list.
        val dialogListener = DialogInterface.OnClickListener { _, index ->
            dismiss()

            // A click gives the row's position, so it is matched against each option's position in
            // options. Reordering that list keeps the mapping right.
            when (index) {
                options.indexOf(copyTaskOption) -> {
                    listener?.onSelected()
                }
            }
        }
        builder.setAdapter(dialogAdapter, dialogListener)
        builder.setCancelable(true)
        // Back or a tap outside closes the dialog without picking an option, so the listener is
        // not called.
        return builder.create().also {
            it.setCanceledOnTouchOutside(true)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /** Shows string resource ids as their text in the option's title. */
    private class IconTextBinder : SimpleAdapter.ViewBinder {
        override fun setViewValue(view: View, data: Any?, textRepresentation: String?): Boolean {
            // Returning false for anything else, such as the icon ImageView, leaves SimpleAdapter
            // to bind the Int as an image resource itself.
            if (view is TextView && data is Int) {
                view.text = view.context.getString(data)
                return true
            }
            return false
        }
    }

    interface OptionSelectedListener {
        fun onSelected()
    }
}
