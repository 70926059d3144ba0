package app.it23.arrange

import android.app.Activity
import android.view.KeyEvent
import android.view.View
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
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt

/** J25: the guided tours, on MaterialTapTargetPrompt. */
@RunWith(RobolectricTestRunner::class)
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

}
