/*
 * Shows a draggable list of the tasks whose postpone flag is set, plus one creator item, and keeps
 * it in step with the view model. When itemsLiveData changes, dataObserver copies the adapter's
 * items and drops tasks that are gone or no longer postponed. It then inserts or updates the rest,
 * diffs old against new, and dispatches the result to TaskListAdapter. The adapter binds task
 * pairs to TaskViewHolder and the creator state to LoadingViewHolder. The item animator slides out
 * a task leaving this list for a still-open, non-postponed state. bind, target, scrollTo and
 * offset use the adapter or binding, so they need onCreateView and onViewCreated to have run.
 */
package app.it23.arrange.appflow

import android.graphics.Point
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.it23.arrange.assistviews.DragDropFramework
import app.it23.arrange.assistviews.TaskOptionDialog
import app.it23.progressapp.R
import app.model.color.MaterialColor
import app.arrange.dao.TaskSummary
import app.arrange.planlist.ItemVisibilityTracker
import app.arrange.planlist.LoadingViewHolder
import app.arrange.planlist.PlanItemDiffCallback
import app.arrange.planlist.PlanLaterRemoveAnimListener
import app.it23.progressapp.planview.CompactTaskCard
import app.it23.progressapp.planview.ItemAnimatorHost
import app.it23.arrange.view.Callback
import app.it23.arrange.view.IdAssigner
import app.it23.arrange.view.ViewHelpers
import app.arrange.viewmodel.PlanViewModel
import app.ui.binding.RecyclerViewBinding as AbcRecyclerviewBinding
import app.ui.binding.TaskLaterCardBinding as CardTaskLaterBinding
import app.ui.binding.ProgressFrameBinding as PageListItemCreatorBinding
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager as m_2
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder
import common.arrange.core.util.WeightFormatter

/**
 * Subclasses supply the view model and react to dragging, weight changes, task clicks and foot
 * clicks; the FabManager side drives the creator item through the CreatorPage members.
 */
