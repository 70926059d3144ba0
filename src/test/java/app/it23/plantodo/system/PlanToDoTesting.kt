package app.it23.plantodo.system

import android.app.Application
import android.arch.lifecycle.ViewModelProvider
import app.data.store.ColorStyle
import app.it23.arrange.Screen
import app.it23.arrange.io
import app.it23.plantodo.system.repository.DataRepository
import app.it23.progressapp.v600data.CategoryGson
import app.it23.progressapp.v600data.PlanGson
import app.it23.progressapp.v600data.TaskGson
import org.koin.core.context.stopKoin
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

    /**
     * After each test of the older screens: Koin stops, and the support library's view-model factory, which keeps the
     * first application it served in a static field, is dropped (the next test's screens would get this test's data).
     */
    fun reset() {
        stopKoin()
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    }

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

    /** fill(), and for the later lists and the used times: a task with 90 minutes spent, a later task with 50, a plan whose only job is done. */
    fun fillLists(): Filled = fill().also { filled ->
        background {
            fun spent(minutes: Long) = listOf(TaskGson.TaskConsumption(0, minutes * 60_000, null))
            repository.saveTask(filled.categoryId, TaskGson(null, "Call Ann", false, ColorStyle.BLUE.name, null, false, 0, 0, spent(90), null))
            repository.saveTask(filled.categoryId, TaskGson(null, "Paint the fence", true, ColorStyle.GREEN.name, null, false, 0, 0, spent(50), null))
            val done = PlanGson()
            done.name = "Old plan"
            done.jobs.add(PlanGson.PlanJob().apply { description = "Last step"; setDoneTime(java.util.Date()) })
            repository.savePlan(filled.categoryId, done)
        }
    }
}
