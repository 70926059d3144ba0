package app.it23.arrange

import android.app.Activity
import android.app.AlarmManager
import android.app.Notification
import android.app.PendingIntent
import android.app.NotificationManager
import android.app.Service
import android.app.job.JobInfo
import android.app.job.JobWorkItem
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.BaseAdapter
import android.widget.RemoteViews
import app.it23.arrange.assistviews.TaskActivity
import app.it23.arrange.assistviews.TaskInPlanActivity
import app.it23.arrange.definitions.HourmeterWidget
import app.it23.arrange.definitions.PlanWidget
import app.it23.arrange.definitions.SubjectWidget
import app.it23.arrange.widgets.SubjectWidgetFactoryService
import java.util.Date
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import androidx.appcompat.app.AlertDialog
import android.widget.TextView
import androidx.core.app.JobIntentService
import app.arrange.storage.ArrangeRepository
import app.arrange.storage.UserRepository
import app.billing.BillingManager
import app.it23.arrange.definitions.Plan
import app.it23.arrange.definitions.Task
import app.it23.arrange.utility.TimeSeekerDialog
import app.it23.arrange.widgets.HourmeterActivity
import app.it23.arrange.widgets.HourmeterAlarmReceiver
import app.it23.arrange.widgets.HourmeterService
import app.it23.arrange.widgets.HourmeterWidgetCreatorActivity
import app.it23.arrange.widgets.HourmeterWidgetProvider
import app.it23.arrange.widgets.PlanWidgetCreatorActivity
import app.it23.arrange.widgets.PlanWidgetProvider
import app.it23.arrange.widgets.SubjectWidgetClickReceiver
import app.it23.arrange.widgets.SubjectWidgetCreatorActivity
import app.it23.arrange.widgets.SubjectWidgetProvider
import app.it23.progressapp.R
import app.model.color.MaterialColor
import com.android.billingclient.api.Purchase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAppWidgetManager
import org.robolectric.shadows.ShadowJobScheduler
import org.robolectric.shadows.ShadowLooper

