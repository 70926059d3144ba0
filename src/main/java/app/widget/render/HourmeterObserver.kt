/*
 * Keeps the hourmeter screen in step with an observed flow state. Each change takes one timestamp,
 * then picks the time-seeker fragment for the container, and finally fills the spinner and the
 * begin, minutes and end fields. A stopwatch flow gets the usage seeker and elapsed time, and a
 * timer flow gets the countdown seeker and remaining time. Any other value, null included, removes
 * the fragment and hides the info fields. Views, the fragment manager and the colour setting are
 * all read from the activity on every change.
 */
package app.widget.render

import android.view.View
import androidx.lifecycle.Observer
import app.it23.arrange.utility.TimeSeekerDialog
import app.it23.arrange.widgets.HourmeterActivity
import app.it23.arrange.widgets.HourmeterActivity.CountdownTimeSeeker
import app.it23.arrange.widgets.HourmeterActivity.FlowState
import app.it23.arrange.widgets.HourmeterActivity.StopwatchFlow
import app.it23.arrange.widgets.HourmeterActivity.TimerFlow
import app.it23.arrange.widgets.HourmeterActivity.UsageTimeSeeker
import app.it23.progressapp.R

/**
 * Generic only so it can observe any LiveData type; onChanged casts each value back to FlowState.
 */
