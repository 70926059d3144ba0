package app.it23.arrange.utility

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData
import app.it23.arrange.definitions.ColorStyle
import app.it23.progressapp.R
import app.ui.binding.DateRangeBinding as DialogDateRangeBinding
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.time.temporal.ChronoUnit

// ═════════════════════════════════════════════════════════════════════════════
// DateRangeDialog  (public)
// A modal dialog that lets the user choose a start date and/or end date.
//
// Callbacks (via [rangeListener]):
//   • rangeListener?.onRangeSelected(begin, end)  — user tapped Done or Delete
//     Delete passes null/null. Done passes the current picked values.
// ═════════════════════════════════════════════════════════════════════════════

class DateRangeDialog : DialogFragment() {

    // ── Public listener interface ─────────────────────────────────────────────
    /**
     * Callback invoked when the user commits their selection.
     *
     * @param begin  The chosen start date, or null if none / cleared
     * @param end    The chosen end date, or null if none / cleared
     */
    interface OnRangeSelectedListener {
        fun onRangeSelected(begin: LocalDate?, end: LocalDate?)
    }

    /**
     * Assign before [show] is called. Receives the final selection from Done
     * or Delete. The dialog is dismissed right after this is invoked.
     */
    var rangeListener: OnRangeSelectedListener? = null

    // ── Internal state ────────────────────────────────────────────────────────
    /**
     * Holds the current (begin, end) selection as a pair wrapped in LiveData.
     * Any time either date changes, all observers are notified automatically.
     *
     * Initialised with null/null.
     */
    val rangeLiveData = MutableLiveData<Pair<LocalDate?, LocalDate?>>().apply { value = null to null }

    /** App bar colour (int), resolved from the "color" argument. */
    private var appbarColor = 0

