/*
 * Shows a plan's start and end dates on the plan page, choosing among four layouts by which ends
 * are set: both, start only, end only, or neither. When both are set, `bar` shows where today
 * falls in the inclusive day range. `rightBar` shows, on the same scale, the end date that
 * `periodLiveData.value?.ensureContains(today)` returns. The period is read once per date-range
 * change rather than observed here. Every widget touched belongs to `fragment.binding`, and dates
 * are formatted with `fragment.dateFormatter`.
 */
package app.arrange.planlist

import android.view.View
import androidx.lifecycle.Observer
import app.it23.arrange.appflow.PlanPageFragment
import app.it23.progressapp.R
import java.time.LocalDate
import java.time.temporal.ChronoUnit

internal class DateRangeObserver<T>(private val fragment: PlanPageFragment,
                       private val today : LocalDate) : Observer<T> {

    override fun onChanged(value: T) {
        // A null pair and a pair with null members both fall through to the branches below. The
        // cast itself does not check the generic types.
        val daterange = value as Pair<LocalDate?, LocalDate?>?
        val p0 = daterange?.first
        val p1 = daterange?.second
        // `category` holds the start date with its arrow drawn on the start side. `date` holds the
        // end date with its arrow on the end side.
        if (p0 != null && p1 != null) {
            // both
            fragment.binding.rightBar.visibility = View.VISIBLE
            fragment.binding.bar.visibility = View.VISIBLE;
            // Counts both ends, so 1 to 10 January gives 9 + 1 = 10 days.
            val durationDays = 1 + ChronoUnit.DAYS.between(p0, p1)
            fragment.binding.bar.apply {
                visibility = View.VISIBLE
                setRange(0f, durationDays.toFloat())
                // Today's day number within the range, where the start day counts as 1. Today on 1
                // January gives 1, and on 10 January gives 10 of 10.
                setProgress(1f + ChronoUnit.DAYS.between(p0, today).toFloat())
            }
            fragment.binding.rightBar.apply {
                val milestones = fragment.planViewModel.periodLiveData.value

                // A null period list or a null end date hides `rightBar` in the else branch.
                val milestone1 = milestones?.ensureContains(today)?.endDate
                if (milestone1 != null) {
                    visibility = View.VISIBLE
                    setRange(0f, durationDays.toFloat())
                    // If the period ends on 5 January in the example range, the progress is 1 + 4
                    // = 5.
                    setProgress(1f + ChronoUnit.DAYS.between(p0, milestone1).toFloat())
                } else {
                    visibility = View.GONE
                }
            }
            fragment.binding.category.apply {
                visibility = View.VISIBLE
                text = fragment.dateFormatter.format(p0)
                setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_arrow_drop_down_black_18dp, 0, 0, 0)
            }
            fragment.binding.date.apply {
                visibility = View.VISIBLE
                text = fragment.dateFormatter.format(p1)
                setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down_black_18dp, 0)
            }
        } else if (p0 != null && p1 == null) {
            // no range
            fragment.binding.bar.visibility = View.GONE;
            fragment.binding.rightBar.visibility = View.GONE
            fragment.binding.category.apply {
                visibility = View.VISIBLE
                text = fragment.dateFormatter.format(p0)
                setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_arrow_drop_down_black_18dp, 0, 0, 0)
            }
            fragment.binding.date.apply {
                // `INVISIBLE` rather than `GONE`, so the empty end label still takes up its space
                // next to the start label.
                visibility = View.INVISIBLE
            }
        } else if (p0 == null && p1 != null) {
            // end only
            fragment.binding.bar.visibility = View.GONE;
            fragment.binding.rightBar.visibility = View.GONE
            fragment.binding.category.apply {
                // `INVISIBLE` keeps the start label's space, so the end date stays in the same
                // place as when both dates are shown.
                visibility = View.INVISIBLE
            }
            fragment.binding.date.apply {
                visibility = View.VISIBLE
                text = fragment.dateFormatter.format(p1)
                setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down_black_18dp, 0)
            }
        } else {
            // none
            fragment.binding.category.visibility = View.GONE
            fragment.binding.date.visibility = View.GONE
            fragment.binding.bar.visibility = View.GONE
            fragment.binding.rightBar.visibility = View.GONE
        }
    }
}
