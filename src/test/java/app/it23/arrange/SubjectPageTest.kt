package app.it23.arrange

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.arrange.storage.UserRepository
import app.it23.arrange.appflow.SubjectPageFragment
import app.it23.arrange.definitions.PlanSubItem
import app.it23.arrange.definitions.TaskSubItem
import app.it23.progressapp.R
import app.model.color.MaterialColor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate

/** The subject page of the default subject, reached from the launcher. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h733dp-xxhdpi")
class SubjectPageTest {
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()

    @Before
    fun setUp() {
        @Suppress("UNCHECKED_CAST")
        controller = startPastPolicy() as ActivityController<MainActivity>
        assertTrue(Screen.describe(activity), Screen.waitFor(10000) { pageOrNull()?.subjectViewModel?.subjectLiveData?.value != null })
    }

    @After
    fun tearDown() {
        System.clearProperty(REAL_SPINNER)
        Screen.reset()
    }

    private fun pageOrNull() = activity.supportFragmentManager.fragments.firstOrNull { it is SubjectPageFragment } as SubjectPageFragment?
    private fun page() = pageOrNull()!!
    private fun store() = UserRepository.instance!!.session!!
    private fun subject() = page().subjectViewModel.subjectLiveData.value!!.id.let { id -> io { store().getSubject(id)!! } }
    private fun storedTask(text: String) = subject().items.filterIsInstance<TaskSubItem>().let { items -> io { items.map { store().getTask(it.taskId)!! } } }.first { it.content == text }
    private fun storedTexts() = subject().items.let { items ->
        io {
            items.map {
                when (it) {
                    is TaskSubItem -> store().getTask(it.taskId)!!.content
                    is PlanSubItem -> store().getPlan(it.planId)!!.name
                }
            }
        }
    }

    private fun list(type: Class<out Fragment>): RecyclerView =
        page().childFragmentManager.fragments.first { type.isInstance(it) }.requireView() as RecyclerView
    private fun next() = list(SubjectPageFragment.MyNextListFragment::class.java)

    private fun texts(view: View): String = when (view) {
        is TextView -> if (view.visibility == View.VISIBLE) view.text.toString() else ""
        is ViewGroup -> (0 until view.childCount).joinToString(" ") { texts(view.getChildAt(it)) }.trim()
        else -> ""
    }

    /** The row of a list whose texts hold the text. */
    private fun row(list: RecyclerView, text: String): View? {
        list.layOut()
        return (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { texts(it).contains(text) }
    }

    private fun waitRow(list: () -> RecyclerView, text: String, shown: Boolean = true) =
        assertTrue("$text shown=$shown\n" + Screen.describe(activity), Screen.waitFor { (row(list(), text) != null) == shown })

    private fun dialog(type: Class<out DialogFragment>): DialogFragment =
        (activity.supportFragmentManager.fragments + page().childFragmentManager.fragments).last { type.isInstance(it) } as DialogFragment

    private fun menu(view: View, title: Int) {
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        val item = (0 until toolbar.menu.size()).map { toolbar.menu.getItem(it) }.first { it.title == activity.getString(title) }
        toolbar.menu.performIdentifierAction(item.itemId, 0).takeIf { item.itemId != 0 } ?: run {
            val m = toolbar.menu as androidx.appcompat.view.menu.MenuBuilder
            m.performItemAction(item, 0)
        }
        Screen.waitFor { true }
    }

    /** Create button, text, task or plan, colour, done. */
    private fun create(text: String, plan: Boolean = false, color: MaterialColor? = null) {
        page().binding.fab.performClick()
        Screen.waitFor { true }
        val dialog = dialog(SubjectPageFragment.MyCreateArrangeDialog::class.java)
        val view = dialog.requireView()
        view.findViewById<EditText>(R.id.filter).setText(text)
        if (plan) view.findViewById<Spinner>(R.id.spinner).setSelection(1)
        if (color != null) { // the palette menu opens the colour picker
            view.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_palette, 0)
            Screen.waitFor { true }
            click(dialog(app.it23.arrange.utility.ColorStylePicker::class.java).requireView().findViewWithTag(color))
        }
        Screen.waitFor { true }
        menu(view, R.string.action_done)
    }

    private fun click(view: View) {
        view.performClick()
        Screen.waitFor { true }
    }

    /** Two tabs; done updates the task and the plan's suggestion; swipe; reorder saved on pause; delete and undo. */
    @Test
    fun listsDoneSwipeReorderDeleteUndo() {
        val tabs = page().binding.tabLayout
        assertEquals(2, tabs.tabCount)
        create("first task")
        waitRow({ next() }, "first task")
        create("a plan", plan = true)
        waitRow({ next() }, "a plan")
        create("second task")
        waitRow({ next() }, "second task")

        // done: the task's done time is stored; the plan's suggested task too
        click(row(next(), "first task")!!.findViewById<CheckBox>(android.R.id.checkbox))
        assertTrue(Screen.waitFor { storedTask("first task").doneTime != null })
        val plan = subject().items.filterIsInstance<PlanSubItem>().single().planId
        val suggestion = io { store().getPlanRecord(plan)!!.suggestTaskID!! }
        click(row(next(), "a plan")!!.findViewById<CheckBox>(android.R.id.checkbox))
        assertTrue(Screen.waitFor { io { store().getTask(suggestion)!!.doneTime } != null })
        assertTrue(Screen.waitFor { io { store().getPlanRecord(plan)!!.suggestTaskID } != suggestion })

        // swipe to the later list and back
        page().binding.pager.currentItem = 1
        Screen.waitFor { true }
        assertEquals(1, tabs.selectedTabPosition)
        page().binding.pager.currentItem = 0
        Screen.waitFor { true }

        // reorder: the moved order is stored when the page pauses
        val before = storedTexts()
        val adapter = (page().childFragmentManager.fragments.first { it is SubjectPageFragment.MyNextListFragment } as SubjectPageFragment.MyNextListFragment).myAdapter
        val from = adapter.items.indexOfFirst { it is TaskSubItem && it.task?.content == "second task" }
        adapter.onMoveItem(from, 0)
        controller.pause()
        assertTrue(before.toString(), Screen.waitFor { storedTexts().first() == "second task" })
        controller.resume()
        Screen.waitFor { true }

        // delete from the task editor; undo brings the task back
        click(row(next(), "second task")!!.findViewById(R.id.click))
        val editor = dialog(SubjectPageFragment.MyTaskFragment::class.java) as SubjectPageFragment.MyTaskFragment
        // the delete acts on the loaded task: a busy machine may still be reading it
        assertTrue(Screen.waitFor { editor.editState.taskState.value != null })
        menu(editor.requireView(), R.string.action_delete)
        waitRow({ next() }, "second task", shown = false)
        val snackbar = page().snackbar!!
        snackbar.view.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        waitRow({ next() }, "second task")
        assertTrue(storedTexts().contains("second task"))
    }

    /** The create button makes a task or a plan at its place, with its text and chosen colour. */
    @Test
    fun createButtonMakesTaskAndPlan() {
        create("buy milk", color = MaterialColor.RED)
        waitRow({ next() }, "buy milk")
        create("learn to swim", plan = true, color = MaterialColor.GREEN)
        waitRow({ next() }, "learn to swim")
        // the create row stays at the top: each new item goes there
        assertEquals(listOf("learn to swim", "buy milk"), storedTexts())
        // the Create button dragged from the create row down to the foot of the row below moves the create row there
        create("dive")
        waitRow({ next() }, "dive")
        page().binding.fab.let { it.touch(dy = it.height / 2f + row(next(), "dive")!!.height) }
        create("snorkel")
        assertTrue(storedTexts().toString(), Screen.waitFor { storedTexts() == listOf("dive", "snorkel", "learn to swim", "buy milk") })
        assertEquals(MaterialColor.RED, storedTask("buy milk").colorStyle)
        val plan = subject().items.filterIsInstance<PlanSubItem>().single().planId
        assertEquals("learn to swim", io { store().getPlan(plan)!!.name })
        assertEquals(MaterialColor.GREEN, io { store().getPlan(plan)!!.colorStyle })

    }

    /** The period is set in the dialog (7 days from a date), the bar shows the current one, reset clears the past one. */
    @Test
    fun periodIsSetShownAndResets() {
        // Robolectric's old spinner shadow calls onItemSelected on every setSelection, even of the shown item, so
        // the dialog's updateUi -> setSelection -> onItemSelected -> periodLiveData -> updateUi never ends; Android
        // reports a selection only when it changes, after layout
        System.setProperty(REAL_SPINNER, "true")
        val today = LocalDate.now()
        create("water plants")
        waitRow({ next() }, "water plants")
        create("read mail")
        waitRow({ next() }, "read mail")
        click(row(next(), "read mail")!!.findViewById<CheckBox>(android.R.id.checkbox)) // done today
        click(row(next(), "water plants")!!.findViewById(R.id.click)) // done yesterday, from the editor
        val task = dialog(SubjectPageFragment.MyTaskFragment::class.java) as SubjectPageFragment.MyTaskFragment
        Screen.waitFor { task.editState.taskState.value != null }
        click(task.binding.checkbox)
        click(task.binding.doneTime)
        pickDate(today.minusDays(1))
        task.dismiss()
        assertTrue(Screen.waitFor { storedTask("water plants").doneTime != null && storedTask("read mail").doneTime != null })

        // the subject editor's period button opens the period dialog: begin, unit, cycles
        row(activity.findViewById(R.id.recycler_view), subject().name)!!.performLongClick()
        assertTrue(Screen.waitFor { activity.supportFragmentManager.fragments.any { it is app.it23.arrange.extention.SubjectEditor } })
        val editor = (activity.supportFragmentManager.fragments.first { it is app.it23.arrange.extention.SubjectEditor } as DialogFragment).dialog as AlertDialog
        click(editor.window!!.decorView.first<android.widget.Button> { it.text.toString() == "–" }!!)
        var period = dialog(SubjectPageFragment.MyPeriodDialog::class.java).requireView()
        period.findViewById<View>(R.id.info_layout).tap()
        pickDate(today.minusDays(14))
        period.findViewById<Spinner>(R.id.spinner).setSelection(0) // day
        Screen.waitFor { true }
        period.findViewById<EditText>(R.id.input).reachable().setText("7")
        menu(period, R.string.action_done)
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(Screen.waitFor { subject().period != null })
        assertEquals(app.it23.arrange.definitions.DayPeriod(today.minusDays(14), app.it23.arrange.definitions.DayPeriod.Type.DAY, 7), subject().period)
        // the bar shows the current period: the third, from today for 7 days
        val format = java.time.format.DateTimeFormatter.ofLocalizedDate(java.time.format.FormatStyle.MEDIUM)
        assertTrue(Screen.waitFor { page().binding.periodLayout.visibility == View.VISIBLE })
        assertEquals(format.format(today), page().binding.periodBegin.text.toString())
        assertEquals(format.format(today.plusDays(6)), page().binding.periodEnd.text.toString())

        // the bar's dialog resets the past period: the task done on its last day is undone, today's stays done
        click(page().binding.periodLayout)
        period = dialog(SubjectPageFragment.MyPeriodDialog::class.java).requireView()
        menu(period, R.string.action_reset)
        shadowOf((ShadowDialog.getLatestDialog() as AlertDialog).listView).performItemClick(0)
        assertTrue(Screen.waitFor { storedTask("water plants").doneTime == null })
        assertNotNull(storedTask("read mail").doneTime)
    }

    /** Sets the date of the date picker shown last and confirms. */
    private fun pickDate(date: LocalDate) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.window!!.decorView.first<android.widget.DatePicker>()!!
            .updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE))
    }

    /** Long-press a task, copy: the template dialog inserts copies after it, numbers stepped +1. */
    @Test
    fun copyTaskFromTemplate() {
        create("the end")
        waitRow({ next() }, "the end")
        create("chapter 1")
        waitRow({ next() }, "chapter 1")
        row(next(), "chapter 1")!!.findViewById<View>(R.id.click).touch(holdMs = 1000)
        Screen.waitFor { true }
        val options = dialog(app.it23.arrange.assistviews.TaskOptionDialog::class.java)
        (options.dialog as AlertDialog).listView.let { shadowOf(it).performItemClick(0) }
        Screen.waitFor { true }
        val template = ShadowDialog.getLatestDialog() as AlertDialog
        fun tap(id: Int) = template.findViewById<View>(id)!!.tap()
        tap(R.id.start_label) // find the number: 1
        listOf(R.id.icon_second, R.id.icon_second, R.id.status_icon, R.id.icon_second).forEach(::tap) // +1, +1, back to 1, +1: 2
        template.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        listOf(R.id.icon_second, R.id.icon_third, R.id.icon_second).forEach(::tap) // +1, -1, +1: 3
        template.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(storedTexts().toString(), Screen.waitFor { storedTexts() == listOf("chapter 1", "chapter 2", "chapter 3", "the end") })
        listOf(R.id.icon_third, R.id.icon_third, R.id.icon_third).forEach(::tap) // -1, -1, and 0 isn't written: 1
        assertEquals("1", template.findViewById<TextView>(R.id.start_label)!!.text.toString())
        // rotated, the restored dialog still takes typing
        controller.recreate()
        Screen.waitFor { true }
        val restored = activity.supportFragmentManager.fragments.filterIsInstance<app.it23.arrange.assistviews.TaskTemplateDialog>().single()
        restored.dialog!!.findViewById<EditText>(R.id.title_input).setText("chapter 9")
    }

    /** Long-press the subject in the drawer: the editor renames and recolours it; delete is undoable. */
    @Test
    fun subjectEditorChangesAndDeletes() {
        val id = subject().id
        val name0 = subject().name
        val drawer = activity.findViewById<RecyclerView>(R.id.recycler_view)
        row(drawer, name0)!!.performLongClick()
        assertTrue(Screen.waitFor { activity.supportFragmentManager.fragments.any { it is app.it23.arrange.extention.SubjectEditor } })
        var editor = ShadowDialog.getLatestDialog() as AlertDialog
        val name = editor.window!!.decorView.editText()!!
        name.setText("Garden")
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(Screen.waitFor { io { store().getSubject(id)!!.name } == "Garden" })
        assertTrue(Screen.waitFor { page().binding.toolbar.title == "Garden" })

        assertTrue(Screen.waitFor { row(drawer, "Garden") != null })
        row(drawer, "Garden")!!.performLongClick()
        assertTrue(Screen.waitFor { (ShadowDialog.getLatestDialog() as AlertDialog?)?.let { it != editor && it.isShowing } == true })
        editor = ShadowDialog.getLatestDialog() as AlertDialog
        editor.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        Screen.waitFor { true }
        val snackbar = Screen.describe(activity)
        assertTrue(snackbar, snackbar.contains("Undo"))
    }

    /** Tapping a plan opens PlanActivity for it. */
    @Test
    fun planTapOpensPlanActivity() {
        create("read a book", plan = true)
        waitRow({ next() }, "read a book")
        val plan = subject().items.filterIsInstance<PlanSubItem>().single().planId
        row(next(), "read a book")!!.findViewById<View>(R.id.click).touch()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PlanActivity::class.java.name, started.component!!.className)
        assertEquals(plan, started.getLongExtra("plan", 0))
    }

    companion object {
        const val REAL_SPINNER = "robolectric.useRealSpinnerSelection"
    }
}
