/*
 * A base fragment that lists a subject's postponed tasks and its plans without a suggested task,
 * plus one creator row that a FabManager page positions and colours. Subclasses supply the view
 * model and handle clicks, deletion and drag state. Each emission of itemsLiveData is merged into
 * the adapter's single items list, diffed against the previous contents and dispatched, so rows
 * animate instead of rebinding wholesale. The creator row's on-screen position reaches the
 * FabManager through offset and the DragHandler callbacks. Rows that leave the filter because
 * their item changed slide out sideways, and drags start only from a card's foot or progress area.
 */
package app.it23.arrange.appflow

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Point
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import app.it23.arrange.assistviews.DragDropFramework
import app.it23.arrange.assistviews.TaskOptionDialog
import app.it23.arrange.definitions.PlanSubItem
import app.it23.arrange.definitions.SubjectItem
import app.it23.arrange.definitions.TaskSubItem
import app.it23.progressapp.R
import app.model.color.MaterialColor
import app.arrange.dao.PlanSummary
import app.arrange.dao.TaskSummary
import app.arrange.planlist.ItemVisibilityTracker
import app.arrange.planlist.LoadingViewHolder
import app.arrange.planlist.SubItemDiffCallback
import app.it23.progressapp.planview.CompactTaskCard
import app.it23.progressapp.planview.ItemAnimatorHost
import app.it23.progressapp.planview.PlanTaskHolder
import app.it23.arrange.view.Callback
import app.it23.arrange.view.IdAssigner
import app.it23.arrange.view.OrderedList
import app.arrange.viewmodel.SubjectViewModel
import app.ui.binding.RecyclerViewBinding as AbcRecyclerviewBinding
import app.ui.binding.PlanCardBinding as CardPlanBinding
import app.ui.binding.TaskLaterCardBinding as CardTaskLaterBinding
import app.ui.binding.ProgressFrameBinding as PageListItemCreatorBinding

import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.DiffUtil
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager

/**
 * Lifecycle order matters: the view model is created in onCreate and the adapter in onViewCreated,
 * so bind, target and scrollTo throw UninitializedPropertyAccessException if called before the
 * view exists.
 */
abstract class SubjectLaterListFragment : Fragment(), FabManager.CreatorPage {
    companion object {
        /**
         * VIEW_TYPE_LOADING is the type of the creator row, the CreatorItemState shown by a
         * LoadingViewHolder.
         */
        const val VIEW_TYPE_TASK = 1
        const val VIEW_TYPE_PLAN = 2
        const val VIEW_TYPE_LOADING = 3
    }

    /**
     * Set from createViewModel in onCreate; onViewCreated observes it, so a subclass must return a
     * usable instance there.
     */
    private lateinit var viewModel: SubjectViewModel
    abstract fun createViewModel(): SubjectViewModel
    abstract fun onTaskClick(task: TaskSummary)
    abstract fun onTaskFooterClick(task: TaskSummary)
    abstract fun onPlanClick(plan: PlanSummary)
    abstract fun onTaskDeleteRequested(template: TaskSubItem)
    abstract fun onDragStateChanged(dragging: Boolean)

    private lateinit var viewBinding: AbcRecyclerviewBinding
    /**
     * Receives true or false from DragHandler when the creator row starts or stops being tracked.
     */
    private var loadingCallback: Callback<Boolean>? = null
    /**
     * Receives the creator row's tracked y position from DragHandler.
     */
    private var scrollCallback: Callback<Int>? = null
    /**
     * Its items list is the one list every method here edits; it is created in onViewCreated.
     */
    lateinit var myAdapter: ItemAdapter
    /**
     * The single creator row object, found in items by equality; null until bind is first called.
     */
    private var fabState: FabManager.CreatorPage.CreatorItemState? = null
    /**
     * Direction of the dismiss slide: 2 moves left, 4 moves right, any other value fades in place.
     */
    private var swipeDirection = 0

