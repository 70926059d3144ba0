/*
 * A bottom-sheet screen for browsing a user's tasks with search and filters, left abstract so
 * subclasses decide what selecting a task does. onCreate binds the view model to the user named in
 * the arguments. loadArguments then turns the argument ids, colors and flags into filter calls on
 * ExploreViewModel. The toolbar, the search field and the picker dialogs send further filter
 * changes to the same view model. Two LiveData observers carry state back: the active conditions
 * become label chips in ResultAdapter and checked menu items, and the filtered tasks fill
 * TaskAdapter, which shows postponed tasks as compact cards and the rest as full cards.
 */
package app.it23.arrange

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SimpleAdapter
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.arrange.dao.PlanSummary
import app.arrange.dao.SubjectSummary
import app.arrange.dao.TaskSummary
import app.arrange.ui.ExploreClickListener
import app.arrange.viewmodel.ExploreViewModel
import app.it23.arrange.definitions.User
import app.it23.arrange.utility.ColorStylePicker
import app.it23.progressapp.R
import app.it23.progressapp.planview.CompactTaskCard
import app.it23.progressapp.planview.TaskCard
import app.model.color.MaterialColor
import app.ui.binding.TaskLaterCardBinding as CardTaskLaterBinding
import app.ui.binding.TaskNextItemBinding as CardTaskNextBinding
import app.ui.binding.ListBaseBinding as ExplorePageBinding
import app.ui.binding.ItemBaseBinding as ExplorePageLabelItemBinding
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ExploreClickListener as TaskClickListener

abstract class ExploreFragment: BottomSheetDialogFragment() {
    companion object {
        /**
         * Packs the arguments read back by onCreate and loadArguments. "user" and "filterable" are
         * always written; the filters only when non-null, so an absent key reads as no filter.
         */
        fun buildArgs(filterable: Boolean, subject: LongArray?, plan: LongArray?, colors: ArrayList<*>?,
                      recent: Boolean? = null, postponed: Boolean? = null, closed: Boolean? = null, userIdentity: String = "init"): Bundle {
            return Bundle().apply {
                putString("user", userIdentity)
                putBoolean("filterable", filterable)
                if (subject != null) putLongArray("subjects", subject)
                if (plan != null) putLongArray("plans", plan)
                if (colors != null) putSerializable("colors", colors)
                if (recent != null) putBoolean("next", recent)
                if (postponed != null) putBoolean("later", postponed)
                if (closed != null) putBoolean("close", closed)
            }
        }
    }
    /**
     * Set in onCreateView, and reading it before then throws, so the observers in onViewCreated
     * and the menu code rely on that order.
     */
    lateinit var binding: ExplorePageBinding
    /**
     * Identity from the "user" argument, or "init" when it is absent; onCreate uses it to look up
     * or create the user.
     */
    lateinit var myUserIdentity: String
    val viewModel: ExploreViewModel by viewModels()
    /**
     * Label chips for the active conditions; only the conditionLiveData observer fills it.
     */
    private val resultAdapter = ResultAdapter()
    /**
     * Task cards for the filtered results; only the filteredResults observer fills it.
     */
    private val taskAdapter = TaskAdapter()
    /**
     * Starts true and may be overwritten by the "filterable" argument in loadArguments; it decides
     * whether the toolbar filter items are enabled and whether label chips get a click listener.
     */
    private var filterable = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        myUserIdentity = arguments?.getString("user", "init") ?: "init"

        // Select (or create) the user for this identity before the data is loaded
        if (viewModel.userData == null) {
            val user: User? = viewModel.userManager.currentUser()
            var found = true
            // Example: the current user has identity "a" and the argument is "b". The code looks
            // up "b" and switches to it if found; otherwise it creates it with "b" as both
            // arguments and looks it up again. Any failed step leaves found false.
            if (user == null || user.identity != myUserIdentity) {
                val existingUser = viewModel.findUser(myUserIdentity)
                if (existingUser != null) {
                    viewModel.userManager.switchUser(existingUser)
                } else if (viewModel.userManager.createUser(myUserIdentity, myUserIdentity)) {
                    val createdUser = viewModel.findUser(myUserIdentity)
                    if (createdUser != null) viewModel.userManager.switchUser(createdUser)
                    else found = false
                } else {
                    found = false
                }
            }
            if (!found) throw RuntimeException("setPlan: user not found")
            // Assumes userManager has a session once the user is switched; a null here throws.
            viewModel.userData = viewModel.userManager.session!!
        }

