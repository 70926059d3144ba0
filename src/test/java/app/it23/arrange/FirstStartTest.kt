/*
 * Tests what the launcher sets up when it starts. A fresh install gets one subject named Arrange
 * for user init. Data saved through the older DataRepository before the first start is imported
 * once as that subject, and unreadable files are skipped. Drawer order and subject removal carry
 * over into later starts. Each test accepts the policy first, starts MainActivity through start,
 * which waits for a toolbar title and the drawer list, and reads storage through io on a worker
 * thread. Screen.restart between two starts gives a second start over the same stored data.
 */
package app.it23.arrange

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.RecyclerView
import app.arrange.storage.ArrangeRepository
import app.arrange.storage.UserRepository
import app.data.store.ColorStyle
import app.it23.arrange.definitions.DayPeriod
import app.it23.arrange.definitions.PlanSubItem
import app.it23.arrange.definitions.Subject
import app.it23.arrange.definitions.TaskSubItem
import app.it23.plantodo.system.repository.DataRepository
import app.it23.progressapp.R
import app.it23.progressapp.v600data.CategoryGson
import app.it23.progressapp.v600data.PlanGson
import app.it23.progressapp.v600data.TaskGson
import app.model.color.MaterialColor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.time.LocalDate
import java.time.temporal.ChronoUnit

@RunWith(RobolectricTestRunner::class)
class FirstStartTest {
    /**
     * The application context: legacyData writes through it and finds the older data files under
     * its filesDir.
     */
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun prefs() {
        // With the default argument the one-time tour is also stored as seen.
        acceptPolicy()
    }

    @After
    fun tearDown() = Screen.reset()

    private fun start(): MainActivity {
        val activity = Screen.launch().get() as MainActivity
        // A page title is only present once a subject's page is open; a null title means no
        // subject page.
        Screen.waitFor { pageTitle(activity) != null && menu(activity) as RecyclerView? != null }
        return activity
    }

    private fun pageTitle(activity: Activity): String? =
        activity.findViewById<Toolbar>(R.id.toolbar)?.title?.toString()

    private fun menu(activity: MainActivity): RecyclerView =
        activity.binding.navigationView.findViewById(R.id.recycler_view)

    /** Opened at once: Robolectric does not draw, so the sliding drawer never settles. */
    private fun openDrawer(activity: MainActivity) {
        // The false argument opens the drawer without animation.
        activity.binding.drawerLayout.openDrawer(GravityCompat.START, false)
        ShadowLooper.idleMainLooper()
    }