    override val recycler: RecyclerView get() = viewBinding.root

    override fun setOffsetListener(f: Callback<Int>?) {
        scrollCallback = f
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = createViewModel()
        // Keeps 0 when there are no arguments or no "swipe" key.
        swipeDirection = arguments?.getInt("swipe", swipeDirection) ?: swipeDirection
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val viewBinding = AbcRecyclerviewBinding.inflate(inflater, container, false)
        this.viewBinding = viewBinding
        // Installed per view so removals can use the dismiss slide instead of the default fade.
        viewBinding.root.itemAnimator = SwipeAnimator()
        return viewBinding.root
    }

    /**
     * Hook for subclasses, run after the base view teardown.
     */
    open fun onViewDestroyed() {}

    override fun onDestroyView() {
        super.onDestroyView()
        onViewDestroyed()
    }

    override fun setIdleListener(callback: Callback<Boolean>?) {
        loadingCallback = callback
    }

    override val viewLifecycle: Lifecycle get() = viewLifecycleOwner.lifecycle

    /**
     * Vertical midpoint of the first attached creator row, counting its translation; for example
     * top 100, bottom 300 and translationY 20 give (120 + 320) / 2 = 220. Null when no creator row
     * is laid out.
     */
    override val offset: Int?
        get() {
            val rv = viewBinding.root
            val count = rv.childCount
            for (i in 0 until count) {
                val child = rv.getChildAt(i)
                val vh = rv.getChildViewHolder(child)
                if (vh is LoadingViewHolder) {
                    return (
                            child.top +
                                    child.translationY +
                                    child.bottom +
                                    child.translationY
                            ).toInt() / 2
                }
            }

            return null
        }

    /**
     * Adapter index of the creator row, or null if bind has not run yet or the row is not in
     * items.
     */
    override val target: Int?
        get() {
            return fabState?.let {
                val index = myAdapter.items.indexOf(it)
                if (index >= 0) index else null
            }
        }

    /**
     * The first call creates the state and appends it with an insert notification; later calls
     * mutate the same object. In both cases the row is then notified as changed so its holder
     * rebinds with the new colour and visibility.
     */
    override fun bind(color: MaterialColor, visible: Boolean) {
        val f = fabState
        val state = if (f != null) {
            f.color = color
            f.visible = visible
            f
        } else FabManager.CreatorPage.CreatorItemState(color, visible).also {
            fabState = it
            // The creator row starts at the end of the list.
            myAdapter.items.add(it)
            myAdapter.notifyItemInserted(myAdapter.items.size - 1)
        }

        val index = myAdapter.items.indexOf(state)
        if (index >= 0) {
            myAdapter.notifyItemChanged(index)
        }
    }

