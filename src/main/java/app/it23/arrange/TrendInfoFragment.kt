/*
 * Fills a plan info panel from the ProjectProgress that a subclass supplies through getChartData.
 * It observes with the view lifecycle, so updates stop once the view is destroyed. Every emission
 * rebuilds each section from scratch: start date, end date, average-projected end,
 * regression-projected end, and done and remaining time and weight. Each section is hidden when
 * its input is missing or not positive. binding is set in onCreateView before onViewCreated starts
 * observing, and subclasses get onViewReleased after the view is torn down.
 */
package app.it23.arrange

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import app.model.color.ProjectProgress
import app.it23.arrange.view.ViewHelpers
import app.it23.progressapp.R
import app.ui.binding.PlanBaseBinding as TrendPageInfoBinding
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.time.temporal.ChronoUnit
import kotlin.math.ceil

abstract class TrendInfoFragment : Fragment() {

    /**
     * Reassigned on every view creation; reading it before onCreateView throws because it is
     * lateinit.
     */
    lateinit var binding: TrendPageInfoBinding

    abstract fun getChartData(): LiveData<ProjectProgress>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val root = TrendPageInfoBinding.inflate(
            inflater, container, false
        ).also { binding = it }.root

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Runs after the superclass has destroyed the view.
        onViewReleased()

    }

    /**
     * Called from onDestroyView here; MyInfoFragment leaves it empty.
     */
    open fun onViewReleased() {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        /**
         * Observe [trendData]
         */
        getChartData().observe(viewLifecycleOwner) { trendData ->

            /**
             * Arrange dates range
             */
            val rangeDate = trendData.plan.dates

            binding.apply {

                val startDate = rangeDate?.first

                if (startDate == null) {
                    beginLayout.visibility = View.GONE
                } else {
                    beginLayout.visibility = View.VISIBLE

                    // Past starts add one so the start day counts: a start 3 days ago shows 4. A
                    // future start shows the negative count unadjusted, and today shows the today
                    // text.
                    val daysPassed = ChronoUnit.DAYS.between(startDate, LocalDate.now())

                    when {
                        daysPassed > 0 -> daysPass.text = getString(R.string.days_total, daysPassed + 1)
                        daysPassed < 0 -> daysPass.text = getString(R.string.days_total, daysPassed)
                        else -> daysPass.text = getString(R.string.today)
                    }

                    beginDate.text = dateFormatter.format(startDate)
                }

                val endDate = rangeDate?.second

                if (endDate == null) {

                    endLayout.visibility = View.GONE

                } else {
                    endLayout.visibility = View.VISIBLE

                    // Counts days from today to the end date, 5 for an end 5 days away and
                    // negative once it has passed, without the extra day added for the start.
                    val daysLeft = ChronoUnit.DAYS.between(LocalDate.now(), endDate)

                    when {
                        (daysLeft > 0) -> daysCountdown.text =
                            getString(R.string.days_total, daysLeft)

                        (daysLeft < 0) -> daysCountdown.text =
                            getString(R.string.days_total, daysLeft)

                        else -> daysCountdown.text = getString(R.string.today)
                    }

                    this.endDate.text = dateFormatter.format(endDate)
                }

            }

            /**
             * Show avg info
             */
            val startInfo = trendData.startInfo
            val projectedEnd = startInfo?.projectedEnd

            if (startInfo != null && projectedEnd != null) {

                binding.apply {

                    avgLayout.visibility = View.VISIBLE

                    val daysToAvgEnd = ChronoUnit.DAYS.between(
                        LocalDate.now(), projectedEnd
                    )

                    // A projected end in the past leaves the count empty, while the date itself is
                    // still shown.
                    when {
                        (daysToAvgEnd > 0) -> avgDays.text =
                            getString(R.string.days_total, daysToAvgEnd)

                        (daysToAvgEnd == 0L) -> avgDays.text =
                            getString(R.string.today)

                        else -> avgDays.text = ""
                    }

                    avgEnd.text = dateFormatter.format(projectedEnd)
                }

            } else {
                binding.avgLayout.visibility = View.GONE
            }

            /**
             * Show regression info
             */
            val trendInfo = trendData.trend

            val regression = trendInfo.regression

            if (regression == null) {

                binding.regLayout.visibility = View.GONE

            } else {
                binding.regLayout.visibility = View.VISIBLE

                val firstDate = trendInfo.firstDate
                val slope = regression.slope
                val intercept = regression.intercept

                // No first date, a NaN slope or intercept, or a zero slope hides the section again
                // right after it was made visible.
                if (firstDate == null || slope.isNaN() || intercept.isNaN() || slope == 0.0) {
                    binding.regLayout.visibility = View.GONE
                } else {

                    // The regression line reaches zero at -intercept/slope days after firstDate,
                    // rounded up. For example, intercept 20 and slope -3 give 6.67, so the end is
                    // 7 days after firstDate.
                    val daysCount = ceil(1.0 * -1 * intercept / slope)

                    val regressionEnd = firstDate.plusDays(daysCount.toLong())

                    val reg = ChronoUnit.DAYS.between(
                        LocalDate.now(), regressionEnd
                    )

                    val span = when {
                        // As with the average end, a regression end already past shows an empty
                        // count.
                        reg > 0 -> getString(R.string.days_total, reg)
                        reg == 0L -> getString(R.string.today)
                        else -> ""
                    }

                    binding.regDays.text = span
                    binding.regEnd.text = dateFormatter.format(regressionEnd)
                }

            }

            trendData.completion.also { completionTime ->

                /**
                 * Total done tasks time info
                 */
                val effortTotal = completionTime.totalDone

                // totalDone is treated as milliseconds, so dividing by 3,600,000 gives hours:
                // 5,400,000 becomes 1.5.
                if (effortTotal <= 0) {
                    binding.doneTimeLayout.visibility = View.GONE
                } else {

                    binding.apply {

                        doneTimeLayout.visibility = View.VISIBLE

                        val s = effortTotal / 3600000.0f
                        doneTime.text = getString(R.string.duration_hour_decimal, s)
                    }

                }

                /**
                 * Total done task weight info
                 */
                val totalEffort = completionTime.totalDone
                val progressPercent = completionTime.progressPercent

                if (totalEffort > 0 && progressPercent > 0) {

                    binding.apply {

                        doneLayout.visibility = View.VISIBLE

                        val weight = totalEffort * 1.0 / progressPercent
                        doneWeight.text = getString(R.string.plan_task_weight_unit_name,
                            ViewHelpers.formatNumber(weight), trendData.plan.unit
                        )
                    }

                } else {
                    binding.doneLayout.visibility = View.GONE
                }

                /**
                 * Todo tasks weight info
                 */
                val remainWeight = trendData.totalEffort - trendData.doneEffort

                if (remainWeight <= 0) {

                    binding.todoLayout.visibility = View.GONE

                } else {

                    binding.apply {

                        todoLayout.visibility = View.VISIBLE
                        todoWeight.text = getString(R.string.plan_task_weight_unit_name,
                                ViewHelpers.formatNumber(remainWeight), trendData.plan.unit
                        )
                    }
                }

                /**
                 * Total todo tasks time info
                 */
                val progressPercentTodo = completionTime.progressPercent

                if (progressPercentTodo <= 0 || remainWeight <= 0) {

                    binding.todoTimeLayout.visibility = View.GONE

                } else {

                    binding.apply {

                        todoTimeLayout.visibility = View.VISIBLE

                        // Remaining time is progressPercent times the remaining weight, converted
                        // to hours. For example, 1,800,000 × 2 = 3,600,000 ms, which is 1.0 hour.
                        val s_todo = (progressPercentTodo * remainWeight) / 3600000.0f
                        todoTime.text = getString(R.string.duration_hour_decimal, s_todo)
                    }

                }

            }

        }

    }

    /**
     * Uses the short localized date style with the format locale captured when the fragment
     * instance is created.
     */
    private val dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)

}
