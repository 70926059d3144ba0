/*
 * Shows a subject's tasks and plans in a RecyclerView, followed by one creator row, and keeps that
 * list in step with the view model. On each item update, the current adapter list is filtered and
 * patched: postponed or closed tasks are hidden, and only plans with a suggested task are kept.
 * The result is diffed into ItemAdapter. The view model is created in onCreate, the binding in
 * onCreateView, and the adapter and observers in onViewCreated, so bind, target and scrollTo need
 * the view to be set up first. User actions, drags and swipe-out removals are passed to the
 * abstract callbacks, and the creator row's on-screen position goes to the offset and idle
 * listeners.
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
import android.widget.CheckBox
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.model.color.MaterialColor
import app.arrange.dao.PlanSummary
import app.arrange.dao.TaskSummary
import app.arrange.planlist.ItemClickListener
import app.arrange.planlist.ItemVisibilityTracker
import app.arrange.planlist.LoadingViewHolder
import app.arrange.planlist.SubjectDiffCallback
import app.it23.progressapp.planview.ItemAnimatorHost
import app.it23.progressapp.planview.PlanTaskHolder
import app.it23.progressapp.planview.TaskCard
import app.it23.arrange.view.Callback
import app.it23.arrange.view.IdAssigner
import app.it23.arrange.view.OrderedList
import app.arrange.viewmodel.SubjectViewModel
import app.ui.binding.RecyclerViewBinding as AbcRecyclerviewBinding
import app.ui.binding.PlanCardBinding as CardPlanBinding
import app.ui.binding.TaskNextItemBinding as CardTaskNextBinding
import app.ui.binding.ProgressFrameBinding as PageListItemCreatorBinding
import app.it23.arrange.assistviews.DragDropFramework
import app.it23.arrange.assistviews.TaskOptionDialog
import app.it23.arrange.definitions.PlanSubItem
import app.it23.arrange.definitions.SubjectItem
import app.it23.arrange.definitions.Task
import app.it23.arrange.definitions.TaskSubItem
import app.it23.progressapp.R
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager
import java.util.Date

/**
 * Subclasses supply the view model and handle every user action through the abstract callbacks.
 * The FabManager.CreatorPage members expose the list, the creator row's position and its index.
 */
abstract class SubjectNextListFragment : Fragment(), FabManager.CreatorPage {
    /**
     * Set in onCreateView; its root is the RecyclerView itself, so recycler, offset and the
     * holders' sibling scans all read it.
     */
    lateinit var viewBinding: AbcRecyclerviewBinding
    private lateinit var viewModel: SubjectViewModel
    /**
     * Assigned in onViewCreated, so calling bind, target, scrollTo or the items observer before
     * that throws, because the property is still uninitialised.
     */
    lateinit var myAdapter: ItemAdapter
    /**
     * Read from the "swipe" argument and stays 0 when the argument is absent; animateSwipe maps 2
     * to a left slide, 4 to a right slide and any other value to no slide.
     */
    private var swipeDirection = 0
    /**
     * Both listeners are fed by VisibilityTracker and may be null, in which case updates are
     * dropped.
     */
    private var offsetListener: Callback<Int>? = null
    private var idleListener: Callback<Boolean>? = null

