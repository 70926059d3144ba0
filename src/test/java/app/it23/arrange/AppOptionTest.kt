package app.it23.arrange

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ScrollingView
import androidx.fragment.app.FragmentActivity
import app.it23.arrange.appflow.PlanPageFragment
import app.it23.arrange.appflow.SubjectPageFragment
import app.it23.arrange.definitions.PlanSubItem
import app.it23.progressapp.R
import app.model.color.MaterialColor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Stores the policy as accepted (and the one-time tour as seen unless [tour]). */
internal fun acceptPolicy(tour: Boolean = false) {
    val context = RuntimeEnvironment.getApplication()
    context.getSharedPreferences("privacy", Context.MODE_PRIVATE).edit().putInt("version", 1).commit()
    if (!tour) context.getSharedPreferences("main_activity", Context.MODE_PRIVATE).edit().putBoolean("showcase_exp", true).commit()
}

/** The launcher past the policy dialog (and past the one-time tour unless [tour]). */
internal fun startPastPolicy(tour: Boolean = false): ActivityController<out Activity> {
    acceptPolicy(tour)
    // The first start opens the last subject's page once its data is in (on Dispatchers.IO), replacing
    // any page a drawer tap opened before: the tests start from there.
    return Screen.launch().also { c -> Screen.waitFor(10000) { (c.get() as MainActivity).let { it.supportFragmentManager.findFragmentById(it.binding.contentFragment.id) != null } }; advance(1000) }
}

/** The launcher past the policy, with the drawer entry of this title opened. */
internal fun openFromDrawer(title: Int): Activity {
    val main = startPastPolicy().get()
    main.findViewById<View>(R.id.navigation_view).clickText(main.getString(title))
    return main
}

/** The launcher's subject page once its subject is loaded. */
internal fun loadedSubjectPage(activity: FragmentActivity): SubjectPageFragment {
    lateinit var page: SubjectPageFragment
    assertTrue(Screen.waitFor(5000) {
        activity.supportFragmentManager.fragments.filterIsInstance<SubjectPageFragment>().firstOrNull()
            ?.takeIf { it.subjectViewModel.subjectLiveData.value != null }?.also { page = it } != null
    })
    return page
}

/** A plan made on the subject page, and its page in a PlanActivity once the plan is loaded. */
internal fun openNewPlan(page: SubjectPageFragment, name: String, color: MaterialColor): Pair<Long, PlanPageFragment> {
    page.subjectViewModel.createPlan(name, color, false, 0)
    var planId = 0L
    assertTrue(Screen.waitFor(5000) { page.subjectViewModel.subjectLiveData.value?.items?.filterIsInstance<PlanSubItem>()?.firstOrNull()?.also { planId = it.planId } != null })
    val planActivity = Robolectric.buildActivity(PlanActivity::class.java, PlanActivity.createIntent(page.requireActivity(), planId, page.myUserIdentity)).setup().get()
    val planPage = planActivity.supportFragmentManager.fragments.first { it is PlanPageFragment } as PlanPageFragment
    assertTrue(Screen.waitFor(5000) { planPage.planViewModel.itsLiveData.value != null })
    return planId to planPage
}

/** Runs block on a worker thread (Room refuses the main one) and returns its result. */
internal fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

/** Lets the main looper's clock run on, for posted and delayed work. */
internal fun advance(ms: Long) = repeat((ms / 100).toInt()) {
    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
    Thread.sleep(10)
}

/** The shown text view with this text under the root, or null. */
internal fun View.findText(text: CharSequence): TextView? {
    if (this is TextView && visibility == View.VISIBLE && this.text.toString() == text.toString()) return this
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).findText(text)?.let { return it }
    return null
}

/** Clicks the row or button that shows this text. */
internal fun View.clickText(text: CharSequence) {
    Screen.waitFor { findText(text) != null } // rows loaded on Dispatchers.IO may still be on their way
    var view: View? = findText(text) ?: throw AssertionError("no \"$text\" shown")
    while (view != null && !view.isClickable) view = view.parent as? View
    view!!.performClick()
    advance(500)
}

/** Creates the activity the app started last, as Android would. */
internal fun startNext(from: Activity): ActivityController<Activity> {
    val intent = shadowOf(from).nextStartedActivity
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(type, intent).setup().also { advance(1000) }
}

/** The first view of this type under the root (the root first, then depth first) that matches, or null. */
internal inline fun <reified T : View> View.first(noinline match: (T) -> Boolean = { true }): T? = first(T::class.java, match)

internal fun <T : View> View.first(type: Class<T>, match: (T) -> Boolean = { true }): T? {
    if (type.isInstance(this) && match(type.cast(this))) return type.cast(this)
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).first(type, match)?.let { return it }
    return null
}

/** The first edit field under the root, or null. */
internal fun View.editText(): EditText? = first()

/**
 * Touches the view's centre through its window as a finger does, so a view drawn over it takes the touch instead;
 * held [holdMs] (a long press), then moved by [dx], [dy] px. The view must be at least 48dp high.
 */
