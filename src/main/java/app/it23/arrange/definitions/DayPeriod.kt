package app.it23.arrange.definitions

import app.model.color.LocalDateSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.time.LocalDate

@Serializable
data class DayPeriod(
	@SerialName("BeginDate") @Serializable(with = LocalDateSerializer::class) val beginDate: LocalDate,
	@SerialName("PeriodType") val periodType: Type,
	@SerialName("Cycles") val cycles: Int = 1
 )
{
	init
	{
		// Cycles of zero or less would stop nextBeginDate from advancing, so the stepping loops in
		// moveToContain could never end.
		if (cycles < 1)
		{
			throw IllegalArgumentException("Cycles should be at least 1")
		}
	}

	enum class Type
	{
		DAY,
		WEEK,
		MONTH,
		;
	}

	val nextBeginDate: LocalDate get() =
		when (periodType)
		{
			Type.DAY -> beginDate.plusDays(cycles.toLong())
			Type.WEEK -> beginDate.plusWeeks(cycles.toLong())
			Type.MONTH -> beginDate.plusMonths(cycles.toLong())
		}
	val previousBeginDate: LocalDate get() =
		when (periodType)
		{
			Type.DAY -> beginDate.minusDays(cycles.toLong())
			Type.WEEK -> beginDate.minusWeeks(cycles.toLong())
			Type.MONTH -> beginDate.minusMonths(cycles.toLong())
		}
	/**
	 * The end day is inclusive: a WEEK period of 2 cycles beginning March 1 ends March 14.
	 */
	val endDate: LocalDate get() = nextBeginDate.minusDays(1)

	/** If the date is on or after the begin date and not in this period, returns the
	 *  period with the same arguments that contains the date; otherwise returns this period
	 *
	 */
	fun ensureContains(date: LocalDate) = if (date < beginDate || date in this) this else moveToContain(date)

	/** Move this time to a new period that contains the date
	 *
	 */
	fun moveToContain(date: LocalDate): DayPeriod
	{
		// Check if it's within the period.
		if (date in this)
		{
			return this
		}
		var thisVar = this

		// Select move direction, depends on if the date goes into the past or future
		if (date >= beginDate)
		{
			// Each new period starts the day after the previous endDate, so stepping one period at
			// a time leaves no gaps and reaches the date.
			do
			{
				thisVar = DayPeriod(thisVar.nextBeginDate, periodType, cycles)
			} while (!thisVar.contains(date))
		}
		else
		{
			do
			{
				thisVar = DayPeriod(thisVar.previousBeginDate, periodType, cycles)
			} while (!thisVar.contains(date))
		}

		return thisVar
	}

	/** Returns whether the date is in the range of [BeginDate, endDate]
	 *
	 */
	operator fun contains(date: LocalDate) = date in beginDate..endDate
}