    /**
     * Starts from the adapter's current list, not from an empty one, so entries that are not
     * SubjectItem, such as the creator row, keep their place. The adapter gets new wrappers
     * holding copy() results instead of the view model's own objects.
     */
    private val itemsObserver = Observer<Set<SubjectItem>> { dataset ->
        val filteredItems = myAdapter.items.toMutableList()
        val newSubjectItems = viewModel.subjectLiveData.value?.items ?: emptyList()
        // Example: the adapter holds [T1, P2, creator] and the dataset is {T1}; P2 is removed and
        // the creator row stays, because only SubjectItem entries are checked.
        filteredItems.removeAll { it is SubjectItem && !dataset.contains(it) }
        for (item in dataset) {
            if (item is TaskSubItem) {
                val _item = item.task ?: continue
                // A task that is postponed or closed is removed if it is listed, and never added
                // if it is not.
                val showTask = !(_item.postpone || _item.closed)
                val index = filteredItems.indexOf(item)
                if (showTask) {
                    if (index == -1) {
                        val taskItem = TaskSubItem(_item.id)
                        taskItem.task = _item.copy()
                        // New rows are placed by their order in the subject's own item list;
                        // before the subject loads, that list is empty.
                        OrderedList.insertOrdered(newSubjectItems, filteredItems, taskItem)
                    } else {
                        val currentItem = filteredItems[index] as TaskSubItem
                        // A row is replaced only when its stored task differs, so an unchanged row
                        // keeps its object and the diff reports no change for it.
                        if (currentItem.task != _item) {
                            val newTaskItem = TaskSubItem(_item.id)
                            newTaskItem.task = _item.copy()
                            filteredItems[index] = newTaskItem
                        }
                    }
                } else if (index != -1) {
                    filteredItems.removeAt(index)
                }
            } else if (item is PlanSubItem) {
                val _item = item.plan ?: continue
                // Plans without a suggested task id are hidden.
                val showPlan = _item.suggestTaskID != null
                val index = filteredItems.indexOf(item)
                if (showPlan) {
                    if (index == -1) {
                        val planItem = PlanSubItem(_item.id)
                        planItem.plan = _item.copy()
                        planItem.suggestTask = item.suggestTask?.copy()
                        OrderedList.insertOrdered(newSubjectItems, filteredItems, planItem)
                    } else {
                        val currentItem = filteredItems[index] as PlanSubItem
                        // A plan row is refreshed when either the plan or its suggested task has
                        // changed.
                        if (currentItem.plan != _item || currentItem.suggestTask != item.suggestTask) {
                            val newPlanItem = PlanSubItem(_item.id)
                            newPlanItem.plan = _item.copy()
                            newPlanItem.suggestTask = item.suggestTask?.copy()
                            filteredItems[index] = newPlanItem
                        }
                    }
                } else if (index != -1) {
                    filteredItems.removeAt(index)
                }
            }
        }

        // The diff is computed against the old list before that list is cleared, with move
        // detection on. The updates are dispatched only after the new contents are in place, so
        // the adapter never reports stale items.
        val diff = DiffUtil.calculateDiff(SubjectDiffCallback(myAdapter.items, filteredItems), true)
        myAdapter.items.clear()
        myAdapter.items.addAll(filteredItems)
        diff.dispatchUpdatesTo(myAdapter)
    }
    /**
     * Null until the first bind; afterwards this single object is the creator row in items and is
     * matched by equality in getItemViewType.
     */
    var creatorItemState: FabManager.CreatorPage.CreatorItemState? = null

