/*
 * Robolectric tests that drive HomeViewModel over the data from fill(), one plan and one task in
 * the home category. Each test keeps the model's signal observed, waits with await until both
 * items are listed, then edits through the model and polls the repository through background,
 * since it is read off the main thread.
 */
package app.it23.plantodo.system

import android.arch.lifecycle.Observer
import app.data.store.ColorStyle
import app.it23.plantodo.system.PlanToDoTesting.await
import app.it23.plantodo.system.PlanToDoTesting.background
import app.it23.plantodo.system.PlanToDoTesting.fill
import app.it23.plantodo.system.PlanToDoTesting.repository
import app.it23.plantodo.system.viewmodel.HomeViewModel
import app.it23.progressapp.v600data.TaskGson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import java.util.Date

/** The older version's home list: all plans and tasks, a task done and a plan removed, then saved. */
@RunWith(RobolectricTestRunner::class)
class HomeViewModelTest {
    @After
    fun tearDown() {
        // Koin keeps one global context, so it is stopped after every test.
        stopKoin()
    }

    @Test
    fun homeViewModelMarksATaskDoneAndRemovesAPlan() {
        val filled = fill()
        val model = HomeViewModel(PlanToDoTesting.app)
        // The empty observer keeps signal active for the whole test without a lifecycle.
        model.signal.observeForever(Observer { })
        await { model.nextItems.size == 2 }
        val task = model.nextItems.filterIsInstance<HomeViewModel.TaskItem>().single()
        val plan = model.nextItems.filterIsInstance<HomeViewModel.PlanItem>().single()
        assertEquals("Read a book", plan.title)
        // fill gives Chapter 1 priority 2 and Chapter 2 priority 1, so the higher one is expected
        // next.
        assertEquals("Chapter 1", plan.nextJob.name)

        model.setTaskDate(task, Date())
        model.removePlan(plan)
        model.startSave()
        await { background { repository.getPlanGson(filled.planId) } == null }

        await { background { repository.getTask(filled.taskId) }.isDone }
        // Keys have the form task.<id>; only the task stays, now done.
        await { model.nextItems.map { it.key() } == listOf("task.${filled.taskId}") && model.nextItems[0].let { (it as HomeViewModel.TaskItem).isDone } }
        assertEquals(listOf(filled.taskId), background { repository.getCategory(filled.categoryId) }.contentItems.map { it.id })
    }

    @Test
    fun removedPlanStaysOutWhenTheTasksChange() {
        val filled = fill()
        val model = HomeViewModel(PlanToDoTesting.app)
        model.signal.observeForever(Observer { })
        await { model.nextItems.size == 2 }
        val plan = model.nextItems.filterIsInstance<HomeViewModel.PlanItem>().single()

        model.removePlan(plan)
        // This task is saved straight to the repository, not through the model, so the count of
        // two below proves the model reloaded.
        background { repository.saveTask(filled.categoryId, TaskGson(null, "Call Ann", false, ColorStyle.BLUE.name, null, false, 0, 0, null, null)) }
        await { model.nextItems.filterIsInstance<HomeViewModel.TaskItem>().size == 2 }
        assertFalse(model.nextItems.contains(plan))
    }
}