    /** The drawer's rows, each as its shown texts. */
    private fun drawerRows(activity: MainActivity): List<String> {
        // Lets posted adapter updates land first. Only rows the RecyclerView has laid out are
        // read.
        ShadowLooper.idleMainLooper()
        val list = menu(activity)
        // Each row becomes its visible, non-empty texts joined by spaces, so a row with no text
        // reads as "".
        return (0 until list.childCount).map { texts(list.getChildAt(it)).joinToString(" ") }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotEmpty() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Throws if there is no repository instance or session yet.
     */
    private fun arrange(): ArrangeRepository = UserRepository.instance!!.session!!

    @Test
    fun freshInstallCreatesDefaultSubjectListedInDrawerAndOpened() {
        val activity = start()
        openDrawer(activity)
        assertTrue(activity.binding.navigationView.isShown)
        // The one subject row comes first, then Create, a row without text, Use cases and Options.
        assertEquals(listOf("Arrange", "Create", "", "Use cases", "Options"), drawerRows(activity))
        assertEquals("Arrange", pageTitle(activity))
        val user = io { arrange().getCurrentUser()!! }
        assertEquals("init", user.identity)
        assertEquals(1, user.subjectIds.size)
        assertEquals("Arrange", io { arrange().getSubject(user.subjectIds[0])!!.name })
    }

    @Test
    fun legacyDataSavedThroughOlderDataRepositoryBecomesFirstSubject() {
        // The older data is written before the first start, so that start finds it and imports it.
        io { legacyData() }
        val activity = start()
        assertEquals("Arrange", pageTitle(activity))
        val (subject, items) = io {
            val user = arrange().getCurrentUser()!!
            assertEquals(1, user.subjectIds.size)
            val subject = arrange().getSubject(user.subjectIds[0])!!
            subject to subject.items.map {
                when (it) {
                    is TaskSubItem -> arrange().getTask(it.taskId)!!.let { t -> "task ${t.content} ${t.colorStyle}" }
                    is PlanSubItem -> arrange().getPlan(it.planId)!!.let { p ->
                        "plan ${p.name} ${p.colorStyle} ${p.dates} " + p.items.map { t -> arrange().getTask(t)!!.let { "${it.content}:${it.isPostpone}:${p.getWeight(t)}" } } + " " + p.unit
                    }
                    else -> "?"
                }
            }
        }
        assertEquals(MaterialColor.PURPLE, subject.colorStyle)
        assertEquals(DayPeriod(LocalDate.of(2020, 1, 6), DayPeriod.Type.WEEK, 2), subject.period)
        // The items come in the reverse of their save order: newest task, plan, older task. The
        // broken task is missing because its file no longer parses. The GRAY task reads back as
        // BLUE_GRAY. chapter 1 keeps its value of 10 as a 10.0 weight, while chapter 2, saved as
        // later, is postponed with weight 0.0.
        assertEquals(listOf(
            "task newest task BLUE",
            "plan read a book AMBER (2020-01-01, 2020-02-01) [chapter 1:false:10.0, chapter 2:true:0.0] pages",
            "task older task BLUE_GRAY"), items)
    }

    /** The older version's category with a task, a plan of two jobs, a broken task and a newer task. */
    private fun legacyData() {
        val legacy = DataRepository(context)
        val category = legacy.getDefaultCategory()
        category.colorStyle = ColorStyle.PURPLE
        category.cycle = CategoryGson.CycleConfig("2020-01-06", ChronoUnit.WEEKS, 2)
        legacy.saveCategory(category)
        val id = category.id
        legacy.saveTask(id, TaskGson(null, "older task", false, "GRAY", null, false, 0, 0, null, null))
        val plan = PlanGson(null, "read a book", "2020-01-01", "2020-02-01", "AMBER", null, "pages", 0, 0)
        // The BigDecimal 10 is what comes back as the plan weight 10.0.
        plan.jobs.add(PlanGson.PlanJob().apply { setDescription("chapter 1"); setValue(java.math.BigDecimal(10)) })
        plan.jobs.add(PlanGson.PlanJob().apply { setDescription("chapter 2"); setLater(true) })
        legacy.savePlan(id, plan)
        legacy.saveTask(id, TaskGson(null, "broken", false, "RED", null, false, 0, 0, null, null))
        legacy.saveTask(id, TaskGson(null, "newest task", false, "BLUE", null, false, 0, 0, null, null))
        // the broken task's file no longer parses
        File(context.filesDir, "plantododata/task").listFiles()!!.forEach { f ->
            if (f.readText().contains("broken")) f.writeText("{ not json")
        }
    }

    @Test
    fun subjectsReorderedByDragKeepTheirOrderAfterRestart() {
        val activity = start()
        // The added subject is listed first, and the drawer grows from 5 to 6 rows.
        io { arrange().addSubjectToUser(Subject(0, "Second", MaterialColor.RED, null, ArrayList())) }
        Screen.waitFor { drawerRows(activity).size == 6 }
        assertEquals(listOf("Second", "Arrange"), drawerRows(activity).take(2))
        openDrawer(activity)

        // drag the icon of the second row above the first
        val list = menu(activity)
        // Row 1 is Arrange. The touch point is the middle of its icon, in the list's coordinates
        // (row top plus icon offset).
        val row = list.getChildAt(1)
        val icon = row.findViewById<View>(android.R.id.icon)
        val x = (icon.left + icon.width / 2).toFloat()
        var y = (row.top + icon.top + icon.height / 2).toFloat()
        // frames come at their pace, as the drag's scrolling posts itself on each frame
        ShadowChoreographer.setPaused(true)
        val down = SystemClock.uptimeMillis()
        fun touch(action: Int) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17))
        }
        touch(MotionEvent.ACTION_DOWN)
        // Ten moves of a fifth of a row height each carry the icon two rows up, above the first
        // row.
        repeat(10) { y -= row.height / 5f; touch(MotionEvent.ACTION_MOVE) }
        touch(MotionEvent.ACTION_UP)
        ShadowChoreographer.setPaused(false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Waits until the stored order puts Arrange first, so the restart reads the new order.
        Screen.waitFor { io { arrange().getCurrentUser()!!.subjectIds.let { ids -> arrange().getSubject(ids[0])!!.name == "Arrange" } } }

        Screen.restart()
        val again = start()
        assertEquals(listOf("Arrange", "Second"), drawerRows(again).take(2))
        // After the restart, the opened page is the last subject in the stored order, now Second.
        assertEquals("Second", pageTitle(again))
    }

    @Test
    fun exitInDrawerFinishesTheActivity() {
        val activity = start()
        activity.binding.navigationView.findViewById<View>(R.id.exit_button).performClick()
        assertTrue(activity.isFinishing)
        // The exit button finishes the activity and shows the closing toast.
        assertEquals("Arrange closed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun secondStartOpensLastSubjectAndSetsUpNothing() {
        start()
        io { arrange().addSubjectToUser(Subject(0, "Second", MaterialColor.RED, null, ArrayList())) }
        val user = io { arrange().getCurrentUser()!! }
        // older data found only now is not imported on a later start
        io { legacyData() }

        Screen.restart()
        val again = start()
        assertEquals(listOf("Second", "Arrange"), drawerRows(again).take(2))
        assertEquals("Arrange", pageTitle(again))
        val now = io { arrange().getCurrentUser()!! }
        // updateTime and subjectIds are unchanged, showing that the second start wrote nothing to
        // the user.
        assertEquals(user.updateTime, now.updateTime)
        assertEquals(user.subjectIds, now.subjectIds)
    }

    // The rules the jobs rest on

    @Test
    fun removedSubjectMovesThePageToTheFirstRemaining() {
        val activity = start()
        io { arrange().addSubjectToUser(Subject(0, "Second", MaterialColor.RED, null, ArrayList())) }
        Screen.waitFor { drawerRows(activity).size == 6 }
        assertEquals("Arrange", pageTitle(activity))
        // With the order Second, Arrange, index 1 is Arrange, the subject whose page is open.
        io { arrange().run { deleteSubject(getSubject(getCurrentUser()!!.subjectIds[1])!!) } }
        // The page moves to Second, and the drawer loses one row.
        Screen.waitFor { pageTitle(activity) == "Second" && drawerRows(activity).size == 5 }
        assertEquals("Second", pageTitle(activity))
        assertEquals(listOf("Second", "Create"), drawerRows(activity).take(2))
    }

    @Test
    fun userLeftWithoutSubjectsGetsTheDefaultSubjectAgainButNoImport() {
        val activity = start()
        io { legacyData() }
        // The only subject is deleted while older data is on disk, leaving no page (null title)
        // and no subject row.
        io { arrange().run { deleteSubject(getSubject(getCurrentUser()!!.subjectIds[0])!!) } }
        Screen.waitFor { pageTitle(activity) == null }
        assertEquals(null, pageTitle(activity))
        assertEquals(listOf("Create", "", "Use cases", "Options"), drawerRows(activity))

        Screen.restart()
        val again = start()
        // The restart makes a fresh default subject with the default colour and no items; the
        // older data is still not imported.
        assertEquals("Arrange", pageTitle(again))
        val subject = io { arrange().run { getSubject(getCurrentUser()!!.subjectIds.single())!! } }
        assertEquals(MaterialColor.DEFAULT_PRIMARY, subject.colorStyle)
        assertEquals(0, subject.items.size)
    }

    @Test
    fun unreadableOlderCategoryLeavesTheDefaultSubject() {
        io { legacyData() }
        // The category files become unparseable, so the readable tasks and plan are not imported
        // and the default subject stays, with no period and no items.
        File(context.filesDir, "plantododata/category").listFiles()!!.forEach { it.writeText("[") }
        val activity = start()
        assertEquals("Arrange", pageTitle(activity))
        val subject = io { arrange().run { getSubject(getCurrentUser()!!.subjectIds.single())!! } }
        assertEquals(MaterialColor.DEFAULT_PRIMARY, subject.colorStyle)
        assertEquals(null, subject.period)
        assertEquals(0, subject.items.size)
    }
}
