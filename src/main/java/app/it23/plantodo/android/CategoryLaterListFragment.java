/*
 * Shows the closed items of a shared CategoryViewModel as a list of task and plan cards. Cards can
 * be dragged after a long press to reorder them, and task cards can also be swiped. The view model
 * comes from the parent CategoryFragment, and its LiveData feeds PlanTaskAdapter. Drag drops,
 * swipes and the prepare button send their changes back to the view model. Tapping a card opens
 * the task or plan editor through the parent fragment with shared-element transitions. A delete
 * result from an editor removes the item and offers an undo snackbar. The recycler helpers are
 * created in onCreateView and released in onDestroyView.
 */
package app.it23.plantodo.android;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.it23.plantodo.android.ThemeResolver;
import app.it23.plantodo.android.util.ViewBounds;
import app.it23.plantodo.system.viewmodel.CategoryViewModel;
import app.it23.progressapp.AppUtils;
import app.it23.progressapp.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionRemoveItem;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.bumptech.glide.Glide;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;

import org.threeten.bp.LocalDate;
import org.threeten.bp.temporal.ChronoUnit;

public class CategoryLaterListFragment extends Fragment
{
    /**
     * Package-private so the holders' inflate methods can use it as the inflation parent. It is
     * null outside the span from onCreateView to onDestroyView.
     */
    RecyclerView recyclerView;

    /**
     * Holds the swipe manager. Its wrapped adapter is the outermost one set on the RecyclerView.
     */
    private RecyclerViewSwipeManager wrapperAdapter;
    /**
     * Holds the drag-and-drop manager. onSwipeEnded and createSwipeAction switch its long-press
     * start off and on around a swipe.
     */
    private RecyclerViewDragDropManager swipeManager;
    /**
     * Touch guard that intercepts vertical scrolling while item animations run.
     */
    private RecyclerViewTouchActionGuardManager expandableManager;

    /**
     * Inner adapter with the current closed items. It is wrapped twice before it reaches the
     * RecyclerView.
     */
    private PlanTaskAdapter adapter;

    /**
     * Scoped to the parent CategoryFragment. It is null until onActivityCreated.
     */
    private CategoryViewModel viewModel;

    /**
     * At most one undo snackbar exists at a time. A new delete dismisses the previous one, and the
     * first touch on the fragment's view dismisses it as well.
     */
    private Snackbar snackbar;


