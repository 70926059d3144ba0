/*
 * Hosts a widget-launched hourmeter screen that runs either a count-up stopwatch or a countdown
 * timer, keeping the current mode in flowLiveData as a FlowState. On creation it binds
 * HourmeterService once, rebuilds a flow from the service's current state, tells the service to
 * stop, and only then wires the mode spinner. On stop it hands the flow back to the service with a
 * timer or stop intent. The action button starts an inactive flow or, when the flow is active,
 * opens an explorer dialog carrying the elapsed time range, and finishing a task there finishes
 * the activity. The nested time seekers write edited durations into the shared flow.
 */
package app.it23.arrange.widgets

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.SimpleAdapter
import androidx.activity.viewModels
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.it23.arrange.ExploreFragment
import app.it23.arrange.TaskFragment
import app.model.color.MaterialColor
import app.arrange.dao.TaskSummary
import app.it23.arrange.definitions.TimeRange
import app.widget.render.HourmeterObserver
import app.it23.arrange.utility.TimeSeekerDialog
import app.it23.arrange.view.SplitActivity
import app.it23.arrange.view.ViewHelpers
import app.arrange.viewmodel.UserViewModel
import app.it23.progressapp.R
import app.ui.binding.TaskEditorBinding as ActivityHourmeterBinding

class HourmeterActivity : SplitActivity() {
    /**
     * The option maps feed a SimpleAdapter: the "text" and "icon" keys match the from-array in
     * onCreate, and the values are resource ids that SpinnerViewBinder resolves.
     */
    companion object {
        val usageOption = mapOf(
            Pair("text", R.string.hourmeter_page_spinner_time_usage),
            Pair("icon", R.drawable.ic_time_usage_24dp_white)
        )
        val countdownOption = mapOf(
            Pair("text", R.string.hourmeter_page_spinner_time_countdown),
            Pair("icon", R.drawable.ic_alarm_white_24dp)
        )
        /**
         * List order fixes the spinner positions: usage is 0 and countdown is 1, which the
         * selection listener looks up with indexOf.
         */
        val spinnerOptions = arrayListOf(usageOption, countdownOption)

        /**
         * Builds the launch intent; onCreate reads the widget id back with a default of 0 and
         * keeps DEFAULT_PRIMARY when no color extra is present.
         */
        fun newIntent(context: Context, widgetId: Int, color: MaterialColor): Intent {
            return Intent(context, HourmeterActivity::class.java).apply {
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                putExtra("color", color)
            }
        }
    }

    internal class WidgetSetting(val widgetId: Int) {
        var color: MaterialColor =
            MaterialColor.DEFAULT_PRIMARY
    }

    internal lateinit var setting: WidgetSetting
    private val viewModel: UserViewModel by viewModels()
    lateinit var binding: ActivityHourmeterBinding
    lateinit var myTimeFormat: java.text.DateFormat
    /**
     * Common view of both modes; getElapsed returns the start timestamp in epoch millis rather
     * than a duration, and a flow counts as active once that start is positive.
     */
    interface FlowState {
        fun getElapsed(): Long
        fun setElapsed(millis: Long)
        fun isActive() : Boolean
    }
    /**
     * Count-up mode: startTime alone is the whole state, and 0 means not started.
     */
    inner class StopwatchFlow : FlowState {
        var startTime: Long = 0L
        override fun getElapsed() = startTime
        override fun setElapsed(millis: Long) {
            startTime = millis
        }
        override fun isActive() = startTime > 0

        override fun toString(): String = super.toString()
    }

