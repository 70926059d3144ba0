package app.it23.arrange.appflow

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.arrange.dao.PlanSummary
import app.arrange.dao.TaskSummary
import app.arrange.planlist.EditFocusListener
import app.arrange.planlist.PeriodDialogClickListener
import app.arrange.planlist.TaskTypeController
import app.arrange.viewmodel.SubjectViewModel
import app.it23.arrange.ExploreFragment
import app.it23.arrange.PlanActivity
import app.it23.arrange.TaskFragment
import app.it23.arrange.assistviews.TaskFragmentInExplore
import app.it23.arrange.assistviews.TaskTemplateDialog
import app.it23.arrange.definitions.SubjectItem
import app.it23.arrange.definitions.TaskSubItem
import app.it23.arrange.utility.PeriodDialog
import app.it23.arrange.view.SimulationManager
import app.it23.progressapp.R
import app.model.color.MaterialColor
import app.ui.binding.PeriodActivityBinding
import com.google.android.material.snackbar.Snackbar
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Date

/**
 * Abstract page for one subject: a period bar, a two-page pager of next and later lists and the
 * draggable create button. Subclasses supply applyStyle and may hook onSetupPages.
 */
abstract class SubjectPageFragment : Fragment() {

    lateinit var binding: PeriodActivityBinding
    val subjectViewModel: SubjectViewModel by viewModels()
    val viewModel get() = subjectViewModel
    lateinit var myUserIdentity: String
    private var fabManager: FabManager? = null
    private var pageObserver: LifecycleEventObserver? = null
    private val dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)

    /**
     * Only one undo snackbar is kept; replacing it dismisses the old one, which finishes that
     * pending deletion.
     */
    var snackbar: Snackbar? = null

    fun requireFabManager() = fabManager ?: throw IllegalStateException("no view")

    abstract fun applyStyle(style: MaterialColor)

    /** Called once the pager and tabs of a new view are set up. */
    open fun onSetupPages() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        myUserIdentity = arguments?.getString("user", "init") ?: "init"
        subjectViewModel.setSubject(arguments?.getLong("subject") ?: 0L, myUserIdentity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.subject_page, container, false)
        binding.setViewModel(subjectViewModel)
        (activity as AppCompatActivity).run {
            setSupportActionBar(binding.toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        val pager = binding.pager
        // ViewPager2 keeps its pages in an internal RecyclerView at child 0.
        (pager.getChildAt(0) as RecyclerView).overScrollMode = View.OVER_SCROLL_NEVER
        pager.adapter = SubjectPageAdapter(this, this)
        // The create button follows the list of the selected page; the lookup is posted so the
        // page fragment exists by then.
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                pager.post {
                    val page = childFragmentManager.fragments.find {
                        if (position == pageNames.indexOf("next")) it is MyNextListFragment else it is MyLaterListFragment
                    } as FabManager.CreatorPage? ?: return@post
                    pageObserver?.let { viewLifecycleOwner.lifecycle.removeObserver(it) }
                    pageObserver = LifecycleEventObserver { _, event ->
                        if (event == Lifecycle.Event.ON_START) requireFabManager().attach(page)
                    }.also { viewLifecycleOwner.lifecycle.addObserver(it) }
                }
            }
        })
        fabManager = FabManager(binding.fab, this, MaterialColor.DEFAULT_ACCENT)
        binding.fab.setOnClickListener(CreateButtonClickListener(this))
        binding.periodLayout.setOnClickListener {
            val subject = subjectViewModel.subjectLiveData.value ?: return@setOnClickListener
            MyPeriodDialog().apply {
                arguments = Bundle().apply { putSerializable("color", subject.colorStyle) }
                initialPeriod = subject.period
                listener = PeriodChosenCallback(this@SubjectPageFragment)
            }.show(childFragmentManager, null)
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val lifecycle = viewLifecycleOwner.lifecycle
        lifecycle.addObserver(TabMediatorObserver(this))
        lifecycle.addObserver(TabListenerLifecycleObserver(PeriodTabSelectedListener(this), this))
        lifecycle.addObserver(SaveOrderObserver(this))
        subjectViewModel.subjectLiveData.observe(viewLifecycleOwner) { subject ->
            binding.toolbar.title = subject.name
            applyStyle(subject.colorStyle)
            updatePeriodDisplay()
        }
        onSetupPages()
    }

    /**
     * Shows the subject's current period with today's place in it; the bar is hidden while the
     * subject has no period.
     */
    fun updatePeriodDisplay() {
        val period = subjectViewModel.subjectLiveData.value?.period
        if (period == null) {
            binding.periodLayout.visibility = View.GONE
            return
        }
        binding.periodLayout.visibility = View.VISIBLE
        val current = period.ensureContains(LocalDate.now())
        binding.periodBegin.text = dateFormatter.format(current.beginDate)
        binding.periodEnd.text = dateFormatter.format(current.endDate)
        val days = current.endDate.toEpochDay() - current.beginDate.toEpochDay() + 1
        val passed = LocalDate.now().toEpochDay() - current.beginDate.toEpochDay() + 1
        binding.period.setRange(0f, days.toFloat())
        binding.period.setProgress(passed.coerceIn(0, days).toFloat())
        // The later tab keeps the bar thin, without label and value.
        if (pageNames[binding.tabLayout.selectedTabPosition.coerceAtLeast(0)] != "later") {
            binding.period.setLabel("$passed / $days")
            binding.period.setValue(null)
        }
    }

    /**
     * Stores the order shown: the next list's items followed by the later list's items.
     */
    fun saveListOrder() {
        val next = childFragmentManager.fragments.find { it is MyNextListFragment } as MyNextListFragment?
        val later = childFragmentManager.fragments.find { it is MyLaterListFragment } as MyLaterListFragment?
        val order = mutableListOf<SubjectItem>()
        next?.takeIf { it.isAdded && it.view != null }?.myAdapter?.items?.filterIsInstanceTo(order)
        later?.takeIf { it.isAdded && it.view != null }?.myAdapter?.items?.filterIsInstanceTo(order)
        if (order.isNotEmpty()) subjectViewModel.setOrders(order)
    }

    fun onPlanClicked(plan: PlanSummary) {
        startActivityForResult(PlanActivity.createIntent(requireContext(), plan.id, myUserIdentity), 9)
    }

    /** The plan page's delete returns result 9 with its intent: the plan is hidden, undoable from a snackbar. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != 9 || data == null) return
        val vm = subjectViewModel
        showUndoSnackbar(vm.PlanSimulateDelete(data.getLongExtra("plan", 0L), vm.manager).also { vm.manager.add(it) })
    }

    /** The delete's snackbar: its undo cancels the simulation, any other dismissal finishes it. */
    private fun showUndoSnackbar(simulation: SimulationManager.Simulation?) {
        Snackbar.make(binding.root, R.string.action_delete, Snackbar.LENGTH_LONG).apply {
            setAction(R.string.action_undo, NoOpClickListener)
            addCallback(NullableSimulationSnackbarCallback(simulation))
            snackbar?.dismiss()
            snackbar = this
            show()
        }
    }

    /** Opens the task editor; deleting there is undoable from a snackbar. */
    fun openTaskEditor(task: TaskSummary) {
        MyTaskFragment().apply {
            setTargetFragment(this@SubjectPageFragment, 1)
            arguments = TaskFragment.createArguments(task.id, myUserIdentity)
        }.show(parentFragmentManager, null)
    }

    /** Copies a task from a template; the copies go right after the item at its subject index. */
    fun copyTask(item: TaskSubItem, next: Boolean) {
        val task = item.task ?: return
        val index = subjectViewModel.subjectLiveData.value?.items?.indexOf(item) ?: return
        TaskTemplateDialog().apply {
            model = TaskTemplateDialog.TaskViewModel(task, null)
            listener = if (next) NextTaskConfirmListener(item, index, subjectViewModel)
            else LaterTaskConfirmListener(item, index, subjectViewModel)
        }.show(parentFragmentManager, null)
    }

    fun onDragStateChanged(dragging: Boolean) {
        requireFabManager().setSuspended(dragging)
        if (!dragging) saveListOrder()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        fabManager = null
    }

    class MyNextListFragment : SubjectNextListFragment() {
        private val page get() = parentFragment as SubjectPageFragment
        override fun createViewModel() = page.subjectViewModel
        override fun onDragStateChanged(isDragging: Boolean) = page.onDragStateChanged(isDragging)
        override fun onTaskClicked(task: TaskSummary) = page.openTaskEditor(task)
        override fun onSuggestionDone(plan: PlanSummary, suggestion: TaskSummary, now: Date) =
            page.subjectViewModel.doneTask(suggestion, now)
        override fun onTaskOptionSelected(item: TaskSubItem) = page.copyTask(item, true)
        // The head action postpones the task, which slides it over to the later list.
        override fun onTaskAction(task: TaskSummary) = page.subjectViewModel.asyncUpdateTask(task) { it.isPostpone = true }
        override fun onPlanClicked(plan: PlanSummary) = page.onPlanClicked(plan)
        override fun onTaskDone(task: TaskSummary, time: Date?) = page.subjectViewModel.asyncUpdateTask(task) { it.doneTime = time }
        override fun onTaskChanged(task: TaskSummary) {}
    }

    class MyLaterListFragment : SubjectLaterListFragment() {
        private val page get() = parentFragment as SubjectPageFragment
        override fun createViewModel() = page.subjectViewModel
        override fun onTaskClick(task: TaskSummary) = page.openTaskEditor(task)
        // The foot action takes the task out of postponement, back to the next list.
        override fun onTaskFooterClick(task: TaskSummary) = page.subjectViewModel.asyncUpdateTask(task) { it.isPostpone = false }
        override fun onPlanClick(plan: PlanSummary) = page.onPlanClicked(plan)
        override fun onTaskDeleteRequested(template: TaskSubItem) = page.copyTask(template, false)
        override fun onDragStateChanged(dragging: Boolean) = page.onDragStateChanged(dragging)
    }

    class MyExploreFragment : ExploreFragment() {
        val imm by lazy { requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            binding.search.onFocusChangeListener = EditFocusListener(this)
            viewLifecycleOwner.lifecycle.addObserver(ExploreShowKeyboardObserver(this))
        }

        override fun onTaskSelected(task: TaskSummary) {
            TaskFragmentInExplore.newInstance(this, task.id, myUserIdentity).show(parentFragmentManager, null)
        }
    }

    /**
     * Create-only dialog; the confirmations go to the ArrangeActionCallback set as listener.
     */
    class MyCreateArrangeDialog : CreateArrangeDialog() {
        var listener: TaskTypeController.ArrangeActionListener? = null

        override fun onStyleChanged(style: MaterialColor) {
            listener?.onStyleChanged(style)
        }

        override fun onAddTask(text: String, style: MaterialColor) {
            listener?.onAddTask(text, style)
        }

        override fun onAddPlan(text: String, style: MaterialColor) {
            listener?.onAddPlan(text, style)
        }
    }

    /** Period editor opened from the period bar, starting on the subject's period. */
    class MyPeriodDialog : PeriodDialog() {
        var initialPeriod: app.it23.arrange.definitions.DayPeriod? = null

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            if (savedInstanceState == null) periodLiveData.value = initialPeriod
            super.onViewCreated(view, savedInstanceState)
            // On the subject page the dialog also resets the tasks done in the past or current period.
            val current = initialPeriod?.ensureContains(LocalDate.now()) ?: return
            if (parentFragment !is SubjectPageFragment) return
            view.findViewById<Toolbar>(R.id.toolbar).menu.add(R.string.action_reset).setOnMenuItemClickListener {
                AlertDialog.Builder(requireContext()).setTitle(R.string.action_reset)
                    .setItems(arrayOf(getString(R.string.subject_page_reset_past), getString(R.string.subject_page_reset_current)),
                        PeriodDialogClickListener(this, 0, current, 1)).show()
                true
            }
        }
    }

    /** Task editor of this page; delete hides the task and leaves a snackbar to undo it. */
    class MyTaskFragment : TaskFragment() {
        override fun onDoneTask() {}

        // the edits are saved when the editor closes
        override fun onTaskReady() = saveTask()

        override fun onDeleteTask() {
            dismiss()
            val page = targetFragment as SubjectPageFragment
            val vm = page.subjectViewModel
            val simulation = viewModel.taskResult.value?.let { task ->
                try {
                    vm.TaskSimulateDelete(task.id, vm.manager).also { vm.manager.add(it) }
                } catch (e: Exception) {
                    null
                }
            }
            page.showUndoSnackbar(simulation)
        }
    }

    companion object {
        /** Page order of the pager; positions are looked up by name. */
        val pageNames = arrayOf("next", "later")

        fun createArguments(subjectId: Long, userIdentity: String) = Bundle().apply {
            putLong("subject", subjectId)
            putString("user", userIdentity)
        }
    }
}
