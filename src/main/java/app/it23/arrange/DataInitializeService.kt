/*
 * Loads and writes the start-up data that CheckUserInitializeCoroutine asks for. It looks a user
 * up by identity, adds a subject named after the app, and copies the older version's plans and
 * tasks into a subject of ArrangeRepository. For a plan, the plan is stored first, because its
 * returned id is what each task is added under; weights are stored last, because they need the
 * task ids. Both import paths build tasks through newTask and turn ColorStyle into MaterialColor
 * through mapColorStyle.
 */
package app.it23.arrange

import android.content.Context
import android.content.ContextWrapper
import android.net.Uri
import app.arrange.storage.ArrangeRepository
import app.arrange.storage.UserRepository
import app.data.store.ColorStyle
import app.it23.arrange.definitions.Attachment
import app.it23.arrange.definitions.ImageUriAttachment
import app.it23.arrange.definitions.Plan
import app.it23.arrange.definitions.Subject
import app.it23.arrange.definitions.Task
import app.it23.arrange.definitions.TimeRange
import app.it23.arrange.definitions.User
import app.it23.progressapp.R
import app.it23.progressapp.v600data.PlanGson
import app.it23.progressapp.v600data.TaskGson
import app.model.color.MaterialColor
import java.util.Date

/**
 * What CheckUserInitializeCoroutine needs: the application context, the user repository, and the
 * steps that write the default subject and the older version's plans and tasks into it.
 */
class DataInitializeService(context: Context, val repository: UserRepository) :
    ContextWrapper(context.applicationContext) {

    /**
     * A linear scan over every stored user. It returns the first whose identity matches, or null
     * when none does.
     */
    fun findUserByIdentity(identity: String): User? =
        repository.listUsers().firstOrNull { it.identity == identity }

    fun initDefaultSubject(arrange: ArrangeRepository, callback: () -> Unit) {
        // Id 0 is passed for a row that is not stored yet. The callback runs only after
        // addSubjectToUser has returned.
        val subject = Subject(0, getString(R.string.app_name), MaterialColor.DEFAULT_PRIMARY, null, ArrayList())
        arrange.addSubjectToUser(subject)
        callback()
    }

    /**
     * The plan goes first in the subject, its jobs become its tasks in their stored order.
     */
    fun putPlanInSubject(arrange: ArrangeRepository, gson: PlanGson, subject: Subject) {
        // A plan without a stored style gets TEAL, which mapColorStyle turns into
        // MaterialColor.TEAL; the plan's tasks share this colour.
        val color = mapColorStyle(gson.colorStyle ?: ColorStyle.TEAL)
        val plan = Plan(0, gson.name ?: "", color, ArrayList(), Pair(gson.beginDate, gson.endDate), null)
        val planId = arrange.addPlanToSubject(plan, subject, 0)
        // A returned id of 0 means the plan was not stored. check then throws
        // IllegalStateException, and no task is written.
        check(planId != 0L)
        val weights = ArrayList<Pair<Long, Double>>()
        gson.jobs.forEachIndexed { index, job ->
            val task = newTask(job.description, color, job.doneTime, job.isClose, job.isLater,
                job.images, job.consumptions.map { TimeRange(it.begin, it.end, it.info) })
            // "plan" equals TaskUsage.USAGE_PLAN. The job's index in the stored list is its
            // position, so the jobs keep their order.
            val taskId = arrange.addTask(task, "plan", planId, index)
            // Only jobs with a value get a weight. For jobs valued 2, none and 3.5, the weights
            // are (id0, 2.0) and (id2, 3.5).
            job.valueAsBigDecimal?.let { weights.add(Pair(taskId, it.toDouble())) }
        }
        // When no job has a value, the plan's values are left untouched; a missing unit name is
        // stored as an empty string.
        if (weights.isNotEmpty()) {
            arrange.updatePlanValues(planId, weights, gson.unitName ?: "", null)
        }
    }

    fun putTaskInSubject(arrange: ArrangeRepository, gson: TaskGson, subjectId: Long) {
        val task = newTask(gson.description, mapColorStyle(gson.colorStyle ?: ColorStyle.TEAL), gson.getDoneTime(),
            gson.isClose, gson.isLater, gson.images, gson.consumptions.map { TimeRange(it.begin, it.end, it.info) })
        // "subject" equals TaskUsage.USAGE_SUBJECT. Each imported task is added at index 0, and a
        // returned id of 0 throws IllegalStateException.
        check(arrange.addTask(task, "subject", subjectId, 0) != 0L)
    }

    private fun newTask(content: String?, color: MaterialColor, doneTime: Date?, close: Boolean, later: Boolean,
                        images: List<String>, timeRanges: List<TimeRange>): Task {
        // only a done task can be closed, and only an open one postponed
        val attachments: List<Attachment> = images.map { ImageUriAttachment(Uri.parse(it)) }
        // A job stored as closed and later with no done time becomes open, not closed, and
        // postponed. With a done time it becomes closed and not postponed. Every image string
        // becomes an ImageUriAttachment through Uri.parse.
        return Task(0, content ?: "", color, doneTime, close && doneTime != null, null,
            later && doneTime == null, attachments, timeRanges)
    }

    companion object {
        /**
         * GRAY is the only style renamed, to BLUE_GRAY. Every other style is found by its constant
         * name, so MaterialColor needs a constant of that name, or valueOf throws
         * IllegalArgumentException.
         */
        fun mapColorStyle(style: ColorStyle): MaterialColor =
            if (style == ColorStyle.GRAY) MaterialColor.BLUE_GRAY else MaterialColor.valueOf(style.name)
    }
}
