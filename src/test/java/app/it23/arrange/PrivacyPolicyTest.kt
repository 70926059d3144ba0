package app.it23.arrange

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import app.it23.arrange.appflow.SubjectPageFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The launcher asks for the policies once; accepting stores it, declining closes the app. */
@RunWith(RobolectricTestRunner::class)
class PrivacyPolicyTest {

    @After
    fun tearDown() = Screen.reset()

    private fun policyDialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    private fun click(dialog: AlertDialog, which: Int) {
        dialog.getButton(which).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun acceptedPolicyIsStoredAndNotAskedAgain() {
        val activity = Screen.launch().get()
        val dialog = policyDialog()
        assertTrue(dialog.isShowing)

        // OK without the box ticked only scrolls to the end; the dialog stays
        click(dialog, DialogInterface.BUTTON_POSITIVE)
        assertTrue(dialog.isShowing)

        dialog.findViewById<CheckBox>(android.R.id.checkbox)!!.isChecked = true
        click(dialog, DialogInterface.BUTTON_POSITIVE)
        assertFalse(dialog.isShowing)
        assertFalse(activity.isFinishing)
        val prefs = activity.getSharedPreferences("privacy", Context.MODE_PRIVATE)
        assertEquals(1, prefs.getInt("version", 0))

        Screen.restart()
        val controller = Screen.launch()
        val again: Activity = controller.get()
        assertNull(ShadowDialog.getShownDialogs().firstOrNull { it.isShowing && it is AlertDialog })
        assertFalse(again.isFinishing)
        // rotated while its data still loads, the app still opens the subject page
        controller.recreate()
        assertTrue(Screen.waitFor { (controller.get() as MainActivity).supportFragmentManager.fragments.any { it is SubjectPageFragment } })
    }

    @Test
    fun rotatingWhileAskedKeepsTheAppAndAcceptingThenStartsIt() {
        val controller = Screen.launch()
        val first = controller.get()
        controller.recreate()
        ShadowLooper.idleMainLooper()
        assertFalse(first.isFinishing)
        // the restored dialog, accepted, goes on as a fresh accept does: to the subject page
        val dialog = policyDialog()
        dialog.findViewById<CheckBox>(android.R.id.checkbox)!!.isChecked = true
        click(dialog, DialogInterface.BUTTON_POSITIVE)
        assertTrue(Screen.waitFor { (controller.get() as MainActivity).supportFragmentManager.fragments.any { it is SubjectPageFragment } })
    }

    @Test
    fun declinedPolicyFinishesTheActivity() {
        val activity = Screen.launch().get()
        val dialog = policyDialog()
        // Cancel closes once the text has been scrolled to its end
        click(dialog, DialogInterface.BUTTON_NEGATIVE)
        if (dialog.isShowing) click(dialog, DialogInterface.BUTTON_NEGATIVE)
        assertFalse(dialog.isShowing)
        assertTrue(activity.isFinishing)
        assertEquals(0, activity.getSharedPreferences("privacy", Context.MODE_PRIVATE).getInt("version", 0))
    }
}