    // Moves the creator item to the given position using a temporary placeholder.
    override fun scrollTo(position: Int) {
        // A fresh object serves only as a marker, found by identity, for where the creator row
        // should land.
        val item = Any()

        // Example: items [A, F, B, C] and position 3 give [A, F, B, X, C], then [A, B, X, C] after
        // removing F, so X sits at 2 and F ends at index 2 before C, the item that was at position
        // 3. Nothing happens while fabState is null, and a position outside 0..size throws from
        // add.
        fabState?.let { fab ->
            myAdapter.items.add(position, item)
            myAdapter.items.indexOf(fab)
            myAdapter.items.remove(fab)
            val toIndex = myAdapter.items.indexOf(item)
            myAdapter.items.remove(item)
            myAdapter.items.add(toIndex, fab)
            myAdapter.notifyDataSetChanged()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        myAdapter = ItemAdapter()
        val owner = viewLifecycleOwner.lifecycle

        // Drags begin on move only, not on touch or long press, and onCheckCanStartDrag further
        // limits where a move may start.
        DragDropFramework(
            myAdapter,
            owner,
            viewBinding.root,
            RecyclerViewTouchActionGuardManager().apply {
                setInterceptVerticalScrollingWhileAnimationRunning(true)
                isEnabled = true
            },
            RecyclerViewDragDropManager().apply {
                setInitiateOnLongPress(false)
                setInitiateOnMove(true)
                setInitiateOnTouch(false)
            }
        )

        // Shows only postponed tasks and plans without a suggested task.
        viewModel.itemsLiveData.observe(viewLifecycleOwner) { dataset ->
            val oldItems = myAdapter.items
            // oldItems is the same list object as myAdapter.items, so all edits go to this copy
            // and the old contents stay intact until the diff has been calculated.
            val newItems = myAdapter.items.toMutableList()
            // The subject's full ordered item list, used by insertOrdered to place new rows; empty
            // while the subject is not loaded.
            val items = viewModel.subjectLiveData.value?.items ?: emptyList()

            // Iterates over a copy because entries are removed; only SubjectItems are dropped, so
            // the creator row always survives.
            for (each in newItems.toMutableList()) {
                if (each is SubjectItem && each !in dataset) newItems.remove(each)
            }
            for (each in dataset) {
                when (each) {
                    is TaskSubItem -> {
                        // Entries whose task is not loaded are skipped and left as they were.
                        val task = each.task ?: continue
                        val exist: Int = newItems.indexOf(each)
                        // A task that is no longer postponed leaves this list.
                        if (!task.postpone) {
                            if (exist >= 0) newItems.removeAt(exist)
                            continue
                        }
                        // Not yet shown: a new TaskSubItem with its own task copy is inserted in
                        // the subject's order.
                        if (exist == -1) {
                            val template =
                                TaskSubItem(task.id).also { it.task = task.copy() }
                            OrderedList.insertOrdered(items, newItems, template)
                            continue
                        }
                        val e = newItems[exist] as TaskSubItem
                        // The stored task is compared with the incoming one; equal means no change
                        // to dispatch.
                        if (e.task == task) continue
                        // A changed task gets a new object rather than a mutation of the old one,
                        // because the old object still sits in oldItems and must keep its previous
                        // contents for the diff.
                        val template = TaskSubItem(task.id)
                        template.task = task.copy()
                        newItems[exist] = template
                    }
                    is PlanSubItem -> {
                        val plan = each.plan ?: continue
                        val exist: Int = newItems.indexOf(each)
                        // A plan with a suggested task is excluded from this list.
                        if (plan.suggestTaskID != null) {
                            if (exist >= 0) newItems.removeAt(exist)
                            continue
                        }
                        if (exist == -1) {
                            val template =
                                PlanSubItem(plan.id).also {
                                    it.plan = plan.copy()
                                    it.suggestTask = each.suggestTask?.copy()
                                }

                            OrderedList.insertOrdered(items, newItems, template)
                            continue
                        }
                        val e = newItems[exist] as PlanSubItem
                        // Both the plan and its suggested task must be equal for the row to count
                        // as unchanged.
                        if (e.plan == plan && e.suggestTask == each.suggestTask) continue
                        val task = PlanSubItem(plan.id)
                        task.plan = plan.copy()
                        task.suggestTask = each.suggestTask?.copy()
                        newItems[exist] = task
                    }
                }
            }

            val diff = SubItemDiffCallback(oldItems, newItems)
            // Run with move detection so reordered rows animate as moves.
            val diffResult = DiffUtil.calculateDiff(diff, true)

            // The list is refilled in place because bind, scrollTo, target and the adapter all use
            // this same list object.
            myAdapter.items.apply {
                clear()
                addAll(newItems)
            }

            // Dispatched after the refill so rebinding reads the new items.
            diffResult.dispatchUpdatesTo(myAdapter)
        }
        DragHandler(viewBinding.root)
    }

    /**
     * Watches only creator-row views and forwards their y position and tracking state to the
     * FabManager callbacks.
     */
    private inner class DragHandler(list: RecyclerView) : ItemVisibilityTracker(list) {
        override fun isTrackable(view: View): Boolean {
            return list.getChildViewHolder(view) is LoadingViewHolder
        }

        override fun onItemPositionChanged(xy: Point) {
            scrollCallback?.accept(xy.y)
        }

        override fun onTrackingChanged(tracking: Boolean) {
            loadingCallback?.accept(tracking)
        }
    }

    private inner class SwipeAnimator : ItemAnimatorHost() {
        /**
         * Looks up the removed row's item in the latest emission: a task still present, not
         * postponed and not closed, or a plan still present that now has a suggested task, left
         * this list because of a change, so it slides away. Every other removal uses the default
         * animation.
         */
        override fun animateRemove(holder: RecyclerView.ViewHolder) {
            if (holder is ItemAdapter.TaskViewHolder) {
                val taskId = holder.task?.taskId
                val shouldDismiss = viewModel.itemsLiveData.value?.any {
                    it is TaskSubItem && (taskId != null && it.taskId == taskId) && it.task != null && !it.task!!.postpone && !it.task!!.closed
                } ?: false

                if (shouldDismiss) {
                    animateDismiss(holder)
                } else {
                    super.animateRemove(holder)
                }
            } else if (holder is ItemAdapter.PlanViewHolder) {
                val planId = holder.plan?.planId
                val shouldDismiss = viewModel.itemsLiveData.value?.any {
                    it is PlanSubItem && (planId != null && it.planId == planId) && it.suggestTask != null
                } ?: false
                if (shouldDismiss) {
                    animateDismiss(holder)
                } else {
                    super.animateRemove(holder)
                }
            } else {
                super.animateRemove(holder)
            }
        }

        /**
         * Registers the holder as running so dispatchFinishedWhenDone waits for it; with a width
         * of 1080 and direction 2 the view fades while moving to -1080.
         */
        private fun animateDismiss(holder: RecyclerView.ViewHolder) {
            removeAnimations.add(holder)
            val view = holder.itemView
            val width = holder.itemView.width.toFloat()
            val animator = view.animate()
            val moveTo = when (swipeDirection) {
                2 -> -1 * width
                4 -> width
                else -> 0.0f
            }

            animator
                .setDuration(removeDuration)
                .alpha(0.0f)
                .translationX(moveTo)
                .setListener(SwipeAnimationListener(holder, animator, view))
                .start()
        }

        private inner class SwipeAnimationListener(
            private val holder: RecyclerView.ViewHolder, private val propertyAnimator: ViewPropertyAnimator,
            private val view: View
        ) : AnimatorListenerAdapter() {
            override fun onAnimationStart(animator: Animator) {
                dispatchAnimationStarted(holder)
            }

            override fun onAnimationEnd(animator: Animator) {
                // The listener is cleared because the view's property animator is reused, and
                // alpha and translation are reset so a recycled view is not left invisible or off
                // screen.
                propertyAnimator.setListener(null)
                view.alpha = 1.0f
                view.translationX = 0.0f
                clearView(holder)
                dispatchAnimationFinished(holder)
                removeAnimations.remove(holder)
                dispatchFinishedWhenDone()
            }
        }
    }

    /**
     * Holds tasks, plans and the creator row in one list, with stable ids and drag and drop
     * support.
     */
    inner class ItemAdapter : DragDropFramework.DataAdapter<AbstractDraggableItemViewHolder>() {
        init {
            // Ids come from IdAssigner per item object.
            setHasStableIds(true)
        }

        /**
         * Holds only TaskSubItem, PlanSubItem and the creator state; any other object makes
         * getItemViewType throw.
         */
        val items = mutableListOf<Any>()

        private val idProvider = IdAssigner()

        override fun getItemId(position: Int): Long {
            return idProvider.assignId(items[position])
        }

        override fun getItemCount(): Int = items.size

        override fun getItemViewType(position: Int): Int {
            return when (val item = items[position]) {
                is TaskSubItem -> VIEW_TYPE_TASK
                is PlanSubItem -> VIEW_TYPE_PLAN
                // Compared by equality with the current creator state.
                fabState -> VIEW_TYPE_LOADING
                else -> throw RuntimeException()
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): AbstractDraggableItemViewHolder {
            // Each type inflates the same wrapper layout; each task and plan holder adds its card
            // root to the wrapper in its init block.
            return when (viewType) {
                VIEW_TYPE_TASK -> {
                    val wrapper =
                        (this@SubjectLaterListFragment.layoutInflater.inflate(
                            R.layout._abc_recyclerview_item,
                            parent,
                            false
                        ) as ViewGroup)
                    val binding = CardTaskLaterBinding.inflate(this@SubjectLaterListFragment.layoutInflater, wrapper, false)
                    val presenter = CompactTaskCard(binding)
                    TaskViewHolder(wrapper, presenter)
                }
                VIEW_TYPE_PLAN -> {
                    val wrapper =
                        (this@SubjectLaterListFragment.layoutInflater.inflate(
                            R.layout._abc_recyclerview_item,
                            parent,
                            false
                        ) as ViewGroup)
                    val binding = CardPlanBinding.inflate(this@SubjectLaterListFragment.layoutInflater, parent, false)
                    val presenter = PlanTaskHolder(binding)
                    PlanViewHolder(wrapper, presenter)
                }
                VIEW_TYPE_LOADING -> {
                    val wrapper = (
                            this@SubjectLaterListFragment.layoutInflater.inflate(
                                R.layout._abc_recyclerview_item,
                                parent,
                                false
                            ) as ViewGroup)
                    val binding = PageListItemCreatorBinding.inflate(this@SubjectLaterListFragment.layoutInflater, parent, false)
                    LoadingViewHolder(wrapper, binding)
                }
                else -> {
                    throw IllegalArgumentException("unknown view type")
                }
            }
        }

        override fun onBindViewHolder(holder: AbstractDraggableItemViewHolder, position: Int) {
            val item = items[position]

            if (item is TaskSubItem && holder is TaskViewHolder) {
                val t = item.task
                // The foot collapses when a holder receives a different item, so an expanded foot
                // does not carry over to a recycled row.
                if (holder.task != item) {
                    holder.setFootVisible(false)
                }
                holder.task = item
                // Falls back to DEFAULT_PRIMARY while the subject is not loaded.
                val color = viewModel.subjectLiveData.value?.colorStyle
                if (color != null) {
                    holder.cardPresenter.bind(
                        t,
                        color
                    )
                } else {
                    holder.cardPresenter.bind(
                        t,
                        MaterialColor.DEFAULT_PRIMARY
                    )
                }
            } else if (item is PlanSubItem && holder is PlanViewHolder) {
                holder.plan = item
                val p = item.plan
                val task = item.suggestTask
                val color = viewModel.subjectLiveData.value?.colorStyle

                if (color != null) {
                    holder.cardPresenter.bind(
                        p,
                        task,
                        viewModel.subjectLiveData.value?.period
                    )
                } else {
                    holder.cardPresenter.bind(
                        p,
                        task,
                        viewModel.subjectLiveData.value?.period
                    )
                }
            } else if (item is FabManager.CreatorPage.CreatorItemState && holder is LoadingViewHolder) {
                holder.bindState(item)
            }
        }

        /**
         * Rebinds everything and tells the subclass the drag ended.
         */
        override fun onItemDragFinished(
            fromPosition: Int,
            toPosition: Int,
            result: Boolean
        ) {
            notifyDataSetChanged()
            onDragStateChanged(false)
        }

        override fun onGetItemDraggableRange(
            holder: AbstractDraggableItemViewHolder,
            position: Int
        ): ItemDraggableRange? {
            // Null places no limit on where an item may be dropped.
            return null
        }

        /**
         * Only reorders the in-memory list; nothing here stores the new order.
         */
        override fun onMoveItem(fromPosition: Int, toPosition: Int) {
            val item = items.removeAt(fromPosition)
            items.add(toPosition, item)
        }

        override fun onItemDragStarted(position: Int) {
            notifyDataSetChanged()
            onDragStateChanged(true)
        }

        /**
         * Reused for every hit test.
         */
        private val hitRect = Rect()

        // Dragging starts only from the foot area of a task or the progress area of a plan.
        override fun onCheckCanStartDrag(
            holder: AbstractDraggableItemViewHolder,
            position: Int,
            x: Int,
            y: Int
        ): Boolean {
            // The creator row and any mismatched item and holder pair are never draggable.
            val item = items[position]
            if (item is TaskSubItem && holder is TaskViewHolder) {
                holder.cardPresenter.binding.footLayout.getHitRect(hitRect)
                return hitRect.contains(x, y)
            }
            if (item is PlanSubItem && holder is PlanViewHolder) {
                holder.cardPresenter.binding.progressLayout.getHitRect(hitRect)
                return hitRect.contains(x, y)
            }
            return false
        }

        inner class TaskViewHolder(
            itemView: ViewGroup,
            val cardPresenter: CompactTaskCard
        ) :
            AbstractDraggableItemViewHolder(itemView) {
            /**
             * Set on each bind; null until the first bind, so click handlers guard against it.
             */
            var task: TaskSubItem? = null

            init {
                cardPresenter.binding.apply {
                    itemView.addView(rootCard)
                    clickLayout.setOnClickListener {
                        task?.task?.let { onTaskClick(it) }
                    }

                    // Opens the option dialog; choosing the option asks the subclass to delete the
                    // bound item. Returns true to consume the long click.
                    clickLayout.setOnLongClickListener {
                        val dialog = TaskOptionDialog()
                        val listener = object : TaskOptionDialog.OptionSelectedListener {
                            override fun onSelected() {
                                task?.let {
                                    onTaskDeleteRequested(it)
                                }
                            }
                        }
                        dialog.listener = listener
                        dialog.show(this@SubjectLaterListFragment.parentFragmentManager, null)
                        true
                    }

                    // While the foot is visible, a click is a footer action; while it is gone, a
                    // click expands it if a task is loaded; an invisible foot is collapsed.
                    footLayout.setOnClickListener {
                        when (foot.visibility) {
                            View.VISIBLE -> task?.task?.let {
                                onTaskFooterClick(it)
                            }
                            View.GONE -> {
                                task?.task?.also {
                                    setFootVisible(
                                        true
                                    )
                                }
                            }
                            else -> {
                                setFootVisible(false)
                            }
                        }
                    }
                }
            }

            /**
             * Expanding first collapses every attached task row, this one included, then shows
             * this foot, so at most one attached row has its foot open. The drag handle is hidden
             * while the foot shows and returns when it closes.
             */
            fun setFootVisible(visible: Boolean) {
                if (visible) {
                    val rv = viewBinding.root
                    val count = rv.childCount
                    for (i in 0 until count) {
                        val holder = rv.getChildViewHolder(rv.getChildAt(i))
                        if (holder is TaskViewHolder) {
                            holder.setFootVisible(false)
                        }
                    }
                    cardPresenter.binding.foot.visibility = View.VISIBLE
                    cardPresenter.binding.drag.visibility = View.GONE
                } else {
                    cardPresenter.binding.foot.visibility = View.GONE
                    cardPresenter.binding.drag.visibility = View.VISIBLE
                }
            }
        }

        inner class PlanViewHolder(itemView: ViewGroup, val cardPresenter: PlanTaskHolder) :
            AbstractDraggableItemViewHolder(itemView) {
            /**
             * Set on each bind; clicks do nothing until a plan is bound.
             */
            var plan: PlanSubItem? = null

            init {
                cardPresenter.binding.apply {
                    itemView.addView(rootCard)
                    clickLayout.setOnClickListener {
                        plan?.plan?.let { onPlanClick(it) }
                    }
                }
            }
        }
    }
}