internal class HourmeterObserver<T>(
    private val activity: HourmeterActivity
) : Observer<T> {

    override fun onChanged(value: T) {
        // The cast throws ClassCastException for a non-FlowState value, while null passes through
        // to the branches that clear the screen.
        val flow = value as FlowState?
        val currentTime = System.currentTimeMillis()
        updateInfoByFlow(
            flow,
            currentTime
        )
    }

    private fun updateInfoByFlow(
        flow: FlowState?,
        currentTime: Long
    ) {
        // Read once and used only to pick the spinner entry for a stopwatch flow.
        val option = HourmeterActivity.usageOption
        val binding = activity.binding
        val manager = activity.supportFragmentManager

        if (flow is StopwatchFlow) {
            // seconds since the flow began, zero while it is inactive
            val duration = (maxOf(
                0L,
                if (flow.isActive()) maxOf(0L, currentTime - flow.getElapsed()) else 0L
            ) / 1000).toInt()
            // Splits the seconds into clock parts; for example, 3725 seconds gives 1 hour, 2
            // minutes and 5 seconds.
            val hours = duration / 3600
            val minutes = duration / 60 % 60
            val seconds = duration % 60
            val containerId = binding.fragmentContainer.id
            // The seeker is built only when the container does not already hold one. Later updates
            // leave it alone, so its arguments keep the values from when it was created.
            if (manager.findFragmentById(containerId) !is UsageTimeSeeker) {
                manager.beginTransaction().apply {
                    val fragment = UsageTimeSeeker().apply {
                        arguments = TimeSeekerDialog.createArgs(
                            style = this@HourmeterObserver.activity.setting.color,
                            hours = hours,
                            minutes = minutes,
                            seconds = seconds
                        )
                    }
                    replace(containerId, fragment)
                    commit()
                }
            }
        } else if (flow is TimerFlow) {
            // seconds left until the end time, zero when no end time is set
            val endTime = flow.endTime
            // Clamped so an end time already in the past shows 0. For example, an end 90 500 ms
            // away gives 90 seconds, because the division truncates.
            val duration = if (endTime > 0L) {
                (maxOf(0L, endTime - currentTime) / 1000).toInt()
            } else 0
            val hours = duration / 3600
            val minutes = duration / 60 % 60
            val seconds = duration % 60
            val containerId = binding.fragmentContainer.id
            val fragment = manager.findFragmentById(containerId)
            if (fragment !is CountdownTimeSeeker) {
                manager.beginTransaction().apply {
                    val timeSeeker = CountdownTimeSeeker().apply {
                        arguments = TimeSeekerDialog.createArgs(
                            style = this@HourmeterObserver.activity.setting.color,
                            hours = hours,
                            minutes = minutes,
                            seconds = seconds
                        )
                    }
                    replace(containerId, timeSeeker)
                    commit()
                }
            }
        } else {
            // For neither flow type, whatever fragment sits in the container is removed. An empty
            // container is left as it is.
            val fragment = manager.findFragmentById(
                binding.fragmentContainer.id
            )
            fragment?.also {
                manager.beginTransaction().apply {
                    remove(it)
                    commit()
                }
            }
        }

        val message = "updateInfoByFlow: flow[${flow}]"

        if (flow is StopwatchFlow) {
            // select the usage option in the spinner
            val spinnerSelectedIndex = HourmeterActivity.spinnerOptions.indexOf(option)
            binding.spinner.setSelection(spinnerSelectedIndex)

            // An inactive stopwatch resets every field to its unset text and shows 0 minutes.
            if (!flow.isActive()) {
                activity.updateActionButton(false)

                with(binding.begin) {
                    text = this@HourmeterObserver.activity.getString(
                        R.string.hourmeter_page_title_begin_time_unset
                    )
                }

                with(binding.input) {
                    setText(0.toString())
                }

                with(binding.end) {
                    text = this@HourmeterObserver.activity.getString(
                        R.string.hourmeter_page_title_end_time_unset
                    )
                }
            } else {
                activity.updateActionButton(true)

                with(binding.begin) {
                    // getElapsed() is used as the start timestamp here: it is formatted as the
                    // begin time and subtracted from now for the minutes.
                    text = activity.myTimeFormat.format(flow.getElapsed())
                }

                with(binding.input) {
                    // Whole minutes since the start, truncated; for example, 150 000 ms gives 2.
                    val usageTime = (currentTime - flow.getElapsed()) / 60_000
                    val usage = usageTime.toString()
                    setText(usage)
                }

                with(binding.end) {
                    text = this@HourmeterObserver.activity.getString(
                        R.string.hourmeter_page_title_end_time_now
                    )
                }
            }
        } else if (flow is TimerFlow) {
            // A timer always selects the countdown entry, whatever usageOption holds.
            val spinnerSelectedIndex = HourmeterActivity.spinnerOptions
                .indexOf(HourmeterActivity.countdownOption)
            binding.spinner.setSelection(spinnerSelectedIndex)

            if (!flow.isActive()) {
                activity.updateActionButton(false)
                with(binding.begin) {
                    text = this@HourmeterObserver.activity.getString(
                        R.string.hourmeter_page_title_begin_time_unset
                    )
                }

                with(binding.input) {
                    setText(0.toString())
                }

                with(binding.end) {
                    // For an inactive timer, the end field shows the formatted end time when one
                    // is set. Otherwise it shows the pending offset in minutes, or the unset text
                    // when that offset is 0.
                    if (flow.endTime == 0L) {
                        val duration = flow.pendingOffset
                        if (duration == 0L) {
                            val text = activity.getString(R.string.hourmeter_page_title_end_time_unset)
                            setText(text)
                        } else {
                            // pendingOffset is in milliseconds, so 90 000 ms shows as 1 minute.
                            val text = activity.getString(
                                R.string.duration_minute,
                                // minute
                                (duration / 60_000).toString()
                            )
                            setText(text)
                        }
                    } else text = activity.myTimeFormat.format(flow.endTime)
                }
            } else {
                activity.updateActionButton(true)

                with(binding.begin) {
                    val beginTime = flow.getElapsed()
                    text = activity.myTimeFormat.format(beginTime)
                }

                with(binding.input) {
                    val usageTime = (currentTime - flow.getElapsed()) / 60_000
                    val usage = usageTime.toString()
                    setText(usage)
                }

                with(binding.end) {
                    // An active timer with no end time shows the "now" text in place of a clock
                    // time.
                    if (flow.endTime == 0L) {
                        text = this@HourmeterObserver.activity.getString(
                            R.string.hourmeter_page_title_end_time_now
                        )
                    } else text = activity.myTimeFormat.format(flow.endTime)

                }
            }

        } else {
            // These fields are only hidden here; the flow branches above never set them back to
            // visible.
            binding.begin.visibility = View.GONE
            binding.minuteLayout.visibility = View.GONE
            binding.end.visibility = View.GONE
        }

        // The enclosing info layout is shown while any one of its three fields is not GONE, and
        // collapses once all three are.
        val infoLayoutVisibility = if (
            binding.begin.visibility != View.GONE ||
            binding.minuteLayout.visibility != View.GONE ||
            binding.end.visibility != View.GONE
        ) View.VISIBLE else View.GONE

        with(binding.infoLayout) {
            visibility = infoLayoutVisibility
        }
    }
}
