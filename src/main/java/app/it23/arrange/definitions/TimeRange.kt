/*
 * Holds a begin and end time as longs with an optional description, and compares by value over all
 * three fields.
 */
package app.it23.arrange.definitions

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class TimeRange( @SerialName("beginTime")   var beginTime: Long,
                 @SerialName("endTime")     var endTime  : Long,
                 @SerialName("description") var description: String? = null)
{
    init {
        // Equal times are accepted, so 5 and 5 give a duration of 0, while a begin of 6 with an
        // end of 5 throws IllegalArgumentException.
        if ( beginTime > endTime)
            throw IllegalArgumentException("begin time should be an earlier one than end time")
    }

    /**
     * Uses the same unit as the stored times, so 1000 to 4000 gives 3000.
     */
    fun getDuration() = endTime - beginTime

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is TimeRange) return false

        if (beginTime != other.beginTime) return false
        if (endTime != other.endTime) return false
        if (description != other.description) return false

        return true
    }

    override fun hashCode(): Int {
        var result = beginTime.hashCode()
        result = 31 * result + endTime.hashCode()
        result = 31 * result + (description?.hashCode() ?: 0)
        return result
    }

    override fun toString() = "TimeRange(beginTime=$beginTime, endTime=$endTime, description=$description)"
}
