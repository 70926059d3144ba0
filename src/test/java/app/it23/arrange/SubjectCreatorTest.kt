/*
 * Tests the subject creator opened from the drawer's Create entry, once unpaid and once with the
 * content purchase marked bought. openCreator returns the main activity with the creator, so the
 * paid test can look for the new subject in the main screen afterwards. Unpaid, setup does nothing
 * and a cancelled unlock ends in a message that closes the creator. Paid, setup opens a name
 * editor whose confirmed name joins the drawer.
 */
package app.it23.arrange

import android.content.DialogInterface
import android.view.View
import app.it23.arrange.billing.SubjectCreatorActivity
import app.it23.progressapp.R
import com.android.billingclient.api.Purchase
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The drawer's "Create" opens the subject creator, which is gated by a content purchase. */
@RunWith(RobolectricTestRunner::class)
class SubjectCreatorTest {

    /**
     * Screen.reset stops Koin and clears the shared repository and context holder, so no test
     * inherits another's application.
     */
    @After
    fun tearDown() = Screen.reset()

    private fun openCreator(): Pair<android.app.Activity, SubjectCreatorActivity> {
        val main = openFromDrawer(R.string.action_create)
        // The cast fails the test at once if Create started anything other than
        // SubjectCreatorActivity.
        return main to startNext(main).get() as SubjectCreatorActivity
    }

    @Test
    fun unpaidCreatorShowsExamplesAndUnlockAndRefusesSetup() {
        val (_, creator) = openCreator()
        for (example in listOf("Study", "Work", "Health", "Home")) assertTrue(example, creator.window.decorView.findText(example)!!.width > 0)
        val unlock = creator.findViewById<View>(R.id.negative_button)
        val setup = creator.findViewById<View>(R.id.positive_button)
        assertTrue(unlock.isShown)
        assertFalse(setup.isShown)

        // Clicked though hidden, to prove a click reaching it still opens no dialog, starts no
        // activity and keeps the creator open.
        setup.performClick()
        advance(1000)
        assertNull(shownDialog())
        assertNull(shadowOf(creator).nextStartedActivity)
        assertFalse(creator.isFinishing)

        // Buying the unlock ends cancelled: the creator shows the billing message, then closes
        unlock.tap()
        advance(500)
        clickRow(shownDialog()!!, "Content Extention")
        val error = shownDialog()!!
        assertNotNull(error.findViewById<View>(android.R.id.content)!!.findText("Play Billing is not available: nothing was bought."))
        error.dismiss()
        advance(200)
        // The creator finishes only once the billing message is dismissed.
        assertTrue(creator.isFinishing)
    }

    @Test
    fun paidSetupOpensTheEditorAndTheNewSubjectJoinsTheDrawer() {
        val (main, creator) = openCreator()
        // Test code only: the content extension counts as bought
        creator.myBuyStateFlow.run { purchases.add(Purchase("content_extention", "test", 0L, Purchase.PurchaseState.PURCHASED, true)); callback.onPurchasesLoaded(purchases) }
        advance(200)
        // Tapped only after the purchase went through the callback and the looper ran; unpaid,
        // setup does nothing.
        creator.findViewById<View>(R.id.positive_button).tap()
        advance(1000)

        val editor = shownDialog()!!
        editor.window!!.decorView.editText()!!.setText("Garden")
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        advance(200)
        assertTrue(creator.isFinishing)
        // The new subject reaches the main screen asynchronously, so this polls for up to five
        // seconds.
        assertTrue(Screen.waitFor { main.window.decorView.findText("Garden") != null })
    }
}
