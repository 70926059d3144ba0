package app.it23.arrange

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.content.Context
import app.it23.progressapp.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt

/** The guided tours, on MaterialTapTargetPrompt. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h733dp-xxhdpi") // a phone's screen: the plan page shows its lists below its head
class ShowCaseTest {

    @After
    fun tearDown() = Screen.reset()

    private fun prompt(activity: Activity): MaterialTapTargetPrompt.PromptView? =
        activity.window.decorView.findViewById<View>(R.id.material_target_prompt_view) as MaterialTapTargetPrompt.PromptView?

    private fun pressBack(view: View) {
        view.dispatchKeyEventPreIme(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        view.dispatchKeyEventPreIme(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        advance(1000)
    }

    @Test
    fun firstStartShowsTheUseCasePromptInTheOpenDrawerOnlyOnce() {
        val controller = startPastPolicy(tour = true)
        val main = controller.get()
        // the tour starts once the first-start flows (data on Dispatchers.IO) have finished
        repeat(40) { if (prompt(main) == null) advance(200) }
        // The prompt points at the drawer's "Use cases" row (the drawer's slide isn't animated here)
        val options = prompt(main)!!.promptOptions
        assertEquals(main.getString(R.string.show_case_goto_use_case_title), options.primaryText.toString())
        val navigation = main.findViewById<View>(R.id.navigation_view)
        assertNotNull(options.targetView!!.findText(main.getString(R.string.main_menu_title_use_case)))
        assertTrue(generateSequence(options.targetView) { it.parent as? View }.contains(navigation))
        assertTrue(main.getSharedPreferences("main_activity", Context.MODE_PRIVATE).getBoolean("showcase_exp", false))
        // Paused and resumed while it shows (a window drawn over the app): still one prompt
        controller.pause().resume()
        advance(500)
        val decor = main.window.decorView as ViewGroup
        assertEquals(1, (0 until decor.childCount).count { decor.getChildAt(it).id == R.id.material_target_prompt_view })

        // Dismissed, the tour is over: it doesn't come back on the next resume, nor on the next start
        pressBack(prompt(main)!!)
        assertNull(prompt(main))
        controller.pause().resume()
        advance(500)
        assertNull(prompt(main))
        Screen.restart()
        val again = Screen.launch().get()
        advance(4000)
        assertNull(prompt(again))
    }

    @Test
    fun planHelpMenuShowsTheWeightedExploreAndReorderToursAndDismissingEndsThem() {
        val main = openFromDrawer(R.string.main_menu_title_use_case)
        assertTrue(Screen.waitFor { main.findViewById<View>(R.id.action_layout) != null })
        main.findViewById<View>(R.id.action_layout).performClick()
        val controller = startNext(main)
        val plan = controller.get()
        assertTrue(Screen.describe(plan), Screen.waitFor { plan.window.decorView.findText("Read a novel") != null })

        // One prompt each; dismissed, it doesn't come back when the page resumes
        for ((item, title) in listOf(R.id.action_help_weighted to R.string.show_case_weighted_title,
                                     R.id.action_help_explore to R.string.show_case_explore_title)) {
            shadowOf(plan).clickMenuItem(item)
            advance(500)
            assertEquals(plan.getString(title), prompt(plan)!!.promptOptions.primaryText.toString())
            pressBack(prompt(plan)!!)
            assertNull(prompt(plan))
            controller.pause().stop().restart().resume()
            advance(500)
            assertNull(prompt(plan))
        }

        // Reorder: a prompt on each card's drag handle in turn; leaving the page drops the rest
        shadowOf(plan).clickMenuItem(R.id.action_help_reorder)
        advance(500)
        val first = prompt(plan)!!.promptOptions
        assertEquals(plan.getString(R.string.show_case_reorder_title), first.primaryText.toString())
        pressBack(prompt(plan)!!)
        val second = prompt(plan)!!.promptOptions
        assertTrue(first.targetView !== second.targetView && second.targetView!!.id == R.id.drag)
        controller.pause().stop()
        advance(1000)
        controller.restart().resume()
        advance(500)
        assertNull(prompt(plan))
    }
}
