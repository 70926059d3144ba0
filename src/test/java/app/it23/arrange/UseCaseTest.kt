/*
 * Robolectric tests of the drawer's use-case page: each card opens an example page, and the checks
 * read the example's subject for the user "exp" through UserRepository. A subject is expected only
 * while its page lives; destroying the page is what should delete it, while a recreate keeps it.
 */
package app.it23.arrange

import android.view.View
import app.arrange.storage.UserRepository
import app.it23.progressapp.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

/** The drawer's "Use cases": each card imports its example for the user "exp", shows it, and leaving removes it. */
@RunWith(RobolectricTestRunner::class)
class UseCaseTest {

    @After
    fun tearDown() = Screen.reset()

    @Test
    fun eachUseCaseOpensItsExampleMovedToTodayAndGoesAgain() {
        // The main activity is opened on the use-case page; its cards are found by layout id
        // below.
        val main = openFromDrawer(R.string.main_menu_title_use_case)
        // card, what its page shows
        val cases = listOf(
            R.id.header_layout to "To-do",
            R.id.content_layout to "Weekly routine",
            R.id.footer_layout to "Thesis",
            R.id.action_layout to "Read a novel",
            R.id.status_layout to "Run every day"
        )
        // The cases run one after another in one test, so each example has to be deleted again
        // before the next card is tapped.
        for ((card, title) in cases) {
            main.findViewById<View>(card).tap()
            val controller = startNext(main)
            // The case's title is passed as assertion message, so a failure names the example that
            // did not show.
            assertTrue(title, Screen.waitFor { controller.get().window.decorView.findText(title) != null })

            val users = UserRepository.instance!!
            assertEquals("exp", users.currentUser()!!.identity)
            // The example's subject is taken as the first subject id of the current user, after
            // switching to "exp".
            val subjectId = users.currentUser()!!.subjectIds.first()
            val subject = io { users.session!!.getSubject(subjectId) }!!
            // The weekly routine began two days before its example's "today": so it does before today
            if (title == "Weekly routine") assertEquals(LocalDate.now().minusDays(2), subject.period!!.beginDate)

            // Destroying the page stands for leaving it, which should delete the example's
            // subject.
            controller.pause().stop().destroy()
            assertTrue(title, Screen.waitFor { io { users.session!!.getSubject(subjectId) } == null })
        }
    }

    @Test
    fun rotatingAPlanExampleKeepsItsSubjectAndLeavingDeletesIt() {
        val main = openFromDrawer(R.string.main_menu_title_use_case)
        main.findViewById<View>(R.id.action_layout).tap()
        val controller = startNext(main)
        assertTrue(Screen.waitFor { controller.get().window.decorView.findText("Read a novel") != null })
        val users = UserRepository.instance!!
        val subjectId = users.currentUser()!!.subjectIds.first()

        controller.recreate()
        // For a full second after the recreate the subject must still exist: a rotation is not a
        // leave.
        assertFalse(Screen.waitFor(1000) { io { users.session!!.getSubject(subjectId) } == null })
        controller.pause().stop().destroy()
        assertTrue(Screen.waitFor { io { users.session!!.getSubject(subjectId) } == null })
    }
}