    /**
     * Countdown mode in which startTime, endTime and pendingOffset are kept consistent by three
     * setters that call each other; a countdown length chosen before starting waits in
     * pendingOffset.
     */
    inner class TimerFlow : FlowState {
        private var startTime: Long = 0L
        var endTime: Long = 0L
            private set
        var pendingOffset: Long = 0L
            private set

        override fun getElapsed() = startTime

        /**
         * A pending offset becomes an end time once a start time is set; clearing the start time
         * also clears the offset and the end time.
         */
        override fun setElapsed(millis: Long) {
            // Equal values return early, which also ends the chain of setters calling each other.
            if(startTime == millis) {
                return
            }
            if(millis <= 0) {
                startTime = 0
                setPendingOffset(0)
                setEndTime(0)
                return
            }
            startTime = millis
            // Example: with pendingOffset 60000 and this call at time T, endTime becomes T + 60000
            // and pendingOffset becomes 0.
            if (pendingOffset > 0) {
                val offset = System.currentTimeMillis() + pendingOffset
                setPendingOffset(0L)
                setEndTime(offset)
            } else {
                setEndTime(0L)
            }
        }

        /**
         * Takes a countdown length in millis: before a start it is parked with endTime cleared;
         * after a start it becomes endTime at once as now plus the length, so 300000 gives an end
         * five minutes from now.
         */
        fun setPendingOffset(millis: Long) {
            if(pendingOffset == millis) {
                return
            }
            if(millis <= 0) {
                pendingOffset = 0
                setEndTime(0)
                return
            }
            if (startTime <= 0) {
                pendingOffset = millis
                setEndTime(0)
                return
            }
            val offset = System.currentTimeMillis() + millis
            pendingOffset = 0
            setEndTime(offset)
        }

        /**
         * An end at or before the start, or an end with no start, is dropped to 0; a valid end
         * clears any pending offset first.
         */
        fun setEndTime(millis: Long) {
            if (endTime == millis) {
                return
            }
            if (millis <= 0) {
                // endTime is zeroed before setElapsed(0), so the nested setEndTime(0) call hits
                // the early return instead of recursing; it is zeroed again afterward.
                endTime = 0
                setElapsed(0)
                endTime = 0
                return
            }
            if (startTime == 0L || millis <= startTime) {
                endTime = 0
                return
            }
            setPendingOffset(0)
            endTime = millis
        }
        override fun isActive() = startTime > 0

        override fun toString(): String = super.toString()
    }
    /**
     * Single holder of the current mode; null means no flow. Each change goes to the
     * HourmeterObserver registered in onCreate.
     */
    val flowLiveData : MutableLiveData<FlowState?> = MutableLiveData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel.initialize()

        myTimeFormat = android.text.format.DateFormat.getTimeFormat(applicationContext)

