/*
 * Edits one time range (begin time, length in minutes, description) next to a list of other
 * ranges, and shows their combined duration in the title. Two LiveData fields hold the state.
 * selectedRange is the range being edited and ranges is the listed ones. Views and pickers write
 * into them, and observers redraw the form, the list and the total. The hosting code must put a
 * ColorStyle under "color" in the arguments. It may preset both LiveData fields and listener
 * before showing. Pressing done passes the selection and the list to listener, then dismisses.
 */
package app.it23.arrange.utility

import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.it23.arrange.definitions.ColorStyle
import app.it23.arrange.definitions.TimeRange
import app.it23.arrange.view.ViewHelpers
import app.it23.arrange.view.IdAssigner
import app.it23.progressapp.R
import app.ui.binding.DialogTimeUsageBinding
import app.ui.binding.SummaryBinding as DialogTimeUsageItemBinding

import java.text.DateFormat
import java.time.LocalDate
import java.time.LocalTime
import java.util.Date

class TimeUsageDialog : DialogFragment() {

    /**
     * Receives the current selection, which is null when nothing is picked, and the list, which is
     * an empty list when ranges holds null.
     */
    fun interface OnConfirmListener {
        fun onConfirm(range: TimeRange?, ranges: List<TimeRange>)
    }

    lateinit var binding: DialogTimeUsageBinding

    /**
     * Resolved colour int, set in onCreateView. The adapter uses it to tint row text and borders.
     */
    var color = 0

    val selectedRange = MutableLiveData<TimeRange?>()
    val ranges = MutableLiveData<List<TimeRange>?>()

