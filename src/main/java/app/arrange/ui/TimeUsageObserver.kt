package app.arrange.ui

import androidx.lifecycle.Observer
import app.it23.arrange.TaskFragment
import app.it23.arrange.view.ViewHelpers
import app.it23.progressapp.R

internal class TimeUsageObserver<T>(val taskFragment :TaskFragment.ObserverOwner) :Observer<T> {
    /**
     * The changed value is ignored and the text is rebuilt from both live data values, so one
     * instance can observe either.
     */
    override fun onChanged(o :T) {
        val fragment = taskFragment.fragment
        // the time range is converted to human readable text and assigned to a view
        var rangeString :String? = null
        // With no range selected, rangeString stays null.
        fragment.editState.timeRangeState.value?.run {
            val (hours, minutes) = ViewHelpers.splitMillis(getDuration())
            rangeString = fragment.getString(R.string.duration_hour_minute, hours.toString(), minutes.toString())
        }

        // all recorded time usages are aggregated and converted to hours and minutes
        var usagesString :String? = null
        // A missing or empty usage list leaves usagesString null, which selects the formats
        // without recorded usage.
        val usages = fragment.editState.timeRangesState.value ?: ArrayList()
        if (usages.isNotEmpty()) {
            var usageDuration = 0L
            for (usage in usages) {
                usageDuration += usage.getDuration()
            }
            // The summed total is converted once, so minutes from separate usages carry into
            // hours.
            val (hours, minutes) = ViewHelpers.splitMillis(usageDuration)
            usagesString = fragment.getString(R.string.duration_hour_minute, hours.toString(), minutes.toString())
        }

        // time usage is shown in different formats based on the availability of the input
        // already recorded time usages + current input (range)
        val usageString = when {
            // none
            rangeString == null && usagesString == null -> fragment.getString(R.string.task_page_title_time_usage)
            // 0 + available
            rangeString != null && usagesString == null -> {
                val args = arrayOf("" + rangeString)
                fragment.getString(R.string.task_page_info_time_usage_new, *args)
            }
            // available + 0
            rangeString == null && usagesString != null -> fragment.getString(R.string.task_page_info_time_usage_old, "$usagesString")
            // available + available
            else -> fragment.getString(R.string.task_page_info_time_usage_old_and_new, "$usagesString", "$rangeString")
        }
        fragment.requireBinding().usageTime.text = usageString
    }

}