/** The hourmeter, the three home-screen widgets and keeping them current. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WidgetsTest.JobQueue::class])
class WidgetsTest {

    /** Play's JobScheduler keeps the work a JobIntentService is sent; Robolectric's drops it. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    class JobQueue : ShadowJobScheduler.ShadowJobSchedulerImpl() {
        @Implementation
        override fun enqueue(job: JobInfo, work: JobWorkItem): Int {
            queue.add(job to work)
            return super.enqueue(job, work)
        }

        companion object {
            val queue = mutableListOf<Pair<JobInfo, JobWorkItem>>()
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val widgets: ShadowAppWidgetManager get() = shadowOf(AppWidgetManager.getInstance(app))

    @Before
    fun setUp() {
        JobQueue.queue.clear()
        acceptPolicy()
    }

    @After
    fun tearDown() = Screen.reset()

    private fun waitFor(condition: () -> Boolean) = assertTrue("timed out", Screen.waitFor(condition = condition))

    /** The system's side of JobIntentService: each queued work item reaches the service's onHandleWork. */
    private fun runJobs() {
        while (JobQueue.queue.isNotEmpty()) {
            val (job, work) = JobQueue.queue.removeAt(0)
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(job.service.className) as Class<Service>
            val service = Robolectric.buildService(type).create()
            val handle = JobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
            // The work runs on a worker thread (Room refuses the main one) that, under Robolectric,
            // needs a looper for the views AppWidgetManager applies at once.
            io { if (Looper.myLooper() == null) Looper.prepare(); handle.apply { isAccessible = true }.invoke(service.get(), work.intent) }
            service.destroy()
        }
        ShadowLooper.idleMainLooper()
    }

    /** The host adds a widget and starts its configure activity with the new id. */
    private fun <T : Activity> configure(type: Class<T>, widgetId: Int): ActivityController<T> {
        val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, type)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        val controller = Robolectric.buildActivity(type, intent).setup()
        val activity = controller.get()
        waitFor { button(activity, R.id.first_button).isShown || button(activity, R.id.third_button).isShown }
        return controller
    }

    private fun button(activity: Activity, id: Int): View = activity.findViewById(id) ?: View(activity)

    /** Test-only: the billing stand-in reports a widget purchase to the creator's BillingManager. */
    private fun pay(activity: Activity) {
        val manager = activity.javaClass.getDeclaredField("myBuyStateFlow").apply { isAccessible = true }
            .get(activity) as BillingManager
        manager.purchases.add(Purchase("widgets", "token", System.currentTimeMillis(), Purchase.PurchaseState.PURCHASED, true))
        manager.callback.onPurchasesLoaded(manager.purchases)
        waitFor { button(activity, R.id.third_button).isShown }
    }

    private fun repo(): ArrangeRepository = UserRepository.getInstance(app).session!!

    private var startId = 0

    /** Android's side of startService: each started intent reaches the running service. */
    private fun deliver(service: ServiceController<HourmeterService>) {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            // Robolectric records bindService among the started ones; a bind runs no command.
            if (intent.action == null) continue
            service.withIntent(intent).startCommand(0, ++startId)
        }
        ShadowLooper.idleMainLooper()
    }

    /** The hourmeter service as Android runs it: created, bindable, taking the started intents. */
    private fun hourmeterService(): ServiceController<HourmeterService> {
        val service = Robolectric.buildService(HourmeterService::class.java).create()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, HourmeterService::class.java), service.get().onBind(Intent()))
        return service
    }

    /** Sets a widget up through its creator, paid; the host's widget id comes back. */
    private fun addWidget(provider: Class<out AppWidgetProvider>, layout: Int, creator: Class<out Activity>,
                          pick: (Activity) -> Unit = {}): Int {
        val widgetId = widgets.createWidget(provider, layout)
        val page = configure(creator, widgetId).get()
        pay(page)
        pick(page)
        button(page, R.id.third_button).tap()
        ShadowLooper.idleMainLooper()
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        assertEquals(widgetId, shadowOf(page).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
        return widgetId
    }

    /** Picks [planId] in the creator's plan list (the tests' files outlive a test, so older plans are listed too). */
    private fun pickPlan(page: Activity, planId: Long) {
        button(page, R.id.second_button).tap()
        ShadowLooper.idleMainLooper()
        val position = io { repo().getPlans().indexOfFirst { it.id == planId } }
        shadowOf((ShadowDialog.getLatestDialog() as AlertDialog).listView).performItemClick(position)
        ShadowLooper.idleMainLooper()
    }

    private class Data(val subjectId: Long, val planId: Long, val chapter1: Long, val chapter2: Long, val water: Long)

    /** The user's data: a plan of two weighted chapters (3 of 10 pages done) and a loose task. */
    private fun userData(): Data {
        val r = repo()
        val data = io {
            val subject = r.getUserSubjects().first()
            val planId = r.addPlanToSubject(Plan(0, "Read book", MaterialColor.CYAN, ArrayList()), r.getSubject(subject.id)!!, 0)
            val c1 = r.addTask(Task(0, "Chapter 1", MaterialColor.CYAN, null, false, null, false), "plan", planId, 0)
            val c2 = r.addTask(Task(0, "Chapter 2", MaterialColor.CYAN, null, false, null, false), "plan", planId, 1)
            r.updatePlanValues(planId, listOf(c1 to 3.0, c2 to 2.0), "pages", 10.0)
            val water = r.addTask(Task(0, "Water plants", MaterialColor.RED, null, false, null, false), "subject", subject.id, 0)
            Data(subject.id, planId, c1, c2, water)
        }
        ShadowLooper.idleMainLooper()
        return data
    }

    private fun text(view: View, id: Int): String = view.findViewById<TextView>(id).text.toString()

    /** Texts of a collection widget's rows, as the host fills them from the factory service. */
    private fun rows(list: ListView): List<String> {
        val adapter = list.adapter ?: return emptyList()
        return (0 until adapter.count).map { text(adapter.getView(it, null, list), R.id.description) }
    }

    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun hourmeterCountsUpHandsTheTimerToTheServiceAndDoneRecordsTheSpan() {
        val widgetId = addWidget(HourmeterWidgetProvider::class.java, R.layout.widget_hourmeter, HourmeterWidgetCreatorActivity::class.java)
        userData()
        val service = hourmeterService()

        // A tap on the widget reaches the service, which opens the hourmeter page
        widgets.getViewFor(widgetId).findViewById<View>(R.id.icon).performClick()
        deliver(service)
        var page = Robolectric.buildActivity(HourmeterActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        ShadowLooper.idleMainLooper()
        deliver(service)
        val fab = page.get().findViewById<TextView>(R.id.fab)
        assertEquals("Start", fab.text.toString())
        fab.tap()
        ShadowLooper.idleMainLooper()
        assertEquals("Done", fab.text.toString())
        assertEquals("Now", text(page.get().window.decorView, R.id.end))

        // A rotation: the page gone hands the stopwatch to the service, the new page takes it back
        val state = Bundle()
        page.pause().stop().saveInstanceState(state).destroy()
        deliver(service)
        page = Robolectric.buildActivity(HourmeterActivity::class.java, page.get().intent).setup(state)
        deliver(service)
        assertEquals("Done", page.get().findViewById<TextView>(R.id.fab).text.toString())

        // Leaving hands the running stopwatch to the service: notification and minutes on the widget
        page.pause().stop()
        deliver(service)
        assertEquals("Timer running", notifications().single().extras.getString(Notification.EXTRA_TITLE))
        assertEquals("0", text(widgets.getViewFor(widgetId), R.id.minute))

        // The notification reopens the page, which takes the timer back from the service. (A span
        // under a minute is dropped there: the page's seeker reads 0:00 as "no time".)
        Robolectric.buildActivity(HourmeterActivity::class.java,
            shadowOf(notifications().single().contentIntent).savedIntent).setup()
        ShadowLooper.idleMainLooper()
        deliver(service)
        assertTrue(notifications().isEmpty())
        assertEquals("", text(widgets.getViewFor(widgetId), R.id.minute))
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
    }

    @Test
    fun hourmeterDoneRecordsTheTimedSpanIntoThePickedTask() {
        Screen.launch() // the app's first start makes the user's subject
        waitFor { io { UserRepository.getInstance(app).session?.getUserSubjects()?.isNotEmpty() == true } }
        val service = hourmeterService()
        val page = Robolectric.buildActivity(HourmeterActivity::class.java,
            HourmeterActivity.newIntent(app, 0, MaterialColor.CYAN)).setup().get()
        deliver(service)
        val data = userData()
        page.findViewById<View>(R.id.fab).performClick()
        ShadowLooper.idleMainLooper()
        // The seeker set to 0:30 (as a drag sets it) moves the start half an hour back
        val seeker = page.supportFragmentManager.findFragmentById(page.binding.fragmentContainer.id) as HourmeterActivity.UsageTimeSeeker
        seeker.timeData.value = TimeSeekerDialog.Time(0, 30)
        ShadowLooper.idleMainLooper()

        // "Done" opens the task chooser; the picked task's editor saves the span with "done"
        page.findViewById<View>(R.id.fab).performClick()
        ShadowLooper.idleMainLooper()
        val chooser = page.supportFragmentManager.fragments.filterIsInstance<HourmeterActivity.MyExploreFragment>().single()
        chooser.requireView().clickText("Chapter 1")
        val editor = chooser.parentFragmentManager.fragments.filterIsInstance<HourmeterActivity.MyTaskFragment>().single()
        waitFor { editor.editState.taskState.value != null }
        editor.requireBinding().toolbar.menu.performIdentifierAction(R.id.action_done, 0)
        ShadowLooper.idleMainLooper()
        waitFor { io { repo().getTask(data.chapter1)!!.timeUsages!!.isNotEmpty() } }
        assertEquals(30L, io { repo().getTask(data.chapter1)!!.timeUsages!!.single().getDuration() } / 60_000)
        assertTrue(page.isFinishing)
    }

    @Test
    fun countdownSchedulesTheAlarmWhichRingsAndCancelStopsIt() {
        val widgetId = addWidget(HourmeterWidgetProvider::class.java, R.layout.widget_hourmeter, HourmeterWidgetCreatorActivity::class.java)
        val service = hourmeterService()
        val now = System.currentTimeMillis()
        // What the page sends on leaving a 25-minute countdown
        app.startService(HourmeterService.timerIntent(app, widgetId, now, now + 25 * 60_000L))
        deliver(service)
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        assertEquals(now + 25 * 60_000L, alarm.triggerAtTime)
        assertEquals("25", text(widgets.getViewFor(widgetId), R.id.minute))

        // The alarm goes off: the receiver starts the ring
        val fired = shadowOf(alarm.operation).savedIntent
        HourmeterAlarmReceiver().onReceive(app, fired)
        deliver(service)
        assertEquals(Notification.CATEGORY_ALARM, notifications().single().category)

        // Cancel in the notification stops the ring, the service and the widget's count
        val cancel = notifications().single().actions[1]
        assertEquals("Cancel", cancel.title.toString())
        app.startService(shadowOf(cancel.actionIntent).savedIntent)
        deliver(service)
        assertTrue(notifications().isEmpty())
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        assertEquals("", text(widgets.getViewFor(widgetId), R.id.minute))
    }

    private val creators = listOf(
        Triple(HourmeterWidgetCreatorActivity::class.java, HourmeterWidgetProvider::class.java, R.layout.widget_hourmeter),
        Triple(PlanWidgetCreatorActivity::class.java, PlanWidgetProvider::class.java, R.layout.widget_plan),
        Triple(SubjectWidgetCreatorActivity::class.java, SubjectWidgetProvider::class.java, R.layout.widget_subject))

    private fun store() = UserRepository.getInstance(app).widgetStore!!

    @Test
    fun unpaidCreatorsShowThePreviewAndTheUnlockButtonAndSetUpNothing() {
        for ((creator, provider, layout) in creators) {
            val widgetId = widgets.createWidget(provider, layout)
            val page = configure(creator, widgetId).get()
            button(page, R.id.first_button).tap()
            ShadowDialog.getShownDialogs().single { it.isShowing }.dismiss() // the products to buy
            assertFalse(button(page, R.id.third_button).isShown)
            assertTrue(page.findViewById<ViewGroup>(R.id.content_container).childCount > 0)
            // Set up, even if reached, is refused without the purchase
            button(page, R.id.third_button).performClick()
            ShadowLooper.idleMainLooper()
            assertEquals(Activity.RESULT_CANCELED, shadowOf(page).resultCode)
            assertFalse(page.isFinishing)
            assertNull(store().loadWidget(widgetId))
        }
    }

    @Test
    fun subjectCreatorRotatedAfterTheLastSubjectWasDeleted() {
        val controller = configure(SubjectWidgetCreatorActivity::class.java, widgets.createWidget(SubjectWidgetProvider::class.java, R.layout.widget_subject))
        // the user deletes every subject in the app (a first start makes one again; a rotation does not)
        io { repo().getUserSubjects().forEach { s -> repo().getSubject(s.id)?.let(repo()::deleteSubject) } }
        controller.recreate()
        ShadowLooper.idleMainLooper()
        assertFalse(controller.get().isFinishing)
    }

    @Test
    fun paidCreatorsStoreTheWidgetAndReturnItsId() {
        val hourmeter = addWidget(HourmeterWidgetProvider::class.java, R.layout.widget_hourmeter, HourmeterWidgetCreatorActivity::class.java)
        val data = userData()
        // paid, but the preview still shows the sample plan: Set up asks for a pick and stores nothing
        val unpicked = widgets.createWidget(PlanWidgetProvider::class.java, R.layout.widget_plan)
        val page = configure(PlanWidgetCreatorActivity::class.java, unpicked).get()
        pay(page)
        button(page, R.id.third_button).performClick()
        ShadowLooper.idleMainLooper()
        assertNull(store().loadWidget(unpicked))
        assertFalse(page.isFinishing)
        val plan = addWidget(PlanWidgetProvider::class.java, R.layout.widget_plan, PlanWidgetCreatorActivity::class.java) { pickPlan(it, data.planId) }
        val subject = addWidget(SubjectWidgetProvider::class.java, R.layout.widget_subject, SubjectWidgetCreatorActivity::class.java)
        assertEquals(MaterialColor.CYAN, (store().loadWidget(hourmeter) as HourmeterWidget).colorStyle)
        assertEquals(data.planId, (store().loadWidget(plan) as PlanWidget).planID)
        assertEquals(data.subjectId, (store().loadWidget(subject) as SubjectWidget).subjectId)
        assertEquals("Read book", text(widgets.getViewFor(plan), R.id.name))
    }

    /** Rows of the subject widget as the host gets them from the factory service. */
    private fun subjectRows(widgetId: Int, subjectId: Long): ListView {
        val factory = Robolectric.buildService(SubjectWidgetFactoryService::class.java).create().get()
            .onGetViewFactory(Intent(app, SubjectWidgetFactoryService::class.java)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId).putExtra(SubjectWidgetProvider.EXTRA_SUBJECT, subjectId))
        io { factory.onCreate() }
        val list = widgets.getViewFor(widgetId).findViewById<ListView>(R.id.list)
        list.adapter = object : BaseAdapter() {
            override fun getCount() = factory.count
            override fun getItem(position: Int) = position
            override fun getItemId(position: Int) = factory.getItemId(position)
            // The host's RemoteViewsAdapter marks rows as collection children; only then do their
            // fill-in intents take (else RemoteViews logs and drops them).
            override fun getView(position: Int, convertView: View?, parent: ViewGroup) = factory.getViewAt(position)
                .also { RemoteViews::class.java.getMethod("addFlags", Int::class.java).invoke(it, 2) }.apply(app, parent)
        }
        return list
    }

    @Test
    fun providerUpdatesDrawTheStoredWidgetsFromTheUsersDataAndDeleteDropsThem() {
        val hourmeter = addWidget(HourmeterWidgetProvider::class.java, R.layout.widget_hourmeter, HourmeterWidgetCreatorActivity::class.java)
        val data = userData()
        val plan = addWidget(PlanWidgetProvider::class.java, R.layout.widget_plan, PlanWidgetCreatorActivity::class.java) { pickPlan(it, data.planId) }
        val subject = addWidget(SubjectWidgetProvider::class.java, R.layout.widget_subject, SubjectWidgetCreatorActivity::class.java)
        io { repo().run { saveTask(getTask(data.chapter1)!!.apply { doneTime = Date() }) } }
        JobQueue.queue.clear()

        // AppWidgetManager's update, as Android sends it to each provider
        for ((provider, id) in listOf(PlanWidgetProvider() to plan, SubjectWidgetProvider() to subject, HourmeterWidgetProvider() to hourmeter)) {
            AppWidgetManager.getInstance(app).updateAppWidget(id, RemoteViews(app.packageName, R.layout.widget_subject_task))
            provider.onReceive(app, Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))
        }
        runJobs()
        val planView = widgets.getViewFor(plan)
        assertEquals("Read book", text(planView, R.id.name))
        assertEquals("3 / 10 pages", text(planView, R.id.value))
        assertEquals("Chapter 2", text(planView, R.id.description))
        assertEquals("Arrange", text(widgets.getViewFor(subject), R.id.name))
        assertEquals(listOf("Water plants", "Chapter 2"), rows(subjectRows(subject, data.subjectId)).take(2))
        assertEquals("", text(widgets.getViewFor(hourmeter), R.id.minute))

        // A deleted widget is dropped from the store
        PlanWidgetProvider().onReceive(app, Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, plan))
        runJobs()
        assertNull(store().loadWidget(plan))
        assertEquals(data.subjectId, (store().loadWidget(subject) as SubjectWidget).subjectId)
    }

    /** A row tap as the host does it: the row's fill-in intent merged into the list's click template, broadcast. */
    private fun tapRow(list: ListView, widgetId: Int, position: Int) {
        val tag = Class.forName("com.android.internal.R\$id").getField("fillInIntent").getInt(null)
        val response = list.adapter.getView(position, null, list).findViewById<View>(R.id.task_layout).getTag(tag)!!
        val fillIn = response.javaClass.getDeclaredField("mFillIntent").apply { isAccessible = true }.get(response) as Intent
        val template = PendingIntent.getBroadcast(app, widgetId, Intent(app, SubjectWidgetClickReceiver::class.java),
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE)!!
        template.send(app, 0, fillIn)
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun subjectWidgetRowTapsOpenTheTaskOrTheTaskInItsPlan() {
        val subject = addWidget(SubjectWidgetProvider::class.java, R.layout.widget_subject, SubjectWidgetCreatorActivity::class.java)
        val data = userData()
        val list = subjectRows(subject, data.subjectId)
        assertEquals(listOf("Water plants", "Chapter 1"), rows(list).take(2))

        tapRow(list, subject, 0)
        val task = shadowOf(app).nextStartedActivity
        assertEquals(TaskActivity::class.java.name, task.component!!.className)
        assertEquals(data.water, task.getLongExtra("task", 0))

        tapRow(list, subject, 1)
        val inPlan = shadowOf(app).nextStartedActivity
        assertEquals(TaskInPlanActivity::class.java.name, inPlan.component!!.className)
        assertEquals(data.planId, inPlan.getLongExtra("plan", 0))
        assertEquals(data.chapter1, inPlan.getLongExtra("task", 0))
    }

    @Test
    fun bootAndDataChangesSendTheWidgetsTheirUpdate() {
        addWidget(HourmeterWidgetProvider::class.java, R.layout.widget_hourmeter, HourmeterWidgetCreatorActivity::class.java)
        val data = userData()
        val plan = addWidget(PlanWidgetProvider::class.java, R.layout.widget_plan, PlanWidgetCreatorActivity::class.java) { pickPlan(it, data.planId) }
        JobQueue.queue.clear()

        // A data change redraws the plan widget
        io { repo().run { saveTask(getTask(data.chapter1)!!.apply { doneTime = Date() }) } }
        ShadowLooper.idleMainLooper()
        runJobs()
        assertEquals("3 / 10 pages", text(widgets.getViewFor(plan), R.id.value))

        // After a reboot the host has only the initial layout; the receiver has it redrawn
        // (Robolectric reapplies a same-layout update onto the drawn view, so another layout goes first.)
        AppWidgetManager.getInstance(app).updateAppWidget(plan, RemoteViews(app.packageName, R.layout.widget_subject_task))
        AppWidgetManager.getInstance(app).updateAppWidget(plan, RemoteViews(app.packageName, R.layout.widget_plan))
        assertEquals("", text(widgets.getViewFor(plan), R.id.name))
        RebootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        ShadowLooper.idleMainLooper()
        runJobs()
        assertEquals("Read book", text(widgets.getViewFor(plan), R.id.name))
        assertEquals("3 / 10 pages", text(widgets.getViewFor(plan), R.id.value))
    }
}
