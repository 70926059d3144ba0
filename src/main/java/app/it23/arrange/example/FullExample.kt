/*
 * Loads an example subject into the repository, moving its dates by the whole days between the
 * example's recorded today and the current date. importExample mutates the example in place: it
 * shifts the subject period and adds the subject. It then walks the items, attaching shifted tasks
 * to the subject and adding plans with shifted date pairs. Each plan's own tasks are shifted and
 * added under the plan, and their weights go to updatePlanValues. shiftTask reuses the resolver's
 * one Calendar, so a resolver must not be shared across threads.
 */
package app.it23.arrange.example

import app.model.color.LocalDateSerializer
import app.arrange.storage.ArrangeRepository
import app.arrange.storage.model.TaskUsage
import app.it23.arrange.definitions.DayPeriod
import app.it23.arrange.definitions.Subject
import app.it23.arrange.definitions.TimeRange
import kotlinx.serialization.Serializable
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.ArrayList
import java.util.Calendar

@Serializable
class FullExample(val subject: Subject,
                  val items: List<SubjectItemExample>,
                  @Serializable(with = LocalDateSerializer::class)
                  val today: LocalDate)
{
    class IdResolver
    (val userRepo: ArrangeRepository)
    {
        // Scratch calendar for shiftTask; every step sets its time before adding days, so nothing
        // carries over between calls.
        val calendar: Calendar = Calendar.getInstance()

        // Moves doneTime and reminderTime, when present, by shift calendar days and returns the
        // same task object. Example: shift 3 turns a reminder on the 1st at 09:00 into the 4th at
        // 09:00 in the default zone.
        fun shiftTask(example: TaskExample, shift: Int) = example.task.apply {
            var date = doneTime
            if (date != null)
            {
                calendar.time = date
                calendar.add(Calendar.DATE, shift)
                doneTime = calendar.time
            }
            date = reminderTime
            if (date != null)
            {
                calendar.time = date
                calendar.add(Calendar.DATE, shift)
                reminderTime = calendar.time
            }
            // A null list stays null; otherwise each range is rebuilt with both ends shifted and
            // the description kept.
            timeUsages = timeUsages?.map {
                var beginTime = it.beginTime
                calendar.timeInMillis = beginTime
                calendar.add(Calendar.DATE, shift)
                beginTime = calendar.timeInMillis
                var endTime = it.endTime
                calendar.timeInMillis = endTime
                calendar.add(Calendar.DATE, shift)
                endTime = calendar.timeInMillis
                TimeRange(beginTime, endTime, it.description)
            }?.toMutableList()
        }

        fun importExample(example: FullExample): Long
        {
            // Example: an example recorded 10 days ago gives shift 10; a future recorded date
            // gives a negative shift.
            val shift = ChronoUnit.DAYS.between(example.today, LocalDate.now()).toInt()
            // Only beginDate moves; periodType and cycles are copied unchanged, and a null period
            // stays null.
            example.subject.period = example.subject.period?.run {
                DayPeriod(beginDate.plusDays(shift.toLong()), periodType, cycles)
            }
            val subjectID = userRepo.addSubjectToUser(example.subject)
            // Re-read so plans attach to the stored subject; !! throws if the lookup returns null.
            val subject = userRepo.getSubject(subjectID)!!
            example.items.forEach {
                // Items that are neither TaskExample nor PlanExample are skipped.
                if (it is TaskExample)
                {
                    shiftTask(it, shift).run {
                        userRepo.addTask(this, TaskUsage.USAGE_SUBJECT, subjectID, Int.MAX_VALUE)
                    }
                } else if (it is PlanExample)
                {
                    val plan = it.plan
                    // A null pair, or a null end within it, stays null.
                    plan.dates = plan.dates?.run {
                        Pair(first?.plusDays(shift.toLong()),
                             second?.plusDays(shift.toLong()))
                    }
                    val planID = userRepo.addPlanToSubject(plan, subject, Int.MAX_VALUE)
                    // created only once a task carries a weight
                    var weights: ArrayList<Pair<Long, Double>>? = null
                    it.tasks.forEach { task ->
                        val subShifted = shiftTask(task, shift)
                        val taskID = userRepo.addTask(subShifted, TaskUsage.USAGE_PLAN, planID, Int.MAX_VALUE)
                        val weight = task.weight
                        if (weight != null)
                        {
                            if (weights == null) weights = ArrayList()
                            weights!!.add(Pair(taskID, weight.toDouble()))
                        }
                    }
                    // weights is still null here when none of the plan's tasks has a weight.
                    userRepo.updatePlanValues(planID, weights, plan.unit, plan.weight)
                }
            }
            return subjectID
        }
    }
}
