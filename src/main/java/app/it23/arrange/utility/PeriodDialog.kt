/*
 * Lets the user build an optional DayPeriod from a begin date, a unit (day, week or month) and a
 * cycle count, inside a dialog with a colored toolbar. periodLiveData holds the current period, or
 * null before a date is picked. The date picker, the cycle field and the unit spinner each replace
 * that value with a new DayPeriod. The observer set up in onViewCreated then redraws the views
 * through updateUi. The done item passes the current value to listener, while navigation and
 * delete pass null, and each of these paths then dismisses. The "color" argument must hold a
 * ColorStyle before onCreateView runs, because the cast there is not null-safe.
 */
package app.it23.arrange.utility

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.SimpleAdapter
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData

import app.it23.arrange.definitions.ColorStyle
import app.it23.arrange.definitions.DayPeriod
import app.it23.progressapp.R
import app.ui.binding.DetailCardBinding as DialogPeriodBinding

import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Date

open class PeriodDialog : DialogFragment(), Toolbar.OnMenuItemClickListener {

    /* MEMBER FIELDS */

    private lateinit var binding: DialogPeriodBinding

    /**
     * Null means no begin date has been chosen yet. Each edit stores a new DayPeriod instead of
     * changing the existing one. It is protected, so subclasses can read or seed it too.
     */
    protected val periodLiveData: MutableLiveData<DayPeriod> = MutableLiveData()

    /**
     * Stays 0 until onCreateView resolves the toolbar color from the ColorStyle argument.
     */
    protected var colorValue: Int = 0

    var listener: PeriodCallback? = null

    /**
     * Unit used when the first date is picked while no period exists yet. It starts at week and
     * follows every spinner selection, even when there is no period.
     */
    private var selectedOption = defaultOption

