/*
 * Hosts one plan's page. It has a toolbar, an editable name, color and date range kept in
 * EditingState, a two-tab pager with the next and later task lists, and a floating button run by
 * FabManager. onCreate selects the plan in the view model from the id and user arguments.
 * onCreateView wires the pager, pickers and click listeners. onViewCreated attaches the tab
 * mediator, the plan observers and a pause hook that writes back the edits, the list order and the
 * accent color. The nested list fragments share the page's view model and send their events to
 * dialogs, and the companion saves the combined order of both lists.
 */
package app.it23.arrange.appflow

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.it23.arrange.ExploreFragment
import app.it23.arrange.TaskFragment
import app.it23.arrange.TrendActivity
import app.it23.arrange.appflow.showcase.PlanCaseExplore
import app.it23.arrange.appflow.showcase.PlanCaseReorder
import app.it23.arrange.appflow.showcase.PlanCaseWeighted
import app.it23.arrange.assistviews.TaskFragmentInExplore
import app.it23.arrange.assistviews.TaskTemplateDialog
import app.it23.arrange.definitions.Plan
import app.arrange.storage.UserRepository
import app.arrange.dao.TaskSummary
import app.model.color.MaterialColor
import app.it23.arrange.utility.ColorStylePicker
import app.it23.arrange.utility.DateRangeDialog
import app.it23.arrange.utility.MyDateTimePickerDialog
import app.arrange.viewmodel.PlanViewModel
import app.arrange.planlist.DateRangeObserver
import app.arrange.planlist.PeriodObserver
import app.arrange.planlist.PlanInitObserver
import app.arrange.planlist.PlanProgressObserver
import app.arrange.planlist.TaskTypeController
import app.ui.binding.MainScreenBinding as PlanPageBinding
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import org.koin.android.ext.android.inject
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Date
import app.it23.progressapp.R

abstract class PlanPageFragment : Fragment() {

