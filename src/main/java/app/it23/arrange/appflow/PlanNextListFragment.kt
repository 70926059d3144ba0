/*
 * Shows a plan's upcoming tasks as cards in a RecyclerView that supports drag-to-reorder,
 * alongside one creator item whose position the CreatorPage members expose and move. Each observed
 * task set from the view model is merged into a copy of the adapter's list, diffed against the old
 * contents and dispatched, so unchanged cards keep their views. The adapter holds two kinds of
 * entry in one untyped list, Pair<TaskSummary, Double?> for task cards and the single
 * CreatorItemState, and view type, binding and drag checks all branch on that. Subclasses supply
 * the view model and react to taps, drags, date, done and weight changes through the abstract
 * hooks. viewModel is set in onCreate, viewBinding in onCreateView and myAdapter in onViewCreated,
 * and the observer and CreatorPage members depend on that order.
 */
package app.it23.arrange.appflow

import android.graphics.Point
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.it23.arrange.appflow.FabManager.CreatorPage
import app.it23.arrange.assistviews.DragDropFramework
import app.it23.arrange.assistviews.TaskOptionDialog
import app.it23.arrange.assistviews.TaskOptionDialog.OptionSelectedListener
import app.it23.arrange.definitions.Task
import app.it23.progressapp.R
import app.it23.progressapp.planview.ItemAnimatorHost
import app.it23.progressapp.planview.TaskCard
import app.model.color.MaterialColor
import app.arrange.dao.TaskSummary
import app.arrange.planlist.ItemVisibilityTracker
import app.arrange.planlist.LoadingViewHolder
import app.arrange.planlist.PlanItemDiffCallbackCopy
import app.arrange.planlist.PlanNextClickListener
import app.arrange.planlist.PlanNextRemoveAnimListener
import app.it23.arrange.view.Callback
import app.it23.arrange.view.IdAssigner
import common.arrange.core.util.WeightFormatter
import app.arrange.viewmodel.PlanViewModel
import app.ui.binding.RecyclerViewBinding as AbcRecyclerviewBinding
import app.ui.binding.TaskNextItemBinding as CardTaskNextBinding
import app.ui.binding.ProgressFrameBinding as PageListItemCreatorBinding
import java.util.Date
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange as k_2
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager as m_2
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder as a

abstract class PlanNextListFragment : Fragment(), CreatorPage {
    private lateinit var viewModel: PlanViewModel
    private var loadingCallback: Callback<Boolean>? = null
    private var positionCallback: Callback<Int>? = null
    private lateinit var viewBinding: AbcRecyclerviewBinding
    /**
     * Read from the "swipe" argument and used only by the remove animation: 2 slides a card left,
     * 4 slides it right, and any other value, including the default 0, only fades it.
     */
    private var swipeMode = 0
    lateinit var myAdapter: TaskAdapter
    val adapter: TaskAdapter get() = myAdapter
    /**
     * Created lazily by bind and reused afterwards, so the same object can be found again in the
     * adapter's items with indexOf.
     */
    private var fabItem: CreatorPage.CreatorItemState? = null

    override fun setOffsetListener(positionCallback: Callback<Int>?) {
        this.positionCallback = positionCallback
    }