abstract class PlanLaterListFragment : Fragment()
    , FabManager.CreatorPage {

    companion object {

        /**
         * View type returned for every Pair item.
         */
        protected const val TYPE_TASK = 1

        /**
         * View type returned for the item equal to fabState.
         */
        protected const val TYPE_LOADING = 2

    }

    /**
     * Read from the "swipe" argument: 2 makes removed items slide left, 4 right, and any other
     * value leaves translationX at 0 so the item only fades.
     */
    protected var swipeDirection: Int = 0

    /**
     * Created in onCreate, before any view exists, so the observer and binder can read it.
     */
    protected lateinit var viewModel: PlanViewModel

    private lateinit var viewBinding: AbcRecyclerviewBinding
    private lateinit var myAdapter: TaskListAdapter
    /**
     * Reading this before onViewCreated throws, because myAdapter is lateinit.
     */
    internal val adapter: TaskListAdapter get() = myAdapter

    /**
     * Both callbacks are stored here and only invoked by DragTouchCallback; null means nobody
     * listens.
     */
    private var loadingCallback: Callback<Boolean>? = null
    private var offsetCallback: Callback<Int>? = null
    /**
     * The creator item is found in the adapter list with indexOf, so bind mutates this object
     * instead of replacing it.
     */
    private var fabState: FabManager.CreatorPage.CreatorItemState? = null

    protected abstract fun createViewModel(): PlanViewModel

    /**
     * The viewModel must exist before onViewCreated registers dataObserver on it.
     */
    override fun onCreate(state: Bundle?) {
        super.onCreate(state)

        viewModel = createViewModel()
        arguments?.apply {
            swipeDirection = getInt("swipe", swipeDirection)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewBinding = AbcRecyclerviewBinding.inflate(inflater, container, false)
        viewBinding.root.itemAnimator = object : ItemAnimatorHost() {
            override fun animateRemove(holder: RecyclerView.ViewHolder) {
                if (holder is TaskViewHolder) {
                    val item = holder.item?.first
                    val id = item?.id
                    // first check if the target item is still in alive items
                    val itemIsAlive = viewModel.itemsLiveData.value?.any {
                        return@any id != null && it.id == id && !it.postpone && !it.closed
                    } ?: false
                    if (itemIsAlive) {
                        // track the holder while its removal animation runs
                        removeAnimations.add(holder)

                        // calculate animation end x: direction 2 slides out to the left,
                        // direction 4 to the right
                        val itemView = holder.itemView
                        // Example: with width 1080, direction 2 gives -1080f and direction 4 gives
                        // 1080f, moving the card one full width off screen.
                        val targetX = when (swipeDirection) {
                            2 ->
                                itemView.width * -1f
                            4 ->
                                itemView.width * 1f
                            else -> 0f
                        }

                        val animator = itemView.animate()
                        val duration = removeDuration
                        animator.setDuration(duration)
                                .alpha(0f).translationX(targetX)
                                .setListener(PlanLaterRemoveAnimListener(this,
                                        holder, animator, itemView))
                                .start()
                    } else {
                        // Tasks that were closed or deleted fall back to the host's default
                        // removal.
                        super.animateRemove(holder)
                    }
                } else {
                    super.animateRemove(holder)
                }
            }
        }
        return viewBinding.root
    }

    /**
     * The first call creates the state; later calls change color and visible in place, and visible
     * takes the isLoading value.
     */
    override fun bind(color: MaterialColor, isLoading: Boolean) {
        if (fabState == null) {
            fabState = FabManager.CreatorPage.CreatorItemState(color, isLoading)
        } else {
            fabState!!.also {
                it.color = color
                it.visible = isLoading
            }
        }
        // Only redraws when the state is already in the list; otherwise nothing shows until
        // scrollTo places it.
        val target = myAdapter.items.indexOf(fabState!!)
        if (target >= 0) {
            myAdapter.notifyItemChanged(target)
        }
    }

    /**
     * Null both when no state exists yet and when it is not in the adapter list.
     */
    override val target: Int? get() {
        val state = fabState ?: return null
        val target = myAdapter.items.indexOf(state)
        return if (target >= 0) target else null
    }

    /**
     * Works even if the state is not yet listed: then remove does nothing and the state is simply
     * inserted at target.
     */
    override fun scrollTo(target: Int) {
        val state = fabState
        if (state != null) {
            // move the creator item to the target position
            val items = myAdapter.items
            // A fresh Any() equals only itself, so indexOf finds exactly this marker. Example:
            // [A,B,S] with target 0 becomes [H,A,B,S], then [H,A,B], then [S,A,B].
            val holder = Any()
            items.add(target, holder)
            items.remove(state)
            items[items.indexOf(holder)] = state
            // Positions of several items may shift, so the whole list is rebound.
            myAdapter.notifyDataSetChanged()
        }
    }

    override val recycler: RecyclerView get() =
            viewBinding.root

    override fun onResume() {
        super.onResume()

        // Runs on every resume, not only the first.
        onAdapterReady()
    }

    protected open fun onAdapterReady(): Unit =
            Unit

    /**
     * Returns the vertical middle of the attached loading item, translation included, or null if
     * it is not on screen. Example: top 100, bottom 300, translationY 20 gives (120 + 320) / 2 =
     * 220.
     */
    override val offset: Int? get() {
        val recycler = viewBinding.root
        for (i in 0 until recycler.childCount) {
            val child = recycler.getChildAt(i)
            if (recycler.getChildViewHolder(child) is LoadingViewHolder) {
                val top = child.top + child.translationY + child.bottom + child
                        .translationY
                return top.toInt() / 2
            }
        }
        return null
    }

    override val viewLifecycle: Lifecycle get() =
            viewLifecycleOwner.lifecycle

    override fun setIdleListener(callback: Callback<Boolean>?) {
        loadingCallback = callback
    }

    override fun setOffsetListener(callback: Callback<Int>?) {
        offsetCallback = callback
    }

    /**
     * Rebuilds the list from the latest task set; the creator item is never a Pair, so it keeps
     * its place.
     */
    private val dataObserver: Observer<Set<TaskSummary>> = object : Observer<Set<TaskSummary>> {
        override fun onChanged(dataset: Set<TaskSummary>) {
            val plan = viewModel.itsLiveData.value
            // Without a plan the whole update is skipped and the list stays as it was.
            if (plan != null) {
                val items = myAdapter.items
                // oldItems is the adapter's own list, not a copy; newList is the working copy so
                // the diff can compare both.
                val oldItems = items
                val newList = items.toMutableList()

                // handle task items
                val when_ = plan.items
                newList.apply {
                    // remove old task items
                    val iterator = iterator()
                    while (iterator.hasNext()) {

                        val item = iterator.next()
                        // Drops every task pair whose id no longer appears in the dataset.
                        if (item is Pair<*, *> && item.first is TaskSummary && (item.second == null || item.second is Double)) {
                            val some = (item.first as TaskSummary).id

                            if (dataset.none { it.id == some }) {
                                iterator.remove()
                            }
                        }
                    }

                    // handle (insert or update) task items
                    dataset.forEach { task ->
                        val isTodayItem = !task.postpone

                        // Any Pair is assumed to hold a TaskSummary first, which holds because
                        // only task pairs are added.
                        val index = indexOfFirst { it is Pair<*, *> && (it.first as TaskSummary).id == task.id }
                        if (!isTodayItem) {
                            // Placement of a new postponed task is delegated to
                            // PlanNextListFragment.insertInOrder with the plan's items and the
                            // task's weight.
                            if (index == -1) {
                                // insert
                                PlanNextListFragment.insertInOrder(when_, this, Pair(task.copy(), plan.getWeight(task.id)))
                            } else {
                                val item = get(index)
                                if (item is Pair<*, *>) {
                                    // The pair is rewritten only when the task or its weight
                                    // differs, so unchanged rows are not reported as changed.
                                    if (item.first != task || item.second != plan.getWeight(task.id)) {
                                        // update
                                        set(index, Pair(task.copy(), plan.getWeight(task.id)))
                                    }
                                }
                            }
                        } else {
                            // Tasks that are not postponed belong elsewhere and are removed here.
                            if (index >= 0) {
                                removeAt(index)
                            }
                        }
                    }
                }

                // commit updates
                val callback = PlanItemDiffCallback(
                        oldItems, newList)
                // Move detection is on, so reordered tasks animate as moves rather than remove and
                // insert.
                val result = DiffUtil.calculateDiff(callback, true)
                // update current items
                oldItems.clear()
                oldItems.addAll(newList)

                result.dispatchUpdatesTo(myAdapter)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The adapter is first available here; bind, target and scrollTo depend on it.
        myAdapter = TaskListAdapter()

        // prepare drag and swipe actions
        val provider = viewLifecycleOwner
        // While an item animation runs, vertical scroll gestures are intercepted.
        val dragScaleOptions = RecyclerViewTouchActionGuardManager()
        dragScaleOptions.setInterceptVerticalScrollingWhileAnimationRunning(true)
        dragScaleOptions.setEnabled(true)
        // Drags start on a move gesture only, not on touch-down or long press.
        val swipeOptions = m_2()
        swipeOptions.setInitiateOnTouch(false)
        swipeOptions.setInitiateOnMove(true)
        swipeOptions.setInitiateOnLongPress(false)

        // DragDropFramework receives the adapter, view lifecycle and both managers to connect drag
        // and drop to the list.
        DragDropFramework(myAdapter, provider.lifecycle,
                viewBinding.root, dragScaleOptions, swipeOptions)

        // register data observer
        viewModel.itemsLiveData.observe(viewLifecycleOwner, dataObserver)

        // report position and tracking state of the creator item
        DragTouchCallback(viewBinding.root)
    }

    /**
     * Called with true when a drag starts and false when it finishes.
     */
    protected abstract fun onDraggingChanged(dragging: Boolean)

    /**
     * Called when an option in the long-press dialog is selected, with the card's task and current
     * weight.
     */
    protected abstract fun onWeightChanged(task: TaskSummary,
                                           weight: Double?)

    protected abstract fun onTaskClick(task: TaskSummary)

    /**
     * Called on a foot click only while the card is expanded.
     */
    protected abstract fun onFootClick(task: TaskSummary)

    internal inner class TaskListAdapter : DragDropFramework.DataAdapter<AbstractDraggableItemViewHolder>() {

        val inflater: LayoutInflater = layoutInflater
        // Ids come from IdAssigner per item object, which stable ids (set in init) rely on.
        val idAssigner: IdAssigner = IdAssigner()
        val items: MutableList<Any> = ArrayList()
        // Reused for every drag hit test to avoid allocating.
        val rect = Rect()

        override fun getItemCount() =
                items.size

        override fun getItemId(i: Int) =
                idAssigner.assignId(items[i])

        // Any item that is neither a Pair nor equal to fabState throws.
        override fun getItemViewType(position: Int) =
                when (items[position]) {
                    is Pair<*, *> -> TYPE_TASK
                    fabState ->
                        TYPE_LOADING
                    else -> throw RuntimeException()
                }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractDraggableItemViewHolder =
                when (viewType) {
                    TYPE_TASK -> {
                        // The card binding is inflated against the container without attaching;
                        // TaskViewHolder adds it.
                        val item = layoutInflater.inflate(R.layout._abc_recyclerview_item,
                                parent, false) as ViewGroup
                        val item_ = CardTaskLaterBinding.inflate(inflater,
                                item, false)
                        val presenter = CompactTaskCard(item_)
                        TaskViewHolder(item, presenter)
                    }
                    TYPE_LOADING -> {
                        val item = layoutInflater.inflate(R.layout._abc_recyclerview_item,
                                parent, false) as ViewGroup
                        val item_ = PageListItemCreatorBinding.inflate(layoutInflater,
                                parent, false)
                        LoadingViewHolder(item, item_)
                    }
                    else -> throw IllegalArgumentException("unknown view type")
                }

        override fun onBindViewHolder(holder_: AbstractDraggableItemViewHolder, position: Int) {
            when (val item = items[position]) {
                is Pair<*, *> ->
                    if (holder_ is TaskViewHolder) {
                        val holder = holder_
                        val item_ = item as Pair<TaskSummary, Double?>

                        // A recycled holder showing a different item starts collapsed.
                        if (holder.item != item_) {
                            // reset expanded state of item
                            holder.setExpanded(false)
                        }
                        holder.item = item_

                        val task = item_.first
                        val icon = WeightFormatter.format(item_.second)
                        val plan = viewModel.itsLiveData.value
                        // Without a plan or a colorStyle the card uses
                        // MaterialColor.DEFAULT_PRIMARY.
                        val color = plan?.colorStyle
                        if (color != null) {
                            holder.cardPresenter.bind(task, color, icon)
                        } else {
                            holder.cardPresenter.bind(task,
                                    MaterialColor.DEFAULT_PRIMARY,
                                    icon)
                        }
                    }
                is FabManager.CreatorPage.CreatorItemState ->
                    if (holder_ is LoadingViewHolder) {
                        holder_.bindState(item)
                    }
            }
        }

        // Only the list is reordered here; the adapter is told via notifyDataSetChanged when the
        // drag finishes. Example: [A,B,C] moving 0 to 2 becomes [B,C,A].
        override fun onMoveItem(from: Int, target: Int) {
            val oldValue = items.removeAt(from)
            items.add(target, oldValue)
        }

        // The whole list is rebound after the drop, whether or not it was dropped.
        override fun onItemDragFinished(from: Int, target: Int, dropped: Boolean) {
            notifyDataSetChanged()
            onDraggingChanged(false)
        }

        // No range limit: an item may be dragged to any position.
        override fun onGetItemDraggableRange(holder: AbstractDraggableItemViewHolder, position: Int): ItemDraggableRange? {
            return null
        }

        override fun onItemDragStarted(position: Int) {
            notifyDataSetChanged()
            onDraggingChanged(true)
        }

        // A drag may start only on a task card whose footLayout hit rectangle contains the touch
        // point; the creator item can never be dragged.
        override fun onCheckCanStartDrag(holder: AbstractDraggableItemViewHolder, position: Int,
                       x: Int, y: Int): Boolean {
            val item = items[position]
            return if (item is Pair<*, *> && holder is TaskViewHolder) {
                holder
                        .cardPresenter.binding.footLayout.getHitRect(rect)
                rect.contains(x, y)
            } else false
        }

        init {
            setHasStableIds(true)
        }
    }

    /**
     * Tracks only the loading item's view, passing its y position to offsetCallback and its
     * tracking state to loadingCallback.
     */
    private inner class DragTouchCallback(recycler: RecyclerView) :
            ItemVisibilityTracker(recycler) {
        override fun isTrackable(view: View): Boolean = list.getChildViewHolder(view) is LoadingViewHolder

        override fun onItemPositionChanged(point: Point) {
            // dispatch loading item position
            if (offsetCallback != null) {
                offsetCallback!!.accept(point.y)
            }
        }

        override fun onTrackingChanged(enabled: Boolean) {
            if (loadingCallback != null) {
                loadingCallback!!.accept(enabled)
            }
        }

    }

    /**
     * item is set on each bind; until then the click handlers do nothing.
     */
    inner class TaskViewHolder(itemView: ViewGroup, val cardPresenter: CompactTaskCard) : AbstractDraggableItemViewHolder(itemView) {

        init {
            itemView.run {
                // The card goes inside the shared container inflated by onCreateViewHolder.
                addView(cardPresenter.binding.rootCard)
                cardPresenter.binding.clickLayout.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Reads item at click time, so a recycled holder reports whatever is
                        // currently bound.
                        val newItem = item?.first
                        if (newItem != null) {
                            onTaskClick(newItem)
                        }
                    }
                })
                cardPresenter.binding.clickLayout.setOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(v: View): Boolean {
                        // The listener reads item when an option is selected, not when the dialog
                        // opens.
                        val d = TaskOptionDialog()
                        d.listener = object : TaskOptionDialog.OptionSelectedListener {
                            override fun onSelected() {
                                val holderItem = item
                                if (holderItem != null) {
                                    onWeightChanged(holderItem.first, holderItem.second)
                                }
                            }
                        }

                        d.show(parentFragmentManager, null)
                        return true
                    }
                })
                cardPresenter.binding.footLayout.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val presenterBinding = cardPresenter.binding
                        // the foot icon's visibility tells the current state: visible means
                        // expanded, so the click is forwarded; gone means collapsed, so the
                        // item gets expanded
                        when (presenterBinding.foot.visibility) {
                            // A visible foot means expanded, so the click is forwarded.
                            View.VISIBLE -> {
                                val newItem = item?.first
                                if (newItem != null) {
                                    onFootClick(newItem)
                                }
                            }
                            // Hidden means collapsed, so the card expands if it has a task.
                            View.GONE -> {
                                if (item?.first != null) {
                                    setExpanded(true)
                                }
                            }
                            else -> setExpanded(false)
                        }
                    }
                })
            }
        }

        /**
         * Expanding first collapses every attached task holder, this one included, so at most one
         * card on screen shows its foot; collapsing never recurses.
         */
        fun setExpanded(expanded: Boolean) {
            if (expanded) {
                // collapse every other task item first
                val recycler = viewBinding.root
                for (i in 0 until recycler.childCount) {
                    val other = recycler.getChildAt(i)
                    val otherHolder = recycler.getChildViewHolder(other)
                    if (otherHolder is TaskViewHolder) {
                        otherHolder.setExpanded(false)
                    }
                }
                // replace contents
                cardPresenter.binding.foot.visibility = View.VISIBLE
                // The drag handle is hidden while expanded, and the foot is shown in its place.
                cardPresenter.binding.drag.visibility = View.GONE
            } else {
                // restore contents
                cardPresenter.binding.foot.visibility = View.GONE
                cardPresenter.binding.drag.visibility = View.VISIBLE
            }
        }

        /**
         * Null until first bound; the task and its weight, which may be null.
         */
        var item: Pair<TaskSummary, Double?>? = null
    }
}