        // Runs once the lifecycle reaches CREATED, so the arguments are applied after the user
        // session is in place.
        lifecycleScope.launchWhenCreated { loadArguments() }
    }

    /**
     * Applies each filter found in the arguments, and absent keys leave the view model untouched.
     * Repository reads run on the IO dispatcher, and the view model calls run back on the calling
     * context.
     */
    suspend fun loadArguments() {
        val arguments = arguments ?: return
        // Keeps the current value when the key is missing.
        filterable = arguments.getBoolean("filterable", filterable)
        val subjectIds = arguments.getLongArray("subjects")
        if (subjectIds != null) {
            val subjectData = withContext(Dispatchers.IO) {
                viewModel.getRepository().getUserSubjects()
            }
            val subjects = ArrayList<SubjectSummary>()
            subjectData.forEach {
                // Only matching rows are kept, in repository order, and an id with no matching
                // subject is dropped silently. Example: ids [7, 3] against subjects 1, 3, 7 gives
                // [3, 7].
                if (it.id in subjectIds) subjects.add(it)
            }
            viewModel.filterBySubjects(subjects)
        }

        val planIds = arguments.getLongArray("plans")
        if (planIds != null) {
            val planData = withContext(Dispatchers.IO) {
                viewModel.getRepository().getPlans()
            }
            val plans = ArrayList<PlanSummary>()
            planData.forEach {
                if (it.id in planIds) plans.add(it)
            }
            viewModel.filterByPlans(plans)
        }

        val colorData = arguments.getSerializable("colors")
        if (colorData != null) {
            // Only an ArrayList is accepted, and only its MaterialColor entries are kept. Any
            // other serializable leaves colors null and skips the filter, while a list with no
            // colors still reaches filterByColors as an empty list.
            val colors = if (colorData is ArrayList<*>) {
                val list = ArrayList<MaterialColor>()
                for (c in colorData) {
                    if (c is MaterialColor) list.add(c)
                }
                list
            } else null
            if (colors != null) viewModel.filterByColors(colors)
        }
        // getBoolean returns false for a missing key, so absent flags read as off.
        val recent = arguments.getBoolean("next")
        val postponed = arguments.getBoolean("later")
        val closed = arguments.getBoolean("close")
        // Called only when at least one flag is on, so all-false arguments leave the view model's
        // flags as they were.
        if (recent || postponed || closed) viewModel.updateFlags(recent, postponed, closed)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = ExplorePageBinding.inflate(inflater, container, false)

        // The editor action submits the whole field text as the search, and returning true
        // consumes the action.
        binding.search.setOnEditorActionListener { v, actionId, event ->
            val keywords = v.editableText?.toString() ?: ""
            viewModel.searchKeywords(keywords)
            true
        }
        binding.search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val keywords = s?.toString() ?: ""
                // Clearing the field resets the search at once; other edits wait for the editor
                // action.
                if (keywords == "") viewModel.searchKeywords("")
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // All six filter items follow filterable as it stands when the view is built.
        binding.toolbar.menu.run {
            findItem(R.id.action_subject).isEnabled = filterable
            findItem(R.id.action_plan).isEnabled = filterable
            findItem(R.id.action_palette).isEnabled = filterable
            findItem(R.id.action_next).isEnabled = filterable
            findItem(R.id.action_later).isEnabled = filterable
            findItem(R.id.action_close).isEnabled = filterable
        }
        binding.toolbar.setOnMenuItemClickListener { item ->
            when(item.itemId) {
                R.id.action_subject -> {
                    // The pickers suspend on a repository read, so they run in the view's
                    // lifecycle scope and are cancelled if the view is destroyed.
                    viewLifecycleOwner.lifecycleScope.launch {
                        showSubjectPicker()
                    }
                }
                R.id.action_plan -> {
                    viewLifecycleOwner.lifecycleScope.launch {
                        showPlanPicker()
                    }
                }
                R.id.action_palette -> {
                    // The chosen color goes to filterByColors as a one-element list.
                    ColorStylePicker().apply {
                        listener = object : ColorStylePicker.StyleListener {
                            override fun onStyleSelected(color: MaterialColor) {
                                viewModel.filterByColors(listOf(color))
                            }
                        }
                    }.show(parentFragmentManager, null)
                }
                R.id.action_next -> {
                    // Toggles the check mark and sends only this flag, with null in the other two
                    // positions; the next and close items below follow the same pattern.
                    item.isChecked = !item.isChecked
                    viewModel.updateFlags(item.isChecked, null, null)
                }
                R.id.action_later -> {
                    item.isChecked = !item.isChecked
                    viewModel.updateFlags(null, item.isChecked, null)
                }
                R.id.action_close -> {
                    item.isChecked = !item.isChecked
                    viewModel.updateFlags(null, null, item.isChecked)
                }
            }
            // Every menu click is reported as handled, including ids not matched above.
            true
        }

        binding.list.apply {
            // Chips are laid out in a row starting from the start edge.
            val layoutManager = FlexboxLayoutManager(context).apply {
                flexDirection = FlexDirection.ROW
                justifyContent = JustifyContent.FLEX_START
            }
            this.layoutManager = layoutManager
            adapter = resultAdapter
        }

        // attachments is an included layout whose root is the task list.
        binding.attachments.root.apply {
            layoutManager = LinearLayoutManager(context).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            adapter = taskAdapter
        }

        return binding.root
    }

    /**
     * Loads plans on the IO dispatcher and shows them in a list dialog; PlanPickListener handles
     * the pick.
     */
    suspend fun showPlanPicker() {
        val fieldTitle = "name"
        val fieldIcon = "icon"
        val fieldColor = "color"
        val fieldData = "src"

        // Each row is a map keyed by the field names, holding the icon drawable id, the name, the
        // colorStyle and the PlanSummary itself under "src". The plan is not displayed but lets
        // the listener recover it by row index.
        val dataList = ArrayList<Map<String, Any?>>()
        val planData = withContext(Dispatchers.IO) {
            viewModel.getRepository().getPlans()
        }
        planData.forEach { plan ->
            dataList.add(
                mapOf(
                    fieldIcon to R.drawable.ic_plan_24dp,
                    fieldTitle to plan.name,
                    fieldColor to plan.colorStyle,
                    fieldData to plan
                )
            )
        }

        val activity = requireActivity()
        val dialog = AlertDialog.Builder(activity)
        // Both the icon and the color keys target android.R.id.icon. The Int drawable id falls
        // through PlanColorBinder to SimpleAdapter's default image binding, and the binder takes
        // the MaterialColor to tint that same view.
        dialog.setAdapter(
            SimpleAdapter(
                activity,
                dataList,
                R.layout._spinner_item,
                arrayOf(fieldIcon, fieldTitle, fieldColor),
                intArrayOf(android.R.id.icon, android.R.id.text1, android.R.id.icon)
            ).apply {
                viewBinder = PlanColorBinder()
            },
            PlanPickListener(this, activity, dataList, fieldIcon, fieldTitle, fieldColor, fieldData)
        )
        dialog.create().show()
    }

    /**
     * Same flow as showPlanPicker, with subjects, the subject icon, SubjectColorBinder and
     * SubjectPickListener.
     */
    suspend fun showSubjectPicker() {
        val fieldTitle = "name"
        val fieldIcon = "icon"
        val fieldColor = "color"
        val fieldData = "src"

        val dataList = ArrayList<Map<String, Any?>>()
        val subjectData = withContext(Dispatchers.IO) {
            viewModel.getRepository().getUserSubjects()
        }
        subjectData.forEach { plan ->
            dataList.add(
                mapOf(
                    fieldIcon to R.drawable.ic_subject_24dp,
                    fieldTitle to plan.name,
                    fieldColor to plan.colorStyle,
                    fieldData to plan
                )
            )
        }

        val activity = requireActivity()
        val dialog = AlertDialog.Builder(activity)
        dialog.setAdapter(
            SimpleAdapter(
                activity,
                dataList,
                R.layout._spinner_item,
                arrayOf(fieldIcon, fieldTitle, fieldColor),
                intArrayOf(android.R.id.icon, android.R.id.text1, android.R.id.icon)
            ).apply {
                viewBinder = SubjectColorBinder()
            },
            SubjectPickListener(this, activity, dataList, fieldIcon, fieldTitle, fieldColor, fieldData)
        )
        dialog.create().show()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Replaces the whole task list on each emission, and notifyDataSetChanged rebinds every
        // row, with stable ids keyed on task id.
        viewModel.filteredResults.observe(viewLifecycleOwner, object : Observer<MutableList<TaskSummary>> {
            override fun onChanged(tasks: MutableList<TaskSummary>) {
                // The recent flow always shows its title, even with no tasks; other flows choose
                // between the empty and non-empty result hints.
                if (viewModel.activeFlow is ExploreViewModel.RecentFilterFlow)
                    binding.emptyText.text = getString(R.string.title_recent_items)
                else {
                    if (tasks.isEmpty())
                        binding.emptyText.text = getString(R.string.action_search_hint_result_empty)
                    else
                        binding.emptyText.text = getString(R.string.action_search_hint_result)
                }

                taskAdapter.tasks.clear()
                taskAdapter.tasks.addAll(tasks)
                taskAdapter.notifyDataSetChanged()
            }
        })

        // Rebuilds the chips from scratch on each condition, in order: subjects, plans, colors,
        // then one sentinel per active flag.
        viewModel.conditionLiveData.observe(viewLifecycleOwner, object : Observer<ExploreViewModel.ExploreCondition> {
            override fun onChanged(data: ExploreViewModel.ExploreCondition) {
                val labels = mutableListOf<Any>().apply {
                    addAll(data.subjects)
                    addAll(data.plans)
                    addAll(data.colors)
                    if (data.next) add(resultAdapter.nextSentinel)
                    if (data.later) add(resultAdapter.laterSentinel)
                    if (data.close) add(resultAdapter.closeSentinel)
                }
                resultAdapter.items.clear()
                resultAdapter.items.addAll(labels)
                resultAdapter.notifyDataSetChanged()

                // Syncs the check marks with the view model, because the menu handler toggles from
                // the current isChecked value.
                binding.toolbar.menu.findItem(R.id.action_next).isChecked = data.next
                binding.toolbar.menu.findItem(R.id.action_later).isChecked = data.later
                binding.toolbar.menu.findItem(R.id.action_close).isChecked = data.close
            }
        })
    }

    /**
     * Holds one label chip binding.
     */
    class LabelViewHolder(val binding: ExplorePageLabelItemBinding): RecyclerView.ViewHolder(binding.root)

    /**
     * Shows the active conditions as chips: subjects, plans, colors and the three flag sentinels.
     */
    inner class ResultAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val fragment = this@ExploreFragment
        /**
         * Plain objects compared by identity in onBindViewHolder. Each adapter instance has its
         * own three, so items must use this same adapter's fields.
         */
        val nextSentinel = Any()
        val laterSentinel = Any()
        val closeSentinel = Any()

        private var layoutInflater: LayoutInflater? = null
        /**
         * Taken from the first parent's context and reused for later holders.
         */
        fun getLayoutInflater(parent: ViewGroup) = layoutInflater ?: LayoutInflater.from(parent.context).also {
            layoutInflater = it
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return LabelViewHolder(ExplorePageLabelItemBinding.inflate(getLayoutInflater(parent), parent, false)).apply {
                // Chips get a click listener only when filterable, and this is fixed when the
                // holder is created.
                if (filterable) {
                    binding.container.setOnClickListener(
                        ExploreClickListener(this, this@ResultAdapter)
                    )
                }
            }
        }

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val holder = holder as LabelViewHolder
            val item = items[position]
            // Plans and subjects are tinted by their colorStyle; a color chip is tinted by the
            // color itself and titled with its name.
            if (item is PlanSummary) {
                holder.binding.icon.apply {
                    setImageResource(R.drawable.ic_plan_24dp)
                    val colorRes = MaterialColor.getColorRes(item.colorStyle)
                    imageTintList = ColorStateList.valueOf(context.getColor(colorRes))
                }
                holder.binding.title.text = item.name
            } else if (item is SubjectSummary) {
                holder.binding.icon.apply {
                    setImageResource(R.drawable.ic_subject_24dp)
                    val colorRes = MaterialColor.getColorRes(item.colorStyle)
                    imageTintList = ColorStateList.valueOf(context.getColor(colorRes))
                }
                holder.binding.title.text = item.name
            } else if (item is MaterialColor) {
                holder.binding.icon.apply {
                    setImageResource(R.drawable.ic_circle_24dp)
                    val colorRes = MaterialColor.getColorRes(item)
                    imageTintList = ColorStateList.valueOf(context.getColor(colorRes))
                }
                holder.binding.title.text = item.name
            } else if (item === nextSentinel) {
                holder.binding.icon.apply {
                    setImageResource(R.drawable.ic_next_todo_24dp)
                    // The tint is cleared because a reused holder may still carry a colored chip's
                    // tint.
                    imageTintList = null
                }
                holder.binding.title.text = holder.itemView.context.getString(R.string.app_title_next)
            } else if (item === laterSentinel) {
                holder.binding.icon.apply {
                    setImageResource(R.drawable.ic_later_todo_24dp)
                    imageTintList = null
                }
                holder.binding.title.text = holder.itemView.context.getString(R.string.app_title_later)
            } else if (item === closeSentinel) {
                holder.binding.icon.apply {
                    setImageResource(R.drawable.ic_close_todo_24dp)
                    imageTintList = null
                }
                holder.binding.title.text = holder.itemView.context.getString(R.string.app_title_closed)
            }
        }

        val items = mutableListOf<Any>()
    }

    /**
     * Subclasses decide what selecting a task does.
     */
    abstract fun onTaskSelected(task: TaskSummary)

    /**
     * Common base, so TaskAdapter can bind either card type through bindTask without checking
     * which one it has.
     */
    abstract class TaskViewHolder(itemView: ViewGroup): RecyclerView.ViewHolder(itemView) {
        abstract fun bindTask(task: TaskSummary)
    }

    /**
     * Full card for tasks that are not postponed; init adds the card's root into the wrapper
     * ViewGroup.
     */
    class NextCardViewHolder(itemView: ViewGroup, val cardPresenter: TaskCard): TaskViewHolder(itemView) {
        init {
            itemView.addView(cardPresenter.binding.root)

            // Checkbox, highlight and icon are disabled so the card is display only, and the root
            // click listener set by TaskAdapter stays in effect.
            cardPresenter.binding.checkbox.isEnabled = false
            cardPresenter.binding.highlight.isEnabled = false
            cardPresenter.binding.icon.isEnabled = false
        }

        override fun bindTask(task: TaskSummary) {
            cardPresenter.bind(task, task.colorStyle)
            // The highlight changes only when doneTime is set: it is shown for closed tasks and
            // hidden for others.
            if (task.doneTime != null) {
                when {
                    task.closed -> {
                        cardPresenter.binding.highlight.visibility = View.VISIBLE
                    }
                    else -> {
                        cardPresenter.binding.highlight.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Compact card used for postponed tasks.
     */
    class LaterCardViewHolder(itemView: ViewGroup, val cardPresenter: CompactTaskCard): TaskViewHolder(itemView) {
        init {
            itemView.addView(cardPresenter.binding.root)
        }

        override fun bindTask(task: TaskSummary) {
            cardPresenter.bind(task, task.colorStyle)
        }
    }


    /**
     * Lists the filtered tasks and chooses the card type for each task.
     */
    inner class TaskAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @JvmField val fragment = this@ExploreFragment
        init {
            // Stable ids come from getItemId, so task ids in the list must be unique.
            setHasStableIds(true)
        }

        val nextViewType = 0
        val laterViewType = 1

        val tasks = mutableListOf<TaskSummary>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // layoutInflater here is the fragment's, since this inner class has none of its own.
            // Each card is inflated unattached and then added to this wrapper by the holder's
            // init.
            val recyclerView = layoutInflater.inflate(R.layout._abc_recyclerview_item, parent, false) as ViewGroup
            if (viewType == laterViewType) {
                val binding = CardTaskLaterBinding.inflate(layoutInflater, recyclerView, false)
                return LaterCardViewHolder(recyclerView, CompactTaskCard(binding)).apply {
                    cardPresenter.binding.root.setOnClickListener(TaskClickListener(0, this, this@TaskAdapter))
                }
            } else {
                val binding = CardTaskNextBinding.inflate(layoutInflater, recyclerView, false)
                return NextCardViewHolder(recyclerView, TaskCard(binding)).apply {
                    cardPresenter.binding.root.setOnClickListener(TaskClickListener(1, this, this@TaskAdapter))
                }
            }
        }

        override fun getItemCount() = tasks.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val holder = holder as TaskViewHolder
            holder.bindTask(tasks[position])
        }

        /**
         * Example: a task with postpone true gets laterViewType 1 and a compact card; any other
         * task gets 0 and a full card.
         */
        override fun getItemViewType(position: Int): Int {
            val task = tasks[position]
            if (task.postpone) return laterViewType
            return nextViewType
        }

        override fun getItemId(position: Int): Long {
            return tasks[position].id
        }
    }

    /**
     * Empty by default; subclasses override it to act once onDestroyView has run
     * super.onDestroyView.
     */
    open fun onDestroyViewHook() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        onDestroyViewHook()
    }
}
