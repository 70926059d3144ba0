/*
 * Robolectric tests that drive the plan screen, its dialogs, the subject screen and the trend
 * screen through real views, then check both what the widgets show and what the repository stored.
 * Each test first builds its data with plan(), which switches to a "tester" user, adds a subject
 * holding one plan and the given tasks, and records repo, planId and subjectId for the helpers
 * task() and stored(), which read back through that same session. open() starts PlanActivity and
 * waits until the progress figures and task cards appear. Edits are then made by clicks, touches
 * and menu actions, and several tests pause the controller because the page stores its edits on
 * pause. cards() and card() find task cards by their text, so the task contents in one test must
 * differ.
 */
package app.it23.arrange

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.recyclerview.widget.RecyclerView
import app.it23.arrange.appflow.SubjectPageFragment
import app.it23.arrange.assistviews.SubjectActivity
import app.it23.arrange.definitions.PlanSubItem
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import app.arrange.storage.ArrangeRepository
import app.arrange.storage.UserRepository
import app.arrange.viewmodel.PlanViewModel
import app.it23.arrange.appflow.PlanPageFragment
import app.it23.arrange.assistviews.PlanWeightEditor
import app.it23.arrange.definitions.Plan
import app.it23.arrange.definitions.Subject
import app.it23.arrange.definitions.Task
import app.it23.arrange.utility.ColorStylePicker
import app.it23.arrange.utility.DateRangeDialog
import app.it23.arrange.utility.TimeUsageDialog
import app.it23.progressapp.R
import app.model.color.MaterialColor
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.data.LineData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Date