    abstract fun createViewModel(): SubjectViewModel
    abstract fun onDragStateChanged(isDragging: Boolean)
    abstract fun onTaskClicked(task: TaskSummary)
    abstract fun onSuggestionDone(plan: PlanSummary, suggestion: TaskSummary, now: Date)
    abstract fun onTaskOptionSelected(item: TaskSubItem)
    abstract fun onTaskAction(task: TaskSummary)
    abstract fun onPlanClicked(plan: PlanSummary)
    abstract fun onTaskDone(task: TaskSummary, time: Date?)
    abstract fun onTaskChanged(task: TaskSummary)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created before any view exists; its LiveData is observed only in onViewCreated, against
        // the view lifecycle.
        viewModel = createViewModel()
        arguments?.let { swipeDirection = it.getInt("swipe", swipeDirection) }
    }

    open fun onViewDestroyed() {}
    override val recycler: RecyclerView get() = viewBinding.root

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Not attached to the container here; the fragment returns the root for the framework to
        // attach.
        viewBinding = AbcRecyclerviewBinding.inflate(inflater, container, false)
        // Installs the animator that decides between a swipe-out and the default removal.
        viewBinding.root.itemAnimator = SwipeItemAnimator()
        return viewBinding.root
    }

    /**
     * The first call appends the creator row at the end and notifies an insert, then a change at
     * the same index. Later calls change the same object in place and notify a change at its
     * current index, which may have moved through a drag or scrollTo; an index of -1 is skipped.
     */
    override fun bind(color: MaterialColor, visible: Boolean) {
        var state = creatorItemState
        if (state == null) {
            state = FabManager.CreatorPage.CreatorItemState(color, visible)
            creatorItemState = state
            // The creator row starts at the end of the list.
            myAdapter.items.add(state)
            myAdapter.notifyItemInserted(myAdapter.items.size - 1)
        } else {
            state.color = color
            state.visible = visible
        }
        val index = myAdapter.items.indexOf(state)
        if (index >= 0) {
            myAdapter.notifyItemChanged(index)
        }
    }

    /**
     * Only attached children are scanned, so the result is null while the creator row is
     * off-screen or not laid out. Example: top 100, bottom 200, translationY 10 gives (10 + 100 +
     * 200 + 10) / 2 = 160.
     */
    override val offset: Int? get() {
        val recyclerView = viewBinding.root
        val childCount = recyclerView.childCount
        for (i in 0 until childCount) {
            val child = recyclerView.getChildAt(i)
            val viewHolder = recyclerView.getChildViewHolder(child)
            if (viewHolder is LoadingViewHolder) {
                // vertical center of the creator item, both edges shifted by its translation
                val center = (child.translationY + child.top + child.bottom + child.translationY).toInt() / 2
                return center
            }
        }
        return null
    }

    /**
     * Passing null removes the listener.
     */
    override fun setIdleListener(callback: Callback<Boolean>?) {
        idleListener = callback
    }

    override fun setOffsetListener(callback: Callback<Int>?) {
        offsetListener = callback
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onViewDestroyed()
    }

    /**
     * The creator row's adapter index, or null before the first bind.
     */
    override val target: Int? get() {
        val state = creatorItemState
        if (state != null) {
            val index = myAdapter.items.indexOf(state)
            if (index >= 0) {
                return index
            }
        }
        return null
    }

    /**
     * Moves the creator row instead of scrolling. Example: [A, B, C, creator] with position 1
     * gives [A, X, B, C, creator], then [A, X, B, C], so newPos is 1, and finally [A, creator, B,
     * C]. A position outside 0..size makes add throw; with no creator row nothing happens.
     */
    override fun scrollTo(position: Int) {
        // a placeholder marks the target slot while the creator item is moved there
        val newCreatorState = Any()
        val oldCreatorState = creatorItemState
        if (oldCreatorState != null) {
            myAdapter.items.add(position, newCreatorState)
            myAdapter.items.remove(oldCreatorState)
            val newPos = myAdapter.items.indexOf(newCreatorState)
            myAdapter.items.remove(newCreatorState)
            myAdapter.items.add(newPos, oldCreatorState)
            myAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Reading viewLifecycleOwner throws when the fragment has no view.
     */
    override val viewLifecycle: Lifecycle get() = viewLifecycleOwner.lifecycle

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A new adapter is created for each view, so its item list starts empty and is rebuilt by
        // the first observer call.
        myAdapter = ItemAdapter()
        val touchOptions = RecyclerViewTouchActionGuardManager()
        // Vertical scrolling is intercepted while item animations run.
        touchOptions.setInterceptVerticalScrollingWhileAnimationRunning(true)
        touchOptions.isEnabled = true
        val dragOptions = RecyclerViewDragDropManager()
        // A drag starts only on a move, not on a long press or touch-down; onCheckCanStartDrag
        // further limits it to the card's handle areas.
        dragOptions.setInitiateOnLongPress(false)
        dragOptions.setInitiateOnMove(true)
        dragOptions.setInitiateOnTouch(false)
        DragDropFramework(myAdapter, viewLifecycleOwner.lifecycle, viewBinding.root,
            touchOptions,
            dragOptions)

        // Both observers stop when the view is destroyed. A subject change rebinds every row,
        // because colour and period are read from the subject at bind time.
        viewModel.itemsLiveData.observe(viewLifecycleOwner, itemsObserver)
        viewModel.subjectLiveData.observe(viewLifecycleOwner) {
            myAdapter.notifyDataSetChanged()
        }

        VisibilityTracker(viewBinding.root)
    }

    inner class SwipeItemAnimator : ItemAnimatorHost() {
        /**
         * Each removal is decided by the view model's current items: a plan row slides out when
         * its plan now has no suggestion, and a task row when its task is now postponed. A row
         * whose id is not found falls back to the default animation.
         */
        override fun animateRemoveImpl(viewHolder: RecyclerView.ViewHolder) {
            // plans that lost their suggestion and postponed tasks slide out instead of fading
            val needSwipeOut =
                when (viewHolder) {
                    is ItemAdapter.PlanViewHolder -> {
                        val id = viewHolder.boundItem?.planId
                        viewModel.itemsLiveData.value?.any {
                            it is PlanSubItem && id != null && it.planId == id && it.suggestTask == null
                        } == true
                    }

                    is ItemAdapter.TaskViewHolder -> {
                        val id = viewHolder.boundItem?.taskId
                        viewModel.itemsLiveData.value?.any {
                            it is TaskSubItem && id != null && it.taskId == id && it.task?.postpone == true
                        } == true
                    }

                    else -> false
                }

            if (needSwipeOut)
                animateSwipe(viewHolder)
            else
                super.animateRemoveImpl(viewHolder)
        }

        /**
         * The holder is added to removeAnimations before the animation starts. The slide distance
         * is the full view width; for example, a width of 1080 with direction 2 gives -1080.
         */
        fun animateSwipe(holder: RecyclerView.ViewHolder) {
            removeAnimations.add(holder)
            val animation = holder.itemView
            val before = animation.width
            // 2 slides the item out to the left, 4 to the right
            val swipeDistance: Float = when (swipeDirection) {
                2 -> -before.toFloat()
                4 -> before.toFloat()
                else -> 0f
            }
            val animate = animation.animate()
            val animator = animate
                .setDuration(removeDuration)
                .alpha(0f)
                .translationX(swipeDistance)
            // The listener is given the ViewPropertyAnimator so it can detach itself when the
            // animation ends.
            animator.setListener(SwipeAnimatorListener(holder, animate, animation))

            animator.start()
        }

        inner class SwipeAnimatorListener(
            private val holder: RecyclerView.ViewHolder,
            private val viewAnimator: ViewPropertyAnimator,
            private val view: View
        ) : AnimatorListenerAdapter() {
            /**
             * Alpha and translation are reset because RecyclerView reuses the view after removal;
             * otherwise a recycled row would appear faded and shifted. The holder leaves
             * removeAnimations before dispatchFinishedWhenDone is called.
             */
            override fun onAnimationEnd(animator: Animator) {
                viewAnimator.setListener(null)
                view.alpha = 1f
                view.translationX = 0f
                clearView(holder)
                dispatchAnimationFinished(holder)
                removeAnimations.remove(holder)
                dispatchFinishedWhenDone()
            }

            override fun onAnimationStart(animator: Animator) {
                dispatchAnimationStarted(holder)
            }
        }
    }


    /**
     * The items list mixes TaskSubItem, PlanSubItem and the creator state; stable ids come from
     * idAssigner.
     */
    inner class ItemAdapter : DragDropFramework.DataAdapter<AbstractDraggableItemViewHolder>() {
        val items = mutableListOf<Any>()
        /**
         * Gives each item a Long id, used by getItemId while stable ids are on.
         */
        internal val idAssigner = IdAssigner()
        /**
         * Shared by onCheckCanStartDrag so each touch check reuses one Rect instead of allocating
         * one.
         */
        val hitRect = Rect()

        init {
            setHasStableIds(true)
        }

        /**
         * The card's root goes inside the generic item container. Click handlers read boundItem at
         * click time, so a recycled holder acts on its current item, and an unbound holder ignores
         * clicks.
         */
        inner class PlanViewHolder(itemView: ViewGroup, val cardPresenter: PlanTaskHolder) :
            AbstractDraggableItemViewHolder(itemView) {
            var boundItem: PlanSubItem? = null

            init {
                with(cardPresenter.binding) {
                    itemView.addView(root)
                    clickLayout.setOnClickListener {
                        val plan = boundItem?.plan ?: return@setOnClickListener
                        onPlanClicked(plan)
                    }
                    checkbox.setOnClickListener {
                        val plan = boundItem?.plan ?: return@setOnClickListener
                        val item = boundItem?.suggestTask ?: return@setOnClickListener
                        // Reports the suggestion as done at the current time, together with its
                        // plan.
                        onSuggestionDone(plan, item, Date())
                    }
                }
            }
        }

        inner class TaskViewHolder(itemView: ViewGroup, val cardPresenter: TaskCard) :
            AbstractDraggableItemViewHolder(itemView) {
            var boundItem: TaskSubItem? = null

            /**
             * Showing the head on one task row first hides it on every other attached task row, so
             * at most one attached row shows it. The head and the drag handle always alternate.
             */
            fun setHeadVisible(visible: Boolean) {
                if (visible) {
                    for (i in 0 until viewBinding.root.childCount) {
                        val childViewHolder = viewBinding.root.getChildViewHolder(viewBinding.root.getChildAt(i))
                        if (childViewHolder is TaskViewHolder) {
                            childViewHolder.setHeadVisible(false)
                        }
                    }
                    cardPresenter.binding.head.visibility = View.VISIBLE
                    cardPresenter.binding.drag.visibility = View.GONE
                } else {
                    cardPresenter.binding.head.visibility = View.GONE
                    cardPresenter.binding.drag.visibility = View.VISIBLE
                }
            }

            init {
                with(cardPresenter.binding) {
                    itemView.addView(root)
                    click.setOnClickListener {
                        val task = boundItem?.task ?: return@setOnClickListener
                        onTaskClicked(task)
                    }
                    // The dialog's listener reads boundItem when an option is chosen, not when the
                    // dialog opens; returning true consumes the long press.
                    click.setOnLongClickListener {
                        TaskOptionDialog().apply {
                            listener = object : TaskOptionDialog.OptionSelectedListener {
                                override fun onSelected() {
                                    onTaskOptionSelected(boundItem ?: return)
                                }
                            }
                        }.show(parentFragmentManager, null)
                        true
                    }
                    checkbox.setOnClickListener {
                        val item = boundItem ?: return@setOnClickListener
                        val task = item.task ?: return@setOnClickListener
                        // Checking the box reports the task as done now; unchecking it reports a
                        // null time.
                        if ((it as CheckBox).isChecked)
                            onTaskDone(task, Date())
                        else
                            onTaskDone(task, null)
                    }

                    // A visible head runs onTaskAction. A gone head is revealed only when
                    // Task.isPostponable accepts the task's done and reminder times. Any other
                    // visibility hides the head.
                    headLayout.setOnClickListener {
                        when (head.visibility) {
                            View.VISIBLE -> {
                                val task = boundItem?.task

                                if (task != null) {
                                    onTaskAction(task)
                                }
                            }

                            View.GONE -> {
                                val task = boundItem?.task
                                if (task != null && Task.isPostponable(task.doneTime, task.reminderTime))
                                    setHeadVisible(true)
                            }

                            else -> setHeadVisible(false)
                        }
                    }
                }
            }

        }


        /**
         * Each view type is wrapped in the _abc_recyclerview_item container; an unknown type
         * throws IllegalArgumentException.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractDraggableItemViewHolder {
            return when (viewType) {
                VIEW_TYPE_CREATOR -> {
                    val vh =
                        layoutInflater.inflate(R.layout._abc_recyclerview_item, parent, false)
                            .let { it as ViewGroup }
                    LoadingViewHolder(
                        vh,
                        PageListItemCreatorBinding.inflate(layoutInflater, parent, false)
                    )
                }
                VIEW_TYPE_TASK -> {
                    val vh =
                        layoutInflater.inflate(R.layout._abc_recyclerview_item, parent, false)
                            .let { it as ViewGroup }
                    TaskViewHolder(
                        vh,
                        TaskCard(CardTaskNextBinding.inflate(layoutInflater, vh, false))
                    )
                }
                VIEW_TYPE_PLAN -> {
                    val vh =
                        layoutInflater.inflate(R.layout._abc_recyclerview_item, parent, false)
                            .let { it as ViewGroup }
                    PlanViewHolder(
                        vh,
                        PlanTaskHolder(CardPlanBinding.inflate(layoutInflater, parent, false))
                    )
                }
                else -> {
                    throw IllegalArgumentException("unknown view type")
                }
            }
        }

        /**
         * An item paired with a holder of the wrong kind is skipped without binding. The head is
         * hidden when the holder now shows a different item, so a revealed head does not carry
         * over to another task.
         */
        override fun onBindViewHolder(holder: AbstractDraggableItemViewHolder, position: Int) {
            val item = items[position]
            if (item is TaskSubItem && holder is TaskViewHolder) {
                if (holder.boundItem != item) {
                    holder.setHeadVisible(false)
                }
                holder.boundItem = item
                val task = item.task
                // Falls back to MaterialColor.DEFAULT_PRIMARY until the subject has loaded.
                val color = viewModel.subjectLiveData.value?.colorStyle
                if (color != null) {
                    holder.cardPresenter.bind(task, color)
                } else {
                    holder.cardPresenter.bind(task, MaterialColor.DEFAULT_PRIMARY)
                }
                // The icon is clickable only for finished tasks. Otherwise the listener is cleared
                // explicitly, because a recycled holder could still carry the previous row's
                // listener.
                if (task?.doneTime != null) {
                    holder.cardPresenter.binding.icon.setOnClickListener(
                        ItemClickListener(holder, item)
                    )
                } else {
                    holder.cardPresenter.binding.icon.run {
                        setOnClickListener(null)
                        isClickable = false
                    }
                }
            } else if (item is PlanSubItem && holder is PlanViewHolder) {
                holder.boundItem = item
                val plan = item.plan
                val suggestTask = item.suggestTask
                val subject = viewModel.subjectLiveData.value
                if (subject?.colorStyle != null) {
                    holder.cardPresenter.bind(plan, suggestTask, viewModel.subjectLiveData.value?.period)
                } else {
                    holder.cardPresenter.bind(plan, suggestTask, viewModel.subjectLiveData.value?.period)
                }
            } else if (item is FabManager.CreatorPage.CreatorItemState && holder is LoadingViewHolder) {
                holder.bindState(item)
            }
        }

        /**
         * Example: [A, B, C] moved from 0 to 2 becomes [B, C, A].
         */
        override fun onMoveItem(fromPosition: Int, toPosition: Int) {
            val movedItem = items.removeAt(fromPosition)
            items.add(toPosition, movedItem)
        }

        /**
         * Any item that is neither a task, a plan nor the creator state throws.
         */
        override fun getItemViewType(position: Int): Int {
            return when (items[position]) {
                is TaskSubItem -> VIEW_TYPE_TASK
                is PlanSubItem -> VIEW_TYPE_PLAN
                creatorItemState -> VIEW_TYPE_CREATOR
                else -> throw RuntimeException()
            }

        }

        override fun getItemCount(): Int = items.size

        override fun getItemId(position: Int): Long {
            val item = items[position]
            return idAssigner.assignId(item)
        }

        /**
         * A drag may start only when the touch falls inside headLayout on a task row or infoView
         * on a plan row; the creator row is never draggable.
         */
        override fun onCheckCanStartDrag(
            holder: AbstractDraggableItemViewHolder,
            position: Int,
            x: Int,
            y: Int
        ): Boolean {
            val item = items[position]
            return if (item is TaskSubItem && holder is TaskViewHolder) {
                holder.cardPresenter.binding.headLayout.getHitRect(hitRect)
                hitRect.contains(x, y)
            } else if (item is PlanSubItem && holder is PlanViewHolder) {
                holder.cardPresenter.binding.infoView.getHitRect(hitRect)
                hitRect.contains(x, y)
            } else {
                false
            }
        }

        override fun onGetItemDraggableRange(holder: AbstractDraggableItemViewHolder, position: Int): ItemDraggableRange? {

            return null
        }

        /**
         * Every row is rebound and the subclass is told that dragging started.
         */
        override fun onItemDragStarted(position: Int) {
            notifyDataSetChanged()
            onDragStateChanged(true)
        }

        /**
         * Every row is rebound after the drop and the subclass is told that dragging ended.
         */
        override fun onItemDragFinished(fromPosition: Int, toPosition: Int, result: Boolean) {
            notifyDataSetChanged()
            onDragStateChanged(false)
        }
    }


    /**
     * Reports the position of the creator item to the offset and idle listeners.
     */
    internal inner class VisibilityTracker(list: RecyclerView) : ItemVisibilityTracker(list) {
        /**
         * Only the creator row is tracked.
         */
        override fun isTrackable(view: View): Boolean {
            val holder = list.getChildViewHolder(view)
            return holder is LoadingViewHolder
        }

        /**
         * Only the y coordinate is passed to the offset listener.
         */
        override fun onItemPositionChanged(xy: Point) {
            offsetListener?.accept(xy.y)
        }

        /**
         * The tracking flag is passed unchanged to the idle listener.
         */
        override fun onTrackingChanged(tracking: Boolean) {
            idleListener?.accept(tracking)
        }
    }

    companion object {
        /**
         * These three distinct values link getItemViewType to the matching branch in
         * onCreateViewHolder.
         */
        const val VIEW_TYPE_TASK = 1
        const val VIEW_TYPE_PLAN = 2
        const val VIEW_TYPE_CREATOR = 3
    }

}
