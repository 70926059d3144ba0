/*
 * Tests the explore sheet in two forms. The first is the plan page's own explore, opened by
 * touching the plan's subtitle, which lists that plan's closed tasks and narrows them by keyword.
 * The second is the subject page's explore, whose filters (subject, plan, colour, next, later,
 * closed) are set through its toolbar menu and colour picker, cleared by tapping their labels, or
 * handed in as arguments. Every check goes through expect, which polls results until the listed
 * task texts equal the wanted set. A second test drives ExploreViewModel directly to check that
 * resetFilter restores the default condition.
 */
package app.it23.arrange

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import app.it23.arrange.appflow.PlanPageFragment
import app.it23.arrange.appflow.SubjectPageFragment
import app.it23.arrange.assistviews.TaskFragmentInExplore
import app.it23.arrange.utility.ColorStylePicker
import app.it23.progressapp.R
import app.arrange.viewmodel.ExploreViewModel
import app.model.color.MaterialColor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.util.Date

/** Explore from a plan page, and with its filters over the subject page. */
@RunWith(RobolectricTestRunner::class)
class ExploreTest {

    @After
    fun tearDown() = Screen.reset()

    /** The task texts the explore sheet lists. */
    private fun results(explore: ExploreFragment): Set<String> {
        // The list is laid out 8000 px high so that all rows bind. Only texts found in names
        // count, and the set drops duplicates, so labels and other row texts never reach a
        // comparison.
        val list = explore.binding.attachments.root
        list.layOut(8000)
        return (0 until list.childCount).flatMap { texts(list.getChildAt(it)) }.filter { it in names }.toSet()
    }

    /**
     * Every task text the first test creates; the explore result sets are drawn only from these.
     */
    private val names = setOf("read paper", "read draft", "read book", "read notes", "write thesis", "read mail")

    /**
     * Collects TextView texts depth first, hidden ones included.
     */
    private fun texts(v: View): List<String> =
        if (v is TextView) listOf(v.text.toString()) else if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList()

    /**
     * Waits up to 5 s for an exact set match. With no shown texts it expects an empty list, and a
     * failure prints the last set seen.
     */
    private fun expect(explore: ExploreFragment, vararg shown: String) =
        assertTrue("shown: " + results(explore), Screen.waitFor(5000) { results(explore) == shown.toSet() })

