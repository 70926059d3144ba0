/*
 * Robolectric tests that drive the task editor through its views and menu actions, then read the
 * task back from the session repository to check what was saved. Each test starts from the subject
 * page loaded in start(), makes its own task through the page's view model, and opens the editor
 * the way a tap in the next list does. Stored values are polled with Screen.waitFor rather than
 * read once, because the tests expect them only after the editor is dismissed. The helpers use the
 * activity and page fields, so start() must run before any of them.
 */
package app.it23.arrange

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.arrange.storage.ArrangeRepository
import app.arrange.storage.UserRepository
import app.it23.arrange.appflow.SubjectPageFragment
import app.it23.arrange.assistviews.PlanWeightEditor
import app.it23.arrange.assistviews.TaskInPlanActivity
import app.it23.arrange.widgets.SubjectWidgetClickReceiver
import app.it23.arrange.definitions.ImageUriAttachment
import app.it23.arrange.definitions.TaskSubItem
import app.it23.arrange.utility.ColorStylePicker
import app.it23.arrange.utility.TimeUsageDialog
import app.it23.progressapp.R
import app.model.color.MaterialColor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId

/** The task editor opened from a task of the subject page, as a tap on the task opens it, and a plan's task in TaskInPlanActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h733dp-xxhdpi")
class TaskEditorTest {
    private lateinit var activity: FragmentActivity
    private lateinit var page: SubjectPageFragment

    @Before
    fun start() {
        activity = startPastPolicy().get() as FragmentActivity
        page = loadedSubjectPage(activity)
    }

    @After
    fun tearDown() = Screen.reset()

    /**
     * Depth-first flattening: each fragment comes before the fragments of its own child manager,
     * so the result covers nested dialogs and pages at any depth.
     */
    private fun all(fm: FragmentManager): List<Fragment> =
        fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    private inline fun <reified T : Fragment> shown(): T {
        var found: T? = null
        // The predicate keeps the last match in traversal order in found. A fragment of the same
        // type shown later or nested deeper therefore wins over an earlier one.
        assertTrue(Screen.waitFor(3000) { all(activity.supportFragmentManager).filterIsInstance<T>().lastOrNull()?.also { found = it } != null })
        // The double bang cannot fail here: if nothing was found, the assertTrue above has already
        // failed the test.
        return found!!
    }

    private fun repo(): ArrangeRepository = UserRepository.instance!!.session!!
    private fun stored(id: Long) = io { repo().getTask(id) }

    /** Creates a task through the subject page's create call and returns its id. */
    private fun newTask(text: String): Long {
        // The ids present before the call are kept so that the difference isolates the new task,
        // whatever tasks the page already holds.
        val before = taskIds()
        page.subjectViewModel.createTask(text, MaterialColor.DEFAULT_PRIMARY, false, 0)
        assertTrue(Screen.waitFor(5000) { (taskIds() - before).isNotEmpty() })
        return (taskIds() - before).first()
    }

    /**
     * A subject or item list that has not loaded yet gives an empty set, so the wait in newTask
     * keeps polling instead of failing on null.
     */
    private fun taskIds() = page.subjectViewModel.subjectLiveData.value?.items
        ?.filterIsInstance<TaskSubItem>()?.map { it.taskId }?.toSet() ?: emptySet()

    private fun listed() = page.subjectViewModel.itemsLiveData.value ?: emptySet()

    /** A tap on the task in the next list. */
    private fun openEditor(id: Long): SubjectPageFragment.MyTaskFragment {
        // onTaskClicked takes the stored task record, not an id, so the record is loaded first;
        // the first MyNextListFragment found in the page's children receives the click.
        val summary = io { repo().getTaskRecord(id) }!!
        page.childFragmentManager.fragments.filterIsInstance<SubjectPageFragment.MyNextListFragment>().first()
            .onTaskClicked(summary)
        val editor = shown<SubjectPageFragment.MyTaskFragment>()
        // Waiting for the loaded task state ensures the bindings already show the stored values
        // before a test reads or edits them.
        assertTrue(Screen.waitFor(3000) { editor.editState.taskState.value != null })
        return editor
    }

    private fun close(editor: DialogFragment) {
        editor.dismiss()
        // Running the main looper after dismiss lets the dismissal's callbacks finish before the
        // tests start polling the store for the saved edits.
        ShadowLooper.idleMainLooper()
    }

    /** Picks a date in the date-time picker shown last and confirms it. */
    private fun pickDate(date: LocalDate) {
        var shown: AlertDialog? = null
        assertTrue(Screen.waitFor(3000) {
            // Only showing AlertDialogs that contain a DatePicker qualify, and the last one is
            // taken, so an older picker still open underneath is skipped.
            ShadowDialog.getShownDialogs().filter { it.isShowing && it is AlertDialog && it.window!!.decorView.first<DatePicker>() != null }
                .lastOrNull()?.also { shown = it as AlertDialog } != null
        })
        val dialog = shown!!
        val picker = dialog.window!!.decorView.first<DatePicker>()!!
        // DatePicker counts months from zero, so March (monthValue 3) is passed as 2.
        picker.updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * The conversion uses the system zone, the same one LocalDate.now() uses in the tests, so a
     * picked date compares equal to the stored Date; null passes through as null.
     */
    private fun localDate(date: java.util.Date?) = date?.toInstant()?.atZone(ZoneId.systemDefault())?.toLocalDate()

    @Test
    fun editsAreSavedOnCloseAndDeleteCanBeUndone() {
        val id = newTask("Buy milk")
        var editor = openEditor(id)
        assertEquals("Buy milk", editor.binding.edit.text.toString())

        editor.binding.edit.setText("Buy oat milk")
        editor.binding.toolbar.menu.performIdentifierAction(R.id.action_palette, 0)
        val picker = shown<ColorStylePicker>()
        // The color picker's swatches carry their MaterialColor as view tag, which is how the red
        // one is found.
        picker.requireView().findViewWithTag<View>(MaterialColor.RED).performClick()
        ShadowLooper.idleMainLooper()
        val tomorrow = LocalDate.now().plusDays(1)
        editor.binding.reminderTime.performClick()
        pickDate(tomorrow)
        // Once a date is set, the reminder button's text no longer equals the placeholder string.
        assertTrue(editor.binding.reminderTime.text.toString() != activity.getString(R.string.task_page_title_reminder))
        editor.binding.toolbar.menu.performIdentifierAction(R.id.action_postpone, 0)
        close(editor)
        // The content is polled first as a sign that the save has landed; the other fields are
        // then read from the same stored task.
        assertTrue(Screen.waitFor(5000) { stored(id)?.content == "Buy oat milk" })
        stored(id)!!.run {
            assertEquals(MaterialColor.RED, colorStyle)
            assertEquals(tomorrow, localDate(reminderTime))
            assertTrue(isPostpone)
        }

        // done, at a chosen time, and closed: the task's rules drop the postponement and the reminder
        editor = openEditor(id)
        editor.binding.checkbox.performClick()
        assertTrue(editor.binding.checkbox.isChecked)
        val yesterday = LocalDate.now().minusDays(1)
        editor.binding.doneTime.performClick()
        pickDate(yesterday)
        editor.binding.toolbar.menu.performIdentifierAction(R.id.action_close, 0)
        close(editor)
        assertTrue(Screen.waitFor(5000) { stored(id)?.isClosed == true })
        stored(id)!!.run {
            assertEquals(yesterday, localDate(doneTime))
            assertNull(reminderTime)
            assertTrue(!isPostpone)
        }

        // delete, then undo from the page's snackbar: the task stays
        editor = openEditor(id)
        editor.binding.toolbar.menu.performIdentifierAction(R.id.action_delete, 0)
        ShadowLooper.idleMainLooper()
        // The task disappears from the page's items right after delete, while the stored row still
        // exists until the snackbar resolves.
        assertTrue(Screen.waitFor(3000) { listed().none { it is TaskSubItem && it.taskId == id } })
        page.snackbar!!.view.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        // A second of looper time lets the undo click's work run before the list is checked again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(Screen.waitFor(3000) { listed().any { it is TaskSubItem && it.taskId == id } })
        assertEquals("Buy oat milk", stored(id)?.content)

        // delete without undo: gone once the snackbar times out
        editor = openEditor(id)
        editor.binding.toolbar.menu.performIdentifierAction(R.id.action_delete, 0)
        // Five seconds of looper time carries the snackbar past its timeout without an undo, after
        // which the task is expected to be removed from the store.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(Screen.waitFor(5000) { stored(id) == null })
    }

    @Test
    fun timeUsageListsRangesWithTheirTotalAndRefusesAnEndBeforeTheBegin() {
        val id = newTask("Write report")
        val editor = openEditor(id)
        editor.binding.timeUsageLayout.tap()
        val dialog = shown<TimeUsageDialog>()
        // with no range yet, the dialog opens the begin picker at once
        pickDate(LocalDate.now())
        // A new range defaults to 25 minutes from the picked begin, and the title shows the total
        // of all ranges: here just 0 h 25 min.
        assertEquals("25", dialog.binding.minute.text.toString())
        assertEquals("0 h 25 min", dialog.binding.title.text.toString())
        // past 35 791 minutes the length in ms no longer fits an Int
        dialog.binding.minute.setText("40000")
        // 40,000 minutes split as 666 × 60 = 39,960 plus 40, giving 666 h 40 min.
        assertEquals("666 h 40 min", dialog.binding.title.text.toString())
        dialog.binding.minute.setText("90")
        assertEquals("1 h 30 min", dialog.binding.title.text.toString())
        dialog.binding.toolbar.menu.performIdentifierAction(R.id.action_done, 0)
        ShadowLooper.idleMainLooper()
        // Done hands the range back to the editor, whose usage line shows the same total.
        assertTrue(editor.binding.usageTime.text.contains("1 h 30 min"))
        close(editor)
        assertTrue(Screen.waitFor(5000) { stored(id)?.timeUsages?.size == 1 })

        // a second range joins the first one, listed in the dialog
        val again = openEditor(id)
        again.binding.timeUsageLayout.tap()
        val second = shown<TimeUsageDialog>()
        // Idling lets the dialog's list bind the range stored by the first pass.
        ShadowLooper.idleMainLooper()
        assertEquals(1, second.binding.recyclerView.adapter!!.itemCount)
        second.binding.begin.performClick()
        pickDate(LocalDate.now())
        // The total adds the stored 90 minutes to the new range's default 25: 1 h 55 min.
        assertEquals("1 h 55 min", second.binding.title.text.toString())
        // a negative length would end before the begin: the range is cut to nothing
        second.binding.minute.setText("-30")
        // The new range counts as zero, so only the first range's 1 h 30 min remains.
        assertEquals("1 h 30 min", second.binding.title.text.toString())
        second.binding.minute.setText("10")
        second.binding.toolbar.menu.performIdentifierAction(R.id.action_done, 0)
        close(again)
        assertTrue(Screen.waitFor(5000) { stored(id)?.timeUsages?.size == 2 })
        // Lengths are in milliseconds; 90 + 10 minutes is 6,000,000 ms, divided by 60,000 gives
        // 100.
        assertEquals(100L, stored(id)!!.timeUsages!!.sumOf { it.getDuration() } / 60_000)
    }

    private fun image(name: String, color: Int): Uri {
        val file = File(activity.cacheDir, name)
        // Each image is a 40 × 30 solid-color PNG in the cache directory; the different colors
        // keep the two files distinct.
        val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /** Taps the add card, and the document picker answers with the image. */
    private fun pickImage(editor: SubjectPageFragment.MyTaskFragment, uri: Uri) {
        // Position 0 of the attachment grid is the add card; its frame starts the document picker.
        card(editor, 0).findViewById<View>(R.id.frame).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.action)
        assertEquals("image/*", started.intent.type)
        // The picker's answer is fed back as an OK result carrying the image's Uri, as Android
        // would return it.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
        ShadowLooper.idleMainLooper()
    }

    /** The card at the position in the attachment grid. */
    private fun card(editor: TaskFragment, position: Int): View {
        val list = editor.binding.attachments!!.root
        // A short idle lets the grid lay out and settle its animations before its children are
        // searched.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        var found: View? = null
        assertTrue(Screen.waitFor(3000) {
            (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { list.getChildAdapterPosition(it) == position }
                ?.also { found = it } != null
        })
        return found!!
    }

    @Test
    fun imagesAreAddedOpenedReorderedAndRemoved() {
        val id = newTask("Photos")
        val editor = openEditor(id)
        val first = image("first.png", 0xFFFF0000.toInt())
        val second = image("second.png", 0xFF00FF00.toInt())
        // each stream opened on the second image is counted until it is closed again
        var open = 0
        // Only the second image is served through this supplier, so the counter measures streams
        // opened on it by the thumbnail loading.
        shadowOf(activity.contentResolver).registerInputStreamSupplier(second) {
            open++
            object : java.io.FilterInputStream(File(second.path!!).inputStream()) {
                override fun close() { open--; super.close() }
            }
        }
        pickImage(editor, first)
        pickImage(editor, second)
        // the picked images stay readable after a restart
        assertEquals(setOf(first, second), activity.contentResolver.persistedUriPermissions.filter { it.isReadPermission }.map { it.uri }.toSet())
        // new images go right after the add card
        assertEquals(listOf(second, first), editor.editState.attachmentsState.value!!.map { (it as ImageUriAttachment).uri })
        val list = editor.binding.attachments!!.root
        ShadowLooper.idleMainLooper()
        // Three items: the add card followed by the two images.
        assertEquals(3, list.adapter!!.itemCount)
        // the thumbnail is loaded into the card
        assertTrue(Screen.waitFor(5000) { card(editor, 1).findViewById<android.widget.ImageView>(R.id.image_1).drawable != null })
        // Once the thumbnail is shown, every stream opened on the second image must have been
        // closed again.
        assertTrue(Screen.waitFor(5000) { open == 0 })

        // open: the image is handed to a viewer
        card(editor, 1).findViewById<View>(R.id.image_2).tap()
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(second, view.data)
        // The viewer gets a read grant on the Uri, so it can open the image without its own
        // permission.
        assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)

        // select: only the chosen card shows its frame
        card(editor, 1).findViewById<View>(R.id.icon).tap()
        assertTrue(card(editor, 1).findViewById<View>(R.id.frame).isShown)
        assertFalse(card(editor, 2).findViewById<View>(R.id.frame).isShown)

        // reorder: a long press on the second image's handle drags it onto the first image's place
        val from = IntArray(2).also { card(editor, 1).findViewById<View>(R.id.image_4).getLocationInWindow(it) }
        val to = IntArray(2).also { card(editor, 2).findViewById<View>(R.id.image_4).getLocationInWindow(it) }
        ShadowChoreographer.setPaused(true) // frames wait for the clock: the drag's auto-scroll asks for one each frame
        card(editor, 1).findViewById<View>(R.id.image_4).touch(1000, (to[1] - from[1]).toFloat(), (to[0] - from[0]).toFloat())
        // After the drag the two images have swapped, so the first picked image is listed first
        // again.
        assertEquals(listOf(first, second), editor.editState.attachmentsState.value!!.map { (it as ImageUriAttachment).uri })

        // remove the second (now last) image
        card(editor, 2).findViewById<View>(R.id.image_3).tap()
        ShadowLooper.idleMainLooper()
        close(editor)
        // After removing the dragged image, only the first picked image should remain once the
        // save lands.
        assertTrue(Screen.waitFor(5000) { stored(id)?.attachments?.size == 1 })
        assertEquals(first, (stored(id)!!.attachments!!.single() as ImageUriAttachment).uri)
    }

    /** A plan made on the subject page, opened on its plan page, with two tasks weighted in its weight editor. */
    private fun weightedPlan(): Pair<Long, Map<String, Long>> {
        // The helper returns the new plan's id together with the plan page it opened.
        val (planId, planPage) = openNewPlan(page, "Thesis", MaterialColor.BLUE)
        val planActivity = planPage.requireActivity()
        val vm = planPage.planViewModel
        vm.createTask("one", MaterialColor.BLUE, false)
        assertTrue(Screen.waitFor(5000) { vm.itemsLiveData.value?.size == 1 })
        vm.createTask("two", MaterialColor.BLUE, false)
        assertTrue(Screen.waitFor(5000) { vm.itemsLiveData.value?.size == 2 })
        // Contents map to ids, which relies on the two task texts being distinct.
        val ids = vm.itemsLiveData.value!!.associate { it.content to it.id }
        // The add button on the plan page opens the PlanWeightEditor searched for below.
        planActivity.findViewById<View>(R.id.add_button).performClick()
        ShadowLooper.idleMainLooper()
        val editor = planActivity.supportFragmentManager.fragments.filterIsInstance<PlanWeightEditor>().last()
        // The checkbox turns weights on; the description becomes the plan's unit and the value its
        // total, as the later asserts on unit and weights expect.
        editor.binding.flagCheckBox.isChecked = true
        editor.binding.descriptionInput.setText("pages")
        editor.binding.valueInput.setText("10")
        ShadowLooper.idleMainLooper()
        val rows = editor.binding.listView
        // Rows are matched by title rather than by position: the row titled "one" gets 6, every
        // other row 4.
        for (i in 0 until rows.childCount) rows.getChildAt(i).run {
            findViewById<EditText>(R.id.input_edit).setText(if (findViewById<TextView>(R.id.title_view).text == "one") "6" else "4")
        }
        editor.binding.toolbar.menu.performIdentifierAction(R.id.action_done, 0)
        assertTrue(Screen.waitFor(5000) { plan(planId).unitWeights == mapOf(ids["one"] to 6.0, ids["two"] to 4.0) })
        return planId to ids
    }

    private fun plan(id: Long) = io { repo().getPlan(id)!! }

    @Test
    fun taskInPlanSavesItsEditedWeightBackToThePlan() {
        val (planId, ids) = weightedPlan()
        // a subject-widget row of the plan's task starts TaskInPlanActivity
        val app = RuntimeEnvironment.getApplication()
        // The receiver gets the same action and extras a widget row tap would send and starts the
        // activity, which the shadow application records.
        SubjectWidgetClickReceiver().onReceive(app, Intent("action_plan_task").putExtra("planId", planId)
            .putExtra("taskId", ids["one"]!!).putExtra("color", MaterialColor.BLUE))
        val controller = Robolectric.buildActivity(TaskInPlanActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        lateinit var editor: TaskInPlanActivity.MyTaskFragment
        // The fragment counts as ready only once it has a view and its task has loaded, so the
        // bindings below hold the stored values.
        assertTrue(Screen.waitFor(5000) {
            controller.get().supportFragmentManager.fragments.filterIsInstance<TaskInPlanActivity.MyTaskFragment>().firstOrNull()
                ?.takeIf { it.view != null && it.editState.taskState.value != null }?.also { editor = it } != null
        })
        assertEquals("one", editor.binding.edit.text.toString())
        assertTrue(editor.binding.weightLayout.isShown)
        // The weight field shows the stored Double as text, so 6 appears as 6.0.
        assertEquals("6.0", editor.binding.weight.text.toString())
        editor.binding.weight.setText("7.5")
        editor.binding.edit.setText("one, revised")
        // Edits are not saved by a button here: tearing the activity down is what has to write
        // both the weight and the text.
        controller.pause().stop().destroy()
        assertTrue(Screen.waitFor(5000) { plan(planId).unitWeights?.get(ids["one"]) == 7.5 })
        // Only the edited task's weight changes; the other task's 4.0 and the plan's unit stay as
        // set in weightedPlan().
        assertEquals(4.0, plan(planId).unitWeights!![ids["two"]])
        assertEquals("pages", plan(planId).unit)
        assertTrue(Screen.waitFor(5000) { stored(ids["one"]!!)?.content == "one, revised" })
    }
}