/** The plan page and the trend screen, on plans made through the app's repository. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h733dp-xxhdpi")
class PlanPageTest {

    /**
     * Screen.reset runs after every test, whether it passed or failed.
     */
    @After
    fun tearDown() = Screen.reset()

    /**
     * A getter, so each use asks Robolectric for the current test application rather than holding
     * one from an earlier test.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so today is read once per test and every expected
     * date in that test derives from the same day.
     */
    private val today = LocalDate.now()
    /**
     * Medium localized dates, the form the page's begin and end labels are compared against.
     */
    private val format = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
    /**
     * Set by plan(); task(), stored() and the tests read through this session, so plan() must run
     * before any of them.
     */
    private lateinit var repo: ArrangeRepository

    /**
     * Noon of the day n days back in the system zone, so the Date falls inside that local day; for
     * n = 2 the task counts as done two days before today.
     */
    private fun daysAgo(n: Long): Date = Date.from(today.minusDays(n).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant())

    /** A subject holding one plan over today-5..today+5 with the given tasks (name to days since done). */
    private fun plan(vararg tasks: Pair<String, Long?>, dates: Pair<LocalDate?, LocalDate?>? = Pair(today.minusDays(5), today.plusDays(5))): Long = io {
        // The "tester" user is created only when absent, so a second plan() call in one test, as
        // in trendOfAPlanWithNothingDone, reuses that user and adds a second subject and plan.
        val users = UserRepository.getInstance(context)
        if (users.listUsers().none { it.identity == "tester" }) users.createUser("tester", "tester")
        users.switchUser(users.listUsers().first { it.identity == "tester" })
        // The session of the user just switched to; the !! throws if switchUser left no session.
        repo = users.session!!
        val subjectId = repo.addSubjectToUser(Subject(0, "Work", MaterialColor.TEAL, null, mutableListOf()))
        // The plan goes in at position 0 of the fresh subject; dates may be null or hold a null
        // end, and the date tests expect the same shapes back from storage.
        val planId = repo.addPlanToSubject(Plan(0, "Thesis", MaterialColor.BLUE, mutableListOf(), dates, null), repo.getSubject(subjectId)!!, 0)
        // The fields point at the newest plan, so after a second plan() call task() searches that
        // plan's tasks.
        this.planId = planId
        this.subjectId = subjectId
        // Tasks are added in argument order with their index as position; a null second value
        // leaves doneTime null, so that task stays open.
        tasks.forEachIndexed { i, (content, done) ->
            repo.addTask(Task(0, content, MaterialColor.BLUE, done?.let { daysAgo(it) }, false, null, false), "plan", planId, i)
        }
        // The new plan's id is the result handed back to the caller.
        planId
    }

    /**
     * Reads the plan from the repository on each call, so waits that poll it see saves made after
     * they began; the !! throws once the plan is deleted.
     */
    private fun stored(planId: Long): Plan = io { repo.getPlan(planId)!! }
    private var planId = 0L
    private var subjectId = 0L
    /**
     * Looks the task up by content among the current plan's items; first throws when none matches,
     * and with equal contents the earlier one in plan order wins.
     */
    private fun task(content: String): Task = io { repo.getPlan(planId)!!.items.mapNotNull { repo.getTask(it) }.first { it.content == content } }

    /**
     * setup() carries the activity through create, start and resume; the wait then needs the done
     * count filled and at least one card shown, so a plan without visible tasks makes open fail
     * after 5 s.
     */
    private fun open(planId: Long): ActivityController<PlanActivity> {
        val controller = Robolectric.buildActivity(PlanActivity::class.java, PlanActivity.createIntent(context, planId, "tester")).setup()
        assertTrue(Screen.waitFor(5000) { text(controller.get(), R.id.done_value).isNotEmpty() && cards(controller.get()).isNotEmpty() })
        return controller
    }

    /**
     * The first PlanPageFragment in the activity's fragment manager; throws if the page has not
     * been added yet.
     */
    private fun page(activity: AppCompatActivity) = activity.supportFragmentManager.fragments.first { it is PlanPageFragment } as PlanPageFragment
    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()
    /**
     * Takes the last matching fragment, the one added most recently when several of one type
     * exist, as in the weight test where PlanWeightEditor opens twice.
     */
    private fun <T : DialogFragment> dialog(activity: AppCompatActivity, type: Class<T>): T =
        type.cast(activity.supportFragmentManager.fragments.last { type.isInstance(it) })

    /** The task cards the page shows, by their text. */
    private fun cards(activity: Activity): Map<String, View> = buildMap {
        // Depth-first over the views: a shown view with id click marks a card, which is its
        // parent, keyed by the text of that parent's content view.
        fun walk(v: View) {
            // A later card with the same text replaces the earlier one in the map, so duplicate
            // contents show up as a single key.
            if (v.id == R.id.click && v.isShown) (v.parent as View).let { put(it.findViewById<TextView>(android.R.id.content).text.toString(), it) }
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        // Only the activity's own window is walked; views in dialog windows are not searched.
        walk(activity.window.decorView)
    }

    /**
     * Throws NullPointerException when no shown card carries that text.
     */
    private fun card(activity: Activity, content: String): View = cards(activity)[content]!!

    /** Picks a date in the date picker dialog shown last and confirms it. */
    private fun pickDate(date: LocalDate) {
        // The picker appears after the preceding touch or tap, so this waits for it before
        // casting.
        assertTrue(Screen.waitFor { ShadowDialog.getLatestDialog() is AlertDialog })
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        // DatePicker counts months from 0, hence monthValue - 1; a date in March passes 2.
        picker.window!!.decorView.first<DatePicker>()!!.updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The condition never holds, so this waits its full 200 ms, time for the page to take the
        // chosen date.
        Screen.waitFor(200) { false }
    }

    /**
     * The layout weights of the bar's first two children; for the default range the test expects 6
     * and 5.
     */
    private fun weights(bar: View): Pair<Float, Float> = (bar as ViewGroup).let {
        (it.getChildAt(0).layoutParams as LinearLayout.LayoutParams).weight to (it.getChildAt(1).layoutParams as LinearLayout.LayoutParams).weight
    }

    private fun menu(activity: Activity, id: Int) {
        // the page reports most of its items as not consumed; the action has run all the same
        shadowOf(activity).clickMenuItem(id)
        Screen.waitFor(200) { false }
    }

    private fun toolbarAction(toolbar: Toolbar, id: Int) {
        // performIdentifierAction returns whether an item with that id was handled, so an action
        // missing from the toolbar fails here instead of passing unnoticed.
        assertTrue(toolbar.menu.performIdentifierAction(id, 0))
        // As in menu(), a wait whose condition never holds gives the action its 200 ms.
        Screen.waitFor(200) { false }
    }

    @Test
    fun pageShowsThePlanAndSavesItsEditsOnPause() {
        // Task one was done two days ago; two and three are open.
        val planId = plan("one" to 2L, "two" to null, "three" to null)
        val controller = open(planId)
        val activity = controller.get()
        assertEquals("Thesis", text(activity, R.id.name))
        // The labels show today-5 and today+5 in the medium format.
        assertEquals(format.format(today.minusDays(5)), text(activity, R.id.date_begin))
        assertEquals(format.format(today.plusDays(5)), text(activity, R.id.date_end))
        // day 6 of 11; 1 of 3 tasks done
        assertEquals(6f to 5f, weights(activity.findViewById(R.id.date_bar)))
        assertEquals("1", text(activity, R.id.done_value))
        // The total is followed by a space and the unit, which is empty here, hence "3 "; 1 of 3
        // done shows as 33% after two leading spaces.
        assertEquals("3 ", text(activity, R.id.total_value))
        assertEquals("  33%", activity.findViewById<ViewGroup>(R.id.value_bar).let { (it.getChildAt(1) as TextView).text.toString() })

        // The name and both dates change in the views first; the store is checked only after the
        // pause.
        activity.findViewById<EditText>(R.id.name).setText("Thesis II")
        // Touching the begin label opens the date picker that pickDate fills in.
        activity.findViewById<View>(R.id.date_begin).touch()
        pickDate(today.minusDays(10))
        activity.findViewById<View>(R.id.date_end).touch()
        pickDate(today.plusDays(20))
        // The begin label shows the new date before any save.
        assertEquals(format.format(today.minusDays(10)), text(activity, R.id.date_begin))

        // Pausing triggers the save; the wait allows 5 s for it to show up in the repository.
        controller.pause()
        assertTrue(Screen.waitFor(5000) { stored(planId).name == "Thesis II" })
        // Both dates are stored together, today-10 to today+20.
        assertEquals(Pair(today.minusDays(10), today.plusDays(20)), stored(planId).dates)
    }

    @Test
    fun deletingTheDatesHidesTheDateBarAndClearsTheRange() {
        // A single task, so open() finds a card to wait on.
        val planId = plan("one" to null)
        val controller = open(planId)
        val activity = controller.get()
        // Clicking a date label shows an alert whose negative button deletes that date; each step
        // gets 200 ms for posted work.
        fun deleteDate(id: Int) {
            activity.findViewById<View>(id).performClick()
            Screen.waitFor(200) { false }
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            Screen.waitFor(200) { false }
        }
        // the end deleted: the begin stays, the end label keeps its place empty, no date bar
        deleteDate(R.id.date_end)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.date_end).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.date_bar).visibility)
        assertEquals(format.format(today.minusDays(5)), text(activity, R.id.date_begin))
        controller.pause()
        // A deleted end is stored as a pair with a null second value, not as a null range.
        assertTrue(Screen.waitFor { stored(planId).dates == Pair(today.minusDays(5), null) })
        // the begin deleted as well: no range at all
        controller.resume()
        deleteDate(R.id.date_begin)
        controller.pause()
        // With the begin deleted as well, the stored range becomes null.
        assertTrue(Screen.waitFor { stored(planId).dates == null })
    }

    @Test
    fun planViewModelClearedUnboundOrBoundTwiceBeforeItsFirstValue() {
        // a page finished before it bound its plan (TaskInPlanActivity after a process restart)
        val store = ViewModelStore()
        // The view model is created in a fresh store and cleared at once, before any plan is
        // bound; the test passes as long as neither this nor the double setPlan below throws.
        ViewModelProvider(store, ViewModelProvider.NewInstanceFactory())[PlanViewModel::class.java]
        store.clear()
        // the trend screen binds again when rotated, maybe before the plan has loaded (the main looper doesn't run here)
        val planId = plan("one" to null)
        // Built directly, outside any store, and bound twice to the same plan and user before a
        // value can arrive.
        val vm = PlanViewModel()
        vm.setPlan(planId, "tester")
        vm.setPlan(planId, "tester")
    }

    @Test
    fun dateRangeDialogTurnsAnEndBeforeTheBeginIntoTheBegin() {
        val planId = plan("one" to null, "two" to null, "three" to null)
        val controller = open(planId)
        val activity = controller.get()
        // The date range menu item opens DateRangeDialog, found as the newest fragment of that
        // type.
        menu(activity, R.id.action_date_range)
        val rangeDialog = dialog(activity, DateRangeDialog::class.java)
        rangeDialog.dialog!!.findViewById<View>(R.id.range_layout).reachable()
        // Tapping the summary row opens the date picker that pickDate answers.
        rangeDialog.dialog!!.findViewById<View>(R.id.summary_layout).tap()
        Screen.waitFor(200) { false }
        // Today-8 lies before the stored begin, today-5.
        pickDate(today.minusDays(8))
        toolbarAction(rangeDialog.dialog!!.findViewById(R.id.toolbar), R.id.action_done)
        controller.pause()
        assertTrue(Screen.waitFor(5000) { stored(planId).dates?.first == today.minusDays(8) })
        // The stored pair (today-8, today-5) shows the picked day taking the begin and the old
        // begin becoming the end; the old end, today+5, is dropped.
        assertEquals(Pair(today.minusDays(8), today.minusDays(5)), stored(planId).dates)
    }

    @Test
    fun listsTickPostponeReorderAndSaveTheOrder() {
        val planId = plan("one" to null, "two" to null, "three" to null)
        val controller = open(planId)
        val activity = controller.get()
        // All three open tasks start in one list, so their cards are the only ones shown.
        assertEquals(setOf("one", "two", "three"), cards(activity).keys)

        // tick "one" done
        card(activity, "one").findViewById<CheckBox>(android.R.id.checkbox).performClick()
        // The tick is written to the task, and the done count then rises from 0 to 1.
        assertTrue(Screen.waitFor(5000) { task("one").doneTime != null })
        assertTrue(Screen.waitFor(5000) { text(activity, R.id.done_value) == "1" })

        // postpone "two": the head opens, a second tap moves it to later
        card(activity, "two").findViewById<View>(R.id.head_layout).touch()
        card(activity, "two").findViewById<View>(R.id.head_layout).touch()
        assertTrue(Screen.waitFor(5000) { task("two").isPostpone })
        val pageFragment = page(activity)
        // Page 1 of the pager holds the later list; false jumps there without a smooth scroll.
        pageFragment.binding.pager.setCurrentItem(1, false)
        pageFragment.binding.pager.layOutWindow() // the later list is made before the page's posted look-up for it
        // Only "two" is in the later list, so its card is the only one shown.
        assertTrue(Screen.waitFor(5000) { cards(activity).keys == setOf("two") })
        // and back
        card(activity, "two").findViewById<View>(R.id.foot_layout).touch()
        card(activity, "two").findViewById<View>(R.id.foot_layout).touch()
        assertTrue(Screen.waitFor(5000) { !task("two").isPostpone })

        // drag "three" to the top of the next list: the order is saved when the drag ends
        pageFragment.binding.pager.setCurrentItem(0, false)
        val next = pageFragment.childFragmentManager.fragments.first { it is PlanPageFragment.MyNextListFragment } as PlanPageFragment.MyNextListFragment
        // The adapter mixes task pairs with other rows; this holds once exactly three of its items
        // are pairs, with "two" back beside "one" and "three".
        assertTrue(Screen.waitFor(5000) { next.adapter.items.size == 3 + next.adapter.items.count { it !is Pair<*, *> } })
        val adapter = next.adapter
        // from is the row of the pair whose first is the TaskSummary of "three"; to is the first
        // pair row, the top of the task rows.
        val from = adapter.items.indexOfFirst { (it as? Pair<*, *>)?.first.let { t -> t is app.arrange.dao.TaskSummary && t.content == "three" } }
        val to = adapter.items.indexOfFirst { it is Pair<*, *> }
        // The adapter's drag calls run in the order a real drag makes them: start, move, then
        // finish, which stores the new order.
        adapter.onItemDragStarted(from)
        adapter.onMoveItem(from, to)
        adapter.onItemDragFinished(from, to, false)
        // The plan's item list starts with "three" once the finished drag has been saved.
        assertTrue(Screen.waitFor(5000) { stored(planId).items.first() == task("three").id })
    }

    @Test
    fun listsAddATaskThroughTheCreateDialog() {
        val planId = plan("one" to null, "two" to null)
        val activity = open(planId).get()
        // the create button opens the create dialog; its done action adds the task where the create row is
        val next = page(activity).childFragmentManager.fragments.first { it is PlanPageFragment.MyNextListFragment } as PlanPageFragment.MyNextListFragment
        // target is the index in the plan's items where the create row sits; it is set only once
        // the list has loaded.
        assertTrue(Screen.waitFor { next.target != null })
        val index = next.target!!
        // The floating button opens MyCreateArrangeDialog.
        page(activity).binding.fab.performClick()
        Screen.waitFor(200) { false }
        val create = dialog(activity, PlanPageFragment.MyCreateArrangeDialog::class.java)
        // The filter field's text becomes the new task's content.
        create.requireView().findViewById<EditText>(R.id.filter).setText("three")
        toolbarAction(create.requireView().findViewById(R.id.toolbar), R.id.action_done)
        assertTrue(Screen.waitFor { stored(planId).items.size == 3 })
        // The new task sits in the plan's items at that index; index 0, for example, would put
        // "three" ahead of "one" and "two".
        assertEquals(task("three").id, stored(planId).items[index])
        // Running the main looper inside the condition lets posted list updates happen between
        // checks.
        assertTrue(Screen.waitFor { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); "three" in cards(activity) })
    }

    @Test
    fun listsDeleteATaskWithUndo() {
        val planId = plan("one" to null, "two" to null, "three" to null)
        val activity = open(planId).get()
        // the task editor's delete hides the card; the snackbar's undo brings it back
        card(activity, "one").findViewById<View>(R.id.click).touch()
        val editor = dialog(activity, PlanPageFragment.MyTaskFragment::class.java)
        toolbarAction(editor.requireView().findViewById(R.id.toolbar), R.id.action_delete)
        assertTrue(Screen.waitFor { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); "one" !in cards(activity) })
        // The snackbar's action view, found by the Material library's id, is the undo.
        activity.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        assertTrue(Screen.waitFor { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); "one" in cards(activity) })
        // Five seconds of main looper time outlast the snackbar, so a pending delete would have
        // run by now; the plan still holds all three tasks.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertEquals(3, stored(planId).items.size)

        // without undo the task is deleted when the snackbar times out
        card(activity, "one").findViewById<View>(R.id.click).performClick()
        Screen.waitFor(200) { false }
        toolbarAction(dialog(activity, PlanPageFragment.MyTaskFragment::class.java).requireView().findViewById(R.id.toolbar), R.id.action_delete)
        assertTrue(Screen.waitFor { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); "one" !in cards(activity) })
        // The snackbar times out within these 5 s, and the delete reaches storage.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertTrue(Screen.waitFor { stored(planId).items.size == 2 })
        assertEquals(setOf("two", "three"), cards(activity).keys)
    }

    @Test
    fun weightEditorSetsUnitGoalAndTaskWeights() {
        // Task one was done one day ago; two is open.
        val planId = plan("one" to 1L, "two" to null)
        val controller = open(planId)
        val activity = controller.get()
        // The add button opens PlanWeightEditor.
        activity.findViewById<View>(R.id.add_button).touch()
        val editor = dialog(activity, PlanWeightEditor::class.java)
        // Weighting is switched on with the unit "pages", then the goal checkbox is ticked and the
        // goal set to 20.
        editor.binding.flagCheckBox.tap()
        editor.binding.descriptionInput.reachable().setText("pages")
        editor.binding.checkBox.tap()
        editor.binding.valueInput.reachable().setText("20")
        Screen.waitFor(200) { false }
        val rows = editor.binding.listView
        // Each row of the editor's list is a task: "one" gets weight 6 and any other row 4.
        for (i in 0 until rows.childCount) {
            val row = rows.getChildAt(i)
            val weight = if (row.findViewById<TextView>(R.id.title_view).text == "one") "6" else "4"
            row.findViewById<EditText>(R.id.input_edit).reachable().setText(weight)
        }
        editor.binding.toolbar.findViewById<View>(R.id.action_done).tap()
        // The unit is saved together with the goal and the per-task weights.
        assertTrue(Screen.waitFor(5000) { stored(planId).unit == "pages" })
        val plan = stored(planId)
        assertEquals(20.0, plan.weight)
        assertEquals(mapOf(task("one").id to 6.0, task("two").id to 4.0), plan.unitWeights)
        // progress: 6 of the goal 20 done
        assertTrue(Screen.waitFor(5000) { text(activity, R.id.total_value) == "20 pages" })
        assertEquals("6", text(activity, R.id.done_value))
        // Only "one" is done and weighs 6: 6 / 20 = 30%.
        assertEquals("  30%", activity.findViewById<ViewGroup>(R.id.value_bar).let { (it.getChildAt(1) as TextView).text.toString() })

        // a task's weight changed in the page's task editor keeps the plan's goal
        card(activity, "one").findViewById<View>(R.id.click).performClick()
        Screen.waitFor(200) { false }
        val taskEditor = dialog(activity, PlanPageFragment.MyTaskFragment::class.java)
        // The editor shows the stored weight as a Double, "6.0".
        assertTrue(Screen.waitFor { taskEditor.binding.weight.text.toString() == "6.0" })
        taskEditor.binding.weight.setText("8")
        // Dismissing the editor stores the new weight 8 in unitWeights; the goal of 20 is left as
        // it was.
        taskEditor.dismiss()
        assertTrue(Screen.waitFor(5000) { stored(planId).unitWeights!![task("one").id] == 8.0 })
        assertEquals(20.0, stored(planId).weight)

        // unticking "weighted" drops the weights and their unit; the plan's dates stay
        activity.findViewById<View>(R.id.add_button).performClick()
        Screen.waitFor(200) { false }
        val unweigh = dialog(activity, PlanWeightEditor::class.java)
        // The editor opens with weighting on, as stored.
        assertTrue(unweigh.binding.flagCheckBox.isChecked)
        unweigh.binding.flagCheckBox.isChecked = false
        toolbarAction(unweigh.binding.toolbar, R.id.action_done)
        // Unchecked and confirmed: unitWeights becomes null and the unit an empty string.
        assertTrue(Screen.waitFor(5000) { stored(planId).unitWeights == null })
        assertEquals("", stored(planId).unit)
        assertEquals(Pair(today.minusDays(5), today.plusDays(5)), stored(planId).dates)
    }

    @Test
    fun paletteRecoloursAndDeleteRemovesThePlanFromTheSubjectPage() {
        val planId = plan("one" to null)
        // Kept in a local, so the later checks read through this same session.
        val session = repo
        // SubjectActivity is started for this subject and user, the way the app reaches a plan.
        val main = Robolectric.buildActivity(SubjectActivity::class.java, Intent(context, SubjectActivity::class.java).putExtra("subject", subjectId).putExtra("user", "tester")).setup().get()
        fun subjectPage() = main.supportFragmentManager.fragments.first { it is SubjectPageFragment } as SubjectPageFragment
        // Lays out the subject page's list and returns the row showing "Thesis", or null when no
        // row does.
        fun planRow(): View? = (subjectPage().childFragmentManager.fragments.first { it is SubjectPageFragment.MyNextListFragment }.requireView() as RecyclerView).let { list ->
            list.layOut()
            (0 until list.childCount).map(list::getChildAt).firstOrNull { it.findText("Thesis") != null }
        }
        assertTrue(Screen.waitFor { planRow() != null })
        planRow()!!.findViewById<View>(R.id.click).performClick()
        // The row's click starts PlanActivity for a result; Robolectric only records that start,
        // so its intent is used to build the plan activity here.
        val started = shadowOf(main).nextStartedActivityForResult
        val controller = Robolectric.buildActivity(PlanActivity::class.java, started.intent).setup()
        val activity = controller.get()
        assertTrue(Screen.waitFor { text(activity, R.id.name) == "Thesis" })

        menu(activity, R.id.action_palette)
        val picker = dialog(activity, ColorStylePicker::class.java)
        // The colour grid's children carry their MaterialColor as tag; the red one is clicked.
        picker.dialog!!.findViewById<ViewGroup>(R.id.grid_layout).let { grid ->
            (0 until grid.childCount).map(grid::getChildAt).first { it.tag == MaterialColor.RED }.performClick()
        }
        Screen.waitFor(200) { false }
        // The status bar takes the third colour of the red triple.
        assertEquals(activity.getColor(MaterialColor.getColorTriple(MaterialColor.RED).third), activity.window.statusBarColor)
        controller.pause()
        // The chosen colour is saved on pause.
        assertTrue(Screen.waitFor { io { session.getPlan(planId)!!.colorStyle } == MaterialColor.RED })

        controller.resume()
        // Delete finishes the activity with result code 9.
        menu(activity, R.id.action_delete)
        assertTrue(activity.isFinishing)
        assertEquals(9, shadowOf(activity).resultCode)
        // The result is handed back to the subject activity by hand, since the two activities were
        // built separately.
        shadowOf(main).receiveResult(started.intent, 9, shadowOf(activity).resultIntent)
        // the subject page hides the plan at once and deletes it when the undo snackbar times out
        assertTrue("still listed: " + subjectPage().subjectViewModel.itemsLiveData.value?.filterIsInstance<PlanSubItem>()?.map { it.planId },
            Screen.waitFor { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); planRow() == null })
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        // After the snackbar's time, the plan is gone from storage and from the subject's items.
        assertTrue(Screen.waitFor { io { session.getPlan(planId) } == null })
        assertTrue(io { session.getSubject(subjectId)!!.items }.none { it is PlanSubItem && it.planId == planId })
    }

    @Test
    fun trendShowsDoneWeightOverTheDaysAndStatistics() {
        // Done 4 and 2 days ago, two open; the values asserted below count each task as 1, so 4
        // are to do at first.
        val planId = plan("one" to 4L, "two" to 2L, "three" to null, "four" to null)
        val activity = open(planId).get()
        // 1 h 30 min recorded on the done task "one" through its editor's time usage dialog
        card(activity, "one").findViewById<View>(R.id.click).performClick()
        Screen.waitFor(200) { false }
        val editor = dialog(activity, PlanPageFragment.MyTaskFragment::class.java)
        // The time usage row first asks for a day, answered with today, then opens
        // TimeUsageDialog.
        editor.binding.timeUsageLayout.tap()
        Screen.waitFor(200) { false }
        pickDate(today)
        val usage = dialog(activity, TimeUsageDialog::class.java)
        // 90 minutes, shown later as 1.5 h.
        usage.binding.minute.setText("90")
        toolbarAction(usage.binding.toolbar, R.id.action_done)
        editor.dismiss()
        assertTrue(Screen.waitFor { task("one").timeUsages?.size == 1 })
        // The trend menu item starts the trend activity.
        menu(activity, R.id.action_trend)
        val trend = startNext(activity).get()
        val chart = trend.window.decorView.first<CombinedChart>()!!
        assertTrue(Screen.waitFor { chart.data != null && text(trend, R.id.avg_end).isNotEmpty() })
        // the weight still to do falls from 4 to 3 on the day "one" was done and to 2 when "two" was
        val lines = chart.data!!.allData.filterIsInstance<LineData>().flatMap { it.dataSets }
        // single picks the one line whose values run 3 then 2.
        val done = lines.map { set -> (0 until set.entryCount).map { set.getEntryForIndex(it) } }.single { it.map { e -> e.y } == listOf(3f, 2f) }
        // Its points lie 2 days apart, since the tasks were done 4 and 2 days ago.
        assertEquals(2f, done[1].x - done[0].x)
        // the lines to the plan's end and the estimated end start at the 2 still to do
        assertEquals(2, lines.count { set -> (0 until set.entryCount).map { set.getEntryForIndex(it).y } == listOf(2f, 0f) })
        // From today-5 to today counts 6 days, today included; 5 remain up to today+5.
        assertEquals("6 days", text(trend, R.id.days_pass))
        assertEquals("5 days", text(trend, R.id.days_countdown))
        // 2 done in 6 days: the 2 left take 6 more days, rounded up from 6.5 to 7
        assertEquals("7 days", text(trend, R.id.avg_days))
        // The estimated end, today+7, in the short date format.
        assertEquals(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT).format(today.plusDays(7)), text(trend, R.id.avg_end))
        // The regression section shows here, unlike the case where the done tasks weigh nothing.
        assertTrue(trend.findViewById<View>(R.id.reg_layout).isShown)
        assertEquals("2 ", text(trend, R.id.todo_weight))
        // done time: the 1.5 h of "one"; to-do time: 0.75 h per done weight for the 2 left
        assertEquals("1.5 h", text(trend, R.id.done_time))
        assertEquals("1.5 h", text(trend, R.id.todo_time))
    }

    @Test
    fun trendOfAPlanWithNothingDone() {
        val planId = plan("one" to null, "two" to null)
        val activity = open(planId).get()
        // Touching the middle of the progress opens the trend.
        activity.findViewById<View>(R.id.progress_middle).touch() // the progress opens the trend
        val trend = startNext(activity).get()
        assertTrue(Screen.waitFor { text(trend, R.id.todo_weight).isNotEmpty() })
        // no estimate without a done task; the days and the weight to do are shown
        assertEquals("6 days", text(trend, R.id.days_pass))
        assertEquals("2 ", text(trend, R.id.todo_weight))
        // Both the average and the regression layouts are hidden, and the estimated end stays
        // empty.
        assertTrue(!trend.findViewById<View>(R.id.avg_layout).isShown && !trend.findViewById<View>(R.id.reg_layout).isShown)
        assertTrue(text(trend, R.id.avg_end).isEmpty())
        // The first ImageButton in the trend toolbar is taken as the up button.
        trend.findViewById<View>(R.id.toolbar).first<ImageButton>()!!.tap() // up
        assertTrue(trend.isFinishing)

        // a plan that ended two days ago: no line runs back from today to its end
        val ended = open(plan("one" to 1L, "two" to null, dates = Pair(today.minusDays(9), today.minusDays(2)))).get()
        menu(ended, R.id.action_trend)
        val endedTrend = startNext(ended).get()
        val chart = endedTrend.window.decorView.first<CombinedChart>()!!
        assertTrue(Screen.waitFor { chart.data != null })
        for (set in chart.data!!.allData.filterIsInstance<LineData>().flatMap { it.dataSets })
            // Within each line, the x values must not go down from one point to the next.
            assertTrue((1 until set.entryCount).all { set.getEntryForIndex(it).x >= set.getEntryForIndex(it - 1).x })
    }

    @Test
    fun trendOfDoneTasksWithoutWeightHidesTheRegression() {
        val planId = plan("one" to 5L, "two" to 3L, "three" to null)
        // only the open task weighs: the weight to do stays flat, a regression of slope 0
        val three = task("three").id
        // Only "three" gets a weight, 2, with unit h and goal 4; the done tasks weigh nothing.
        io { repo.updatePlanValues(planId, listOf(three to 2.0), "h", 4.0) }
        val activity = open(planId).get()
        menu(activity, R.id.action_trend)
        val trend = startNext(activity).get()
        assertTrue(Screen.waitFor { text(trend, R.id.todo_weight).isNotEmpty() })
        // With a slope of 0, the regression section stays hidden.
        assertFalse(trend.findViewById<View>(R.id.reg_layout).isShown)
    }
}
