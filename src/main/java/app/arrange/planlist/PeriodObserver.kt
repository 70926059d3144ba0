/*
 * On every `DayPeriod` change, calls `PlanPageFragment.observeToday(fragment)` to refresh the
 * page; the value itself is only cast.
 */
package app.arrange.planlist

import app.it23.arrange.appflow.PlanPageFragment
import app.it23.arrange.definitions.DayPeriod
import androidx.lifecycle.Observer

internal class PeriodObserver<T>(private val fragment: PlanPageFragment) : Observer<T> {

    override fun onChanged(value: T) {
        val _period = value as DayPeriod?
        PlanPageFragment.observeToday(fragment)
    }
}
