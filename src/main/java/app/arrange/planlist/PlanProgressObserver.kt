/*
 * Redraws the plan page's progress area when the `Plan` changes, reading `summaryLiveData` at that
 * moment rather than observing it. With no summary, the tab layout is hidden, both bars are reset
 * to progress 0 in a 0..1 range and the texts are cleared. Otherwise the summary is reduced to
 * (next, done, total), and the plan's own weight, when set, replaces total as the bars' maximum. A
 * null plan changes nothing.
 */
package app.arrange.planlist

import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import app.it23.arrange.view.ViewHelpers
import app.it23.arrange.appflow.PlanPageFragment
import app.it23.arrange.definitions.Plan
import app.it23.progressapp.R
import kotlin.math.roundToInt

internal class PlanProgressObserver<T>(
        private val fragment: PlanPageFragment) : Observer<T> {

    override fun onChanged(value: T) {
        val plan = value as Plan?
        if (plan != null) {
            val summary = fragment.planViewModel.summaryLiveData.value
            val summaryData = if (summary != null)
                // Total is the summary's milestone when non-null, else its `totalWeight`.
                Triple(summary.nextWeight, summary.doneWeight, summary.milestone ?: summary.totalWeight)
            else
                null
            val planMilestone = plan.weight
            if (summaryData == null) {
                fragment.binding.tabLayout.visibility = View.GONE
                fragment.binding.leftBar.apply {
                    setRange(0f, 1f)
                    setProgress(0f)
                }
                fragment.binding.totalTimeBar.apply {
                    setRange(0f, 1f)
                    setProgress(0f)
                    setLabel(null)
                    setValue(null)
                }
                fragment.binding.totalTime.text = null
                fragment.binding.summary.text = null
            } else {
                fragment.binding.tabLayout.visibility = View.VISIBLE

                // Example: weight null, total 40, next 5, done 10 gives maximum 40, `leftBar` 15
                // and `totalTimeBar` 10.
                val realMax = planMilestone ?: summaryData.third
                val floatMax = realMax.toFloat()
                fragment.binding.leftBar.apply {
                    setRange(0f, floatMax)
                    setProgress(summaryData.first.toFloat() + summaryData.second.toFloat())
                }

                fragment.binding.totalTimeBar.apply {
                    setRange(0f, floatMax)
                    setProgress(summaryData.second.toFloat())

                    // The percentage divides done by the summary total, not by the plan weight. 10
                    // / 40 gives 25%, and a zero total shows 0% instead of dividing by zero.
                    val donePercent = if (summaryData.third != 0.0)
                        ((summaryData.second / summaryData.third) * 100).roundToInt()
                    else
                        0
                    setLabel(null)
                    setValue("$donePercent%")
                }

                // The unit is read from `planLiveData`, not from the observed value, and becomes
                // the empty string when absent.
                val unit = fragment.planViewModel.planLiveData.value?.unit ?: ""
                fragment.binding.totalTime.apply {
                    text = context.getString(R.string.plan_task_weight_unit_name, ViewHelpers.formatNumber(summaryData.third), unit)
                    // The milestone icon marks a plan with its own weight; the plan icon is used
                    // otherwise.
                    if (planMilestone != null) {
                        setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_milestone_24dp, 0, 0, 0)
                    } else {
                        setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_plan_24dp, 0, 0, 0)
                    }
                }
                fragment.binding.summary.text = TextUtils.concat(ViewHelpers.formatNumber(summaryData.second))
            }
        }
    }
}