    /**
     * Unsaved edits for the page. The name field, the date pickers, the range dialog and the
     * palette write here, and ON_PAUSE sends them to the view model only when plan is set.
     */
    val editing = EditingState()
    lateinit var binding: PlanPageBinding
    /**
     * Scoped to this fragment. Both nested list fragments return this same instance from
     * createViewModel, so they all share one plan state.
     */
    val planViewModel: PlanViewModel by viewModels()
    private val userRepo: UserRepository by inject()
    /**
     * Set in onCreate from the user argument, falling back to init. The trend screen, the explore
     * dialog and the task editor all receive it.
     */
    lateinit var myUserIdentity: String
    val dateFormatter: DateTimeFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
    /**
     * Keeps the selected tab at full size and shrinks every other tab to 70 percent, with
     * animation. Reselecting and unselecting need no handling, because each selection rescales
     * every tab.
     */
    private val tabListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab) {

        }

        override fun onTabUnselected(tab: TabLayout.Tab) {

        }

        override fun onTabSelected(tab: TabLayout.Tab) {
            binding.tabs.run {
                repeat(tabCount) { position ->
                    (getTabAt(position) ?: return@repeat).apply {
                        if (this == tab) {
                            view.animate().run {
                                scaleX(1f)
                                scaleY(1f)
                            }
                        } else {
                            view.animate().run {
                                scaleX(.7f)
                                scaleY(.7f)
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * The latest delete snackbar. A new delete dismisses it before replacing it, which makes its
     * callback finish the earlier deletion.
     */
    var snackbar: Snackbar? = null
    /**
     * Created in onCreateView with the stored accent color. Because it is lateinit, reading it
     * before that point throws.
     */
    lateinit var fabManager: FabManager
        private set
    /**
     * The single observer that attaches the FAB to the selected list. Each page change removes the
     * old observer first, so only the newest page reattaches.
     */
    private var pageObserver: LifecycleEventObserver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The default value covers a missing key, and the elvis covers missing arguments.
        this.myUserIdentity = arguments?.getString("user", "init") ?: "init"
        // A missing id and missing arguments both select plan 0.
        planViewModel.setPlan(arguments?.getLong("id") ?: 0L, myUserIdentity)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.plan_page, menu)
    }

    override fun onCreateView(inflater : LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = PlanPageBinding.inflate(inflater, container, false)
        val toolbar = binding.toolbar
        setHasOptionsMenu(true)
        (activity as AppCompatActivity).run {
            setSupportActionBar(toolbar)
            supportActionBar?.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME or ActionBar.DISPLAY_SHOW_CUSTOM, 31)
        }
        // Progress 1 draws the arrow end of the drawer-arrow animation.
        val toolbarIcon = DrawerArrowDrawable(toolbar.context).apply {
            progress = 1f
        }
        toolbar.navigationIcon = toolbarIcon

        val pager = binding.pager
        // The first child of ViewPager2 is its internal RecyclerView. Turning off overscroll there
        // removes the pager's edge glow.
        val recyclerView = (pager.getChildAt(0) as RecyclerView)
        recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
        pager.adapter = PagerAdapter(this, this)
        val callback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                if (position == halfDay.indexOf("next")) {
                    // Posting waits until the pager has added the selected page's fragment. If the
                    // fragment is still missing when the post runs, the lookup throws.
                    binding.pager.post {
                        childFragmentManager.fragments
                            .find { it is MyNextListFragment }
                            .let { it as MyNextListFragment? }
                            .let { it ?: throw RuntimeException() }.apply {
                                pageObserver?.let { this@PlanPageFragment.viewLifecycleOwner.lifecycle.removeObserver(it) }
                                // An observer added to a lifecycle that has already started
                                // receives ON_CREATE and ON_START at once. The FAB therefore
                                // attaches immediately and again after each restart of the page's
                                // view.
                                this@PlanPageFragment.viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                                    val fragment = this@apply
                                    if (event == Lifecycle.Event.ON_START) {
                                        fabManager.attach(fragment)
                                    }
                                }.also { pageObserver = it })
                            }
                    }
                } else if (position == halfDay.indexOf("later")) {
                    // Same steps as the next-list branch, applied to the later list.
                    binding.pager.post {
                        childFragmentManager.fragments
                            .find { it is MyLaterListFragment }
                            .let { it as MyLaterListFragment? }
                            .let { it ?: throw RuntimeException() }.apply {
                                pageObserver?.let { this@PlanPageFragment.viewLifecycleOwner.lifecycle.removeObserver(it) }
                                this@PlanPageFragment.viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                                    val fragment = this@apply
                                    if (event == Lifecycle.Event.ON_START) {
                                        fabManager.attach(fragment)
                                    }
                                }.also { pageObserver = it })
                            }
                    }
                }
            }
        }
        pager.registerOnPageChangeCallback(callback)
        binding.edit.run {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    // The whole text is copied on every change, and a null Editable stores an
                    // empty name.
                    editing.name.value = s?.toString() ?: ""
                }
            })
        }
        binding.progressMiddle.run {
            // Clipping to the background outline gives the view the shape of its background.
            outlineProvider = ViewOutlineProvider.BACKGROUND
            clipToOutline = true
            // Kind 0 opens the trend screen.
            setOnClickListener(ActionClickListener(0, this@PlanPageFragment))
        }
        binding.category.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                val data = planViewModel.summaryLiveData
                val data2 = data?.value ?: return
                // The picker starts on the plan's begin date at midnight in the system zone, or on
                // the current time when there is no begin date.
                val value = data2.beginDate?.atStartOfDay(ZoneId.systemDefault())?.toInstant()?.let { Date.from(it) } ?: Date()
                MyDateTimePickerDialog().apply {
                    arguments = MyDateTimePickerDialog.buildArgs(value, MaterialColor.getStyleRes(data2.colorStyle), this@PlanPageFragment.getString(R.string.action_delete), 1)
                    listener = object: MyDateTimePickerDialog.PickListener {
                        override fun onTimePicked(time: LocalTime) {

                        }

                        // The negative button, labelled with the delete string, clears the start
                        // date. If the end is also empty, the whole range becomes null. If there
                        // is no range at all, nothing changes.
                        override fun onNegative() {
                            val pair = editing.dateRange.value
                            if (pair != null) {
                                if (pair.second != null){
                                    editing.dateRange.value = Pair(null, pair.second)
                                } else {
                                    editing.dateRange.value = null
                                }
                            }
                        }

                        override fun onDatePicked(date: LocalDate) {
                            val pair = editing.dateRange.value
                            // Sets the start and keeps any existing end. With no range yet, the
                            // end is null.
                            editing.dateRange.value = pair
                                ?.let { Pair(date, it.second) } ?: Pair(date, null)
                        }

                        override fun onDateTimePicked(datetime: Date) {

                        }

                    }
                    show(this@PlanPageFragment.requireFragmentManager(), null)
                }
            }
        })
        binding.date.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                val data = planViewModel.summaryLiveData
                val data2 = data?.value ?: return
                // Mirrors the start-date picker for the end date, starting from the plan's end
                // date.
                val value = data2.endDate?.atStartOfDay(ZoneId.systemDefault())?.toInstant()?.let { Date.from(it) } ?: Date()
                MyDateTimePickerDialog().apply {
                    arguments = MyDateTimePickerDialog.buildArgs(value, MaterialColor.getStyleRes(data2.colorStyle), this@PlanPageFragment.getString(R.string.action_delete), 1)
                    listener = object: MyDateTimePickerDialog.PickListener {
                        override fun onTimePicked(time: LocalTime) {

                        }

                        // Clears the end date, or the whole range when the start is empty too.
                        override fun onNegative() {
                            val pair = editing.dateRange.value
                            if (pair != null) {
                                if (pair.first != null){
                                    editing.dateRange.value = Pair(pair.first, null)
                                } else {
                                    editing.dateRange.value = null
                                }
                            }
                        }

                        override fun onDatePicked(date: LocalDate) {
                            val pair = editing.dateRange.value
                            editing.dateRange.value = pair
                                ?.let { Pair(it.first, date) } ?: Pair(null, date)
                        }

                        override fun onDateTimePicked(datetime: Date) {

                        }

                    }
                    show(this@PlanPageFragment.requireFragmentManager(), null)
                }
            }
        })
        // Kind 1 opens the explore dialog for this plan; kind 2 opens the weight editor.
        binding.subtitleText.setOnClickListener(ActionClickListener(1, this))
        binding.addButton.setOnClickListener(ActionClickListener(2, this))
        // Ties the tab listener to the view lifecycle so it is removed together with the views.
        viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> {
                    binding.tabs.addOnTabSelectedListener(tabListener)
                }
                Lifecycle.Event.ON_DESTROY -> {
                    binding.tabs.removeOnTabSelectedListener(tabListener)
                }
                else -> Unit
            }
        })
        val fab = binding.fab
        // The accent color saved on the last pause seeds the FAB.
        this.fabManager = FabManager(fab, this, userRepo.prefs.getAccent())
        binding.fab.setOnClickListener(FabClickListener(this))
        return binding.root
    }

    /**
     * Does nothing until the plan is loaded. The plan id and user are sent as extras.
     */
    fun openTrend() {
        val planId = planViewModel.itsLiveData.value?.id
        if (planId != null) {
            val intent = Intent(requireContext(), TrendActivity::class.java)
            intent.putExtra("plan", planId)
            intent.putExtra("user", myUserIdentity)
            startActivity(intent)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            when(event) {
                // Edits are written only for a loaded plan, and in that case name and color must
                // already hold values because of the non-null assertions. The list order and the
                // FAB color are saved on every pause, so both survive leaving the page.
                Lifecycle.Event.ON_PAUSE -> {
                    if (editing.plan != null) {
                        val name = editing.name.value!!
                        val style = editing.color.value!!
                        val range = editing.dateRange.value
                        planViewModel.updatePlan(name, style, range)
                    }
                    PlanPageFragment.saveListOrder(this)
                    userRepo.prefs.setAccent(fabManager.currentState.color)
                }
                else -> Unit
            }
        })
        viewLifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {

            // Position 0 gets the next tab and position 1 the later tab, matching the order of
            // halfDay. Any other position keeps a default tab.
            private val tabMediator = TabLayoutMediator(binding.tabs, binding.pager) { tab, position ->
                when (position) {
                    0 -> tab.run {
                        setCustomView(R.layout.tab_next)
                        setText(R.string.app_title_next)
                        setIcon(R.drawable.ic_next_todo_24dp)
                    }
                    1 -> tab.run {
                        setCustomView(R.layout.tab_later)
                        setText(R.string.app_title_later)
                        setIcon(R.drawable.ic_later_todo_24dp)
                    }
                }
            }
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                when (event) {
                    // Attaching on ON_CREATE and detaching on ON_DESTROY keeps the mediator within
                    // the lifetime of the view.
                    Lifecycle.Event.ON_CREATE -> tabMediator.attach()
                    Lifecycle.Event.ON_DESTROY -> tabMediator.detach()
                    else -> Unit
                }
            }
        })
        // Both observers receive every plan value for as long as the view lives.
        planViewModel.itsLiveData.observe(viewLifecycleOwner, PlanInitObserver(this))
        planViewModel.itsLiveData.observe(viewLifecycleOwner, PlanProgressObserver(this))
        planViewModel.periodLiveData.observe(viewLifecycleOwner, PeriodObserver(this))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_date_range -> {
                // Without a chosen color, the menu item is consumed and no dialog opens.
                val color = editing.color.value ?: return true
                val range = editing.dateRange.value
                val dialog = DateRangeDialog().apply {
                    arguments = Bundle().apply { putSerializable("color", color) }
                    rangeListener = object : DateRangeDialog.OnRangeSelectedListener {
                        override fun onRangeSelected(start: LocalDate?, end: LocalDate?) {
                            // Clearing both ends removes the range entirely instead of storing a
                            // pair of nulls.
                            if (start == null && end == null) {
                                this@PlanPageFragment.editing.dateRange.value = null
                            } else {
                                this@PlanPageFragment.editing.dateRange.value = Pair(start, end)
                            }
                        }
                    }
                    // The dialog opens on the current range after it passes through
                    // normalizeRange.
                    rangeLiveData.value = normalizeRange(range?.first, range?.second)
                }.apply {
                    show(this@PlanPageFragment.requireFragmentManager(), null)
                }
            }
            R.id.action_trend -> {
                openTrend()
            }
            R.id.action_delete -> {
                deleteSelected()
            }
            R.id.action_palette -> {
                val intf = object : ColorStylePicker.StyleListener {
                    override fun onStyleSelected(style: MaterialColor) {
                        editing.color.value = style
                    }
                }
                val picker = ColorStylePicker().apply {
                    listener = intf
                    show(this@PlanPageFragment.requireFragmentManager(), null)
                }
            }
            R.id.action_help_weighted -> {
                // The three help items report the event as consumed.
                PlanCaseWeighted(this).show()
                return true
            }
            R.id.action_help_explore -> {
                PlanCaseExplore(this).show()
                return true
            }
            R.id.action_help_reorder -> {
                val reorder = PlanCaseReorder(this)
                // The reorder guide matches whichever list the pager is showing.
                when (binding.pager.currentItem) {
                    halfDay.indexOf("next") -> reorder.showByListNext()
                    halfDay.indexOf("later") -> reorder.showByListLater()
                    else -> Unit
                }
                return true
            }
            else -> Unit
        }
        // Reached by the date-range, trend, delete and palette items as well as unknown items, so
        // all of these return false.
        return false
    }

    /**
     * Holds the page's edits as LiveData so pickers and observers share them. plan controls
     * whether saving happens. A null dateRange means no range, while a pair may have either end
     * null.
     */
    class EditingState {
        var plan: Plan? = null
        val name = MutableLiveData<String>()
        val color = MutableLiveData<MaterialColor>()
        val dateRange = MutableLiveData<Pair<LocalDate?, LocalDate?>?>()
    }

    /**
     * Next-list page whose events go to the enclosing PlanPageFragment, so it must be a child of
     * one.
     */
    class MyNextListFragment : PlanNextListFragment() {

        override fun createViewModel(): PlanViewModel {
            return getPageFragment().planViewModel
        }

        override fun onTaskTapped(task: TaskSummary) {
            openTaskEditor(getPageFragment(), task)
        }

        /**
         * Opens the template dialog only when the plan is loaded and contains the task. The task's
         * position in plan.items lets confirmed copies land right after it.
         */
        override fun onTaskWeightSet(
            task: TaskSummary,
            weight: Double?
        ) {
            val vm = getPageFragment().planViewModel
            val plan = vm.itsLiveData.value ?: return
            val taskIndex = plan.items.indexOf(task.id)
            if (taskIndex == -1) return
            TaskTemplateDialog().apply {
                model = TaskTemplateDialog.TaskViewModel(task, weight)
                listener = NextTaskCallback(task, weight, taskIndex, vm)
                show(this@MyNextListFragment.requireFragmentManager(), null)
            }
        }

        override fun onTaskDoneChecked(
            task: TaskSummary
        ) {
            val vm = getPageFragment().planViewModel
            // Sets isPostpone to true; the later list's foot click sets it back to false.
            vm.asyncUpdateTask(task) {
                isPostpone = true
            }
        }

        override fun onTaskDateChanged(
            task: TaskSummary,
            date: Date?
        ) {
            // The picked date, which may be null, becomes the done time.
            val vm = getPageFragment().planViewModel
            vm.asyncUpdateTask(task) {
                doneTime = date
            }
        }

        override fun onTaskRemoved(task: TaskSummary) {
            val vm = getPageFragment().planViewModel
            // Closes the task and records the removal time as its done time.
            vm.asyncUpdateTask(task) {
                doneTime = Date()
                isClosed = true
            }
        }

        override fun onDragStateChanged(
            inDrag: Boolean
        ) {
            // The FAB is suspended while dragging. Dropping saves the order of both lists.
            val fm = getPageFragment().fabManager
            fm.setSuspended(inDrag)
            if (!inDrag) {
                PlanPageFragment.saveListOrder(getPageFragment())
            }
        }
        fun getPageFragment(): PlanPageFragment {
            return parentFragment as PlanPageFragment
        }
    }

    class MyLaterListFragment : PlanLaterListFragment() {

        override fun createViewModel(): PlanViewModel {
            return getPageFragment().planViewModel
        }

        override fun onTaskClick(task: TaskSummary) {
            openTaskEditor(getPageFragment(), task)
        }

        override fun onWeightChanged(
            task: TaskSummary,
            weight: Double?
        ) {
            val vm = getPageFragment().planViewModel
            val plan = vm.itsLiveData.value ?: return
            val taskIndex = plan.items.indexOf(task.id)
            if (taskIndex == -1) return
            TaskTemplateDialog().apply {
                model = TaskTemplateDialog.TaskViewModel(task, weight)
                listener = LaterTaskCallback(task, weight, taskIndex, vm)
                show(this@MyLaterListFragment.requireFragmentManager(), null)
            }
        }

        override fun onFootClick(task: TaskSummary) {
            val vm = getPageFragment().planViewModel
            // Clears isPostpone for the tapped task.
            vm.asyncUpdateTask(task) {
                isPostpone = false
            }
        }

        override fun onDraggingChanged(draggingFlag: Boolean) {
            val fm = getPageFragment().fabManager
            fm.setSuspended(draggingFlag)
            if (!draggingFlag) {
                PlanPageFragment.saveListOrder(getPageFragment())
            }
        }
        fun getPageFragment(): PlanPageFragment {
            return parentFragment as PlanPageFragment
        }
    }

    /**
     * Explore dialog opened from the plan page. The more item is hidden, and tapping a task opens
     * it in a task dialog.
     */
    class MyExploreFragment : ExploreFragment() {

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            binding.toolbar.menu.findItem(R.id.action_more)?.isVisible = false
        }

        override fun onTaskSelected(task: TaskSummary) {
            TaskFragmentInExplore.newInstance(this, task.id, myUserIdentity).show(requireFragmentManager(), null)
        }
    }

    /**
     * Called by the delete menu item.
     */
    abstract fun deleteSelected()

    /**
     * Does nothing unless a subclass overrides it.
     */
    open fun releaseViews() {}

    abstract fun applyStyle(style: MaterialColor)

    /**
     * Create dialog that only creates tasks. Adding a plan throws, and task and color events go to
     * arrangeCallback, doing nothing while it is null.
     */
    class MyCreateArrangeDialog : CreateArrangeDialog() {

        var arrangeCallback: TaskTypeController.PlanCreateCallback? = null

        override fun onAddPlan(content: String, style: MaterialColor) {
            throw UnsupportedOperationException()
        }

        override fun onAddTask(content: String, style: MaterialColor) {
            arrangeCallback?.onCreateConfirmed(content, style)
        }

        override fun onStyleChanged(color: MaterialColor) {
            arrangeCallback?.onStyleChanged(color)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // The type spinner is fixed on the presenter's selected item and disabled so it cannot
            // change.
            presenter.binding.spinner.setSelection(TaskTypeController.spinnerItems.indexOf(presenter.selectedItem))
            presenter.binding.spinner.isEnabled = false
        }

        companion object {
        }
    }

    /**
     * Task editor opened by openTaskEditor with this page as its target fragment. Deleting goes
     * through an undoable simulation, and the weight is saved on destroy.
     */
    class MyTaskFragment : TaskFragment() {

        /**
         * Does nothing; onViewCreated also removes the done item from the toolbar.
         */
        override fun onDoneTask() {

        }

        override fun onDeleteTask() {
            dismiss()
            // openTaskEditor sets the page as the target, so the cast holds for editors opened
            // from there.
            val vm = targetFragment as PlanPageFragment
            val task = viewModel.taskResult.value
            // If building or registering the simulation fails, it stays null. The snackbar still
            // shows, but neither undo nor timeout then affects anything.
            val simulation = task?.run {
                try {
                    vm.planViewModel.DeleteTaskSimulation(id, vm.planViewModel.simulationManager).apply {
                        vm.planViewModel.simulationManager.add(this)
                    }
                } catch (e: Exception) {
                    null
                }
            }
            Snackbar.make(vm.binding.root, R.string.action_delete, Snackbar.LENGTH_LONG).apply {
                // The action needs no work of its own. Tapping it dismisses the snackbar with the
                // action event, and SnackbarCallback then cancels the simulation.
                setAction(R.string.action_undo, NoOpClickListener)
                addCallback(SnackbarCallback(simulation))
                // Dismissing the previous snackbar first makes its simulation finish before the
                // new one shows.
                vm.snackbar?.dismiss()
                vm.snackbar = this
                show()
            }
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            requireBinding().toolbar.menu.run {
                removeItem(R.id.action_done)
            }
            // The weight is read only when the key exists. The unit falls back to the current
            // value.
            val weight = if (arguments?.containsKey("weight") == true) arguments?.getDouble("weight") else null
            val unit = arguments?.getString("unit", unit) ?: this.unit
            if (weight != null && unit != null) {
                // Only a passed weight sets the edit state and the baseline that the destroy
                // handler compares against.
                editState.weightState.value = Pair(weight, unit)
                this.weight = weight
                this.unit = unit
            }
            // When the view goes, a changed weight is saved for this task alone, keeping the
            // plan's goal (its milestone). An unchanged or missing weight writes nothing.
            viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                when(event) {
                    Lifecycle.Event.ON_DESTROY -> {
                        // The task itself is saved before any weight change.
                        saveTask()
                        val id = viewModel.taskResult.value?.id
                        val newWeight = editState.weightState.value?.run { first }
                        if (id != null && newWeight != null && newWeight != this@MyTaskFragment.weight) {
                            val vm = targetFragment as PlanPageFragment
                            val total = vm.planViewModel.summaryLiveData?.value?.milestone
                            vm.planViewModel.setWeights(listOf(id to newWeight), this@MyTaskFragment.unit, total)
                        }
                    }
                    else -> Unit
                }
            })
            viewLifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
                // Hides the keyboard when the view goes, provided the activity's focused view
                // still has a window token.
                private val inputMethodManager = this@MyTaskFragment.layoutInflater.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    when (event) {
                        Lifecycle.Event.ON_DESTROY -> {
                            val currentFocusedView = requireActivity().currentFocus
                            if (currentFocusedView != null) {
                                val windowToken = currentFocusedView.windowToken
                                if (windowToken != null) {
                                    inputMethodManager.hideSoftInputFromWindow(
                                        windowToken, 0
                                    )
                                }
                            }
                        }
                        else -> Unit
                    }
                }
            })
        }

        companion object {

        }

        /**
         * Baseline weight from the arguments. It is null when the plan keeps no per-task weights.
         */
        var weight: Double? = null
        var unit: String = ""
    }

    companion object {
        /**
         * Sets the tab order: next at 0, later at 1. PagerAdapter, the page callback and the
         * reorder help look positions up by name, while the tab mediator assumes this order.
         */
        val halfDay = arrayOf("next", "later")

        /**
         * Opens the task editor only for a loaded plan. weight is null when the plan has no weight
         * map; otherwise it is the task's weight, or 0.0 if the task has none. Unit and weight are
         * added to the arguments only when weight is not null.
         */
        private fun openTaskEditor(
            thiz: PlanPageFragment, task: TaskSummary
        ) {
            val plan = thiz.planViewModel.itsLiveData.value ?: return
            val unit = plan.unit
            val weight = plan.unitWeights?.getOrDefault(task.id, 0.0)
            val dialog = PlanPageFragment.MyTaskFragment().apply {
                setTargetFragment(thiz, 1)
                val args = TaskFragment.createArguments(task.id, thiz.myUserIdentity)
                if (weight != null) {
                    args.putString("unit", unit)
                    args.putDouble("weight", weight)
                }
                arguments = args
            }
            dialog.show(thiz.requireFragmentManager(), null)
        }

        fun observeToday(thiz: PlanPageFragment) {
            val today = LocalDate.now()
            // today is fixed when this call runs and is not re-read on later changes.
            thiz.editing.dateRange.observe(thiz.viewLifecycleOwner, DateRangeObserver(thiz, today))
        }

        /**
         * Saves the order shown in both lists: next-list tasks first, then later-list tasks,
         * skipping rows that are not pairs. For example, with next showing A and B and later
         * showing C, the saved order is A, B, C. A missing list adds nothing. An empty result or
         * an unloaded plan saves nothing.
         */
        fun saveListOrder(pageFragment: PlanPageFragment) {
            val nextList = pageFragment.childFragmentManager
                .fragments
                .find { it is MyNextListFragment }
                .let { it as MyNextListFragment? }
            val laterList = pageFragment.childFragmentManager
                .fragments
                .find { it is MyLaterListFragment }
                .let { it as MyLaterListFragment? }
            val actualList = mutableListOf<TaskSummary>().apply {
                nextList?.adapter?.items?.forEach { item ->
                    if (item is Pair<*, *>) {
                        add(item.first as TaskSummary)
                    }
                }
                laterList?.adapter?.items?.forEach { item ->
                    if (item is Pair<*, *>) {
                        add(item.first as TaskSummary)
                    }
                }
            }
            if (actualList.isNotEmpty()) {
                val vm = pageFragment.planViewModel
                vm.setPlanOrders(vm.itsLiveData.value ?: return, actualList.map(TaskSummary::id))
            }
        }
    }
}