    abstract fun createViewModel(): PlanViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = createViewModel()
        arguments?.apply {
            swipeMode = getInt("swipe", swipeMode)
        }
    }

    override val recycler: RecyclerView
        get() = viewBinding.root

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = AbcRecyclerviewBinding.inflate(inflater, container, false)
        viewBinding.root.itemAnimator = object : ItemAnimatorHost() {
            override fun animateRemove(holder: RecyclerView.ViewHolder) {
                // h is true only for a card whose task id matches an item in itemsLiveData marked
                // postpone; every other removal falls back to the default animation.
                val h = if (holder is CardViewHolder) {
                    val task = holder.item?.first
                    val taskId = task?.id
                    viewModel.itemsLiveData.value?.any { it.id == taskId && it.postpone } == true
                } else {
                    false
                }
                if (h) {
                    // Registered with the host before starting, and the listener is given the
                    // host, holder, animation and view.
                    removeAnimations.add(holder)
                    val v = holder.itemView
                    val distance = v.width

                    // slide out in the swipe direction given by the arguments
                    val hi = when (swipeMode) {
                        // Example: for a card 300 px wide, swipeMode 2 gives -300 and swipeMode 4
                        // gives 300.
                        2 -> -1.0f * distance
                        4 -> distance.toFloat()
                        else -> 0.0f
                    }

                    val animation = v.animate()
                    animation
                        .setDuration(removeDuration)
                        .alpha(0.0f)
                        .translationX(hi)
                        .setListener(PlanNextRemoveAnimListener(this, holder, animation, v))
                        .start()
                } else {
                    super.animateRemove(holder)
                }
            }
        }
        return viewBinding.root
    }

    private val dataObserver = Observer<Set<TaskSummary>> { tasks ->

        /**
         * Updates the adapter's items to match the observed tasks of the plan.
         */
        fun updateStateToTimeline() {
            // Until the plan has loaded, an observed set is dropped rather than queued; the next
            // emission rebuilds from scratch.
            val plan = viewModel.planLiveData.value ?: return

            // current is the adapter's own list object, not a copy; all edits go to currentList so
            // the diff can compare old and new.
            val current = myAdapter.items
            val currentList = current.toMutableList()
            val order = plan.items

            // drop the tasks that are no longer observed
            val iterator = currentList.iterator()
            while (iterator.hasNext()) {
                val item = iterator.next()
                if (item is Pair<*, *>) {
                    val task = item.first
                    if (task is TaskSummary && item.second is Double?) {
                        val inSet = tasks.any { it.id == task.id }
                        if (!inSet) {
                            iterator.remove()
                        }
                    }
                }
            }

            tasks.forEach { task ->
                val path = task.postpone || task.closed
                val idx = currentList.indexOfFirst {
                    // Assumes every Pair in the list carries a TaskSummary; the creator item is
                    // skipped because it is not a Pair.
                    it is Pair<*, *> && (it.first as TaskSummary).id == task.id
                }
                when {
                    path -> {
                        // remove
                        if (idx >= 0) {
                            currentList.removeAt(idx)
                        }
                    }
                    idx == -1 -> {
                        // Storing a copy keeps the adapter's entry separate from the observed
                        // instance, so the equality check below compares against what was last
                        // shown.
                        val copy = task.copy()
                        insertInOrder(order, currentList, Pair(copy, plan.getWeight(task.id)))
                    }
                    else -> {
                        // update if it changed
                        val (item, weight) = @Suppress("UNCHECKED_CAST")
                        (currentList[idx] as Pair<TaskSummary, Double?>)
                        // Example: same task and weight 1.0 on both sides leaves the entry, and so
                        // its view, untouched; a new weight of 2.0 replaces the pair.
                        val existing = item == task &&
                                weight == plan.getWeight(task.id)
                        if (!existing) {
                            val copy = task.copy()
                            currentList[idx] = Pair(copy, plan.getWeight(task.id))
                        }
                    }
                }
            }

            val cb = PlanItemDiffCallbackCopy(current, currentList)
            // Move detection is on, so a reordered task is reported as a move rather than a remove
            // plus insert.
            val diff = DiffUtil.calculateDiff(cb, true)
            // The diff must be calculated before this clear, because current is this same list and
            // is overwritten here.
            myAdapter.items.clear()
            myAdapter.items.addAll(currentList)
            diff.dispatchUpdatesTo(myAdapter)
        }

        updateStateToTimeline()
    }

    override fun bind(color: MaterialColor, shown: Boolean) {
        // Updates the existing state in place or creates it once; bind never adds it to the items,
        // so the row is refreshed only if scrollTo has already placed it.
        val item = fabItem?.apply {
            this.color = color
            visible = shown
        } ?: CreatorPage.CreatorItemState(color, shown).also {
            fabItem = it
        }

        val idx = myAdapter.items.indexOf(item)
        if (idx >= 0) {
            myAdapter.notifyItemChanged(idx)
        }
    }

    override val offset: Int? get() {
        // Scans only attached children, so the result is null whenever the creator row is not laid
        // out.
        for (i in 0 until viewBinding.root.childCount) {
            val child = viewBinding.root.getChildAt(i)
            val holder = viewBinding.root.getChildViewHolder(child)
            if (holder is LoadingViewHolder) {
                // Vertical centre including translation, e.g. top 100, bottom 180, translationY 20
                // gives (100+20+180+20)/2 = 160.
                val centerY = (child.top + child.translationY + child.bottom + child.translationY).toInt() / 2
                return centerY
            }
        }
        return null
    }

    override val target: Int?
        get() {
            fabItem?.apply {
                val i = myAdapter.items.indexOf(this)
                if (i >= 0) return i
            }
            return null
        }

    /**
     * Moves or inserts the creator item; index must lie within 0..items.size or the first add
     * throws.
     */
    override fun scrollTo(index: Int) {

        // move the creator item to the given position
        val dummy = Object()
        // Example: [A,F,B,C] with index 3 becomes [A,F,B,D,C], then [A,B,D,C], so i is 2 and the
        // result is [A,B,F,C]; if F was absent, it is simply inserted at index.
        fabItem?.apply {
            myAdapter.items.add(index, dummy)
            myAdapter.items.remove(this)
            val i = myAdapter.items.indexOf(dummy)
            myAdapter.items.remove(dummy)
            myAdapter.items.add(i, this)
            myAdapter.notifyDataSetChanged()
        }
    }

    override val viewLifecycle: Lifecycle get() {
        return viewLifecycleOwner.lifecycle
    }

    override fun setIdleListener(callback: Callback<Boolean>?) {
        loadingCallback = callback
    }

    abstract fun onTaskTapped(task: TaskSummary)
    abstract fun onDragStateChanged(dragging: Boolean)
    abstract fun onTaskRemoved(task: TaskSummary)
    abstract fun onTaskDateChanged(task: TaskSummary, date: Date?)
    abstract fun onTaskDoneChecked(task: TaskSummary)
    abstract fun onTaskWeightSet(task: TaskSummary, weight: Double?)
    open fun onReady() {}

    /**
     * Called on every resume, not just the first.
     */
    override fun onResume() {
        super.onResume()
        onReady()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The adapter exists only from here on, so reading myAdapter or adapter earlier throws.
        this.myAdapter = TaskAdapter()
        val lifecycle = viewLifecycleOwner.lifecycle
        val guard = RecyclerViewTouchActionGuardManager()
        // Blocks vertical scrolling while item animations run.
        guard.setInterceptVerticalScrollingWhileAnimationRunning(true)
        guard.setEnabled(true)
        val dragSettings = m_2()
        // Drags start on move only, leaving long press free for the option dialog set up in
        // CardViewHolder.
        dragSettings.setInitiateOnTouch(false)
        dragSettings.setInitiateOnMove(true)
        dragSettings.setInitiateOnLongPress(false)
        DragDropFramework(myAdapter, lifecycle,
            viewBinding.root, guard, dragSettings)
        // Observed with the view lifecycle so updates stop with the view; registered after
        // myAdapter exists because the observer uses it.
        viewModel.itemsLiveData.observe(viewLifecycleOwner, dataObserver)
        DragListener(viewBinding.root)
    }

    /**
     * Tracks only the creator row, forwarding its y position to positionCallback and tracking
     * start or stop to loadingCallback.
     */
    private inner class DragListener(list: RecyclerView) :
        ItemVisibilityTracker(list) {
        override fun isTrackable(view: View): Boolean {
            return list.getChildViewHolder(view) is LoadingViewHolder
        }

        override fun onItemPositionChanged(position: Point) {
            positionCallback?.accept(position.y)
        }

        override fun onTrackingChanged(started: Boolean) {
            loadingCallback?.accept(started)
        }
    }

    inner class CardViewHolder(
        itemView: ViewGroup,
        val cardPresenter: TaskCard
    ) : a(itemView) {
        /**
         * The pair bound last; click handlers read it when clicked, so they always act on the
         * current task.
         */
        var item: Pair<TaskSummary, Double?>? = null
        val fragment: PlanNextListFragment get() = this@PlanNextListFragment
        /**
         * Swaps the head for the drag handle; showing it first hides it on every attached card,
         * this one included, so at most one visible card shows a head.
         */
        fun setHeadShown(shown: Boolean) {
            if (shown) {
                // only one card shows its head at a time
                viewBinding.root.let { recycler ->
                    for (i in 0 until recycler.childCount) {
                        val child = recycler.getChildAt(i)
                        val holder = recycler.getChildViewHolder(child)
                        if (holder is CardViewHolder) {
                            holder.setHeadShown(false)
                        }
                    }
                }
                cardPresenter.binding.head.visibility = View.VISIBLE
                cardPresenter.binding.drag.visibility = View.GONE
            } else {
                cardPresenter.binding.head.visibility = View.GONE
                cardPresenter.binding.drag.visibility = View.VISIBLE
            }
        }

        /**
         * action 0 reports a tap, action 1 toggles the date from the checkbox; any other value
         * throws.
         */
        private inner class CardClickListener(private val action: Int,
                                              private val holder: CardViewHolder)
            : View.OnClickListener {
            val task: TaskSummary?
                    get() = item?.first
            override fun onClick(v: View) {
                when {
                    action == 0 ->
                        task?.also { onTaskTapped(it) }
                    action == 1 -> // toggle date
                        task?.also {
                            // The checkbox state is read after the click, so checked sets the date
                            // to now and unchecked clears it.
                            val c = v as CheckBox
                            when {
                                c.isChecked ->
                                    onTaskDateChanged(it, Date())
                                else -> onTaskDateChanged(it, null)
                            }
                        }
                    else -> throw NullPointerException()
                }
            }
        }

        init {
            cardPresenter.binding.apply {
                itemView.addView(root)
                click.setOnClickListener(CardClickListener(0,
                    this@CardViewHolder))
                // Opens the option dialog; on selection the current task and its weight go to
                // onTaskWeightSet. Returning true consumes the press.
                click.setOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(v: View) : Boolean {
                        val dlg = TaskOptionDialog()
                        dlg.listener = object : OptionSelectedListener {
                            override fun onSelected() {
                                item?.apply {
                                    this@PlanNextListFragment.onTaskWeightSet(first, second)
                                }
                            }
                        }
                        dlg.show(parentFragmentManager, null)
                        return true
                    }
                })
                checkbox.setOnClickListener(CardClickListener(1,
                    this@CardViewHolder))

                // A visible head marks the task done; a hidden one is revealed only if
                // Task.isPostponable allows it for the task's done and reminder times; any other
                // visibility hides it.
                headLayout.setOnClickListener {
                    val task = item?.first
                    when {
                        head.visibility == View.VISIBLE -> {
                            task?.also { onTaskDoneChecked(it) }
                        }
                        head.visibility == View.GONE ->
                            when {
                                task != null && Task.isPostponable(task.doneTime, task.reminderTime) -> {
                                    setHeadShown(true)
                                }
                            }
                        else -> setHeadShown(false)
                    }
                }
            }
        }
    }

    inner class TaskAdapter : DragDropFramework.DataAdapter<a>() {
        val items: MutableList<Any> = ArrayList()
        /**
         * Captured at construction, which happens in onViewCreated when the fragment's inflater is
         * available.
         */
        private val inflater = layoutInflater
        private val indexes = IdAssigner()
        private val hitRect = Rect()

        init {
            setHasStableIds(true)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): a {
            return when (viewType) {
                PLAN_VIEW_TYPE -> {
                    val itemView = layoutInflater.inflate(R.layout._abc_recyclerview_item,
                        parent, false)
                    val frame = itemView as ViewGroup
                    // The card binding is inflated without attaching; CardViewHolder's init adds
                    // its root to the frame.
                    val binding = CardTaskNextBinding.inflate(inflater, frame, false)
                    val cardPresenter = TaskCard(binding)
                    val viewHolder = CardViewHolder(frame,
                        cardPresenter)
                    viewHolder
                }
                LOADING_VIEW_TYPE -> {
                    val layout = layoutInflater.inflate(R.layout._abc_recyclerview_item,
                        parent, false)
                    val frame = layout as ViewGroup
                    val binding = PageListItemCreatorBinding.inflate(layoutInflater, parent, false)
                    LoadingViewHolder(frame, binding)
                }
                else -> throw IllegalArgumentException("unknown view type")
            }
        }

        override fun getItemId(position: Int) : Long {
            // Ids come from IdAssigner for each item object, and stable ids were enabled in init.
            return indexes.assignId(items[position])
        }

        override fun onBindViewHolder(holder: a, position: Int) {
            val item = items[position]
            if (item is Pair<*, *> && holder is CardViewHolder) {
                @Suppress("UNCHECKED_CAST")
                val vi = item as Pair<TaskSummary, Double?>
                // The head is reset only when a different pair is bound, so rebinding the same
                // item keeps an open head.
                if (holder.item != vi) {
                    holder.setHeadShown(false)
                }
                holder.item = vi
                val (task, weight) = vi
                val s = WeightFormatter.format(weight)
                // Falls back to the default colour while the plan has not loaded.
                val c = viewModel.planLiveData.value?.colorStyle
                when {
                    c != null -> holder.cardPresenter.bind(task, c, s)
                    else -> holder.cardPresenter.bind(task, MaterialColor.DEFAULT_PRIMARY, s)
                }
                when {
                    // Only done tasks get an icon listener; otherwise it is cleared and made
                    // unclickable so a recycled holder does not keep an earlier listener.
                    task.doneTime != null -> holder.cardPresenter.binding.icon.setOnClickListener(
                        PlanNextClickListener(holder))
                    else -> holder.cardPresenter.binding.icon.also {
                        it.setOnClickListener(null)
                        it.isClickable = false
                    }
                }
            } else if (item is CreatorPage.CreatorItemState && holder is LoadingViewHolder) {
                holder.bindState(item)
            }
        }

        override fun getItemViewType(position: Int): Int {
            // Pairs are cards and the entry equal to fabItem is the creator row; anything else
            // throws, which is why scrollTo removes its placeholder before notifying.
            return when (items[position]) {
                is Pair<*, *> -> PLAN_VIEW_TYPE
                fabItem -> LOADING_VIEW_TYPE
                else -> throw RuntimeException()
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * No range is imposed, so an item may be dragged anywhere in the list.
         */
        override fun onGetItemDraggableRange(
            viewHolder: a,
            position: Int
        ): k_2? {
            return null
        }

        override fun onCheckCanStartDrag(viewHolder: a, index: Int, x: Int, y: Int): Boolean {
            // A drag may start only on a card and only when the touch point lies inside the head
            // layout's hit rectangle, which reuses one Rect to avoid allocations.
            if (items[index] is Pair<*, *> && viewHolder is CardViewHolder) {
                viewHolder.cardPresenter.binding.headLayout.getHitRect(hitRect)
                val contains = hitRect.contains(x, y)
                return contains
            }
            return false
        }

        override fun onCheckCanDrop(draggingPosition: Int, dropPosition: Int) = true

        /**
         * Only reorders the list, e.g. [A,B,C] with 0 to 2 gives [B,C,A]; no weight or order is
         * saved here.
         */
        override fun onMoveItem(starting: Int, ending: Int) {
            val item = items.removeAt(starting)
            items.add(ending, item)
        }

        /**
         * Rebinds every row at drag start and finish and tells the subclass.
         */
        override fun onItemDragStarted(index: Int) {
            notifyDataSetChanged()
            onDragStateChanged(true)
        }

        override fun onItemDragFinished(starting: Int, ending: Int, aborted: Boolean) {
            // The positions and aborted flag are ignored; only the drag state is reported.
            notifyDataSetChanged()
            onDragStateChanged(false)
        }
    }

    companion object {
        private const val PLAN_VIEW_TYPE = 1
        private const val LOADING_VIEW_TYPE = 2

        /**
         * Inserts the item before the first task that comes at or after it in the
         * given order, or first if the order doesn't contain it.
         */
        fun insertInOrder(orders: List<Long>, list: MutableList<Any>, item: Pair<TaskSummary, Double?>) {
            // idx is the new task's rank in the plan's order.
            val idx = orders.indexOf(item.first.id)

            when {
                idx != -1 -> {
                    // Returns the first list slot whose task ranks at or after idx. Tasks absent
                    // from the order rank -1 and never match, and -1 means the item belongs at the
                    // end.
                    fun indexToInsert(): Int {
                        for (i in list.indices) {
                            val c = list[i]
                            if (c is Pair<*, *>) {
                                val cTask = c.first as TaskSummary
                                if (idx <= orders.indexOf(cTask.id)) {
                                    return i
                                }
                            }
                        }
                        return -1
                    }

                    // Example: orders [10,20,30] and list [(20),(30)]: task 10 goes to slot 0,
                    // while task 30 with list [(10),(20)] finds no slot and is appended.
                    val i = indexToInsert()
                    if (i != -1) {
                        list.add(i, item)
                    } else {
                        list.add(item)
                    }
                }
                else -> {
                    // not in the order: put it first
                    list.add(0, item)
                }
            }
        }
    }
}