    // ── Date formatter (medium style) ─────────────────────────────────────────
    private val dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)

    // ── Generated view binding ────────────────────────────────────────────────
    private lateinit var binding: DialogDateRangeBinding

    // ─────────────────────────────────────────────────────────────────────────
    // Dialog decoration
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Sets cancelable and canceled-on-touch-outside to true so the user can
     * tap outside or press Back to dismiss without choosing anything.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    // ─────────────────────────────────────────────────────────────────────────
    // onCreateView
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Inflates the dialog layout, binds views, styles the app bar, and attaches
     * click/menu listeners.
     *
     * Tapping the begin or end field opens [MyDateTimePickerDialog]; the picked
     * date (or its clearing) updates the matching side of [rangeLiveData].
     *
     * Toolbar:
     *   action_done   → fires rangeListener with current state, dismisses
     *   action_delete → fires rangeListener(null, null), dismisses
     *
     * @return The fully set-up root view.
     */
    override fun onCreateView(
        inflater : LayoutInflater,
        container: ViewGroup?,
        sis      : Bundle?
    ): View {
        // The binding is assigned here, and refreshLabels in onViewCreated uses it, so this must
        // run first.
        binding = DialogDateRangeBinding.inflate(inflater, container, false)

        // ── Resolve colour theme ──────────────────────────────────────────────
        val color = arguments?.getSerializable("color") as ColorStyle
        // The "color" argument must be present and must be a ColorStyle, or the cast above throws
        // before any view is set up.
        val colorRes = ColorStyle.colorRes(color)
        appbarColor = binding.appBar.context.getColor(colorRes)

        // Tint the app bar with the theme colour
        binding.appBar.setBackgroundColor(appbarColor)

        // ── Toolbar menu clicks ───────────────────────────────────────────────
        binding.toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.action_done -> {
                    // Send the current pair back to the listener then close
                    val currentRange = rangeLiveData.value ?: return@setOnMenuItemClickListener true
                    // The listener runs before dismiss, so it sees the selection while the dialog
                    // still exists.
                    rangeListener?.onRangeSelected(currentRange.first, currentRange.second)
                    dismiss()
                }
                R.id.action_delete -> {
                    // Signal deletion with null/null then close
                    rangeListener?.onRangeSelected(null, null)
                    dismiss()
                }
            }
            // Every menu item is reported as handled, including ids not matched above.
            true
        }

        // ── Begin date tap ────────────────────────────────────────────────────
        binding.rangeLayout.setOnClickListener { _ ->
            val currentBegin = rangeLiveData.value?.first
            // A null begin passes a null timestamp. A set date is passed as its start of day in
            // the system zone.
            MyDateTimePickerDialog().apply {
                // Pre-seed with the current begin date, if any
                arguments = MyDateTimePickerDialog.buildArgs(
                    date           = currentBegin
                        ?.atStartOfDay(ZoneId.systemDefault())
                        ?.toInstant()
                        ?.let { java.util.Date.from(it) },
                    theme          = ColorStyle.getStyleRes(color),
                    negative       = this@DateRangeDialog.getString(R.string.action_delete),
                    flag           = 1
                )
                listener = object : MyDateTimePickerDialog.PickListener {
                    override fun onDateTimePicked(date: java.util.Date) { /* not used */ }
                    override fun onTimePicked(time: LocalTime)           { /* not used */ }
                    override fun onNegative()                            {
                        // Clear the begin date
                        val cur = rangeLiveData.value
                        // Only the begin side is cleared; the end date is kept.
                        if (cur != null) rangeLiveData.value = normalizeRange(null, cur.second)
                    }
                    override fun onDatePicked(date: LocalDate) {
                        val cur = rangeLiveData.value
                        // If the picked begin is after the current end, the two values swap and
                        // the picked date becomes the end.
                        if (cur != null) rangeLiveData.value = normalizeRange(date, cur.second)
                    }
                }
            }.show(parentFragmentManager, null)
        }

        // ── End date tap ──────────────────────────────────────────────────────
        binding.summaryLayout.setOnClickListener { _ ->
            val currentEnd = rangeLiveData.value?.second
            MyDateTimePickerDialog().apply {
                arguments = MyDateTimePickerDialog.buildArgs(
                    date           = currentEnd
                        ?.atStartOfDay(ZoneId.systemDefault())
                        ?.toInstant()
                        ?.let { java.util.Date.from(it) },
                    theme          = ColorStyle.getStyleRes(color),
                    negative       = this@DateRangeDialog.getString(R.string.action_delete),
                    flag           = 1
                )
                listener = object : MyDateTimePickerDialog.PickListener {
                    override fun onDateTimePicked(date: java.util.Date) { /* not used */ }
                    override fun onTimePicked(time: LocalTime)           { /* not used */ }
                    override fun onNegative()                            {
                        // Clear the end date
                        val cur = rangeLiveData.value
                        // Only the end side is cleared; the begin date is kept.
                        if (cur != null) rangeLiveData.value = normalizeRange(cur.first, null)
                    }
                    override fun onDatePicked(date: LocalDate) {
                        val cur = rangeLiveData.value
                        // If the picked end is before the current begin, the two values swap and
                        // the picked date becomes the begin.
                        if (cur != null) rangeLiveData.value = normalizeRange(cur.first, date)
                    }
                }
            }.show(parentFragmentManager, null)
        }

        return binding.root
    }

    // ─────────────────────────────────────────────────────────────────────────
    // onViewCreated
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Immediately refreshes the labels and day-count rows, then observes
     * [rangeLiveData] so any future changes (from picker callbacks) update
     * the UI automatically.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Populate labels immediately
        refreshLabels()

        // Observe rangeLiveData — any pair update refreshes UI
        rangeLiveData.observe(viewLifecycleOwner) {
            // The observer is tied to the view lifecycle, so it stops when the view is destroyed
            // and is registered again if the view is recreated.
            refreshLabels()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Helpers
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Normalises a date range so that [begin] is always ≤ [end].
     * If [begin] is after [end] the two values are swapped.
     * Null values are left as-is (no swap possible with nulls).
     */
    fun normalizeRange(begin: LocalDate?, end: LocalDate?): Pair<LocalDate?, LocalDate?> =
        if (begin != null && end != null && begin > end) end to begin else begin to end

    /**
     * Refreshes both date-button text labels AND the day-count rows below them.
     *
     * Labels:
     *   placeholder strings if a date is null, formatted date text if set.
     *
     * Day-count rows (beforeRange, inRange, afterRange):
     *   all are hidden first, then shown with a hint and a day count depending
     *   on where today lies relative to the begin and end dates.
     */
    private fun refreshLabels() {
        val range = rangeLiveData.value
        val begin = range?.first
        val end   = range?.second
        
        // Button labels
        if (begin==null)
            binding.title.text = getString(R.string.date_range_dialog_button_date_begin)
        else
            binding.title.text = dateFormatter.format(begin)
        
        if (end==null)
            binding.summary.text = getString(R.string.date_range_dialog_button_date_end_include)
        else
            binding.summary.text = dateFormatter.format(end)


        // Day-count rows
        val ctx   = layoutInflater.context
        // Today is read from the system clock and zone on each refresh, so the counts follow the
        // device date at the time of the change.
        val today = LocalDate.now()

        // Everything is hidden first because this runs on every range change. A row shown for an
        // earlier range would otherwise stay visible. With both dates null, no row is shown.
        binding.endItem. root.visibility = View.GONE
        binding.dayItem.    root.visibility = View.GONE
        binding.beginItem.root.visibility = View.GONE

        when {
            // Branch order matters: each later branch relies on the earlier ones failing. This one
            // covers today inside [begin, end] inclusive, and the count includes both ends, e.g.
            // begin Mar 1, end Mar 3 gives 3.
            begin != null && begin <= today && end != null && end >= today -> {
                binding.dayItem.    root.visibility = View.VISIBLE
                binding.dayItem.inputLayout.hint = ctx.getString(R.string.date_range_dialog_hint_date_distance)
                binding.dayItem.input.setText("${ChronoUnit.DAYS.between(begin, end)+1}  ")
             }
            // Reached only when today is not inside the range. With an end set, normalizeRange
            // keeps end ≥ begin, so begin is strictly after today here. Days until begin exclude
            // today, e.g. today Mar 1, begin Mar 4 gives 3.
            begin != null && begin > today -> {
                binding.beginItem.root.visibility = View.VISIBLE
                binding.beginItem.inputLayout.hint = ctx.getString(R.string.date_range_dialog_hint_before_begin)
                binding.beginItem.input.setText("${ChronoUnit.DAYS.between(today, begin)}  ")
                if (end!=null) {
                    binding.dayItem.    root.visibility = View.VISIBLE
                    binding.dayItem.inputLayout.hint = ctx.getString(R.string.date_range_dialog_hint_date_distance)
                    binding.dayItem.input.setText("${ChronoUnit.DAYS.between(begin, end)+1}  ")
                }
            }
            // Begin is null here, since any set begin with end ≥ today was taken above. The count
            // excludes today, e.g. today Mar 1, end Mar 3 gives 2.
            end != null && end >= today -> {
                binding.dayItem.    root.visibility = View.VISIBLE
                binding.dayItem.inputLayout.hint = ctx.getString(R.string.date_range_dialog_hint_before_end)
                binding.dayItem.input.setText("${ChronoUnit.DAYS.between(today, end)}  ")
            }
            // End is strictly before today here, because end == today was caught by the branch
            // above. The count adds one, e.g. end Mar 1, today Mar 3 gives 3.
            end != null && end <= today -> {
                binding.endItem. root.visibility = View.VISIBLE
                binding.endItem.inputLayout.hint = ctx.getString(R.string.date_range_dialog_hint_after_end)
                binding.endItem.input.setText("${ChronoUnit.DAYS.between(end, today)+1}  ")
                if (begin!=null) {
                    binding.dayItem.    root.visibility = View.VISIBLE
                    binding.dayItem.inputLayout.hint = ctx.getString(R.string.date_range_dialog_hint_date_distance)
                    binding.dayItem.input.setText("${ChronoUnit.DAYS.between(begin, end)+1}  ")
                }
            }
            // End is null here, since a set end always matched an earlier branch. The count
            // includes both begin and today, e.g. begin Mar 1, today Mar 3 gives 3.
            begin != null && begin <= today -> {
                binding.dayItem.    root.visibility = View.VISIBLE
                binding.dayItem.inputLayout.hint = ctx.getString(R.string.date_range_dialog_hint_after_begin)
                binding.dayItem.input.setText("${ChronoUnit.DAYS.between(begin, today)+1}  ")
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Companion
    // ─────────────────────────────────────────────────────────────────────────

    companion object
}