    /**
     * Sets the keyword, then sends the keyboard's search action, as a user pressing search would.
     */
    private fun search(explore: ExploreFragment, text: String) {
        explore.binding.search.setText(text)
        explore.binding.search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    /** Taps the filter label with this title, which clears that filter. */
    private fun clearLabel(explore: ExploreFragment, title: String) {
        // The label list is laid out first so that its rows exist when clickText looks for the
        // title.
        val labels = explore.binding.list
        labels.layOut(2000)
        labels.clickText(title)
    }

    private fun menu(explore: ExploreFragment, id: Int) {
        // Runs the toolbar item as if it were tapped, then lets posted work run for 300 ms.
        explore.binding.toolbar.menu.performIdentifierAction(id, 0)
        advance(300)
    }

    /** Picks the row with this text in the list dialog the menu item opens. */
    private fun pick(explore: ExploreFragment, id: Int, row: String) {
        menu(explore, id)
        var dialog: AlertDialog? = null
        // Polls up to 3 s for the topmost showing AlertDialog whose list holds the row, and keeps
        // it for clickRow.
        assertTrue(Screen.waitFor(3000) { (ShadowDialog.getShownDialogs().lastOrNull { it.isShowing } as? AlertDialog)?.also { dialog = it }?.listView?.findText(row) != null })
        clickRow(dialog!!, row)
    }

    @Test
    fun exploreFindsByKeywordNarrowsByFiltersAndOpensTheEditor() {
        val activity = startPastPolicy().get() as FragmentActivity
        val page = loadedSubjectPage(activity)
        // a plan with five tasks (one closed, one postponed) and a task of the subject itself
        page.subjectViewModel.createTask("read mail", MaterialColor.GREEN, false, 0)
        val (_, planPage) = openNewPlan(page, "Thesis", MaterialColor.BLUE)
        val planActivity = planPage.requireActivity()
        val vm = planPage.planViewModel
        listOf("read paper" to MaterialColor.BLUE, "read draft" to MaterialColor.RED, "read book" to MaterialColor.BLUE,
            "read notes" to MaterialColor.BLUE, "write thesis" to MaterialColor.BLUE).forEachIndexed { i, (text, color) ->
            vm.createTask(text, color, false, i)
            // Each task must appear (i + 1 items) before the next is created, so that indexes 0 to
            // 4 land in order.
            assertTrue(Screen.waitFor(5000) { vm.itemsLiveData.value?.size == i + 1 })
        }
        fun summary(text: String) = vm.itemsLiveData.value!!.first { it.content == text }
        // read book becomes closed and read notes postponed. The other three plan tasks stay open
        // and are not put off.
        vm.asyncUpdateTask(summary("read book")) { doneTime = Date(); isClosed = true }
        vm.asyncUpdateTask(summary("read notes")) { isPostpone = true }
        assertTrue(Screen.waitFor(5000) { summary("read book").closed && summary("read notes").postpone })

        // the plan page's explore: this plan's closed tasks, searched by keyword
        planActivity.findViewById<View>(R.id.subtitle_text).touch()
        // single() fails unless exactly one plan explore is open.
        val planExplore = planActivity.supportFragmentManager.fragments.filterIsInstance<PlanPageFragment.MyExploreFragment>().single()
        // Only read book is closed, so it alone is listed. The keyword paper then matches no
        // closed task, and read brings it back.
        expect(planExplore, "read book")
        search(planExplore, "paper")
        expect(planExplore)
        search(planExplore, "read")
        expect(planExplore, "read book")
        // a tap opens the task in the editor; closing it leaves the list as it was
        planExplore.binding.attachments.root.clickText("read book")
        val editor = planActivity.supportFragmentManager.fragments.filterIsInstance<TaskFragmentInExplore>().single()
        assertTrue(Screen.waitFor(5000) { editor.binding.edit.text.toString() == "read book" })
        editor.dismiss()
        advance(300)
        expect(planExplore, "read book")

        // explore with its filters, as the subject page holds it
        val explore = SubjectPageFragment.MyExploreFragment().apply {
            // No subject, plan or colour filter is handed in, so the keyword alone decides at
            // first.
            arguments = ExploreFragment.buildArgs(true, null, null, null, userIdentity = page.myUserIdentity)
        }
        explore.show(activity.supportFragmentManager, null)
        advance(500)
        search(explore, "read")
        // read matches five tasks; write thesis is the one left out.
        expect(explore, "read paper", "read draft", "read book", "read notes", "read mail")
        pick(explore, R.id.action_subject, page.subjectViewModel.subjectLiveData.value!!.name)
        // Filtering by the subject keeps only read mail, the task made on the subject itself
        // rather than in the plan.
        expect(explore, "read mail")
        clearLabel(explore, page.subjectViewModel.subjectLiveData.value!!.name)
        expect(explore, "read paper", "read draft", "read book", "read notes", "read mail")
        pick(explore, R.id.action_plan, "Thesis")
        // The plan filter keeps its four read tasks and drops read mail.
        expect(explore, "read paper", "read draft", "read book", "read notes")
        menu(explore, R.id.action_palette)
        activity.supportFragmentManager.fragments.filterIsInstance<ColorStylePicker>().last()
            .requireView().findViewWithTag<View>(MaterialColor.RED).performClick()
        // The view tagged RED in the picker sets the colour filter, which leaves only read draft,
        // the one red task.
        expect(explore, "read draft")
        clearLabel(explore, MaterialColor.RED.name)
        menu(explore, R.id.action_next)
        // next keeps read paper and read draft, the tasks that are neither closed nor postponed.
        expect(explore, "read paper", "read draft")
        menu(explore, R.id.action_later)
        // Adding later lets read notes in too, so the flags widen the list together rather than
        // narrowing it.
        expect(explore, "read paper", "read draft", "read notes")
        clearLabel(explore, activity.getString(R.string.app_title_next))
        expect(explore, "read notes")
        menu(explore, R.id.action_later)
        // A second later turns that flag off, and close then shows only read book.
        menu(explore, R.id.action_close)
        expect(explore, "read book")
        clearLabel(explore, activity.getString(R.string.app_title_closed))
        // With the closed label cleared, no flag is left, so all four plan tasks return.
        expect(explore, "read paper", "read draft", "read book", "read notes")

        explore.binding.attachments.root.clickText("read draft")
        val second = activity.supportFragmentManager.fragments.filterIsInstance<TaskFragmentInExplore>().single()
        assertTrue(Screen.waitFor(5000) { second.binding.edit.text.toString() == "read draft" })
        second.dismiss()
        advance(300)

        // without keywords and the plan the recent tasks are listed, and a flag narrows them too
        search(explore, "")
        clearLabel(explore, "Thesis")
        // Without a keyword or the plan, all six tasks are listed, write thesis included.
        expect(explore, "read paper", "read draft", "read book", "read notes", "write thesis", "read mail")
        menu(explore, R.id.action_later)
        expect(explore, "read notes")
        explore.dismiss()
        advance(300)

        // the filters handed in as arguments: the subject's next tasks, the blue tasks put off
        val subjectId = page.subjectViewModel.subjectLiveData.value!!.id
        for ((args, shown) in listOf(
            ExploreFragment.buildArgs(true, longArrayOf(subjectId), null, null, recent = true, userIdentity = page.myUserIdentity) to "read mail",
            ExploreFragment.buildArgs(true, null, null, arrayListOf(MaterialColor.BLUE), postponed = true, userIdentity = page.myUserIdentity) to "read notes")) {
            val filtered = SubjectPageFragment.MyExploreFragment().apply { arguments = args }
            filtered.show(activity.supportFragmentManager, null)
            advance(500)
            expect(filtered, shown)
            filtered.dismiss()
            advance(300)
        }
    }

    @Test
    fun resetFilterClearsTheShownConditionForGood() {
        val page = loadedSubjectPage(startPastPolicy().get() as FragmentActivity)
        // A bare view model, fed the page's user repository, with no fragment involved.
        val vm = ExploreViewModel().apply { userData = page.subjectViewModel.getUserRepo() }
        vm.filterByColors(listOf(MaterialColor.RED))
        vm.resetFilter()
        assertEquals(ExploreViewModel.ExploreCondition(), vm.conditionLiveData.value)
        // a flag set afterwards doesn't bring the colour back
        vm.updateFlags(true, null, null)
        // updateFlags builds on the reset condition, so the RED filter set before the reset stays
        // gone.
        assertEquals(emptyList<MaterialColor>(), vm.conditionLiveData.value!!.colors)
    }
}