    /**
     * Medium-length date format in the device locale, used for both the begin and end labels.
     */
    private val dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)

    /* PUBLIC METHODS */

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back press or an outside touch closes the dialog without going through any listener call
        // in this class.
        val dialog = super.onCreateDialog(savedInstanceState).apply {
            // Allow cancel
            setCancelable(true)
            setCanceledOnTouchOutside(true)
        }

        return dialog
    }

    // Interface
    fun interface PeriodCallback {
        /**
         * Gets the current period from the done item, or null from the navigation icon or the
         * delete item.
         */
        fun onPeriodChosen(period: DayPeriod?)
    }

    /**
     * The arrow, cycle row and end row are shown only while a period exists. Without a period,
     * they are hidden and the begin button shows its placeholder string.
     */
    private fun updateUi() {
        val data = periodLiveData.value

        if (data != null) {
            binding.arrow.visibility = View.VISIBLE
            binding.cycleLayout.visibility = View.VISIBLE
            binding.endLayout.visibility = View.VISIBLE

            // Update begin date
            binding.begin.text = dateFormatter.format(data.beginDate)

            // Update end date
            binding.end.text = dateFormatter.format(data.endDate)

            // Update unit
            binding.unit.setSelection(unitOptions.indexOfFirst { it["period"] == data.periodType })

            // Update cycle
            val cycleStr = data.cycles.toString()

            // setText fires the TextWatcher, which writes periodLiveData and so calls updateUi
            // again. Comparing the text first ends that loop and leaves the text alone while the
            // user types. Example: typing "0" stores cycles 1; "1" differs from "0", so the field
            // becomes "1"; the watcher stores 1 again, and the texts now match, so the loop stops.
            if (cycleStr != binding.cycle.text?.toString()) {
                binding.cycle.setText(cycleStr)
            }
        } else {
            binding.begin.text = getString(R.string.day_period_dialog_button_date_begin)
            binding.arrow.visibility = View.GONE
            binding.cycleLayout.visibility = View.GONE
            binding.endLayout.visibility = View.GONE
        }
    }

    /* LIFECYCLE METHODS */

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate view
        binding = DialogPeriodBinding.inflate(inflater, container, false)

        // Get color
        val color = arguments?.getSerializable("color") as ColorStyle

        // Update colors
        val colorRes = ColorStyle.getColorRes(color)
        // The color is resolved through the app bar's own context, so that context's theme
        // applies.
        colorValue = binding.appbarLayout.context.getColor(colorRes)
        binding.appbarLayout.setBackgroundColor(colorValue)

        val toolbar = binding.toolbar

        // Listen to toolbar
        toolbar.setOnMenuItemClickListener(this@PeriodDialog)
        // The navigation icon works like delete: it reports null and closes.
        toolbar.setNavigationOnClickListener {
            // Notify
            listener?.onPeriodChosen(null)

            dismiss()
        }

        // Listen to input event
        binding.beginLayout.setOnClickListener {
            // The value is read at tap time, so the picker opens on the existing begin date, or
            // with no date when there is no period.
            val data = periodLiveData.value

            MyDateTimePickerDialog().apply {
                arguments = MyDateTimePickerDialog.buildArgs(
                    date = data?.let {
                        // The LocalDate becomes a java.util.Date at midnight in the system time
                        // zone.
                        Date.from(
                            it.beginDate
                                .atStartOfDay(ZoneId.systemDefault())
                                .toInstant()
                        )
                    },
                    theme = ColorStyle.getStyleRes(color),
                    negative = this@PeriodDialog.getString(R.string.action_delete),
                    flag = 1
                )

                // Only the date-picked and negative callbacks change state; the date-time and time
                // callbacks do nothing.
                listener = object : MyDateTimePickerDialog.PickListener {
                    override fun onDatePicked(date: LocalDate) {
                        val d = periodLiveData.value
                        // The first pick creates a period with the spinner's unit and 1 cycle.
                        // Later picks keep the current unit and cycle count and change only the
                        // begin date.
                        if (d == null) {
                            val unit = selectedOption["period"] as DayPeriod.Type
                            periodLiveData.value = DayPeriod(date, unit, 1)

                        } else
                            periodLiveData.value = DayPeriod(date, d.periodType, d.cycles)
                    }

                    override fun onDateTimePicked(date: Date) {}

                    override fun onTimePicked(time: LocalTime) {}

                    override fun onNegative() {
                        // The picker's negative button clears the period, which hides the end,
                        // arrow and cycle rows. This dialog stays open.
                        periodLiveData.value = null
                    }
                }

                this.show(this@PeriodDialog.parentFragmentManager, null)
            }
        }

        binding.cycle.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Input is ignored while no period exists. Empty, non-numeric, zero or negative text
            // all store 1 cycle. Example: "3" stores 3, while "" stores 1, and updateUi then
            // writes "1" back into the field.
            override fun afterTextChanged(editable: Editable?) {
                val data = periodLiveData.value

                if (data != null) {
                    // Get the number of cycles
                    val cycles = editable.toString().toIntOrNull()

                    // Update cycles
                    if (cycles != null && cycles > 0)
                        periodLiveData.value = DayPeriod(data.beginDate, data.periodType, cycles)
                    else
                        periodLiveData.value = DayPeriod(data.beginDate, data.periodType, 1)
                }
            }

        })

        // Listen to keyboard event
        binding.cycle.setOnEditorActionListener { _, _, _ ->
            toolbar.menu.performIdentifierAction(R.id.action_done, 0)
        }


        // Set period unit
        val context = binding.unit.context
        // Each spinner row comes from one map in unitOptions, with its "text" value bound to
        // text1.
        val adapter = SimpleAdapter(
            context,
            unitOptions,
            android.R.layout.simple_spinner_dropdown_item,
            arrayOf("text"),
            intArrayOf(android.R.id.text1)
        )

        // The "text" values are string resource ids, so the binder resolves them to text. Every
        // branch returns true, so SimpleAdapter's default binding never runs.
        adapter.viewBinder = SimpleAdapter.ViewBinder { view, data, _ ->
            if (view is TextView && data is Int) {
                view.text = binding.unit.context.getString(data)
                true
            } else if (view is ImageView && data is Int) {
                view.setImageResource(data)
                true
            } else {
                true
            }
        }
        binding.unit.adapter = adapter
        // The initial selection is index 1, because defaultOption is weekOption itself.
        binding.unit.setSelection(unitOptions.indexOf(defaultOption))
        binding.unit.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                pos: Int,
                id: Long
            ) {
                // When a period exists, only its unit changes; the begin date and cycle count are
                // kept.
                selectedOption = unitOptions[pos]
                val data = periodLiveData.value

                if (data != null)
                    periodLiveData.value = DayPeriod(
                        data.beginDate,
                        selectedOption["period"] as DayPeriod.Type,
                        data.cycles
                    )
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}

        }

        return binding.root
    }

    /**
     * Delete and done both end the dialog. Done may still pass null when no date was picked.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_delete -> {
                // Notify
                listener?.onPeriodChosen(null)

                dismiss()

                true
            }

            R.id.action_done -> {
                val data = periodLiveData.value

                listener?.onPeriodChosen(data)

                dismiss()

                true
            }

            else -> {
                false
            }
        }
    }

    /**
     * The explicit first call covers the case where the LiveData was never set, because the
     * observer is not called until a value exists. The observer is tied to the view's lifecycle,
     * so redraws stop once the view is destroyed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Update UI initially
        updateUi()

        // Listen to input change
        periodLiveData.observe(viewLifecycleOwner) { updateUi() }
    }

    /**
     * Called after super.onDestroyView, so subclasses can release state tied to the view.
     */
    protected open fun onViewReleased() {}

    override fun onDestroyView() {
        super.onDestroyView()

        onViewReleased()
    }

    /* OBJECT */
    companion object {
        val dayOption = mapOf(
            "period" to DayPeriod.Type.DAY,
            "text" to R.string.date_period_day
        )

        val weekOption = mapOf(
            "period" to DayPeriod.Type.WEEK,
            "text" to R.string.date_period_week
        )

        val monthOption = mapOf(
            "period" to DayPeriod.Type.MONTH,
            "text" to R.string.date_period_month
        )

        /**
         * The list order sets the spinner positions: day 0, week 1, month 2. updateUi finds a
         * position by matching the "period" value.
         */
        val unitOptions = listOf(
            dayOption,
            weekOption,
            monthOption
        )

        val defaultOption = weekOption
    }
}