internal fun View.touch(holdMs: Long = 0, dy: Float = 0f, dx: Float = 0f) {
    assertTrue("${javaClass.simpleName} is ${height}px high", height >= 48 * resources.displayMetrics.density)
    val root = rootView.apply { layOutWindow() } // a test may have laid a list out at another size
    val xy = IntArray(2).also { getLocationInWindow(it) }
    val (x, y) = xy[0] + width / 2f to xy[1] + height / 2f
    val down = SystemClock.uptimeMillis()
    fun send(action: Int, part: Float) = root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x + dx * part, y + dy * part, 0))
    send(MotionEvent.ACTION_DOWN, 0f)
    advance(holdMs)
    if (dx != 0f || dy != 0f) for (i in 1..10) { advance(100); send(MotionEvent.ACTION_MOVE, i / 10f) }
    send(MotionEvent.ACTION_UP, 1f)
    advance(500)
}

/** Lays the window out at its size now, as Android does before it runs what was posted after a layout request. */
internal fun View.layOutWindow() = rootView.run {
    measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    layout(0, 0, width, height)
}

/** Measures and lays the view out 1080 wide and this high, so a list binds its rows. */
internal fun View.layOut(height: Int = 4000) {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, height)
}

/** The view, where a finger can use it: at least 48dp high, and the view a touch at its centre, on its window, reaches. */
internal fun <T : View> T.reachable(): T {
    val at = IntArray(2).also { getLocationInWindow(it) }
    val x = at[0] + width / 2
    val y = at[1] + height / 2
    assertTrue("$this at $x,$y ${width}x$height", height >= 48 * resources.displayMetrics.density && rootView.touched(x, y) === this)
    return this
}

/** The topmost shown view at this point of the window that takes a touch: a tap, a long press or a scroll. */
private fun View.touched(x: Int, y: Int): View? {
    val at = IntArray(2).also { getLocationInWindow(it) }
    if (!isShown || x - at[0] !in 0 until width || y - at[1] !in 0 until height) return null
    if (this is ViewGroup) for (i in childCount - 1 downTo 0) getChildAt(i).touched(x, y)?.let { return it }
    return if (isClickable || isLongClickable || this is ScrollingView) this else null
}

/** A tap as a finger gives it, on the view scrolled to. */
internal fun View.tap() {
    requestRectangleOnScreen(Rect(0, 0, width, height), true)
    reachable().performClick()
    Screen.waitFor { true }
}

internal fun shownDialog(): AlertDialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing } as AlertDialog?

internal fun clickRow(dialog: AlertDialog, text: String) {
    val list: ListView = dialog.listView
    val row = (0 until list.childCount).first { list.getChildAt(it).findText(text) != null }
    list.performItemClick(list.getChildAt(row), row, list.adapter.getItemId(row))
    advance(500)
}

/** The drawer's "Options" page and what each entry does. */
@RunWith(RobolectricTestRunner::class)
class AppOptionTest {

    @After
    fun tearDown() = Screen.reset()

    @Test
    fun optionsShareMailPolicyLicencesAndUnboughtProducts() {
        val main = openFromDrawer(R.string.main_menu_title_app_option)
        val store = "https://play.google.com/store/apps/details?id=app.it23.progressapp"

        main.findViewById<View>(R.id.button_send).tap()
        val share = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(store, share.getStringExtra(Intent.EXTRA_TEXT))
        main.findViewById<View>(R.id.button_public_site).tap()
        assertEquals(store, shadowOf(main).nextStartedActivity.dataString)
        main.findViewById<View>(R.id.button_contact_us).tap()
        val mail = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf("contact@mailbox.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals("Feedback on 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT))

        main.findViewById<View>(R.id.button_privacy_policy).tap()
        advance(500)
        val policy = shownDialog()!!
        assertNotNull(policy.findViewById<View>(android.R.id.checkbox))
        policy.dismiss()
        advance(500)

        main.findViewById<View>(R.id.button_library_license).tap()
        advance(500)
        clickRow(shownDialog()!!, "Kotlin")
        val licence = shownDialog()!!
        val text = licence.findViewById<TextView>(android.R.id.text1)!!.text.toString()
        assertEquals(main.assets.open("license/Kotlin").reader().readText().trim(), text.trim())
        licence.dismiss()
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        advance(500)

        // The billing panel: three products, none bought; buying one ends cancelled, nothing bought
        main.findViewById<View>(R.id.button_billing).tap()
        assertTrue(Screen.waitFor { main.findViewById<View>(R.id.sku_layout).isShown })
        val panel = main.findViewById<View>(R.id.sku_layout)
        for (title in listOf("Advance Edition", "Widgets", "Content Extention")) assertNotNull(panel.findText(title))
        assertEquals("6.98 USD", main.findViewById<TextView>(R.id.sum_widget_and_extention).text.toString())
        main.findViewById<View>(R.id.billing_layout).tap()
        advance(500)
        val picker = shownDialog()!!
        assertEquals(3, picker.listView.childCount)
        assertEquals(null, picker.listView.findText(main.getString(R.string.billing_label_already_buy)))
        clickRow(picker, "Widgets")
        assertFalse(picker.isShowing)
        assertEquals(null, shownDialog())
        main.findViewById<View>(R.id.billing_layout).tap()
        advance(500)
        assertNotNull(shownDialog()!!.listView.findText("1.99"))
    }
}