    /**
     * Opens the plan editor with a shared-element transition from the tapped card. The transition
     * names read here are set in PlanItemViewHolder.bind from the plan id, so they exist only
     * after the holder has been bound to a plan.
     */
    private void openPlanEditor (CategoryViewModel.PlanEntry plan, PlanItemViewHolder holder)
    {
        ActivityOptionsCompat options;
        Intent intent;

        String cardTransitionName = holder.card.getTransitionName();
        String titleTransitionName = holder.name.getTransitionName();
        String valueBarTransitionName = holder.valueProgressLayout.getTransitionName();

        // Up to API 22 only the card is shared, and null is passed for the title and value-bar
        // names. Later versions share all three views and pass all three names to the editor.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            intent = PlanEditorActivity.createIntent(getContext(), plan.getId(), false, cardTransitionName, null, null);
            options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                new Pair<View, String>(holder.card, cardTransitionName)
            );
        } else
        {
            intent = PlanEditorActivity.createIntent(getContext(), plan.getId(), false, cardTransitionName, titleTransitionName, valueBarTransitionName);
            options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                new Pair<View, String>(holder.card, cardTransitionName),
                new Pair<View, String>(holder.name, titleTransitionName),
                new Pair<View, String>(holder.valueProgressLayout, valueBarTransitionName)
            );
        }

        // Launched through the parent fragment with request code 305, which is the code
        // onActivityResult checks for a plan delete.
        getParentFragment().startActivityForResult(intent, 305, (options != null)? options.toBundle(): null);
    }


    /**
     * Opens the task editor for the tapped card and shares only the card view. The intent carries
     * the card's transition name and the new-task page title string.
     */
    private void openTaskEditor (final CategoryViewModel.TaskEntry task, TaskItemViewHolder holder)
    {
        ActivityOptionsCompat options;
        Intent intent;

        String cardTransitionName = holder.card.getTransitionName();
        intent = TaskEditorActivity.newIntent(getContext(), task.getId(), true, getString(R.string.task_editor_page_title_new), false, cardTransitionName);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                    new Pair<View, String>(holder.card, cardTransitionName)
            );
        } else
        {
            options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                    new Pair<View, String>(holder.card, cardTransitionName)
            );
        }

        // Request code 306 pairs this launch with the task-delete branch of onActivityResult.
        getParentFragment().startActivityForResult(intent, 306, (options != null)? options.toBundle(): null);
    }

    // CALLBACK
    @Override
    public View onCreateView (final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated root is cast directly, so category_page_later_list must have a RecyclerView
        // as its root.
        recyclerView = (RecyclerView) inflater.inflate (R.layout.category_page_later_list, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        wrapperAdapter = new RecyclerViewSwipeManager ();
        expandableManager = new RecyclerViewTouchActionGuardManager();
        // Intercepts vertical scrolling while an animation is running.
        expandableManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        expandableManager.setEnabled(true);

        swipeManager = new RecyclerViewDragDropManager ();

        // While dragging, the item is drawn at 90% opacity, and the lift and settle animations
        // each take 300 ms.
        swipeManager.setDraggingItemAlpha(0.9f);
        swipeManager.setDragStartItemAnimationDuration(300);
        swipeManager.setItemSettleBackIntoPlaceAnimationDuration(300);
        // A drag starts only on a long press, never on a plain touch or move.
        swipeManager.setInitiateOnLongPress(true);
        swipeManager.setInitiateOnMove(false);
        swipeManager.setInitiateOnTouch(false);

        adapter = new PlanTaskAdapter(inflater);
        // The drag-drop manager wraps the adapter first and the swipe manager wraps that result,
        // so the swipe wrapper is outermost.
        recyclerView.setAdapter(wrapperAdapter.createWrappedAdapter(swipeManager.createWrappedAdapter(adapter)));

        // All three managers hook into the same RecyclerView, attached in this order: guard,
        // swipe, drag-drop.
        expandableManager.attachRecyclerView(recyclerView);
        wrapperAdapter.attachRecyclerView(recyclerView);
        swipeManager.attachRecyclerView(recyclerView);

        // Only removals are customised. Every removed row fades out, and rows whose item now
        // belongs to the view model's open items also slide left.
        recyclerView.setItemAnimator(new PlanItemAnimator ()
        {
            @Override
            protected Runnable onAnimateRemove(final RecyclerView.ViewHolder holder, final View animatorView, ViewPropertyAnimator animator)
            {
                animator.alpha(0f);

                if (holder instanceof PlanItemViewHolder)
                {
                    CategoryViewModel.PlanEntry plan = ((PlanItemViewHolder)holder).plan;
                    // An item found in getOpenItems is also moved left by its full width; for
                    // example, a 1080-pixel-wide row ends at translationX -1080.
                    if (viewModel != null && plan != null && viewModel.getOpenItems().contains(plan))
                    {
                        animator.translationX (-holder.itemView.getWidth());

                        // The returned Runnable undoes both the alpha and the translation set
                        // here, so the view starts normal when it is reused.
                        return new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                animatorView.setAlpha(1f);
                                animatorView.setTranslationX(0f);
                            }
                        };
                    }
                } else
                if (holder instanceof TaskItemViewHolder)
                {
                    CategoryViewModel.TaskEntry task = ((TaskItemViewHolder)holder).task;
                    if (viewModel != null && task != null && viewModel.getOpenItems().contains(task))
                    {
                        animator.translationX (-holder.itemView.getWidth());

                        return new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                animatorView.setAlpha(1f);
                                animatorView.setTranslationX(0f);
                            }
                        };
                    }
                }

                // Rows not in the open list were only faded, so only alpha needs restoring.
                return new Runnable()
                {
                    @Override
                    public void run()
                    {
                        animatorView.setAlpha(1f);
                    }
                };
            }
        });

        return recyclerView;
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Task delete path. It runs only for an OK result from the request-306 editor whose action
        // is "delete" in any case. The null check keeps a missing intent from being read.
        if (requestCode == 306 && resultCode == Activity.RESULT_OK &&
            "delete".equalsIgnoreCase((data != null)? data.getAction(): null))
        {
            long taskId = data.getLongExtra("taskId", -1);
            // -1 is the default when the extra is absent. The view or adapter may also be gone if
            // the result arrives after onDestroyView.
            if (taskId == -1 || recyclerView == null || adapter == null || adapter.items == null) return;

            CategoryViewModel.TaskEntry task = null;
            // Linear search for the task with this id. task is cleared after each entry that
            // doesn't match, and break skips that reset, so task ends non-null only on a match.
            // For items [plan 7, task 3, task 9] with taskId 9, the loop stops at the third entry
            // holding task 9.
            for (CategoryViewModel.CategoryItem item: adapter.items)
            {
                if (item instanceof CategoryViewModel.TaskEntry)
                {
                    task = (CategoryViewModel.TaskEntry) item;
                    if (taskId == task.getId()) break;
                }
                task = null;
            }

            if (task == null) return;

            // removeTask returns a Runnable that restores the task. It is kept for the snackbar's
            // undo action.
            final Runnable undoAction = viewModel
                    .removeTask(task);

            // Only the latest delete can be undone: an earlier snackbar is dismissed before a new
            // one is made.
            if (snackbar != null)
            {
                snackbar.dismiss();
                snackbar = null;
            }

            snackbar = Snackbar.make(recyclerView,
                    R.string.snackbarDeleteItem,
                    0).setActionTextColor(
                    getResources().getColor(R.color.colorAccentLight)).setAction(
                    R.string.snackbarUndo, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // After onDestroyView recyclerView is null, so undo is ignored once
                            // the view is gone.
                            if (recyclerView == null) return;

                            if (undoAction != null)
                            {
                                undoAction.run();
                            }
                        }
                    }
            ).addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>()
            {
                @Override
                public void onShown(Snackbar snackbar)
                {
                    super.onShown(snackbar);
                }

                @Override
                public void onDismissed(Snackbar transientBottomBar, int event)
                {

                }
            });

            snackbar.show();

            // The next touch on the fragment's root view dismisses the snackbar. The listener
            // removes itself first, so it acts only once.
            View view = getView();
            if (view != null)
            {
                view.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        v.setOnTouchListener(null);

                        if (snackbar != null)
                        {
                            snackbar.dismiss();
                            snackbar = null;
                        }
                        // Returning false leaves the touch unconsumed.
                        return false;
                    }
                });
            }
        }

        // Plan delete path. It mirrors the task path but uses request 305 and the action
        // "plzdelete", and here the adapter is redrawn right after removePlan.
        if (requestCode == 305 && resultCode == Activity.RESULT_OK &&
            "plzdelete".equalsIgnoreCase((data != null)? data.getAction(): null))
        {
            long planId = data.getLongExtra("planId", -1);
            if (planId == -1 || recyclerView == null || adapter == null)
            {
                return;
            }

            if (adapter.items != null)
            {
                CategoryViewModel.PlanEntry plan = null;
                // Same search as for tasks: plan ends non-null only when an entry with planId is
                // found.
                for (CategoryViewModel.CategoryItem item: adapter.items)
                {
                    if (item instanceof CategoryViewModel.PlanEntry)
                    {
                        plan = (CategoryViewModel.PlanEntry) item;
                        if (planId == plan.getId()) break;
                    }
                    plan = null;
                }

                if (plan == null)
                {
                    return;
                }

                final Runnable undoAction = viewModel
                        .removePlan(plan);

                adapter.notifyDataSetChanged();

                if (snackbar != null)
                {
                    snackbar.dismiss();
                    snackbar = null;
                }

                snackbar = Snackbar.make(recyclerView,
                        R.string.snackbarDeleteItem,
                        0).setActionTextColor(
                        getResources().getColor(R.color.colorAccentLight)).setAction(
                        R.string.snackbarUndo, new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                if (recyclerView == null) return;

                                if (undoAction != null)
                                {
                                    undoAction.run();
                                }
                            }
                        }
                ).addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>()
                {
                    @Override
                    public void onShown(Snackbar snackbar)
                    {
                        super.onShown(snackbar);
                    }

                    @Override
                    public void onDismissed(Snackbar transientBottomBar, int event)
                    {

                    }
                });

                snackbar.show();

                View view = getView();
                if (view != null)
                {
                    view.setOnTouchListener(new View.OnTouchListener()
                    {
                        @Override
                        public boolean onTouch(View v, MotionEvent event)
                        {
                            v.setOnTouchListener(null);

                            if (snackbar != null)
                            {
                                snackbar.dismiss();
                                snackbar = null;
                            }
                            return false;
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onActivityCreated (Bundle bundle)
    {
        super.onActivityCreated (bundle);

        // The view model lives in the parent's scope, so the parent must be a CategoryFragment;
        // any other parent throws.
        Fragment fragment = getParentFragment();
        if (!(fragment instanceof CategoryFragment))
        {
            throw new IllegalStateException();
        }

        // ViewModelProviders.of(fragment) gives the same instance to every caller that uses this
        // parent fragment.
        viewModel = ViewModelProviders
                .of(fragment)
                .get(CategoryViewModel.class);

        // Observed with the view lifecycle owner, so updates stop at onDestroyView and a recreated
        // view registers again.
        viewModel.getCategoryLiveData().observe(getViewLifecycleOwner(), new Observer<CategoryViewModel>()
        {
            @Override
            public void onChanged(CategoryViewModel categoryViewModel)
            {
                if (adapter != null)
                {
                    // The adapter gets the view model's closed items, not the emitted value. An
                    // update that arrives while adapter is null is dropped.
                    adapter.setItems(viewModel.getClosedItems());
                }
            }
        });
    }

    @Override
    public void onDestroyView ()
    {
        // Each manager is released and set to null. The null checks skip any manager already
        // released.
        if (wrapperAdapter != null)
        {
            wrapperAdapter.release();
            wrapperAdapter = null;
        }

        if (swipeManager != null)
        {
            swipeManager.release();
            swipeManager = null;
        }

        if (expandableManager != null)
        {
            expandableManager.release();
            expandableManager = null;
        }

        if (recyclerView != null)
        {
            // releaseAll is given the wrapped adapter chain set on the list. It runs before
            // setAdapter(null), because after that getAdapter would no longer return the chain.
            WrapperAdapterUtils.releaseAll (recyclerView.getAdapter());

            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);

            recyclerView = null;
        }

        super.onDestroyView ();
    }

    /**
     * Adapter for closed items. It shows a single empty-state row when there are no items and
     * otherwise gives each item a task, plan or blank view type. It forwards the drag and swipe
     * library callbacks to the helper methods below, following the pairing in each override.
     */
    private class PlanTaskAdapter
        extends RecyclerView.Adapter
        implements DraggableItemAdapter, SwipeableItemAdapter
    {
        /**
         * Replaced as a whole by setItems. Null or empty means the empty-state row.
         */
        private List<CategoryViewModel.CategoryItem> items;
        private LayoutInflater inflater;

        public PlanTaskAdapter (LayoutInflater inflater)
        {
            this.inflater = inflater;
            // Stable ids let the drag and swipe managers follow a row across data changes;
            // getItemId supplies them from stableIds.
            setHasStableIds(true);
        }

        /**
         * Maps each item key to an id assigned in the order keys are first seen. Entries are never
         * removed, so a key keeps its id for the adapter's life.
         */
        private final HashMap<String, Long> stableIds = new HashMap<> ();

        /**
         * View-type codes returned by getItemViewType and switched on in createItemViewHolder.
         */
        private final int viewTypeDefault = 0;
        private final int viewTypeTask = 1;
        private final int viewTypePlan = 2;
        private final int viewTypeLoading = 3;
        private final int viewTypeEmpty = 4;

        private boolean isEmpty ()
        {
            return this.items == null || this.items.size() == 0;
        }

        /**
         * Returns null, instead of throwing, for an empty list or an out-of-range position.
         */
        private CategoryViewModel.CategoryItem getItem (int position)
        {
            if (isEmpty ())
            {
                return null;
            }

            return (position >= 0 && position < items.size())? items.get(position): null;
        }

        @Override
        public int getItemCount ()
        {
            // When the list is empty one row is reported, so the empty-state view appears.
            if (isEmpty())
            {
                return 1;
            }

            return (this.items != null)? this.items.size(): 0;
        }

        @Override
        public long getItemId (int position)
        {
            // The empty-state row and unknown positions get -1.
            if (isEmpty())
            {
                return -1;
            }

            CategoryViewModel.CategoryItem item = getItem(position);

            if (item == null) return -1;

            // A new key gets the current map size as its id. With keys A, B and then A again, A
            // gets 0, B gets 1 and A stays 0. Items that share a key share an id.
            Long stableId = stableIds.get(item.getKey());

            if (stableId == null)
            {
                stableId = (long)stableIds.size();
                stableIds.put(item.getKey(), stableId);
            }

            return stableId;
        }

        @Override
        public int getItemViewType (int position)
        {
            // The empty list maps to the empty-state view. Any item that is neither a task nor a
            // plan gets the blank default view.
            if (isEmpty())
            {
                return viewTypeEmpty;
            }

            CategoryViewModel.CategoryItem item = getItem(position);

            if (item instanceof CategoryViewModel.TaskEntry)
            {
                return viewTypeTask;
            }
            if (item instanceof CategoryViewModel.PlanEntry)
            {
                return viewTypePlan;
            }

            return viewTypeDefault;
        }

        /**
         * Forwards to canSwipe, which allows drag start only for task and plan holders.
         */
        @Override
        public boolean onCheckCanStartDrag (RecyclerView.ViewHolder holder, int position, int x, int y)
        {
            return canSwipe((AbstractDraggableSwipeableItemViewHolder)holder, position, x, y);
        }

        /**
         * Forwards to getDragFlags, which lets only task holders react to swipes.
         */
        @Override
        public int onGetSwipeReactionType (RecyclerView.ViewHolder holder, int position, int x, int y)
        {
            return getDragFlags((AbstractDraggableSwipeableItemViewHolder)holder, position, x, y);
        }

        @Override
        public void onBindViewHolder (RecyclerView.ViewHolder holder, int position)
        {
            bindViewHolder((AbstractDraggableSwipeableItemViewHolder)holder, position);
        }

        /**
         * Forwards to onItemMoved, which has an empty body.
         */
        @Override
        public void onSetSwipeBackground (RecyclerView.ViewHolder holder, int fromPosition, int toPosition)
        {
            onItemMoved((AbstractDraggableSwipeableItemViewHolder)holder, fromPosition, toPosition);
        }

        /**
         * The list here is not reordered during the drag. The item at the starting position is
         * passed to reorderClosedItem together with the drop position.
         */
        @Override
        public void onItemDragFinished (int fromPosition, int toPosition, boolean result)
        {
            CategoryViewModel.CategoryItem item = getItem(fromPosition);
            if (item == null) return;
            viewModel.reorderClosedItem(item, toPosition);
        }

        /**
         * getSwipeAnimator returns null for every holder.
         */
        @Override
        public ItemDraggableRange onGetItemDraggableRange (RecyclerView.ViewHolder holder, int position)
        {
            return getSwipeAnimator((AbstractDraggableSwipeableItemViewHolder)holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType)
        {
            return createItemViewHolder(parent, viewType);
        }

        /**
         * Called when a swipe is released; createSwipeAction decides the outcome.
         */
        @Override
        public SwipeResultAction onSwipeItem (RecyclerView.ViewHolder holder, int position, int result)
        {
            return createSwipeAction((AbstractDraggableSwipeableItemViewHolder)holder, position, result);
        }

        /**
         * Forwards to onSwipeEnded, which switches off long-press dragging while a swipe is in
         * progress.
         */
        @Override
        public void onSwipeItemStarted (RecyclerView.ViewHolder holder, int result)
        {
            onSwipeEnded((AbstractDraggableSwipeableItemViewHolder)holder, result);
        }

        /**
         * Left empty; reordering is handled in onItemDragFinished.
         */
        @Override
        public void onMoveItem (int fromGroupPosition, int toGroupPosition)
        {

        }

        @Override
        public void onItemDragStarted (int groupPosition)
        {

        }

        /**
         * Every position accepts a drop.
         */
        @Override
        public boolean onCheckCanDrop (int groupPosition, int childPosition)
        {
            return true;
        }

        /**
         * Replaces the list reference and redraws every row. The view model observer calls this.
         */
        public void setItems (List<CategoryViewModel.CategoryItem> items)
        {
            this.items = items;
            notifyDataSetChanged();
        }

        /* ---------- */
        public AbstractDraggableSwipeableItemViewHolder createItemViewHolder (ViewGroup viewGroup, int viewType)
        {
            // Task and plan holders come from their own inflate methods. Every other type gets an
            // anonymous holder with no swipeable container.
            AbstractDraggableSwipeableItemViewHolder holder = null;

            switch (viewType)
            {
                case viewTypeTask:
                {
                    holder = TaskItemViewHolder.inflate(inflater, CategoryLaterListFragment.this);
                    break;
                }
                case viewTypePlan:
                {
                    holder = PlanItemViewHolder.inflate(inflater, CategoryLaterListFragment.this);
                    break;
                }
                case viewTypeLoading:
                {
                    final View view = LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.category_page_item_loading, viewGroup, false);

                    holder = new AbstractDraggableSwipeableItemViewHolder(view)
                    {
                        @Override
                        public View getSwipeableContainerView ()
                        {
                            return null;
                        }
                    };
                    break;
                }
                case viewTypeEmpty:
                {
                    // Layout for the single row shown when there are no items.
                    final View view = inflater.inflate(R.layout.abc_later_list_empty, viewGroup, false);
                    holder = new AbstractDraggableSwipeableItemViewHolder(view)
                    {
                        @Override
                        public View getSwipeableContainerView ()
                        {
                            return null;
                        }
                    };
                    break;
                }
                default:
                {
                    // Unknown types get an empty View, so a holder is always returned.
                    final View view = new View(viewGroup.getContext());
                    holder = new AbstractDraggableSwipeableItemViewHolder(view)
                    {
                        @Override
                        public View getSwipeableContainerView ()
                        {
                            return null;
                        }
                    };
                }
            }

            return holder;
        }

        public void bindViewHolder(AbstractDraggableSwipeableItemViewHolder holder, int position)
        {
            // Each holder casts its own item type. The view type is chosen per position, so a task
            // holder is bound only at a TaskEntry position and a plan holder only at a PlanEntry
            // position. Empty-state rows are left unbound.
            if (holder instanceof TaskItemViewHolder)
            {
                CategoryViewModel.TaskEntry task = (CategoryViewModel.TaskEntry) getItem(position);

                ((TaskItemViewHolder) holder).bind(task);
            }
            else
            if (holder instanceof PlanItemViewHolder)
            {
                CategoryViewModel.PlanEntry plan = (CategoryViewModel.PlanEntry) getItem(position);

                ((PlanItemViewHolder) holder).bind(plan);
            }
        }

        public void onItemMoved(AbstractDraggableSwipeableItemViewHolder holder, int fromPosition, int toPosition)
        {
        }

        /**
         * Task and plan holders may start a drag wherever they are touched.
         */
        public boolean canSwipe(AbstractDraggableSwipeableItemViewHolder holder, int position, int x, int y)
        {
            return (holder instanceof TaskItemViewHolder) || (holder instanceof PlanItemViewHolder);
        }

        public int getDragFlags(AbstractDraggableSwipeableItemViewHolder holder, int position, int x, int y)
        {
            // Only task holders can swipe. Plan cards return 0, so they never move sideways.
            if (!(holder instanceof TaskItemViewHolder)) return 0;

            // react only to touches inside the swipeable container
            return (ViewBounds.inParent(holder.getSwipeableContainerView(), holder.itemView).contains(x, y)) ? 36866: 0;
        }

        public ItemDraggableRange getSwipeAnimator(final AbstractDraggableSwipeableItemViewHolder holder, int position)
        {
            return null;
        }

        /**
         * Reached from onSwipeItemStarted. It switches off long-press drag so a swipe and a drag
         * cannot overlap.
         */
        public void onSwipeEnded(AbstractDraggableSwipeableItemViewHolder holder, int position)
        {
            swipeManager.setInitiateOnLongPress(false);
        }

        /**
         * Reached from onSwipeItem, with the swipe result in position. Long-press drag is switched
         * back on first, so every swipe end restores dragging whatever the result.
         */
        public SwipeResultAction createSwipeAction(final AbstractDraggableSwipeableItemViewHolder holder, int adapterPosition, int position)
        {
            swipeManager.setInitiateOnLongPress(true);

            switch (position)
            {
                // Results 0 and 1 leave the item where it is.
                case 0:
                case 1:
                    return new SwipeResultActionDefault();
                default:
                {
                    // For a task, the item at the adapter position must still be the task this
                    // holder shows. If the list changed under the swipe, the row stays. Otherwise
                    // the row is removed and setTaskLater(task, false) takes the task off the
                    // later list.
                    if (holder instanceof TaskItemViewHolder)
                    {
                        CategoryViewModel.CategoryItem item = getItem(adapterPosition);
                        final CategoryViewModel.TaskEntry task = ((TaskItemViewHolder)holder).task;

                        if (item == null)
                        {
                            return new SwipeResultActionDefault();
                        } else
                        if (item.equals(task))
                        {
                            return new SwipeResultActionRemoveItem()
                            {
                                @Override
                                protected void onPerformAction()
                                {
                                    super.onPerformAction();

                                    viewModel.setTaskLater(task, false);
                                }
                            };
                        }

                        return new SwipeResultActionDefault();
                    }

                    return new SwipeResultActionRemoveItem()
                    {
                        @Override
                        protected void onPerformAction()
                        {
                            super.onPerformAction();
                        }
                    };
                }
            }
        }
    }

    /**
     * Row for a task card. The expand button can slide the swipe container left to uncover the
     * prepare button behind it, and that button takes the task off the later list. Tapping the
     * container opens the task editor, or closes the row if it is uncovered.
     */
    static class TaskItemViewHolder extends AbstractDraggableSwipeableItemViewHolder
    {
        /**
         * Set once at construction. It is used to reach the view model and the editor launcher.
         */
        private CategoryLaterListFragment fragment;

        /**
         * The task currently shown, or null before binding. The click handlers read it at click
         * time.
         */
        private CategoryViewModel.TaskEntry task;

        public TaskItemViewHolder (View view, CategoryLaterListFragment fragment)
        {
            super(view);

            // Fills the @BindView fields below, so every use of them must come after this call.
            ButterKnife.bind(this, view);

            this.fragment = fragment;

            this.cardElevation = card.getCardElevation();
            // The reminder date stays hidden for later-list tasks; bind never shows it.
            this.reminderAtText.setVisibility(View.GONE);

            expand.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    toggleSwipe();
                }
            });

            // Takes the bound task off the later list. Nothing happens before a task is bound or
            // while the fragment has no view model.
            prepareButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (task == null || TaskItemViewHolder.this.fragment == null ||
                            TaskItemViewHolder.this.fragment.viewModel == null) return;

                    TaskItemViewHolder.this.fragment.viewModel.setTaskLater(task, false);
                }
            });

            // Tapping an uncovered row closes it instead of opening the editor.
            swipe.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (isSwiped()) toggleSwipe();
                    else
                    if (task != null) TaskItemViewHolder.this.fragment.openTaskEditor(task, TaskItemViewHolder.this);
                }
            });

            // Starts in the unbound state: no text, no icon, no time-used line and no background
            // panel.
            bind(null);
        }

        private float cardElevation;

        @BindView(R.id.card) public CardView card;
        @BindView(R.id.behind) ViewGroup behind;
        @BindView(R.id.prepareButton) TextView prepareButton;
        @BindView(R.id.expand) View expand;
        @BindView(R.id.swipe) ViewGroup swipe;
        @BindView(R.id.content) ViewGroup content;
        @BindView(R.id.dateText) TextView reminderAtText;
        @BindView(R.id.description) TextView description;
        @BindView(R.id.consumptionsText) TextView consumptionsText;
        @BindView(android.R.id.icon) ImageView icon;
        @BindView(R.id.footer) ViewGroup footer;

        @Override
        public View getSwipeableContainerView ()
        {
            // The swipe container is what getDragFlags tests touches against.
            return this.swipe;
        }


        /* ------- */
        private void resetSwipe ()
        {
            this.swipe.animate().translationX(0);
        }

        /**
         * The row counts as uncovered only when the container's right edge sits exactly on the
         * prepare button's left edge, both in window coordinates. A partial slide does not count.
         */
        private boolean isSwiped ()
        {
            int[] xy = new int[2];
            prepareButton.getLocationInWindow(xy);
            int prepareButtonWest = xy[0];

            this.swipe.getLocationInWindow(xy);
            int swipeEast = xy[0] + this.swipe.getWidth();

            return swipeEast == prepareButtonWest;
        }

        private void toggleSwipe ()
        {
            int[] xy = new int[2];
            prepareButton.getLocationInWindow(xy);
            int prepareButtonWest = xy[0];

            this.swipe.getLocationInWindow(xy);
            int swipeEast = xy[0] + this.swipe.getWidth();

            // From rest, the container slides left by the overlap so its right edge meets the
            // button. With the button's left edge at 800 px and the container's right edge at 1000
            // px, it moves to translationX -200. With no overlap it returns to 0.
            if (swipeEast > prepareButtonWest) this.swipe.animate().translationX(prepareButtonWest - swipeEast);
            else resetSwipe ();
        }

        private static String cardTransitionName (CategoryViewModel.TaskEntry task)
        {
            // This is the name openTaskEditor reads from the card and passes to the editor.
            return "task:" + task.getId();
        }

        private static TaskItemViewHolder inflate(LayoutInflater inflater, CategoryLaterListFragment fragment)
        {
            // Inflated against the fragment's RecyclerView for its layout params, without being
            // attached to it.
            final View view = inflater.inflate(R.layout.category_page_item_task_later, fragment.recyclerView, false);
            return new TaskItemViewHolder (view, fragment);
        }

        private void bind (CategoryViewModel.TaskEntry task)
        {
            // Null clears the row, including the card's transition name, so a reused holder
            // carries no stale name.
            if (task == null)
            {
                this.task = null;
                description.setText(null);
                icon.setVisibility(View.GONE);
                consumptionsText.setText(null);
                consumptionsText.setVisibility(View.GONE);
                behind.setVisibility(View.GONE);

                ViewCompat.setTransitionName((View) card, (String) null);

                return;
            }

            // The slide is reset only when a different task is bound, so rebinding the same task
            // keeps an uncovered row open.
            boolean firstBinding = (this.task == null || !this.task.equals(task));

            this.task = task;

            if (firstBinding) resetSwipe();

            Context context = itemView.getContext();

            behind.setVisibility(View.VISIBLE);

            ViewCompat.setTransitionName(card, cardTransitionName(task));

            // The priority selects a theme, and that theme's colorAccent colours the panel behind
            // the card.
            int styleResId = ThemeResolver.getThemeResId(task.getPriority());

            Context contextWrapper = new ContextThemeWrapper(context, styleResId);
            TypedValue typedValue = new TypedValue();

            contextWrapper.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
            behind.setBackgroundColor(typedValue.data);

            description.setText(task.getName());

            Uri image = task.getUri();
            if (image != null)
            {
                icon.setVisibility(View.VISIBLE);
                // Glide loads the image into the icon. Without an image the drawable is cleared,
                // because holders are reused for other tasks.
                Glide.with(icon).load(image).into(icon);
            } else
            {
                icon.setImageDrawable(null);
                icon.setVisibility(View.GONE);
            }

            long millis = task.getConsumedMillis();
            if (millis > 0)
            {
                // Time used: under an hour shows whole minutes, otherwise hours to one decimal.
                // For example, 2,700,000 ms is 45 minutes and shows 45. 5,400,000 ms is 90 minutes
                // and shows 1.5. 7,200,000 ms is 120 minutes, where 2.0 is stripped to 2.
                int intMinutes = (int)(millis / 1000 / 60);

                if (intMinutes / 60 == 0)
                {
                    int mm = intMinutes % 60;
                    consumptionsText.setText (context.getString(
                        R.string.deltaTime_totalMinuteFormat, String.valueOf(mm)));
                } else
                {
                    BigDecimal bigDecimal = new BigDecimal(intMinutes)
                            .divide(new BigDecimal(60), 1, RoundingMode.HALF_UP)
                            .stripTrailingZeros();

                    consumptionsText.setText(context.getString(
                            R.string.deltaTime_totalHourFormat, bigDecimal.toPlainString()));
                }

                consumptionsText.setVisibility(View.VISIBLE);
            } else
            {
                consumptionsText.setText(null);
                consumptionsText.setVisibility(View.GONE);
            }

            // The footer is shown only when at least one of its children is visible.
            footer.setVisibility(View.GONE);
            for (int i = 0, n = footer.getChildCount(); i < n; i++)
            {
                View child = footer.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE)
                {
                    footer.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }

    /**
     * Row for a plan card. It shows the plan name, a date bar split into elapsed and remaining
     * days, and a value bar split into done and pending job amounts. Both bars are coloured from
     * the plan's priority theme. Tapping the card opens the plan editor.
     */
    static class PlanItemViewHolder extends AbstractDraggableSwipeableItemViewHolder
    {
        private CategoryLaterListFragment fragment;

        private CategoryViewModel.PlanEntry plan;

        /**
         * The name's original size and colours from the layout, kept so bind can restore them.
         */
        private float textSize;
        private ColorStateList textColors;

        @BindView(R.id.card) CardView card;
        @BindView(R.id.name) TextView name;
        @BindView(R.id.progressText) TextView progressText;

        @BindView(R.id.progressLayout) ViewGroup progressLayout;

        @BindView(R.id.passProgressLayout) LinearLayout dateProgressLayout;
        @BindView(R.id.dateProgressText) TextView dateProgress;
        @BindView(R.id.dateProgressSecond) TextView dateProgressSecond;

        @BindView(R.id.valueProgressLayout) LinearLayout valueProgressLayout;
        @BindView(R.id.valueProgressText) TextView valueProgress;
        @BindView(R.id.valueProgressSecond) TextView valueProgressSecond;

        public PlanItemViewHolder (View view, CategoryLaterListFragment fragment)
        {
            super(view);

            ButterKnife.bind(this, view);

            this.textColors = name.getTextColors();
            this.textSize = name.getTextSize();

            this.fragment = fragment;

            // Clips the bars to the layout's outline, so their backgrounds follow its shape.
            progressLayout.setClipToOutline(true);

            card.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (plan == null || PlanItemViewHolder.this.fragment == null) return;

                    PlanItemViewHolder.this.fragment.openPlanEditor (plan, PlanItemViewHolder.this);
                }
            });

            dateProgress.setText(null);
            dateProgressSecond.setText(null);
        }

        @Override
        public View getSwipeableContainerView ()
        {
            // The card is the swipeable container, but getDragFlags gives plan holders no swipe.
            return this.card;
        }

        /**
         * openPlanEditor reads these three names and passes them to the editor. Each one embeds
         * the plan id.
         */
        private static String cardTransitionName (CategoryViewModel.PlanEntry plan)
        {
            return "plan-card:" + plan.getId();
        }

        private static String titleTransitionName (CategoryViewModel.PlanEntry plan)
        {
            return "plan-title:" + plan.getId();
        }

        private static String valueBarTransitionName (CategoryViewModel.PlanEntry plan)
        {
            return "plan-valuebar:" + plan.getId();
        }

        private static PlanItemViewHolder inflate(LayoutInflater inflater, CategoryLaterListFragment fragment)
        {
            final View view = inflater.inflate(R.layout.category_page_item_plan_later, fragment.recyclerView, false);
            return new PlanItemViewHolder (view, fragment);
        }

        private void bind (CategoryViewModel.PlanEntry plan)
        {
            // Null clears the name, hides the progress bars and drops the three transition names.
            if (plan == null)
            {
                name.setText(null);
                progressLayout.setVisibility(View.GONE);

                ViewCompat.setTransitionName((View) card, (String) null);
                ViewCompat.setTransitionName((View) name, (String) null);
                ViewCompat.setTransitionName((View) valueProgressLayout, (String) null);

                return;
            }

            this.plan = plan;

            Context context = itemView.getContext();

            ViewCompat.setTransitionName(card, cardTransitionName(plan));
            ViewCompat.setTransitionName(name, titleTransitionName(plan));
            ViewCompat.setTransitionName(valueProgressLayout, valueBarTransitionName(plan));

            progressLayout.setVisibility(View.VISIBLE);

            String planName = this.plan.getName();
            // Null, empty or whitespace-only names fall back to AppUtils.getDefaultName with the
            // id, drawn smaller in the tertiary colour.
            boolean noName = (planName == null || planName.trim().equalsIgnoreCase(""));

            if (noName) planName = AppUtils.getDefaultName (context, String.valueOf(this.plan.getId()));
            this.name.setText(planName);
            if (noName)
            {
                this.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.textLittle));
                this.name.setTextColor(itemView.getResources().getColor(android.R.color.tertiary_text_light));
            } else
            {
                // Named plans get back the size and colours captured in the constructor, since
                // this holder may have shown an unnamed plan before.
                this.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                this.name.setTextColor(textColors);
            }

            /* 기간 레이아웃 */
            dateProgressLayout.setVisibility(View.VISIBLE);
            // Date bar: the weights split it into elapsed and remaining days, with today counted
            // as elapsed.
            dateProgress.setVisibility(View.VISIBLE);

            LocalDate today = LocalDate.now();

            LocalDate startDate = this.plan.getStartDate();
            LocalDate endDate = this.plan.getEndDate();

            // Shown only when both dates are set and the end is not before the start; otherwise it
            // is hidden.
            if (today != null && startDate != null && endDate != null && endDate.compareTo(startDate) >= 0)
            {
                // Example: the end is ten days after the start and today is three days after the
                // start. Then totalDays is 10, passDays is max(0, 3 + 1) = 4 and leftDays is 6,
                // giving weights 4 and 6. From the last day on, leftDays is 0 or less and the bar
                // is full.
                long totalDays = ChronoUnit.DAYS.between(startDate, endDate);
                long passDays = Math.max (0, ChronoUnit.DAYS.between(startDate, today) + 1);
                long leftDays = totalDays - passDays;

                if (passDays < 0)
                {
                    ((LinearLayout.LayoutParams)dateProgress
                            .getLayoutParams()).weight = 0;
                    ((LinearLayout.LayoutParams)dateProgressSecond
                            .getLayoutParams()).weight = 1;
                } else
                if (leftDays <= 0)
                {
                    ((LinearLayout.LayoutParams)dateProgress
                            .getLayoutParams()).weight = 1;
                    ((LinearLayout.LayoutParams)dateProgressSecond
                            .getLayoutParams()).weight = 0;
                } else
                {
                    ((LinearLayout.LayoutParams)dateProgress
                            .getLayoutParams()).weight = passDays;
                    ((LinearLayout.LayoutParams)dateProgressSecond
                            .getLayoutParams()).weight = leftDays;
                }

                // Changed weights on existing LayoutParams take effect only after a layout
                // request.
                dateProgress.requestLayout();
            } else
            {
                dateProgressLayout.setVisibility(View.GONE);
            }

            /* 가치량 레이아웃 */
            valueProgressLayout.setVisibility(View.VISIBLE);
            // Value bar: with a description each job counts its amount, and without one each job
            // counts as one. A null amount counts as zero.
            valueProgress.setVisibility(View.VISIBLE);

            List<CategoryViewModel.PlanEntry.PlanJobItem> jobItems = this.plan.getJobItems();
            BigDecimal totalConsumed = BigDecimal.ZERO;
            BigDecimal totalPlan = BigDecimal.ZERO;

            boolean hasDescription = (this.plan.getDescription() != null);

            // Example: no description and three jobs, two of them done, gives totalConsumed 2 and
            // totalPlan 3.
            for (CategoryViewModel.PlanEntry.PlanJobItem jobItem: jobItems)
            {
                BigDecimal expressionCount = (hasDescription)? jobItem.getAmount(): BigDecimal.ONE;
                if (expressionCount == null) expressionCount = BigDecimal.ZERO;

                totalPlan = totalPlan.add(expressionCount);

                if (jobItem.isDone()) totalConsumed = totalConsumed.add(expressionCount);
            }

            // Only a positive total gets the text and the split. A zero total shows an empty bar
            // at 0%.
            if (totalPlan.compareTo(BigDecimal.ZERO) > 0)
            {
                String expression = this.plan.getDescription();
                // Without a description the short done-of-total format is used. With one, the
                // description is passed as a third argument.
                if (expression == null)
                    progressText.setText(context.
                            getString(R.string.taskProgress_itemExpressionShort,
                                    totalConsumed.toPlainString(),
                                    totalPlan.toPlainString()));
                    else
                    progressText.setText(context.
                            getString(R.string.taskProgress_customizeExpression,
                                    totalConsumed.toPlainString(),
                                    totalPlan.toPlainString(),
                                    expression));

                // Weights are floats. The second weight is the part not yet done.
                float valueConsumed = totalConsumed.floatValue();
                float valuePlan = totalPlan.floatValue();

                // Rounded to nearest: 2 of 3 gives 66.67 + 0.5, which is 67; 5 of 6 gives 83.33 +
                // 0.5, which is 83.
                int percentConsumed = (int) (((100 * valueConsumed / valuePlan) + 0.5f));

                ((LinearLayout.LayoutParams)valueProgress
                        .getLayoutParams()).weight = valueConsumed;
                ((LinearLayout.LayoutParams)valueProgressSecond
                        .getLayoutParams()).weight = valuePlan - valueConsumed;

                // Placement of the percentage: nothing done puts 0% at the left of the empty part.
                // Above 80, as with 83%, it is right-aligned in the filled part. Otherwise, as
                // with 67%, it sits at the left of the empty part.
                if (valueConsumed == 0)
                {
                    valueProgress.setText(null);
                    valueProgressSecond.setText("0%");
                    valueProgressSecond.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                } else
                if (percentConsumed > 80.0f)
                {
                    valueProgress.setText(percentConsumed + "%");
                    valueProgress.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
                    valueProgressSecond.setText(null);
                } else
                {
                    valueProgress.setText(null);
                    valueProgressSecond.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                    valueProgressSecond.setText(percentConsumed + "%");
                }

                valueProgress.requestLayout();
            } else
            {
                progressText.setText(null);

                ((LinearLayout.LayoutParams)valueProgress
                        .getLayoutParams()).weight = 0;
                ((LinearLayout.LayoutParams)valueProgressSecond
                        .getLayoutParams()).weight = 1;

                valueProgress.setText(null);

                valueProgressSecond.setText("0%");
                valueProgressSecond.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            }

            // colorPrimaryLight from the priority theme fills the elapsed part of the date bar,
            // and colorPrimary fills the done part of the value bar. One TypedValue is reused for
            // both lookups.
            int styleResId = ThemeResolver.getThemeResId(this.plan.getPriority());

            Context contextWrapper = new ContextThemeWrapper(context, styleResId);
            TypedValue typedValue = new TypedValue();

            int color;

            Resources.Theme theme = contextWrapper.getTheme();

            theme.resolveAttribute(R.attr.colorPrimaryLight, typedValue, true);
            color = typedValue.data;
            dateProgress.setBackgroundColor(color);

            theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
            color = typedValue.data;
            valueProgress.setBackgroundColor(color);
        }
    }
}
