/*
 * Shows a dialog fragment that lets the user pick a date, a time, or both, and reports the choice
 * to the PickListener held in listener. Options arrive in a Bundle built by buildArgs: a flag
 * bitmask choosing the pickers, an optional starting Date, an optional theme and optional
 * negative-button text. One Calendar, seeded from that date, is written by the pickers' change
 * callbacks and read by the OK handler, so OK reports whatever the pickers last set. When both
 * pickers are present they share one frame, and the neutral button swaps which one is visible.
 */
package app.it23.arrange.utility

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.FrameLayout
import android.widget.TimePicker
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.DialogFragment
import app.it23.progressapp.R
import java.text.DateFormat
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.util.Calendar
import java.util.Date

internal class MyDateTimePickerDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = getArguments()
        // Flags are read first because every isFlagSet call below depends on them; a missing
        // bundle or key falls back to 7, which shows both pickers and starts on the time picker.
        flags = args?.getInt("flag", 7) ?: 7
        
        /** Prepare compatible inflater for dialog. */
        val inflater: LayoutInflater = if (arguments != null && arguments!!.containsKey("theme")) {
            // buildArgs writes the theme key only for a non-null theme, so the key's presence
            // decides whether views get a themed context.
            layoutInflater.cloneInContext(ContextThemeWrapper(layoutInflater.getContext(), getArguments()!!.getInt("theme")))
        } else {
            layoutInflater
        }
        
        val typedValue = TypedValue()
        // colorPrimary comes from the possibly themed context and is later painted onto the dialog
        // buttons.
        inflater.getContext().getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true)
        val colorPrimary = typedValue.data
        val calendar = Calendar.getInstance()

        /** Prepare initial date if available. */
        val `object` = if (arguments == null) null else arguments!!.getSerializable("date")
        // A null or non-Date value leaves the calendar at the current moment.
        if (`object` is Date) {
            calendar.setTime(`object`)
        }

        /** Build layout of the dialog. */
        val layout = FrameLayout(inflater.getContext())
        var dateInput: DatePicker? = null
        var timeInput: TimePicker? = null
        // Flag 1: show the date picker.
        if (isFlagSet(1)) {
            dateInput = DatePicker(inflater.getContext())
            layout.addView(dateInput)
            val layoutParams = dateInput.getLayoutParams() as FrameLayout.LayoutParams
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.gravity = Gravity.CENTER
            dateInput.setLayoutParams(layoutParams)
            // The change callback writes into the shared calendar, so the OK handler never reads
            // the picker itself.
            dateInput.init(
            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)) { view, year, monthOfYear, dayOfMonth -> calendar.set(year, monthOfYear, dayOfMonth) }
        }

        // Flag 2: show the time picker.
        if (isFlagSet(2)) {
            timeInput = TimePicker(inflater.getContext())
            layout.addView(timeInput)
            val layoutParams = timeInput.getLayoutParams() as FrameLayout.LayoutParams
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.gravity = Gravity.CENTER
            timeInput.setLayoutParams(layoutParams)
            // This forces the 12-hour layout, but HOUR_OF_DAY still holds 0 to 23, so 3 pm is
            // stored as 15.
            timeInput.setIs24HourView(false)
            timeInput.setHour(calendar.get(Calendar.HOUR_OF_DAY))
            timeInput.setMinute(calendar.get(Calendar.MINUTE))
            timeInput.setOnTimeChangedListener { view, hourOfDay, minute -> calendar.set(Calendar.HOUR_OF_DAY, hourOfDay) 
                calendar.set(Calendar.MINUTE, minute) }
        }

        val builder = AlertDialog.Builder(layoutInflater.getContext())
        builder.setView(layout)
        val finalDateInput = dateInput
        val finalTimeInput = timeInput
        // The result depends on which pickers exist. Both give a Date. Date only gives a LocalDate
        // and time only a LocalTime, each taken from the calendar's instant in the calendar's own
        // zone. With neither picker nothing is reported.
        builder.setPositiveButton(android.R.string.ok) { dialog, which -> 
            if (finalDateInput != null && finalTimeInput != null) {
                listener?.onDateTimePicked(calendar.getTime())
            } else if (finalDateInput != null && finalTimeInput == null) {
                val tz = calendar.getTimeZone()
                val zone = tz?.toZoneId() ?: ZoneId.systemDefault()
                listener?.onDatePicked(LocalDateTime.ofInstant(calendar.toInstant(), zone).toLocalDate())
            } else if (finalDateInput == null && finalTimeInput != null) {
                val tz = calendar.getTimeZone()
                val zone = tz?.toZoneId() ?: ZoneId.systemDefault()
                listener?.onTimePicked(LocalDateTime.ofInstant(calendar.toInstant(), zone).toLocalTime())
            }
        }

        // The negative button exists only when text was supplied, so onNegative can fire only
        // then.
        val negativeText = if (arguments == null) null else arguments!!.getString("negative")
        if (negativeText != null) {
            builder.setNegativeButton(negativeText) { dialog, which -> listener?.onNegative() }
        }
        
        /** Add switch button to toggle between date and time input `if both of them are enabled`. */
        if (finalDateInput != null && finalTimeInput != null) {
            // Flag 4: start with the time picker shown.
            if (isFlagSet(4)) {
                // Flag 4 matters only when both pickers exist; without it the date picker is shown
                // first.
                finalDateInput.setVisibility(View.GONE)
                finalTimeInput.setVisibility(View.VISIBLE)
                val label = dateFormat.format(calendar.getTime())
                // The label names the hidden picker's value, here the date. The listener does
                // nothing, because onShow replaces the button's click handling.
                builder.setNeutralButton(label, NoopClickListener.first)
            } else {
                finalDateInput.setVisibility(View.VISIBLE)
                finalTimeInput.setVisibility(View.GONE)
                val label = timeFormat.format(calendar.getTime())
                builder.setNeutralButton(label, NoopClickListener.second)
            }
        }

        val dialog = builder.create()
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        // AlertDialog buttons exist only once the dialog is shown, so the colouring and the toggle
        // handler are attached here.
        dialog.setOnShowListener(object : DialogInterface.OnShowListener {
            override fun onShow(dialogInterface: DialogInterface) {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(ColorStateList.valueOf(colorPrimary))
                dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(ColorStateList.valueOf(colorPrimary))
                val neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
                if (neutralButton != null) {
                    neutralButton.setTextColor(ColorStateList.valueOf(colorPrimary))
                    // Setting the button's own click listener replaces the handler AlertDialog
                    // installs, so a press toggles the pickers without dismissing the dialog. For
                    // example, with the date shown, a press hides it, shows the time picker and
                    // relabels the button with the date.
                    neutralButton.setOnClickListener {
                        if (finalDateInput?.getVisibility() == View.VISIBLE) {
                            finalDateInput.setVisibility(View.GONE)
                            finalTimeInput?.setVisibility(View.VISIBLE)
                            neutralButton.setText(dateFormat.format(calendar.getTime()))
                        } else {
                            finalDateInput?.setVisibility(View.VISIBLE)
                            finalTimeInput?.setVisibility(View.GONE)
                            neutralButton.setText(timeFormat.format(calendar.getTime()))
                        }
                    }
                }
            }
        })

        return dialog
    }

    private fun isFlagSet(flag: Int): Boolean {
        // This is true only when all bits of flag are set. For example, with flags 5, isFlagSet(1)
        // and isFlagSet(4) are true and isFlagSet(2) is false.
        return (flags and flag) == flag
    }

    /**
     * The caller assigns this; while it is null, button presses report nothing.
     */
    var listener: PickListener? = null
    /**
     * Short date and time formats in the default locale, used only for the neutral button label.
     */
    private val dateFormat: DateFormat = DateFormat.getDateInstance(DateFormat.SHORT)
    private val timeFormat: DateFormat = DateFormat.getTimeInstance(DateFormat.SHORT)
    /** Bit flags: 1 shows the date picker, 2 the time picker, 4 starts on the time picker. */
    private var flags = 7

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A shared do-nothing listener, passed to setNeutralButton so that a neutral button is created
     * at all.
     */
    private class NoopClickListener private constructor(private val index: Int) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {}

        companion object {
            val first = NoopClickListener(0)
            val second = NoopClickListener(1)
        }
    }

    /**
     * One OK press calls at most one pick method, chosen by which pickers were shown.
     */
    internal interface PickListener {
        fun onNegative()
        fun onDateTimePicked(dateTime: Date)
        fun onDatePicked(date: LocalDate)
        fun onTimePicked(time: LocalTime)
    }

    companion object {
        /**
         * Builds the arguments onCreateDialog reads. A null date or negative is stored as null and
         * read back as absent, while a null theme is left out entirely. The default flag 7 means
         * both pickers, starting on the time picker.
         */
        fun buildArgs(date: Date?, theme: Int?, negative: String?, flag: Int = 7): Bundle {
            return Bundle().also {
                it.putSerializable("date", date)
                it.putInt("flag", flag)
                it.putString("negative", negative)
                theme?.let {
                    args -> it.putInt("theme", args)
                }
            }
        }
    }
}