    var listener: OnConfirmListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            setCancelable(true)
            setCanceledOnTouchOutside(true)
        }
    }

    /**
     * A null selection collapses the form to the begin button alone. Otherwise the form shows
     * begin, end and whole minutes, which are truncated: 90_500 ms shows as "1".
     */
    private fun refreshViews() {
        val range = selectedRange.value
        if(range == null) {
            binding.begin.text = getString(R.string.time_usage_dialog_button_time_begin)
            binding.arrow.visibility = View.GONE
            binding.minuteLayout.visibility = View.GONE
            binding.end.visibility = View.GONE
            binding.descriptionLayout.visibility = View.GONE
        } else {
            binding.arrow.visibility = View.VISIBLE
            binding.minuteLayout.visibility = View.VISIBLE
            binding.end.visibility = View.VISIBLE
            binding.descriptionLayout.visibility = View.VISIBLE
            binding.begin.text = DateUtils.formatSameDayTime(range.beginTime, System.currentTimeMillis(), DateFormat.SHORT, DateFormat.SHORT)
            val minutes = range.getDuration() / 60_000
            // Only rewrite the field when it differs, to avoid looping through the text watcher
            if(minutes.toString() != binding.minute.text?.toString()) {
                binding.minute.setText(minutes.toString())
            }
            binding.end.text = DateUtils.formatSameDayTime(range.endTime, System.currentTimeMillis(), DateFormat.SHORT, DateFormat.SHORT)
            // This triggers the description watcher, which only writes the text back into the
            // range's field and posts nothing, so it cannot recurse.
            binding.description.setText(range.description)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        binding = DialogTimeUsageBinding.inflate(inflater, container, false)

        val data = arguments
        // The non-null cast throws if the arguments lack a ColorStyle under "color". This local
        // ColorStyle is distinct from the colour-int field this.color.
        val color = data?.getSerializable("color") as ColorStyle
        val colorRes = ColorStyle.colorRes(color)

        this.color = binding.appbarLayout.context.getColor(colorRes)
        binding.appbarLayout.setBackgroundColor(this.color)

        // Every menu item is consumed by returning true, but only action_done confirms and closes.
        binding.toolbar.setOnMenuItemClickListener {
            if(it.itemId == R.id.action_done) {
                val range = selectedRange.value
                listener?.onConfirm(range, ranges.value ?: ArrayList())
                dismiss()
            }
            true
        }

        val recyclerView = binding.recyclerView
        recyclerView.layoutManager = LinearLayoutManager(
            inflater.context, LinearLayoutManager.VERTICAL, false)

        val adapter = RangeAdapter()

        // The adapter observer is registered before the total-duration observer in onViewCreated,
        // so the list redraws first on each change.
        ranges.observe(viewLifecycleOwner, adapter.observer)
        recyclerView.adapter = adapter

        binding.begin.setOnClickListener(DatePickerOpener(color))
        binding.minute.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int,
                                           after: Int) {
                // nothing
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int,
                                       count: Int) {
                // nothing
            }
            // Empty, non-numeric or non-positive input collapses the range to zero length at its
            // begin time. For example, "-5" gives duration 0, so refreshViews rewrites the field
            // to "0". Input "25" sets end = begin + 1_500_000 ms, and the Long multiply keeps
            // large inputs from overflowing Int.
            override fun afterTextChanged(s: Editable?) {
                val selectedRange = selectedRange.value ?: return
                val minute = s?.toString()?.toIntOrNull()
                if(minute == null || minute <= 0) {
                    this@TimeUsageDialog.selectedRange.value = TimeRange(selectedRange.beginTime, selectedRange.beginTime, selectedRange.description)
                } else {
                    this@TimeUsageDialog.selectedRange.value = TimeRange(selectedRange.beginTime, selectedRange.beginTime + minute * 60_000L, selectedRange.description)
                }
            }
        })
        binding.description.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int,
                                           after: Int) {
                // nothing
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int,
                                       count: Int) {
                // nothing
            }
            override fun afterTextChanged(s: Editable?) {
                // The description is changed in place without posting the LiveData, so typing
                // fires no observers and no redraw.
                selectedRange.value?.description = s?.toString() ?: ""
            }
        })
        return binding.root
    }

    /**
     * The view is drawn once immediately from any preset value. The observers then keep the form
     * and the total current. When nothing is selected and the list is empty, the picker opens
     * automatically.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        refreshViews()
        selectedRange.observe(viewLifecycleOwner) {
            refreshViews()
            updateTotalDuration()
        }
        ranges.observe(viewLifecycleOwner) {
            updateTotalDuration()
        }
        if(selectedRange.value == null) {
            if(ranges.value.isNullOrEmpty()) {
                binding.begin.performClick()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The total covers the selection plus every listed range. splitMillis returns a pair whose
     * first and second parts fill the duration string.
     */
    private fun updateTotalDuration() {
        val range = ArrayList<TimeRange>()
        selectedRange.value?.let {
            range.add(it)
        }
        ranges.value?.let {
            range.addAll(it)
        }
        val total = range.sumOf { it.getDuration() }
        val duration = ViewHelpers.splitMillis(total)
        binding.title.text = getString(R.string.duration_hour_minute, duration.first.toString(), duration.second.toString())
    }

    /**
     * Shows the listed ranges as rows. Stable ids come from stableIds, keyed by each item object,
     * so a range keeps its id while it stays in the list.
     */
    inner class RangeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val items = ArrayList<Any>()
        init {
            setHasStableIds(true)
        }

        private val stableIds = IdAssigner()

        /**
         * The observer ignores its argument and rereads ranges.value, copying it into items. A
         * null or empty list leaves no rows.
         */
        val observer = Observer<List<TimeRange>?> { _ ->
            items.clear()
            ranges.value?.let {
                if(it.isNotEmpty()) {
                    items.addAll(it)
                }
            }
            notifyDataSetChanged()
        }

        override fun getItemViewType(position: Int): Int {
            return 0
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun getItemId(position: Int): Long {
            return stableIds.assignId(items[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // The row is inflated without a parent, so it takes no layout params from the
            // RecyclerView.
            val binding = DialogTimeUsageItemBinding.inflate(layoutInflater)
            return RangeViewHolder(binding)
        }

        /**
         * Only TimeRange items bound to a RangeViewHolder are filled. Each row shows the
         * abbreviated begin date and time, the description or blank, and the length in whole
         * minutes.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            if(item is TimeRange) {
                if(holder is RangeViewHolder) {
                    holder.range = item
                    val stateList = ColorStateList.valueOf(color)
                    holder.binding.apply {
                        title.text = DateUtils.formatDateTime(root.context, item.beginTime, DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_ABBREV_ALL)
                        subtitle.text = item.description ?: ""
                        amount.text = (item.getDuration() / 60_000).toString()
                        amount.setTextColor(stateList)
                        status.setTextColor(stateList)
                        val background = detailsLayout.background
                        // The border is tinted only when the details background is a
                        // GradientDrawable. The stroke width comes from a dimension resource.
                        if(background is GradientDrawable) {
                            background.setStroke(holder.itemView.context.resources.getDimensionPixelSize(R.dimen.time_usage_dialog_item_time_bg_stroke), stateList)
                            background.invalidateSelf()
                        }
                    }
                }
            }
        }
    }

    /**
     * Tapping a row opens a one-entry menu that deletes that row's range.
     */
    inner class RangeViewHolder(val binding: DialogTimeUsageItemBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.root.setOnClickListener {
                val context = binding.root.context
                AlertDialog.Builder(context).apply {
                    setTitle(null)
                    setItems(arrayOf(context.getString(R.string.action_delete))) { _, _ ->
                        ranges.value?.let {
                            // The bound range is removed from the very list object held by ranges.
                            // The same list is then posted again so both observers redraw. Nothing
                            // is posted when the range is not found.
                            if ((it as MutableCollection<TimeRange?>).remove(range)) {
                                ranges.value = it
                            }
                        }
                    }
                    setCancelable(true)
                }.create().apply {
                    setCanceledOnTouchOutside(true)
                }.show()
            }
        }
        /**
         * Assigned in onBindViewHolder, so it follows the row as views are recycled.
         */
        var range: TimeRange? = null
    }

    /**
     * Opens the date-time picker preset to the current begin time, or with no date when nothing is
     * selected. Its negative button is labelled as delete.
     */
    private inner class DatePickerOpener(private val color: ColorStyle) : View.OnClickListener {
        override fun onClick(v: View) {
            val range = selectedRange.value
            val date = range?.let { Date(it.beginTime) }
            val args = MyDateTimePickerDialog.buildArgs(
                date,
                ColorStyle.getStyleRes(color),
                getString(R.string.action_delete),
            )
            val picker = MyDateTimePickerDialog()
            picker.arguments = args
            picker.listener = DatePickerCallback(picker)
            picker.show(parentFragmentManager, null)
        }
        private inner class DatePickerCallback(private val picker: MyDateTimePickerDialog) : MyDateTimePickerDialog.PickListener  {
            override fun onDatePicked(date: LocalDate) {
                // nothing
            }
            override fun onTimePicked(time: LocalTime) {
                // nothing
            }
            /**
             * A first pick creates a range lasting the default_tomato_minutes resource. A later
             * pick keeps the typed minutes: field "30" with 10:00 picked gives 10:00–10:30. An
             * unreadable field gives a zero-length range.
             */
            override fun onDateTimePicked(date: Date) {
                val range = selectedRange.value
                if(range == null) {
                    val minute = picker.resources.getInteger(R.integer.default_tomato_minutes)
                    selectedRange.value = TimeRange(date.time, date.time + minute * 60_000, "")
                } else {
                    val minute = binding.minute.text?.toString()?.toIntOrNull() ?: 0
                    val begin = date.time
                    val end = begin + maxOf(minute, 0) * 60_000L
                    selectedRange.value = TimeRange(begin, end, range.description)
                }
            }
            /**
             * Clearing the selection makes the observer collapse the form and drop the range from
             * the total.
             */
            override fun onNegative() {
                selectedRange.value = null
            }
        }
    }

    companion object
}
