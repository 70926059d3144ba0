/*
 * Builds an AlertDialog in code with a name field, a colour button and a period button. The caller
 * first loads the values through onEventScheduled and sets a listener, and both must happen before
 * the dialog is created, because onCreateDialog reads those fields. The colour picker and the
 * period dialog write their choices back into the color and period fields and refresh the buttons.
 * The name is read from the EditText only when OK is pressed. OK reports all four values to the
 * listener, and Delete reports only the id.
 */
package app.it23.arrange.extention

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.billing.ScheduleCallback
import app.it23.arrange.appflow.SubjectPageFragment
import app.it23.arrange.definitions.DayPeriod
import app.it23.arrange.utility.ColorStylePicker
import app.it23.progressapp.R
import app.model.color.MaterialColor
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/**
 * Editor of a subject's name, colour and period. Id 0 edits a new subject; any other id an
 * existing one, which can then also be deleted. Results go to the listener set by the caller.
 */
class SubjectEditor : DialogFragment(), ScheduleCallback {
    private var id = 0L
    private var name = ""
    private var color = MaterialColor.DEFAULT_PRIMARY
    private var period: DayPeriod? = null
    private var listener: ScheduleCallback.Listener? = null
    private lateinit var nameEdit: EditText
    private lateinit var colorButton: Button
    private lateinit var periodButton: Button

    /**
     * Overwrites all four values. The views are filled from them only in onCreateDialog, so a call
     * made later does not show in an open dialog.
     */
    override fun onEventScheduled(id: Long, name: String, color: MaterialColor, period: DayPeriod?) {
        this.id = id
        this.name = name
        this.color = color
        this.period = period
    }

    override fun setListener(listener: ScheduleCallback.Listener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        // The field is filled once, from name; after that the text the user types is what gets
        // reported.
        nameEdit = EditText(context).apply { setText(name) }
        colorButton = Button(context).apply {
            setOnClickListener {
                ColorStylePicker().apply {
                    listener = object : ColorStylePicker.StyleListener {
                        override fun onStyleSelected(style: MaterialColor) {
                            // Only the stored colour changes here; nothing reaches the listener
                            // until OK.
                            color = style
                            updateButtons()
                        }
                    }
                }.show(parentFragmentManager, null)
            }
        }
        periodButton = Button(context).apply {
            setOnClickListener {
                SubjectPageFragment.MyPeriodDialog().apply {
                    // The period dialog gets the current colour, so a colour picked just before is
                    // the one it uses.
                    arguments = Bundle().apply { putSerializable("color", color) }
                    initialPeriod = period
                    listener = app.it23.arrange.utility.PeriodDialog.PeriodCallback {
                        // The chosen period replaces the stored one and is reported only on OK.
                        period = it
                        updateButtons()
                    }
                }.show(parentFragmentManager, null)
            }
        }
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // 16 dp in pixels; at density 2.0 this is 32 px. The bottom padding is 0.
            val padding = (16 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, 0)
            listOf(nameEdit, colorButton, periodButton).forEach {
                addView(it, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
        }
        // This needs colorButton and periodButton, both lateinit, so it can run only after both
        // are made.
        updateButtons()
        val builder = AlertDialog.Builder(context)
            .setView(content)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                listener?.onEventChanged(id, nameEdit.text.toString(), color, period)
            }
            .setNegativeButton(android.R.string.cancel, null as DialogInterface.OnClickListener?)
        // Only a stored subject can be deleted.
        if (id != 0L) builder.setNeutralButton(R.string.action_delete) { _, _ -> listener?.onEventRemoved(id) }
        return builder.create()
    }

    private fun updateButtons() {
        colorButton.text = color.name
        // The button's background is the colour resource MaterialColor.getColorRes gives for the
        // style.
        colorButton.setBackgroundColor(requireContext().getColor(MaterialColor.getColorRes(color)))
        val formatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
        // The label is the medium begin date, a dash, the cycle count and the period type's
        // constant name in lower case. Without a period the label is a dash alone.
        periodButton.text = period?.let { "${formatter.format(it.beginDate)} – ${it.cycles} ${it.periodType.name.lowercase()}" } ?: "–"
    }
}
