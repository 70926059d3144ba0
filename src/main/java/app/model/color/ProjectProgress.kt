/*
 * Computes progress figures for a plan from a set of task summaries. The outer init weighs each
 * task, sums the total and done effort, and orders the finished tasks by their done time. It then
 * hands those results to the nested classes: TrendSeries fits a line to remaining effort,
 * CompletionSummary tallies time usage per day, and PlanStartInfo and PlanEndInfo derive daily
 * rates from the plan's dates. Those last two throw when no rate can be formed, which leaves that
 * field null.
 */
package app.model.color

import android.graphics.PointF

import app.arrange.dao.TaskSummary
import app.it23.arrange.definitions.Plan
import app.it23.arrange.view.KeyedPair
import app.it23.arrange.view.QuickSorter

import org.apache.commons.math3.stat.regression.SimpleRegression

import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.Date
import kotlin.math.round
import kotlin.math.roundToLong

class ProjectProgress(
	val plan: Plan,
	private val itsTasks: Set<TaskSummary>
) {
	class TrendSeries(
		totalEffort: Double,
		doneTasks: List<TaskSummary>,
		effortByDay: Map<Long, Double>? = null,
		TODAY: LocalDate = LocalDate.now()
	) {
		val firstDate: LocalDate?
		val points: List<PointF>?
		val regression: SimpleRegression?

		init {
			// Taken from the first task in the list, so x starts at zero only if the tasks come
			// ordered by done time. An empty list leaves all three values null.
			firstDate = doneTasks.firstOrNull()?.doneTime
				?.toInstant()?.atZone(ZoneId.systemDefault())?.toLocalDate()

			// Each point is days since firstDate against the effort still open after that task.
			// With a total of 10 and unit weights, the first three done tasks give y values of 9,
			// 8 and 7.
			points = firstDate?.let { date ->
				buildList {
					var doneEffort = totalEffort
					for (task in doneTasks) {
						task.doneTime?.toInstant()
							?.atZone(ZoneId.systemDefault())
							?.toLocalDate()
							?.let {
								// Without a weight map every task counts as one unit
								val effort =
									if (effortByDay != null) effortByDay[task.id] ?: 0.0 else 1.0
								add(
									PointF(
										ChronoUnit.DAYS.between(date, it)
											.toFloat(),
										(doneEffort - effort).toFloat()
									)
								)
								doneEffort -= effort
							}
					}
				}
			}

			// Linear fit of remaining effort over days since the first completion
			regression = points?.let { pointList ->
				SimpleRegression().apply {
					pointList.forEach { point ->
						addData(point.x.toDouble(), point.y.toDouble())
					}
				}
			}
		}
	}

	class CompletionSummary(
		totalEffort: Double,
		doneEffort: Double,
		doneTasks: List<TaskSummary>
	) {
		val dailyCounts: List<Pair<LocalDate, Long>>
		val totalDone: Long
		val progressPercent: Long
		val remainingEffort: Long

		init {
			val completedPerDay = mutableMapOf<LocalDate, Long>()
			var totalDone = 0L

			for (task in doneTasks) {
				val doneTime = task.doneTime
				val timeUsage = task.timeUsage

				if (doneTime != null) {
					val date =
						doneTime.toInstant().atZone(ZoneId.systemDefault())
							.toLocalDate()
					completedPerDay[date] =
						(completedPerDay[date] ?: 0L) + timeUsage

					totalDone += timeUsage
				}
			}

			// Each date is wrapped with itself as the pair's key and the array goes through
			// QuickSorter. dailyCounts keeps the order it leaves there, with one entry per
			// calendar day in the system zone.
			dailyCounts = completedPerDay.entries.map {
				Pair(it.key, it.value)
			}.map { pair ->
				KeyedPair(
					pair,
					pair.first
				)
			}.toTypedArray().also { pairs ->
				QuickSorter<KeyedPair<Pair<LocalDate, Long>, LocalDate>>()
					.sort(pairs)
			}.map { it.value }
			this.totalDone = totalDone

			// The rounded ratio of summed time usage to done effort. For example, 120 over 4 gives
			// 30, and zero done effort gives 0 without dividing.
			progressPercent = if (doneEffort > 0.0) {
				round(totalDone / doneEffort).toLong()
			} else 0L
			// Open effort is scaled by that ratio: a total of 10, 4 done and a ratio of 30 give
			// 180.
			remainingEffort =
				round((totalEffort - doneEffort) * progressPercent).toLong()
		}
	}

	class PlanStartInfo(
		val begin: LocalDate,
		val totalEffort: Double,
		val target: Double,
		val TODAY: LocalDate
	) {
		/**
		 * Counts the days from begin through TODAY, including both ends, so a plan begun today has
		 * 1. A future begin gives 0 and a NaN dailyRate.
		 */
		val dayCount = if (begin <= TODAY)
			ChronoUnit.DAYS.between(begin, TODAY) + 1 else 0L
		val dailyRate = if (dayCount > 0) totalEffort / dayCount else Double.NaN

		val projectedEnd: LocalDate

		init {
			// Days still needed at the current rate, with .5 added before rounding. Five done over
			// 10 days with a target of 20 gives 15 / 0.5 + .5 = 30.5, which rounds to 31.
			val candidateDays =
				if (dailyRate > .0) ((target - totalEffort) / dailyRate + .5)
					.roundToLong() else 0L

			// A NaN or non-positive rate always produces zero days, and that case is rejected by
			// throwing.
			projectedEnd = if (candidateDays != 0L) {
				TODAY.plusDays(candidateDays)
			} else {
				throw IllegalArgumentException()
			}
		}
	}

	class PlanEndInfo(
		val end: LocalDate,
		val totalEffort: Double,
		val doneEffort: Double,
		val TODAY: LocalDate
	) {
		val dayCount =
			if (end >= TODAY) ChronoUnit.DAYS.between(TODAY, end) + 1 else 0L
		/**
		 * Counts the days from TODAY through end, including both ends. The rate is negative while
		 * effort remains: a total of 20, 5 done and an end four days ahead give 5 days and -3 per
		 * day.
		 */
		val dailyRate =
			if (dayCount > 0L) (doneEffort - totalEffort) / dayCount
			else Double.NaN

		init {
			if (dailyRate.isNaN())
				throw IllegalArgumentException()
		}
	}

	val TODAY: LocalDate = LocalDate.now()

	val doneTasks: List<TaskSummary>
	val totalEffort: Double
	val doneEffort: Double
	val trend: TrendSeries
	val completion: CompletionSummary

	val startInfo: PlanStartInfo?
	val endInfo: PlanEndInfo?

	init {
		val tasksDone = mutableListOf<KeyedPair<TaskSummary, Date>>()
		val effortByDay = this.plan.unitWeights

		var doneEffort = 0.0
		var totalEffort = 0.0

		for (task in itsTasks) {
			// Without a weight map every task counts as one unit
			val effort = if (effortByDay != null) effortByDay[task.id] ?: 0.0 else 1.0

			// A task whose id the weight map lacks weighs 0.0 and so adds to neither sum.
			totalEffort += effort
			task.doneTime?.let {
				doneEffort += effort
				tasksDone.add(KeyedPair(task, it))
			}
		}

		// The array is handed to QuickSorter and then read back. Whatever order QuickSorter leaves
		// becomes doneTasks, and TrendSeries takes its first date from that order.
		val sortedDone = tasksDone.toTypedArray()
		QuickSorter<KeyedPair<TaskSummary, Date>>()
			.sort(sortedDone)
		doneTasks = mutableListOf<TaskSummary>().apply {
			sortedDone.forEach {
				add(it.value)
			}
		}

		// A plan weight, when set, replaces the summed effort as the total for every later figure,
		// while doneEffort stays the sum.
		this.totalEffort = plan.weight ?: totalEffort
		this.doneEffort = doneEffort

		trend = TrendSeries(
			this.totalEffort,
			doneTasks,
			effortByDay
		)

		completion = CompletionSummary(
			this.totalEffort,
			this.doneEffort,
			doneTasks
		)
		// Done effort fills the totalEffort parameter of PlanStartInfo and the plan total fills
		// its target. Any exception, including the zero-day rejection, leaves startInfo null.
		startInfo = try {
			plan.dates?.first?.let {
				PlanStartInfo(
					it,
					this.doneEffort,
					this.totalEffort,
					TODAY
				)
			}
		} catch (e: Exception) {
			null
		}
		endInfo = try {
			plan.dates?.second?.let {
				PlanEndInfo(
					it,
					this.totalEffort,
					this.doneEffort,
					TODAY
				)
			}
		} catch (e: Exception) {
			null
		}
	}
}
