package app.it23.plantodo.system

import android.app.Application
import app.data.store.ColorStyle
import app.it23.arrange.Screen
import app.it23.arrange.io
import app.it23.plantodo.system.repository.DataRepository
import app.it23.progressapp.v600data.CategoryGson
import app.it23.progressapp.v600data.PlanGson
import app.it23.progressapp.v600data.TaskGson
import org.robolectric.RuntimeEnvironment
import java.math.BigDecimal

/** Helpers of the older version's tests: the repository the Application gives, filled off the main thread. */
object PlanToDoTesting {
    val app: Application get() = RuntimeEnvironment.getApplication()
    val repository: DataRepository get() = (app as RepositoryProvider).repository

    /** Runs block on a worker thread (Room refuses the main thread) and returns its result. */
    fun <T> background(block: () -> T): T = io(block)

    /** Runs the main looper until condition holds (AsyncTasks and Room queries finish on other threads). */
    fun await(condition: () -> Boolean) = check(Screen.waitFor(10_000, condition)) { "timed out" }

    class Filled(val categoryId: Long, val planId: Long, val taskId: Long)

    /** The home category with a plan of two open jobs and a task, as the older version saved them. */
    fun fill(): Filled = background {
        val category = repository.defaultCategory
        category.setCycle(CategoryGson.CycleConfig("2024-01-01", java.time.temporal.ChronoUnit.WEEKS, 2))
        repository.saveCategory(category)
        val plan = PlanGson()
        plan.name = "Read a book"
        plan.setColorStyle(ColorStyle.INDIGO)
        plan.unitName = "pages"
        listOf("Chapter 1", "Chapter 2").forEachIndexed { i, name ->
            plan.jobs.add(PlanGson.PlanJob().apply { description = name; priority = 2 - i; setValue(BigDecimal(10 + i)) })
        }
        repository.savePlan(category.categoryId, plan)
        val task = TaskGson(null, "Buy milk", false, ColorStyle.RED.name, null, false, 0, 0, null, listOf("content://image/1"))
        repository.saveTask(category.categoryId, task)
        Filled(category.categoryId, plan.id, task.id)
    }
}
