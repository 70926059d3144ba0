/*
 * Robolectric tests for the task, plan and category view models over the data from fill(). Each
 * test observes the model's LiveData forever so it stays active, loads the filled item, waits with
 * await for the draft or lists, edits through the model, saves, then polls the repository through
 * background until the change shows, and last checks the model's own state after the reload.
 */
package app.it23.plantodo.system

import android.arch.lifecycle.Observer
import app.it23.plantodo.system.PlanToDoTesting.await
import app.it23.plantodo.system.PlanToDoTesting.background
import app.it23.plantodo.system.PlanToDoTesting.fill
import app.it23.plantodo.system.PlanToDoTesting.repository
import app.it23.plantodo.system.viewmodel.CategoryViewModel
import app.it23.plantodo.system.viewmodel.PlanViewModel
import app.it23.plantodo.system.viewmodel.TaskViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.LocalDate

/** The older version's view models load, change and save through DataRepository. */
@RunWith(RobolectricTestRunner::class)
class ViewModelsTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun taskViewModelEditsAndSavesATask() {
        val filled = fill()
        val model = TaskViewModel(PlanToDoTesting.app)
        model.changes.observeForever(Observer { })
        model.loadTask(filled.taskId)
        // The load finishes on another thread; draft is null until then.
        await { model.draft != null }
        assertEquals("Buy milk", model.draft.description)

        model.setDescription("Buy oat milk")
        model.setLater(true)
        // The edits are looked for in the repository only after save.
        model.save()
        await { background { repository.getTask(filled.taskId) }.description == "Buy oat milk" }

        assertTrue(background { repository.getTask(filled.taskId) }.isLater)
        // The reloaded draft must show the saved flag too.
        await { model.draft.isLater }
    }

    @Test
    fun planViewModelRenamesAndAddsAJob() {
        val filled = fill()
        val model = PlanViewModel(PlanToDoTesting.app)
        model.planListLive.observeForever(Observer { })
        model.loadPlanById(filled.planId)
        await { model.plan != null }
        // Chapter 1, priority 2, comes before Chapter 2, priority 1.
        assertEquals(listOf("Chapter 1", "Chapter 2"), model.regularJobs.map { it.name })
        // fill set a cycle of two weeks; the probed day lies 19 days after the configured start,
        // inside the second cycle, which begins 14 days after it.
        assertEquals(LocalDate.of(2024, 1, 15), model.buildCycle()!!.findCycle(LocalDate.of(2024, 1, 20)).first)

        model.setPlanName("Read two books")
        model.addJob(false, "Chapter 3", null, false, null, null, null)
        var saved = false
        // savePlan reports through its callback; the flag lets await wait for it.
        model.savePlan { saved = true }
        await { saved }

        val stored = background { repository.getPlanGson(filled.planId) }
        assertEquals("Read two books", stored.name)
        // Sorted by descending priority, the new job comes first, and the model's list shows the
        // same order.
        assertEquals(listOf("Chapter 3", "Chapter 1", "Chapter 2"), stored.jobs.sortedByDescending { it.priority }.map { it.description })
        assertEquals(listOf("Chapter 3", "Chapter 1", "Chapter 2"), model.regularJobs.map { it.name })
    }

    @Test
    fun categoryViewModelPostponesATaskAndKeepsTheOrder() {
        val filled = fill()
        val model = CategoryViewModel(PlanToDoTesting.app)
        model.categoryLiveData.observeForever(Observer { })
        model.load(null)
        // One plan and one task are open.
        await { model.openItems.size == 2 }
        assertEquals(filled.categoryId, model.categoryId)
        val task = model.tasks.single()
        assertEquals("Buy milk", task.name)

        model.setTaskLater(task, true)
        // The task moves to closedItems at once, before anything is saved.
        assertEquals(listOf(task), model.closedItems)
        model.saveCategory()
        await { background { repository.getTask(filled.taskId).isLater } }

        val category = background { repository.getCategory(filled.categoryId) }
        // Postponing keeps the category's content order: the plan, then the task.
        assertEquals(listOf(filled.planId, filled.taskId), category.contentItems.map { it.id })
        await { model.closedItems.map { it.key } == listOf("task.${filled.taskId}") }
    }
}
