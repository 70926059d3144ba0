/*
 * Robolectric tests for HourmeterService and HourmeterActivity. The service test toggles a session
 * on, swaps its private session field by reflection for one begun over two hours earlier, sends a
 * time tick and reads the whole-minute count, then toggles off and reads the intent the service
 * starts. The activity tests build it with a begin and end 65 minutes apart on a whole minute,
 * check the layout and its time fragment, and pick a task from the edit dialog so that done stores
 * the span on that task in the repository.
 */
package app.it23.progressapp

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.widget.ImageView
import android.widget.TextView
import app.it23.plantodo.system.Consumption
import app.it23.plantodo.system.PlanToDoTesting
import app.it23.plantodo.system.viewmodel.HomeViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The older hourmeter: the service counts whole minutes; its activity shows the span it was given and books it on a chosen task. */
@RunWith(RobolectricTestRunner::class)
class OlderHourmeterTest {
    @After
    fun tearDown() {
        // reset stops Koin and clears the view-model factory's static instance, else a later
        // test's screens would get this test's data.
        PlanToDoTesting.reset()
    }

    @Test
    fun serviceCountsWholeMinutesAndHandsTheSpanToTheActivity() {
        val app = RuntimeEnvironment.getApplication()
        val controller = Robolectric.buildService(HourmeterService::class.java).create()
        val service = controller.get()
        // The first toggle starts a session.
        service.onStartCommand(HourmeterService.createToggleIntent(app), 0, 1)
        // Started at the current whole minute: nothing elapsed yet.
        assertEquals(0, HourmeterService.getElapsedMinutes())

        // A session begun 125 minutes and 50 seconds ago counts 125 whole minutes on the next tick.
        val field = HourmeterService::class.java.getDeclaredField("session").apply { isAccessible = true }
        val begin = System.currentTimeMillis() - (125 * 60 + 50) * 1000L
        field.set(service, Consumption(begin, begin, null))
        app.sendBroadcast(Intent(Intent.ACTION_TIME_TICK))
        // Idling the main looper lets the tick broadcast be handled before the count is read.
        shadowOf(app.mainLooper).idle()
        assertEquals(125, HourmeterService.getElapsedMinutes())

        // The second toggle ends the session and opens the activity with its begin and end.
        service.onStartCommand(HourmeterService.createToggleIntent(app), 0, 2)
        // The intent of the activity the service just started.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(HourmeterActivity::class.java.name, started.component!!.className)
        assertEquals(begin, started.getLongExtra("begin", 0))
        // end lies on a whole minute, so its remainder by 60000 ms is 0; the default of 1 makes a
        // missing extra fail.
        assertEquals(0L, started.getLongExtra("end", 1) % 60000)
        // With no session running the count is null.
        assertNull(HourmeterService.getElapsedMinutes())
    }

    @Test
    fun activityShowsItsLayoutAndTheTimeFragment() {
        val app = RuntimeEnvironment.getApplication()
        // Integer division then multiplication drops the seconds, for example 125,000 ms becomes
        // 120,000.
        val end = System.currentTimeMillis() / 60000 * 60000
        val controller = Robolectric.buildActivity(HourmeterActivity::class.java,
            HourmeterActivity.newIntent(app, end - 65 * 60000L, end))
        // The theme is set before setup so the layout inflates under it.
        controller.get().setTheme(R.style.Legacy_Theme_AppCompat_Light_NoActionBar)
        val activity = controller.setup().get()
        // Idling runs the work the activity posted, so the time fragment is shown before it is
        // read.
        shadowOf(app.mainLooper).idle()
        assertNotNull(activity.findViewById<Toolbar>(R.id.activityToolbar))
        assertNotNull(activity.findViewById<TextView>(android.R.id.text1))
        assertNotNull(activity.findViewById<TextView>(R.id.consumptionsText))
        // The time fragment inside R.id.content shows the 65 minutes as 1 h 05.
        assertEquals("1", activity.findViewById<TextView>(R.id.hourText).text.toString())
        // 65 minutes is 1 hour and 5 minutes, the minutes shown with two digits.
        assertEquals("05", activity.findViewById<TextView>(R.id.minuteText).text.toString())
    }

    @Test
    fun timeIsBookedOnAChosenTask() {
        val filled = PlanToDoTesting.fill()
        val end = System.currentTimeMillis() / 60000 * 60000
        val controller = Robolectric.buildActivity(HourmeterActivity::class.java,
            HourmeterActivity.newIntent(RuntimeEnvironment.getApplication(), end - 65 * 60000L, end))
        controller.get().setTheme(R.style.PlanEditorTheme)
        val activity = controller.setup().get()
        // The provider gives the HomeViewModel stored for this activity, so waiting on it waits
        // for the list the picker uses.
        val home = ViewModelProviders.of(activity).get(HomeViewModel::class.java)
        PlanToDoTesting.await { home.nextItems.size == 2 }

        // The picker lists the plan and the task, each with its icon.
        shadowOf(activity).clickMenuItem(R.id.action_edit)
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Each row is built from the adapter directly rather than read from the list's children.
        val rows = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
        val names = rows.map { it.findViewById<TextView>(android.R.id.text1).text.toString() }
        // Compared as a set, as the row order isn't checked.
        assertEquals(setOf("Read a book", "Buy milk"), names.toSet())
        rows.forEach { assertNotNull(it.findViewById<ImageView>(android.R.id.icon).drawable) }

        // The task chosen, its name is shown; done stores the 65 minutes on it.
        val task = names.indexOf("Buy milk")
        // Position and id are both the row index.
        list.performItemClick(rows[task], task, task.toLong())
        PlanToDoTesting.await { activity.findViewById<TextView>(android.R.id.text1).text.toString() == "Buy milk" }
        shadowOf(activity).clickMenuItem(R.id.action_done)
        // The filled task starts with no consumptions, so one entry means done was stored.
        PlanToDoTesting.await { PlanToDoTesting.background { PlanToDoTesting.repository.getTask(filled.taskId) }.consumptions.size == 1 }
        val span = PlanToDoTesting.background { PlanToDoTesting.repository.getTask(filled.taskId) }.consumptions[0]
        // 65 × 60,000 ms = 3,900,000 ms, the span between the begin and end given to the activity.
        assertEquals(65 * 60000L, span.end - span.begin)
    }
}
