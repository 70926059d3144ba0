/*
 * Declares a contract for reporting a scheduled event by id, name, color and optional period, with
 * a registered listener told of changes and removals.
 */
package app.billing

import app.it23.arrange.definitions.DayPeriod
import app.model.color.MaterialColor

interface ScheduleCallback {
    fun onEventScheduled(id: Long, name: String, color: MaterialColor, period: DayPeriod?)

    fun setListener(listener: Listener)

    interface Listener {
        fun onEventChanged(id: Long, name: String, color: MaterialColor, period: DayPeriod?)

        fun onEventRemoved(id: Long)
    }
}