        setting = WidgetSetting(intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)).apply {
            intent.getSerializableExtra("color")?.let {
                color = it as MaterialColor
            }
        }

        binding = ActivityHourmeterBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The first colour tints the app bar (skipped in dark mode) and the action button; the
        // second colours the status bar.
        val colorTriple = MaterialColor.getColorTriple(setting.color)
        binding.appBarLayout.apply {
            if (context == null || !ViewHelpers.isDarkMode(context)) {
                setBackgroundColor(getColor(colorTriple.first))
            }
        }
        window.statusBarColor = getColor(colorTriple.second)

        // toolbar
        binding.toolbar.apply {
            setSupportActionBar(this)
            supportActionBar?.setDisplayOptions(18, 31)
            // DrawerArrowDrawable at progress 1 draws its arrow form, used as the up icon that
            // onOptionsItemSelected handles as android.R.id.home.
            val drawable = DrawerArrowDrawable(context)
            drawable.progress = 1f
            navigationIcon = drawable
        }

        binding.action.apply {
            setBackgroundColor(getColor(colorTriple.first))
            setOnClickListener {
                flowLiveData.value?.let {
                    val manager = supportFragmentManager
                    // Nothing happens unless the fragment container holds a TimeSeekerDialog,
                    // whose stopwatchData is told which mode started.
                    val fragment : TimeSeekerDialog? = manager.findFragmentById(binding.fragmentContainer.id) as TimeSeekerDialog?
                    if(fragment == null) {
                        return@let
                    }
                    // An inactive flow starts now: the stopwatch posts 1 and the timer posts -1,
                    // and for a timer setElapsed also turns a pending countdown length into an end
                    // time.
                    if(!it.isActive()) {
                        when(it) {
                            is StopwatchFlow -> {
                                it.startTime = System.currentTimeMillis()
                                flowLiveData.postValue(it)
                                fragment.stopwatchData.postValue(1)
                            }
                            is TimerFlow -> {
                                it.setElapsed(System.currentTimeMillis())
                                flowLiveData.postValue(it)
                                fragment.stopwatchData.postValue(-1)
                            }
                        }
                        return@let
                    }
                    // An active flow instead opens the explorer with a range from the flow's start
                    // to now; only a finished task nulls that range, so the destroy check below
                    // tells completion apart from a plain dismissal.
                    val newDialog = MyExploreFragment().apply {
                        timeRange = TimeRange(it.getElapsed(), System.currentTimeMillis(), null)
                        lifecycle.addObserver(LifecycleEventObserver { _, event ->
                            if (event == Lifecycle.Event.ON_DESTROY && timeRange == null) {
                                // after done with new task or update existing was done.
                                flowLiveData.value = null
                                finish()
                            }
                        })
                    }
                    newDialog.show(supportFragmentManager, null)
                }
            }
        }

        binding.spinner.apply {
            val simpleAdapter = SimpleAdapter(
                context, spinnerOptions, R.layout._spinner_item,
                arrayOf("text", "icon"),
                intArrayOf(android.R.id.text1, android.R.id.icon)
            )
            simpleAdapter.viewBinder = SpinnerViewBinder(this)
            adapter = simpleAdapter
        }
        flowLiveData.observe(this, HourmeterObserver(this))

        // Hands the current flow over to the service when the activity stops.
        lifecycle.addObserver(
            LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_STOP) {
                    // An active stopwatch is passed with end 0 and an active timer with its
                    // endTime; an inactive or null flow sends the stop intent.
                    val flowState = flowLiveData.value
                    when(flowState) {
                        is StopwatchFlow -> {
                            if(flowState.isActive()) {
                                HourmeterService.timerIntent(applicationContext, setting.widgetId, flowState.getElapsed(), 0L).let {
                                    startService(it)
                                }
                            }
                            else {
                                startService(HourmeterService.stopIntent(applicationContext))
                            }
                        }
                        is TimerFlow -> {
                            if(flowState.isActive()) {
                                HourmeterService.timerIntent(applicationContext, setting.widgetId, flowState.getElapsed(), flowState.endTime).let {
                                    startService(it)
                                }
                            }
                            else {
                                startService(HourmeterService.stopIntent(applicationContext))
                            }
                        }
                        else -> {
                            startService(HourmeterService.stopIntent(applicationContext))
                        }
                    }
                }
            }
        )

        // The service state is read on every creation, including recreation.
        run {
            // Takes over a flow that the service may still be running.
            bindService(
                Intent(applicationContext, HourmeterService::class.java),
                object : ServiceConnection {
                    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                        // The second and third values of the hourmeter triple are read as start
                        // and end millis.
                        val timerState = (service as HourmeterService.LocalBinder).service.controller.current
                        val pair = timerState?.hourmeter?.let { Pair(it.second, it.third) }
                        // With no service state, a fresh stopwatch is shown.
                        if(pair == null) {
                            flowLiveData.value = StopwatchFlow()
                            listenToSpinner()
                            unbindService(this)
                            return
                        }
                        val start = pair.first.toLong()
                        val end = pair.second.toLong()
                        // A start with no end restores a stopwatch, and a positive start and end
                        // restore a timer; any other pair leaves flowLiveData unchanged.
                        when {
                            start > 0 && end == 0L -> {
                                val stopwatchFlow = StopwatchFlow()
                                stopwatchFlow.startTime = start
                                flowLiveData.value = stopwatchFlow
                            }
                            start > 0 && end > 0L -> {
                                val timerFlow = TimerFlow().apply {
                                    setElapsed(start)
                                    setEndTime(end)
                                }
                                flowLiveData.value = timerFlow
                            }
                        }
                        // The spinner listener is attached only after the flow is restored. The
                        // service is then unbound and told to stop, because the activity drives
                        // the flow until its next stop.
                        listenToSpinner()
                        unbindService(this)
                        startService(HourmeterService.stopIntent(applicationContext))
                    }

                    override fun onServiceDisconnected(name: ComponentName?) {
                    }

                    fun listenToSpinner() {
                        binding.spinner.apply {
                            onItemSelectedListener =
                                object : AdapterView.OnItemSelectedListener {
                                    // Timestamp for the three-second window below: a selection
                                    // 2500 ms after attaching is dropped, and one at 3100 ms
                                    // switches mode.
                                    val createdAt = System.currentTimeMillis()

                                    override fun onItemSelected(
                                        parent: AdapterView<*>?,
                                        view: View?,
                                        position: Int,
                                        id: Long
                                    ) {
                                        // selections within the first three seconds are ignored.
                                        if (System.currentTimeMillis() - createdAt < 3000) {
                                            return
                                        }
                                        when (position) {
                                            spinnerOptions.indexOf(usageOption) -> {
                                                when (val flowState = flowLiveData.value) {
                                                    is StopwatchFlow -> {
                                                        // it was StopwatchFlow
                                                    }
                                                    else -> {
                                                        // new
                                                        val flow = StopwatchFlow()
                                                        // Switching to usage keeps the previous start, so a
                                                        // running timer's start carries over and its end is
                                                        // dropped.
                                                        flow.startTime = flowState?.getElapsed() ?: 0L
                                                        flowLiveData.value = flow
                                                    }
                                                }
                                            }
                                            spinnerOptions.indexOf(countdownOption) -> {
                                                when (val flowState = flowLiveData.value) {
                                                    is TimerFlow -> {
                                                        // it was TimerFlow
                                                    }
                                                    else -> {
                                                        val flow = TimerFlow()
                                                        // Switching to countdown passes the previous start
                                                        // through setElapsed, which leaves endTime at 0
                                                        // because no offset is pending.
                                                        flow.setElapsed(flowState?.getElapsed() ?: 0L)
                                                        flowLiveData.value = flow
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    override fun onNothingSelected(parent: AdapterView<*>?) {
                                        // nothing
                                    }
                                }
                        }
                    }
                },
                Context.BIND_AUTO_CREATE
            )
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_timer, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // finish with back
                finish()
                return true
            }
            R.id.action_delete -> {
                // Clearing the flow before finishing makes the stop observer send the stop intent
                // instead of handing over a running flow.
                flowLiveData.value = null
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Seeker for usage mode; editing the shown duration moves the flow's start back so that it
     * reads as that much elapsed time.
     */
    class UsageTimeSeeker internal constructor() : TimeSeekerDialog() {
        companion object {
            private const val zeroValue = 0
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            viewLifecycleOwner.lifecycle.addObserver(
                LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_START) {
                        timeData.observe(
                            viewLifecycleOwner,
                            Observer { time ->
                                val timer =
                                    (requireActivity() as HourmeterActivity).flowLiveData
                                timer.value?.let { flowState ->
                                    if (time.hours == zeroValue && time.minutes == zeroValue) {
                                        flowState.setElapsed(0)
                                        timer.postValue(flowState)
                                        stopwatchData.value = zeroValue
                                        if (time.seconds != zeroValue) {
                                            time.seconds = zeroValue
                                            timeData.postValue(time)
                                        }
                                    } else {
                                        // Example: 1 h 2 min 3 s is 3600000 + 120000 + 3000 =
                                        // 3723000 ms, so the start becomes now minus 3723000.
                                        val millis = (time.hours * 3600000L
                                                + time.minutes * 60000L
                                                + time.seconds * 1000L)
                                        flowState.setElapsed(System.currentTimeMillis() - millis)
                                        timer.postValue(flowState)
                                        if (flowState.isActive()) {
                                            stopwatchData.value = 1
                                        }
                                    }
                                }
                            }
                        )
                    }
                }
            )
        }
    }

    /**
     * Seeker for countdown mode: a nonzero duration becomes the timer's countdown length, and it
     * only changes a TimerFlow.
     */
    class CountdownTimeSeeker internal constructor() : TimeSeekerDialog() {
        companion object {
            private const val zeroValue = 0
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            viewLifecycleOwner.lifecycle.addObserver(
                LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_START) {
                        timeData.observe(
                            viewLifecycleOwner,
                            Observer { it ->
                                if (it.hours == zeroValue && it.minutes == zeroValue && it.seconds == zeroValue) {
                                    stopwatchData.value = zeroValue
                                }
                                else {
                                    val timer =
                                        (requireActivity() as HourmeterActivity).flowLiveData
                                    (timer.value as? TimerFlow)?.let { flowState ->
                                        val millis = (it.hours * 3600000L
                                                + it.minutes * 60000L
                                                + it.seconds * 1000L)
                                        // A running timer gets its end set to now plus the length
                                        // at once and posts -1; an unstarted one keeps the length
                                        // pending until the action button starts it.
                                        flowState.setPendingOffset(millis)
                                        if (flowState.isActive()) {
                                            stopwatchData.value = -1
                                        }
                                        timer.postValue(flowState)
                                    }
                                }
                            }
                        )
                    }
                }
            )
        }
    }

    /**
     * false shows the start (play) state; true shows the done state.
     */
    fun updateActionButton(hasBeginTimeRange: Boolean) {
        binding.action.apply {
            if (!hasBeginTimeRange) {
                setIconResource(R.drawable.ic_play_24dp)
                setText(R.string.action_start)
            } else {
                setIconResource(R.drawable.ic_done_24dp)
                setText(R.string.action_done)
            }
        }
    }

    class MyExploreFragment : ExploreFragment() {
        /**
         * Start-to-now range handed to the task editor. MyTaskFragment.onDoneTask sets it to null,
         * and the activity reads null on destroy as a finished task.
         */
        internal var timeRange: TimeRange? = null

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            // Refresh view as initial.
            viewModel.resetFilter()
        }

        /**
         * Opens the task editor for the chosen task with this fragment as its target, so
         * onDoneTask can reach back, and preloads the time range.
         */
        override fun onTaskSelected(task: TaskSummary) {
            MyTaskFragment().apply {
                arguments = TaskFragment.createArguments(task.id, this@MyExploreFragment.myUserIdentity)
                setTargetFragment(this@MyExploreFragment, 0)
                editState.timeRangeState.postValue(this@MyExploreFragment.timeRange)
            }.show(parentFragmentManager, null)
        }
    }

    class MyTaskFragment : TaskFragment() {
        companion object {}

        /**
         * Saves, clears the explorer's range and dismisses it; the dismissal triggers the
         * activity's destroy observer, which clears the flow and finishes.
         */
        override fun onDoneTask() {
            saveTask()
            val exploreFragment = targetFragment as MyExploreFragment
            exploreFragment.run {
                timeRange = null
                dismiss()
            }
        }

        override fun onDeleteTask() {
            // no op
        }

        /**
         * The palette and delete actions are removed from the editor's toolbar, matching the empty
         * onDeleteTask.
         */
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            requireBinding().toolbar.apply {
                menu.removeItem(R.id.action_palette)
                menu.removeItem(R.id.action_delete)
            }
        }
    }
}
