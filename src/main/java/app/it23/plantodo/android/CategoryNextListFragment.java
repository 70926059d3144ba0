/*
 * Shows a category's open tasks and plans as cards in a RecyclerView, fed from a CategoryViewModel
 * that is shared with the parent CategoryFragment. In onActivityCreated an observer recomputes the
 * current cycle's end date and hands the view model's open items to ItemAdapter. The adapter is
 * wrapped by drag-drop and swipe managers: a finished drag reorders through the view model, and
 * swiping a task sets it to later. Tapping a card opens its editor through the parent fragment
 * with shared-element transitions. A delete result is answered by removing the entry in the view
 * model and showing an undo snackbar.
 */
package app.it23.plantodo.android;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.transition.TransitionManager;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.it23.plantodo.android.ThemeUtils.ThemeResolver;
import app.it23.plantodo.system.viewmodel.CategoryViewModel;

import app.it23.progressapp.AppUtils;
import app.it23.progressapp.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.bumptech.glide.Glide;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionRemoveItem;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.threeten.bp.LocalDate;
import org.threeten.bp.temporal.ChronoUnit;

public class CategoryNextListFragment extends Fragment {

    /**
     * Obtained in onActivityCreated from the parent fragment's scope, so it is null until then.
     * Holders and callbacks check it, or rely on that lifecycle order.
     */
    private CategoryViewModel viewModel;

    /**
     * Despite its name, this is the touch-action guard. It intercepts vertical scrolling while an
     * item animation runs, and is released in onDestroyView.
     */
    private RecyclerViewTouchActionGuardManager swipeManager;
    /**
     * Holds the drag-and-drop manager, not an adapter. Its long-press start is switched off during
     * a swipe and back on when the swipe ends.
     */
    private RecyclerViewDragDropManager animationAdapter;
    /**
     * Holds the swipe manager. It wraps the drag-drop wrapper, so it is the adapter that the
     * RecyclerView actually holds.
     */
    private RecyclerViewSwipeManager adapterWrapper;
    /**
     * Innermost adapter. onActivityResult also searches its items to map a returned id back to an
     * entry.
     */
    private ItemAdapter adapter;
    /**
     * At most one undo snackbar is kept. A newer delete dismisses the older one before showing its
     * own.
     */
    private Snackbar snackbar;

    /**
     * Package-visible so the holders' create methods can inflate against it. It is null after
     * onDestroyView, which the undo click checks.
     */
    RecyclerView recyclerView;

    /**
     * Sets rangeEnd to the last day, inclusive, of the recurrence that starts at rec.start and
     * spans rec.count units. A null recurrence, or a unit not handled here, leaves rangeEnd null,
     * and the cycle bar then draws empty.
     */
    private void updateRange(CategoryViewModel.Recurrence rec) {
        if (rec == null) {
            rangeEnd = null;
            return;
        }

        LocalDate.now();
        LocalDate start = rec.start;
        LocalDate end;
        switch (rec.unit) {
            // Day and week spans end the day before the next cycle starts. For example, a start on
            // the 10th with count 3 days gives the 13th minus one, which is the 12th.
            case DAYS:
                end = start.plusDays(rec.count);
                end = end.minusDays(1);
                break;
            case WEEKS:
                end = start.plusWeeks(rec.count);
                end = end.minusDays(1);
                break;
            // Months subtract a day only if the day of month survived the addition. Starting on
            // the 10th, one month gives the 10th and then the 9th. Starting on the 31st with a
            // 30-day target month, plusMonths clamps to the 30th, the days differ, and the 30th is
            // kept.
            case MONTHS:
                end = start.plusMonths(rec.count);
                if (end.getDayOfMonth() == start.getDayOfMonth()) {
                    end = end.minusDays(1);
                }
                break;
            default:
                // Unknown units go through the null case, which clears rangeEnd and returns.
                updateRange(null);
                return;
        }
        rangeEnd = end;
    }

    /**
     * Read by PlanItemViewHolder.bindPlan to draw the cycle bar. The observer updates it before it
     * calls setItems, so rebinding sees the new value.
     */
    private LocalDate rangeEnd;

    /**
     * Launches the plan editor with the card, title and achievement bar as shared elements under
     * their per-plan transition names. On API 22 and lower only the card is shared, and null title
     * and value names go into the intent to match. The request goes through the parent fragment
     * with PLAN_EDITOR_REQ, which is the code onActivityResult here checks for a delete.
     */
    private void openPlanEditor(final CategoryViewModel.PlanEntry plan, final PlanItemViewHolder holder) {
        String cardTransition = holder.card.getTransitionName();
        String titleTransition = holder.name.getTransitionName();
        String valueTransition = holder.achieveProgressLayout.getTransitionName();

        final Intent intent;
        ActivityOptionsCompat options;
        if (Build.VERSION.SDK_INT <= 22) {
            intent = PlanEditorActivity.createIntent(getContext(), plan.getId(), false, cardTransition, null, null);
            options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                    new Pair<View, String>(holder.card, cardTransition));
        }
        else {
            intent = PlanEditorActivity.createIntent(getContext(), plan.getId(), false, cardTransition, titleTransition, valueTransition);
            options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                    new Pair<View, String>(holder.card, cardTransition),
                    new Pair<View, String>(holder.name, titleTransition),
                    new Pair<View, String>(holder.achieveProgressLayout, valueTransition));
        }
        getParentFragment().startActivityForResult(intent, PLAN_EDITOR_REQ, options != null ? options.toBundle() : null);
    }

    /**
     * Opens the task editor with only the card as a shared element, using its per-task transition
     * name and the new-task page title string. Both SDK branches build the same options.
     */
    private void openTaskEditor(final CategoryViewModel.TaskEntry task, TaskItemViewHolder holder) {
        final String cardTransition = holder.card.getTransitionName();
        Intent intent = TaskEditorActivity.newIntent(getContext(), task.getId(), false,
                getString(R.string.task_editor_page_title_new), false, cardTransition);
        ActivityOptionsCompat options;
        if (Build.VERSION.SDK_INT <= 22) {
            options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                    new Pair<View, String>(holder.card, cardTransition));
        }
        else {
            options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                    new Pair<View, String>(holder.card, cardTransition));
        }

        getParentFragment().startActivityForResult(intent, TASK_EDITOR_REQ, options != null ? options.toBundle() : null);
    }

    /**
     * The inflated root is cast straight to RecyclerView, so the list layout's root must be one.
     * The drag-drop manager wraps the item adapter and the swipe manager wraps that result. The
     * guard, swipe and drag managers are then attached to the list, and all of them are released
     * in onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) inflater.inflate(
                R.layout.category_page_now_list, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapterWrapper = new RecyclerViewSwipeManager();
        swipeManager = new RecyclerViewTouchActionGuardManager();
        // Keeps a vertical scroll from taking over a row while its swipe or settle animation is
        // still running.
        swipeManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        swipeManager.setEnabled(true);
        animationAdapter = new RecyclerViewDragDropManager();
        animationAdapter.setDraggingItemAlpha(0.9f);
        // Both drag animations use DURATION, which is 300 ms.
        animationAdapter.setDragStartItemAnimationDuration(DURATION);
        animationAdapter.setItemSettleBackIntoPlaceAnimationDuration(DURATION);
        // Drags start only on a long press, never on a touch or a move. This leaves short
        // horizontal gestures to the swipe manager.
        animationAdapter.setInitiateOnLongPress(true);
        animationAdapter.setInitiateOnMove(false);
        animationAdapter.setInitiateOnTouch(false);

        // Create the adapter.
        adapter = new ItemAdapter(inflater);
        // Connect the adapter with the RecyclerView.
        recyclerView.setAdapter(adapterWrapper.createWrappedAdapter(
                animationAdapter.createWrappedAdapter(adapter)));

        swipeManager.attachRecyclerView(recyclerView);
        adapterWrapper.attachRecyclerView(recyclerView);
        animationAdapter.attachRecyclerView(recyclerView);

        // Removal fades the row out. If the removed entry is in the view model's closed items, it
        // also slides right by the row's width. Each returned Runnable restores alpha, and
        // translation where it was changed, so a recycled view does not reappear faded or shifted.
        recyclerView.setItemAnimator(new PlanItemAnimator() {
            @Override
            protected Runnable onAnimateRemove(final RecyclerView.ViewHolder holder, final View view, ViewPropertyAnimator animator) {
                animator.alpha(0f);

                if (holder instanceof PlanItemViewHolder) {
                    CategoryViewModel.PlanEntry plan = ((PlanItemViewHolder) holder).plan;
                    if (viewModel != null && plan != null && viewModel.getClosedItems().contains(plan)) {
                        animator.translationX(holder.itemView.getWidth());
                        return new Runnable() {
                            @Override
                            public void run() {
                                view.setAlpha(1f);
                                view.setTranslationX(0f);
                            }
                        };
                    }
                }

                if (holder instanceof TaskItemViewHolder) {
                    CategoryViewModel.TaskEntry task = ((TaskItemViewHolder) holder).task;
                    if (viewModel != null && task != null && viewModel.getClosedItems().contains(task)) {
                        animator.translationX(holder.itemView.getWidth());
                        return new Runnable() {
                            @Override
                            public void run() {
                                view.setAlpha(1f);
                                view.setTranslationX(0f);
                            }
                        };
                    }
                }

                return new Runnable() {
                    @Override
                    public void run() {
                        view.setAlpha(1f);
                    }
                };
            }
        });

        return recyclerView;
    }

    /**
     * Acts only on OK results whose intent action is a delete. For tasks the action is "delete"
     * with a "taskId" extra; for plans it is "plzdelete" with a "planId" extra. Any other result
     * is ignored.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == TASK_EDITOR_REQ && resultCode == android.app.Activity.RESULT_OK) {
            String action = data != null ? data.getAction() : null;
            if (!"delete".equalsIgnoreCase(action)) {
                return;
            }
            // -1 stands for a missing extra. The entry is then looked up in the adapter's current
            // items, so an item no longer on the list is ignored.
            long taskID = data.getLongExtra("taskId", -1);
            if (taskID == -1) {
                return;
            }

            if (recyclerView == null || adapter == null || adapter.items == null) {
                return;
            }

            CategoryViewModel.TaskEntry task = null;
            for (CategoryViewModel.CategoryItem item: adapter.items) {
                if (!(item instanceof CategoryViewModel.TaskEntry)) {
                    continue;
                }
                CategoryViewModel.TaskEntry candidate = (CategoryViewModel.TaskEntry) item;
                if (taskID == candidate.getId()) {
                    task = candidate;
                    break;
                }
            }
            if (task == null) {
                return;
            }

            // removeTask returns the Runnable that undoes the removal, and it may be null. It is
            // captured for the snackbar action.
            final Runnable undo = viewModel.removeTask(task);
            if (snackbar != null) {
                snackbar.dismiss();
                snackbar = null;
            }
            // Duration 0 is Snackbar.LENGTH_LONG.
            snackbar = Snackbar.make(recyclerView, R.string.snackbarDeleteItem, 0);
            snackbar.setActionTextColor(getResources().getColor(R.color.colorAccentLight))
                    .setAction(R.string.snackbarUndo, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Undo is skipped once the view is destroyed, because onDestroyView
                            // nulls recyclerView.
                            if (recyclerView == null) {
                                return;
                            }
                            if (undo != null) {
                                undo.run();
                            }
                        }
                    }).addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                @Override
                public void onShown(Snackbar snackbar) {
                    super.onShown(snackbar);
                }

                @Override
                public void onDismissed(Snackbar transientBottomBar, int event) {
                }
            });
            snackbar.show();
            View decorView = getView();
            if(decorView != null) {
                // The first touch anywhere on the fragment's view removes this listener and
                // dismisses the snackbar. Returning false lets that same touch go on to normal
                // handling.
                decorView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        v.setOnTouchListener(null);

                        if (snackbar != null) {
                            snackbar.dismiss();
                            snackbar = null;
                        }
                        return false;
                    }
                });
            }

            return;
        }

        // Same flow as the task case, but for plans. It uses removePlan, and its undo Runnable may
        // also be null.
        if (requestCode == PLAN_EDITOR_REQ && resultCode == android.app.Activity.RESULT_OK) {
            String action = data != null ? data.getAction() : null;
            if (!"plzdelete".equalsIgnoreCase(action)) {
                return;
            }
            long planID = data.getLongExtra("planId", -1);
            if (planID == -1) {
                return;
            }

            if (recyclerView == null || adapter == null || adapter.items == null) {
                return;
            }

            CategoryViewModel.PlanEntry plan = null;
            for (CategoryViewModel.CategoryItem item: adapter.items) {
                if (!(item instanceof CategoryViewModel.PlanEntry)) {
                    continue;
                }
                CategoryViewModel.PlanEntry candidate = (CategoryViewModel.PlanEntry) item;
                if (planID == candidate.getId()) {
                    plan = candidate;
                    break;
                }
            }
            if (plan == null) {
                return;
            }

            final Runnable undo = viewModel.removePlan(plan);
            if (snackbar != null) {
                snackbar.dismiss();
                snackbar = null;
            }
            snackbar = Snackbar.make(recyclerView, R.string.snackbarDeleteItem, 0);
            snackbar.setActionTextColor(getResources().getColor(R.color.colorAccentLight))
                    .setAction(R.string.snackbarUndo, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (recyclerView == null) {
                                return;
                            }
                            if (undo != null) {
                                undo.run();
                            }
                        }
                    }).addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                @Override
                public void onShown(Snackbar snackbar) {
                    super.onShown(snackbar);
                }

                @Override
                public void onDismissed(Snackbar transientBottomBar, int event) {
                }
            });
            snackbar.show();
            View decorView = getView();
            if(decorView != null) {
                decorView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        v.setOnTouchListener(null);

                        if (snackbar != null) {
                            snackbar.dismiss();
                            snackbar = null;
                        }
                        return false;
                    }
                });
            }

            return;
        }

    }

    /**
     * Requires the parent fragment to be a CategoryFragment and throws otherwise, because the view
     * model is taken from the parent's scope and shared with it. The observer is tied to the view
     * lifecycle, so it stops when the view is destroyed.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Fragment owner = getParentFragment();
        if (!(owner instanceof CategoryFragment)) {
            throw new IllegalStateException();
        }
        viewModel = ViewModelProviders.of(owner).get(CategoryViewModel.class);
        viewModel.getCategoryLiveData().observe(getViewLifecycleOwner(), new Observer<CategoryViewModel>() {
            @Override
            public void onChanged(CategoryViewModel model) {
                // The cycle range is updated before setItems, because the rebind that
                // notifyDataSetChanged triggers reads rangeEnd for each plan's cycle bar.
                CategoryViewModel.Recurrence rec = model.nextCycleOccurrence();
                updateRange(rec);
                // The adapter is created in onCreateView, which runs before this, but the check
                // keeps the callback harmless if that order ever changes.
                if (adapter != null) {
                    adapter.setItems(viewModel.getOpenItems());
                }
            }
        });
    }

    /**
     * Dismisses a pending undo snackbar when the fragment stops, so undo is not offered after
     * leaving the screen.
     */
    @Override
    public void onStop() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
        super.onStop();
    }

    /**
     * Releases the three managers, then every wrapper in the adapter chain, and finally detaches
     * the animator and adapter. Nulling recyclerView makes later undo clicks return early.
     */
    @Override
    public void onDestroyView() {
        if (adapterWrapper != null) {
            adapterWrapper.release();
            adapterWrapper = null;
        }
        if (animationAdapter != null) {
            animationAdapter.release();
            animationAdapter = null;
        }
        if (swipeManager != null) {
            swipeManager.release();
            swipeManager = null;
        }
        if (recyclerView != null) {
            WrapperAdapterUtils.releaseAll(recyclerView.getAdapter());
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        super.onDestroyView();
    }

    /**
     * Task row. A front view, swipe, slides over a behind layer that holds the later button. The
     * row also shows a done checkbox, an optional image, the finish time and the time used.
     */
    static class TaskItemViewHolder extends AbstractDraggableSwipeableItemViewHolder {

        @BindView(R.id.card)
        public CardView card;
        @BindView(R.id.behind)
        ViewGroup behind;
        @BindView(R.id.laterButton)
        TextView laterButton;
        @BindView(R.id.expand)
        View expand;
        @BindView(R.id.swipe)
        ViewGroup swipe;
        @BindView(R.id.content)
        ViewGroup content;
        @BindView(R.id.dateText)
        TextView reminderatText;
        @BindView(R.id.checkboxDone)
        CheckBox checkboxDone;
        @BindView(R.id.checkboxTouchDelegate)
        View checkboxTouchDelegate;
        @BindView(R.id.description)
        TextView description;
        @BindView(R.id.doneTimeText)
        TextView finishatText;
        @BindView(R.id.consumptionsText)
        TextView consumptionsText;
        @BindView(android.R.id.icon)
        ImageView icon;
        @BindView(R.id.closeButton)
        View closeButton;
        @BindView(R.id.footer)
        ViewGroup footer;

        /**
         * Entry currently bound. It is null for a blank holder, and listeners check it before
         * acting.
         */
        private CategoryViewModel.TaskEntry task;
        private CategoryNextListFragment fragment;

        /**
         * The card's original elevation, captured at construction so that unchecking can restore
         * it after checking flattened the card to 0.
         */
        private float defaultElevation;

        /**
         * Binds the views, wires every listener once, and ends in the blank state. reminderatText
         * is hidden here and bindTask never shows it again.
         */
        public TaskItemViewHolder(View itemView, CategoryNextListFragment fragment) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.fragment = fragment;

            defaultElevation = card.getCardElevation();

            reminderatText.setVisibility(View.GONE);

            expand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expandSwipe();
                }
            });

            // Only an open task can be set to later. Done tasks ignore the button.
            laterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (task != null && !task.isDone()
                            && TaskItemViewHolder.this.fragment != null
                            && TaskItemViewHolder.this.fragment.viewModel != null) {
                        TaskItemViewHolder.this.fragment.viewModel.setTaskLater(task, true);
                    }
                }
            });

            // When swipe sits exactly at the later button's right edge (isSwipeClosed), a tap goes
            // to expandSwipe, whose else branch slides it back to 0. In any other position, the
            // tap opens the editor for the bound task.
            swipe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSwipeClosed()) {
                        expandSwipe();
                        return;
                    }

                    if (task == null) {
                        return;
                    }
                    TaskItemViewHolder.this.fragment
                            .openTaskEditor(task, TaskItemViewHolder.this);
                }
            });

            // The style change is applied first, with animation. The done date is then set to now
            // when checked, or cleared when unchecked.
            checkboxDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyCheckedState(true);
                    if (task != null && fragment.viewModel != null) {
                        Date d = checkboxDone.isChecked() ? Calendar.getInstance().getTime() : null;
                        fragment.viewModel.setTaskDate(task, d);
                    }
                }
            });
            // Posted so it runs after layout, when the measured size is known. The delegate's
            // whole area, in its own coordinates, then forwards touches to the checkbox.
            checkboxTouchDelegate.post(new Runnable() {
                @Override
                public void run() {
                    View delegate = checkboxTouchDelegate;
                    Rect bounds = new Rect(
                            0, 0,
                            delegate.getMeasuredWidth(),
                            delegate.getMeasuredHeight()
                    );
                    TouchDelegate root = new TouchDelegate(bounds, checkboxDone);
                    delegate.setTouchDelegate(root);
                }
            });

            // Completing is allowed only for a task already marked done.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (task != null && task.isDone() && fragment.viewModel != null) {
                        fragment.viewModel.completeTask(task);
                    }
                }
            });

            // Starts from the blank state so a holder never shows leftover text before its first
            // bind.
            bindTask(null);
        }

        /**
         * Toggles the front view. Suppose the later button sits at x=0 and is 120 wide, so startX
         * is 120. With swipe at x=0, it moves right by 120. Once swipe reaches 120, endX equals
         * startX, so the else branch slides it back.
         */
        private void expandSwipe() {
            int[] xy = new int[2];
            laterButton.getLocationInWindow(xy);
            int startX = xy[0];
            startX += laterButton.getWidth();

            swipe.getLocationInWindow(xy);
            int endX = xy[0];

            if (endX < startX) {
                swipe.animate().translationX(startX - endX);
            } else {
                collapseSwipe();
            }
        }

        private void collapseSwipe() {
            swipe.animate().translationX(0f);
        }

        /**
         * Compares window positions. It is true only when swipe's left edge equals the later
         * button's right edge, which is the exact position expandSwipe moves it to.
         */
        private boolean isSwipeClosed() {
            int[] xy = new int[2];
            laterButton.getLocationInWindow(xy);
            int startX = xy[0];
            startX += laterButton.getWidth();

            swipe.getLocationInWindow(xy);
            int endX = xy[0];
            return endX == startX;
        }

        @Override
        public View getSwipeableContainerView() {
            return swipe;
        }

        public CategoryViewModel.TaskEntry getTask() {
            return task;
        }

        /**
         * Transition name unique per task id, so that each card's shared element can be matched by
         * name.
         */
        private static String cardTransitionName(CategoryViewModel.TaskEntry task) {
            return TRANSITION_NAME_PRE + task.getId();
        }

        /**
         * The list is passed only so the inflater can produce fitting layout params. The row is
         * not attached here; the RecyclerView adds it.
         */
        private static TaskItemViewHolder create(LayoutInflater inflater,
                                             CategoryNextListFragment fragment) {
            View itemView = inflater
                    .inflate(R.layout.category_page_item_task_now, fragment.recyclerView, false);
            return new TaskItemViewHolder(itemView, fragment);
        }

        /**
         * Null clears every field and transition name and hides the behind layer. For a real task,
         * the swipe is collapsed only when the task differs from the one already bound, so
         * rebinding the same task keeps the front view where it was.
         */
        private void bindTask(CategoryViewModel.TaskEntry task) {
            if (task == null) {
                this.task = null;

                checkboxDone.setChecked(false);
                description.setText(null);
                icon.setVisibility(View.GONE);
                consumptionsText.setText(null);
                consumptionsText.setVisibility(View.GONE);
                finishatText.setText(null);
                finishatText.setVisibility(View.GONE);

                behind.setVisibility(View.GONE);

                ViewCompat.setTransitionName(card, (String) null);
                return;
            }

            boolean changed = this.task == null || !this.task.equals(task);
            this.task = task;
            if (changed) {
                collapseSwipe();
            }

            Context context = this.itemView.getContext();
            behind.setVisibility(View.VISIBLE);

            ViewCompat.setTransitionName(card, cardTransitionName(task));

            // Colors come from the theme for the task's priority. That theme's colorAccent is
            // resolved and used for the behind layer, the close button and the checkbox tint.
            int theme = ThemeResolver.getThemeResId(task.getPriority());
            Context contextWrapper = new ContextThemeWrapper(context, theme);

            TypedValue rawAttr = new TypedValue();
            Resources.Theme current = contextWrapper.getTheme();
            current.resolveAttribute(R.attr.colorAccent, rawAttr, true);
            int colorAccent = rawAttr.data;
            behind.setBackgroundColor(colorAccent);
            closeButton.setBackgroundColor(colorAccent);
            checkboxDone.setButtonTintList(ColorStateList.valueOf(colorAccent));

            description.setText(task.getName());

            checkboxDone.setChecked(task.isDone());
            applyCheckedState(false);

            Date closeDate = task.getDate();
            if (closeDate == null) {
                finishatText.setText(null);
                finishatText.setVisibility(View.GONE);
            } else {
                finishatText.setText(CategoryFragment.shortDateFormat.format(closeDate));
                finishatText.setVisibility(View.VISIBLE);
            }

            Uri imageUri = task.getUri();
            // The image is hidden for done tasks even when a URI exists. applyCheckedState also
            // hides it when checked.
            if (imageUri == null || task.isDone()) {
                icon.setImageDrawable(null);
                icon.setVisibility(View.GONE);
            }
            else {
                icon.setVisibility(View.VISIBLE);
                Glide.with(icon)
                        .load(imageUri)
                        .into(icon);
            }

            // getRank is treated as milliseconds of time used. For example, 2,700,000 gives 45
            // minutes, shown with the minute format. 5,400,000 gives 90 minutes, which is 1.5
            // hours. 3,600,000 gives 60 minutes, which becomes 1.0 and then "1" after stripping
            // trailing zeros. Under a minute, the row shows 0 minutes. A value of 0 or less hides
            // the text.
            long usedTime = task.getRank();
            if (usedTime > 0) {
                int minutes = (int) (usedTime / 1000 / 60);
                if ((minutes / 60) == 0) {
                    minutes = (minutes % 60);
                    consumptionsText.setText(context.getString(R.string.deltaTime_totalMinuteFormat, String.valueOf(minutes)));
                }
                else {
                    BigDecimal hours = new BigDecimal(minutes)
                            .divide(new BigDecimal(60), 1, RoundingMode.HALF_UP);
                    hours = hours.stripTrailingZeros();
                    consumptionsText.setText(context.getString(R.string.deltaTime_totalHourFormat, hours.toPlainString()));
                }
                consumptionsText.setVisibility(View.VISIBLE);
            } else {
                consumptionsText.setText(null);
                consumptionsText.setVisibility(View.GONE);
            }

            // The footer stays hidden unless at least one child is visible. It is hidden first so
            // that a recycled row's earlier state cannot leak through.
            footer.setVisibility(View.GONE);
            findVisible:
            for (int i = 0, l = footer.getChildCount(); i < l; i++) {
                View child = footer.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE) {
                    footer.setVisibility(View.VISIBLE);
                    break findVisible;
                }
            }
        }

        /**
         * Checked rows get a flat card, faded content, the close button in place of the behind
         * layer, no image, and a single struck-through line of description. Unchecked rows get
         * these back, and the image only if the task has a URI. Passing true animates the change
         * on the card.
         */
        private void applyCheckedState(boolean animate) {
            if (animate) {
                TransitionManager.beginDelayedTransition(card);
            }
            if (checkboxDone.isChecked()) {
                card.setCardElevation(0f);
                content.setAlpha(0.8f);
                behind.setVisibility(View.INVISIBLE);
                closeButton.setVisibility(View.VISIBLE);
                icon.setVisibility(View.GONE);
                description.setMaxLines(1);
                description.setPaintFlags(checkboxDone.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                description.setEnabled(false);
                finishatText.setEnabled(false);
                consumptionsText.setEnabled(false);
            }
            else {
                card.setCardElevation(defaultElevation);
                content.setAlpha(1f);
                behind.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.GONE);
                if (task.getUri() != null) {
                    icon.setVisibility(View.VISIBLE);
                }
                description.setMaxLines(Integer.MAX_VALUE);
                description.setPaintFlags(checkboxDone.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                description.setEnabled(true);
                finishatText.setEnabled(true);
                consumptionsText.setEnabled(true);
            }
        }

    }

    /**
     * Plan row with three bars: how far today lies in the plan's date range (plus the current
     * cycle), how much of the jobs' total is done, and how much is reserved. It also shows the
     * next open job, with a checkbox that completes it.
     */
    static class PlanItemViewHolder extends AbstractDraggableSwipeableItemViewHolder {

        @BindView(R.id.card)
        CardView card;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.progressText)
        TextView progressText;
        @BindView(R.id.checkboxDone)
        CheckBox checkboxDone;
        @BindView(R.id.checkboxTouchDelegate)
        View checkboxTouchDelegate;
        @BindView(R.id.progressLayout)
        ViewGroup progressLayout;
        @BindView(R.id.cycleProgressLayout)
        ViewGroup cycleProgressLayout;
        @BindView(R.id.cycleProgressLeft)
        TextView cycleProgressLeft;
        @BindView(R.id.cycleProgressRight)
        TextView cycleProgressRight;
        @BindView(R.id.dateProgressLayout)
        ViewGroup dateProgressLayout;
        @BindView(R.id.passProgressLayout)
        ViewGroup passProgressLayout;
        @BindView(R.id.passProgressLeft)
        TextView passProgressLeft;
        @BindView(R.id.passProgressRight)
        TextView passProgressRight;
        @BindView(R.id.nextProgressLayout)
        ViewGroup nextProgressLayout;
        @BindView(R.id.nextProgressLeft)
        TextView nextProgressLeft;
        @BindView(R.id.nextProgressRight)
        TextView nextProgressRight;
        @BindView(R.id.achieveProgressLayout)
        ViewGroup achieveProgressLayout;
        @BindView(R.id.achieveProgressLeft)
        TextView achieveProgressLeft;
        @BindView(R.id.achieveProgressRight)
        TextView achieveProgressRight;

        @BindView(R.id.content)
        LinearLayout content;

        @BindView(R.id.nextLayout)
        ViewGroup nextLayout;
        @BindView(R.id.jobLayout)
        ViewGroup jobLayout;
        @BindView(R.id.dateText)
        TextView dateText;
        @BindView(R.id.description)
        TextView description;

        @BindView(R.id.footer)
        ViewGroup footer;
        @BindView(R.id.valueText)
        TextView valueText;
        @BindView(R.id.doneTimeText)
        TextView finishAtText;
        @BindView(R.id.consumptionsText)
        TextView consumptionsText;

        /**
         * Plan last bound. bindPlan(null) does not clear it.
         */
        private CategoryViewModel.PlanEntry plan;
        private CategoryNextListFragment fragment;

        /**
         * Default size and colors of the name, captured before any bind. Rows with a real name get
         * them back after a placeholder name restyled the view.
         */
        private float defaultTextSize;
        private ColorStateList defaultTextColors;

        /**
         * The next open job found by bindPlan. The checkbox acts on this job, and nothing happens
         * while it is null.
         */
        private CategoryViewModel.PlanEntry.PlanJobItem currentItem;

        public PlanItemViewHolder(final View itemView, final CategoryNextListFragment fragment) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            defaultTextColors = name.getTextColors();
            defaultTextSize = name.getTextSize();
            this.fragment = fragment;

            // Clips the bars to the layout's outline so their fills follow its shape.
            progressLayout.setClipToOutline(true);

            dateText.setVisibility(View.GONE);
            passProgressLeft.setText(null);
            passProgressRight.setText(null);

            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (plan == null) {
                        return;
                    }
                    if (PlanItemViewHolder.this.fragment == null) {
                        return;
                    }

                    PlanItemViewHolder.this.fragment.openPlanEditor(plan, PlanItemViewHolder.this);
                }
            });

            // Updates the style and the achievement bar right away, counting currentItem as done
            // in the bar. The view model is written 500 ms later, with the checked state and the
            // job fixed at click time, so a rebind in between cannot change what gets saved.
            checkboxDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentItem == null) {
                        return;
                    }
                    if (fragment.viewModel == null) {
                        return;
                    }

                    // Only do UI update
                    final boolean checked = checkboxDone.isChecked();
                    updateCheckedStyle();
                    updateAchieveProgress(plan, currentItem);

                    // checked and the job are both fixed at click time.
                    final CategoryViewModel.PlanEntry.PlanJobItem job = currentItem;
                    itemView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Date d = checked ? Calendar.getInstance().getTime() : null;
                            fragment.viewModel.setJobDate(job, d);
                        }
                    }, 500);
                }
            });
            // Runs after layout, like the task row. It grows the checkbox's touch area to the
            // delegate view's measured bounds.
            checkboxTouchDelegate.post(new Runnable() {
                @Override
                public void run() {
                    View delegate = checkboxTouchDelegate;
                    Rect bounds = new Rect(
                            0, 0,
                            delegate.getMeasuredWidth(),
                            delegate.getMeasuredHeight()
                    );
                    TouchDelegate root = new TouchDelegate(bounds, checkboxDone);
                    delegate.setTouchDelegate(root);
                }
            });

            // Begins blank, with layouts hidden and transition names cleared, until the adapter
            // binds a plan.
            bindPlan(null);
        }

        /**
         * Names the card as the swipeable view, though onGetSwipeReactionType returns 0 for plan
         * rows.
         */
        @Override
        public View getSwipeableContainerView() {
            return card;
        }

        public CategoryViewModel.PlanEntry getPlan() {
            return plan;
        }

        /**
         * The three prefixes keep card, title and bar names distinct for one plan id.
         * openPlanEditor reads these names back from the views.
         */
        private static String cardTransitionName(CategoryViewModel.PlanEntry plan) {
            return TRANSITION_NAME_PRE_PLAN_CARD + plan.getId();
        }
        private static String titleTransitionName(CategoryViewModel.PlanEntry plan) {
            return TRANSITION_NAME_PRE_PLAN_TITLE + plan.getId();
        }
        private static String valueBarTransitionName(CategoryViewModel.PlanEntry plan) {
            return TRANSITION_NAME_PRE_PLAN_VALUEBAR + plan.getId();
        }

        private static PlanItemViewHolder create(LayoutInflater inflater,
                                             CategoryNextListFragment fragment) {
            View itemView = inflater
                    .inflate(R.layout.category_page_item_plan_now, fragment.recyclerView, false);
            return new PlanItemViewHolder(itemView, fragment);
        }

        /**
         * Each job counts its amount when the plan has a unit (getDescription), otherwise 1; a
         * null amount counts 0. Jobs that are done, or listed in exclusives, add to done. Open
         * jobs that are not later add to occupied. Example with amounts 2, 3 and 5, where 2 is
         * done, 3 is open and 5 is later: total 10, done 2, occupied 3.
         */
        private void updateAchieveProgress(CategoryViewModel.PlanEntry plan,
                                           CategoryViewModel.PlanEntry.PlanJobItem... exclusives) {
            final Context context = this.itemView.getContext();

            achieveProgressLayout.setVisibility(View.VISIBLE);
            achieveProgressLeft.setVisibility(View.VISIBLE);

            List<CategoryViewModel.PlanEntry.PlanJobItem> items = this.plan.getJobItems();
            BigDecimal done = BigDecimal.ZERO;
            BigDecimal total = BigDecimal.ZERO;
            BigDecimal occupied = BigDecimal.ZERO;
            final boolean withValue = plan.getDescription() != null;
            for (CategoryViewModel.PlanEntry.PlanJobItem item : items) {
                BigDecimal value = withValue ? item.getAmount() : BigDecimal.ONE;
                if (value == null) {
                    value = BigDecimal.ZERO;
                }
                total = total.add(value);
                if (item.isDone()) {
                    done = done.add(value);
                } else {
                    boolean addDone = false;
                    if (exclusives != null) {
                        for (CategoryViewModel.PlanEntry.PlanJobItem exclusive : exclusives) {
                            if (item.equals(exclusive)) {
                                done = done.add(value);
                                addDone = true;
                                break;
                            }
                        }
                    }
                    if (!addDone && !item.isLater()) {
                        occupied = occupied.add(value);
                    }
                }
            }

            // Important thing first - achievement
            if (total.compareTo(BigDecimal.ZERO) > 0) {
                String unit = this.plan.getDescription();
                if (unit == null) {
                    progressText.setText(
                            context.getString(
                                    R.string
                                            .taskProgress_itemExpressionShort,
                                    done.toPlainString(), total.toPlainString()));
                }
                else {
                    progressText.setText(
                            context.getString(
                                    R.string
                                            .taskProgress_customizeExpression,
                                    done.toPlainString(), total.toPlainString(), unit));
                }
                float progress = done.floatValue();
                float totalValue = total.floatValue();
                float remains = totalValue - progress;

                // Rounded to the nearest whole percent. Done 2 of 10 gives (int)(20 + 0.5), which
                // is 20. Above 80 the label sits inside the filled part, aligned right. At exactly
                // 0 done it reads 0% on the empty side.
                int percent = (int) (100 * progress / totalValue + 0.5f);
                ((LinearLayout.LayoutParams)achieveProgressLeft.getLayoutParams()).weight = progress;
                ((LinearLayout.LayoutParams)achieveProgressRight.getLayoutParams()).weight = remains;
                if (progress == 0f) {
                    achieveProgressLeft.setText(null);
                    achieveProgressRight.setText("0%");
                    achieveProgressRight.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                } else if (percent > 80f) {
                    achieveProgressLeft.setText(percent + "%");
                    achieveProgressLeft.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    achieveProgressRight.setText(null);
                } else {
                    achieveProgressLeft.setText(null);
                    achieveProgressRight.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    achieveProgressRight.setText(percent + "%");
                }
                // Changing the weights in the existing LayoutParams does not trigger layout on its
                // own, so a layout pass is requested here. The same applies to the next and date
                // bars.
                achieveProgressLeft.requestLayout();
            }
            else {
                progressText.setText(null);
                ((LinearLayout.LayoutParams)achieveProgressLeft.getLayoutParams()).weight = 0f;
                ((LinearLayout.LayoutParams)achieveProgressRight.getLayoutParams()).weight = 1f;

                achieveProgressLeft.setText(null);
                achieveProgressRight.setText("0%");
                achieveProgressRight.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            }
            if (total == null || total.compareTo(BigDecimal.ZERO) == 0) {
                ((LinearLayout.LayoutParams)nextProgressLeft.getLayoutParams()).weight = 0f;
                ((LinearLayout.LayoutParams)nextProgressRight.getLayoutParams()).weight = 1f;

            }
            else {
                float reserved = done.add(occupied).floatValue();
                float unreserved = total.floatValue() - reserved;
                ((LinearLayout.LayoutParams)nextProgressLeft.getLayoutParams()).weight = reserved;
                ((LinearLayout.LayoutParams)nextProgressRight.getLayoutParams()).weight = unreserved;
            }
            nextProgressLeft.requestLayout();
        }
        /**
         * The same checked and unchecked styling as on task rows, but always animated. It touches
         * neither the card's elevation nor an image.
         */
        private void updateCheckedStyle() {
            // Animate the following layout changes
            TransitionManager.beginDelayedTransition(card);

            if (checkboxDone.isChecked()) {
                content.setAlpha(0.8f);
                description.setMaxLines(1);
                description.setPaintFlags(checkboxDone.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                description.setEnabled(false);
                finishAtText.setEnabled(false);
                consumptionsText.setEnabled(false);
            }
            else {
                content.setAlpha(1f);
                description.setMaxLines(Integer.MAX_VALUE);
                description.setPaintFlags(checkboxDone.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                description.setEnabled(true);
                finishAtText.setEnabled(true);
                consumptionsText.setEnabled(true);
            }
        }
        /**
         * Null hides the progress and job layouts and clears all three transition names, so a
         * recycled view cannot keep a name that belongs to another plan. Otherwise it fills the
         * name, the date and cycle bars, the achievement bar, the next job and the colors.
         */
        private void bindPlan(final CategoryViewModel.PlanEntry plan) {
            if (plan == null) {
                this.name.setText(null);
                progressLayout.setVisibility(View.GONE);
                jobLayout.setVisibility(View.GONE);

                // 动画
                ViewCompat.setTransitionName(this.card, (String) null);
                ViewCompat.setTransitionName(this.name, (String) null);
                ViewCompat.setTransitionName(this.achieveProgressLayout, (String) null);

                return;
            }
            this.plan = plan;

            Context context = this.itemView.getContext();

            ViewCompat.setTransitionName(this.card, cardTransitionName(plan));
            ViewCompat.setTransitionName(this.name, titleTransitionName(plan));
            ViewCompat.setTransitionName(this.achieveProgressLayout, valueBarTransitionName(plan));

            // Name
            progressLayout.setVisibility(View.VISIBLE);
            jobLayout.setVisibility(View.VISIBLE);

            String itemName = this.plan.getName();
            // A null or blank name is replaced by AppUtils' default name for the plan id, shown
            // small and in a tertiary color. Otherwise the size and colors captured at
            // construction come back, since recycled rows may carry the placeholder style.
            boolean isDummy = itemName == null || itemName.trim().equalsIgnoreCase("");
            if (isDummy) {
                itemName = AppUtils.getDefaultName(context, String.valueOf(this.plan.getId()));
            }
            this.name.setText(itemName);
            if (isDummy) {
                this.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
                        .getDimensionPixelSize(R.dimen.textLittle));
                this.name.setTextColor(itemView.getResources().getColor(android.R.color.tertiary_text_light));
            } else {
                this.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
                this.name.setTextColor(defaultTextColors);
            }

            // Date range
            dateProgressLayout.setVisibility(View.VISIBLE);
            LocalDate today = LocalDate.now();
            LocalDate startDate = this.plan.getStartDate();
            LocalDate endDate = this.plan.getEndDate();

            // The date bar is hidden when either bound is missing or the range runs backwards.
            if (today == null || startDate == null || endDate == null || endDate.compareTo(startDate) < 0) {
                dateProgressLayout.setVisibility(View.GONE);
            } else {
                // num of days
                long days = ChronoUnit.DAYS.between(startDate, endDate);
                long len = ChronoUnit.DAYS.between(startDate, today) + 1;
                len = Math.max(0, len);
                long diff = days - len;
                if (len < 0) {
                    ((LinearLayout.LayoutParams) passProgressLeft.getLayoutParams()).weight = 0f;
                    ((LinearLayout.LayoutParams) passProgressRight.getLayoutParams()).weight = 1f;
                } else if (diff <= 0) {
                    ((LinearLayout.LayoutParams) passProgressLeft.getLayoutParams()).weight = 1f;
                    ((LinearLayout.LayoutParams) passProgressRight.getLayoutParams()).weight = 0f;
                } else {
                    ((LinearLayout.LayoutParams) passProgressLeft.getLayoutParams()).weight = len;
                    ((LinearLayout.LayoutParams) passProgressRight.getLayoutParams()).weight = diff;
                }
                passProgressLeft.requestLayout();

                // For cycle
                if (fragment.rangeEnd != null) {
                    len = ChronoUnit.DAYS.between(startDate, fragment.rangeEnd) + 1;
                    diff = days - len;

                    if (len <= 0) {
                        ((LinearLayout.LayoutParams) cycleProgressLeft.getLayoutParams()).weight = 0f;
                        ((LinearLayout.LayoutParams) cycleProgressRight.getLayoutParams()).weight = 1f;
                    } else if (diff <= 0) {
                        ((LinearLayout.LayoutParams) cycleProgressLeft.getLayoutParams()).weight = 1f;
                        ((LinearLayout.LayoutParams) cycleProgressRight.getLayoutParams()).weight = 0f;
                    } else {
                        ((LinearLayout.LayoutParams) cycleProgressLeft.getLayoutParams()).weight = len;
                        ((LinearLayout.LayoutParams) cycleProgressRight.getLayoutParams()).weight = diff;
                    }
                }
                else {
                    ((LinearLayout.LayoutParams) cycleProgressLeft.getLayoutParams()).weight = 0f;
                    ((LinearLayout.LayoutParams) cycleProgressRight.getLayoutParams()).weight = 1f;
                }
                cycleProgressLeft.requestLayout();
            }

            // Achieve progress

            updateAchieveProgress(plan);

            // The job the checkbox will act on. bindPlanDetails hides the next-job section when
            // there is none.
            currentItem = plan.findNextOpenJob();

            // Next item
            bindPlanDetails(plan, currentItem);

            // Theme for the plan's priority. Its colorAccent tints the checkbox, colorPrimaryLight
            // fills the date bar and colorPrimary fills the achievement bar. One TypedValue is
            // reused for all three lookups.
            int theme = ThemeResolver.getThemeResId(this.plan.getPriority());
            Context contextWrapper = new ContextThemeWrapper(context, theme);

            // Color schema
            TypedValue rawAttr = new TypedValue();
            Resources.Theme current = contextWrapper.getTheme();

            current.resolveAttribute(R.attr.colorAccent, rawAttr, true);
            int colorAccent = rawAttr.data;
            checkboxDone.setButtonTintList(ColorStateList.valueOf(colorAccent));

            current.resolveAttribute(R.attr.colorPrimaryLight, rawAttr, true);
            int colorLight = rawAttr.data;
            passProgressLeft.setBackgroundColor(colorLight);

            current.resolveAttribute(R.attr.colorPrimary, rawAttr, true);
            int colorPrimary = rawAttr.data;
            achieveProgressLeft.setBackgroundColor(colorPrimary);
        }

        /**
         * Shows the next job's name, done state, amount, finish time and time used. Without a
         * unit, the value text is GONE. With a unit but no amount it is INVISIBLE, so it keeps its
         * space. The footer shows if any of its three texts is visible.
         */
        private void bindPlanDetails(CategoryViewModel.PlanEntry plan,
                                     CategoryViewModel.PlanEntry.PlanJobItem item) {
            if (item == null) {
                nextLayout.setVisibility(View.GONE);
                jobLayout.setVisibility(View.GONE);
                return;
            }

            Context context = this.itemView.getContext();

            nextLayout.setVisibility(View.VISIBLE);
            jobLayout.setVisibility(View.VISIBLE);

            checkboxDone.setChecked(item.isDone());
            description.setText(item.getName());

            if (plan.getDescription() == null) {
                valueText.setText(null);
                valueText.setVisibility(View.GONE);
            }
            else {
                String unit = plan.getDescription();
                final BigDecimal limit = item.getAmount();

                if (plan.getDescription() == null || limit == null) {
                    valueText.setText(null);
                    valueText.setVisibility(View.INVISIBLE);
                } else {
                    valueText.setText(context.getString(
                            R.string
                                    .taskUnit_customizeExpression,
                            limit.toPlainString(), unit));
                    valueText.setVisibility(View.VISIBLE);
                }
            }

            updateCheckedStyle();

            Date finishAt = item.getDate();
            if (finishAt == null) {
                finishAtText.setText(null);
                finishAtText.setVisibility(View.GONE);
            }
            else {
                finishAtText.setText(CategoryFragment.shortDateFormat.format(finishAt));
                finishAtText.setVisibility(View.VISIBLE);
            }

            // Same milliseconds-to-minutes-or-hours formatting as on task rows. For example,
            // 5,400,000 shows as 1.5 hours.
            long usedTime = item.getRank();
            if (usedTime > 0) {
                int minutes = (int) (usedTime / 1000 / 60);
                if ((minutes / 60) == 0) {
                    minutes = (minutes % 60);
                    consumptionsText.setText(context.getString(R.string.deltaTime_totalMinuteFormat, String.valueOf(minutes)));
                }
                else {
                    BigDecimal hours = new BigDecimal(minutes)
                            .divide(new BigDecimal(60), 1, RoundingMode.HALF_UP);
                    hours = hours.stripTrailingZeros();
                    consumptionsText.setText(context.getString(R.string.deltaTime_totalHourFormat, hours.toPlainString()));
                }
                consumptionsText.setVisibility(View.VISIBLE);
            } else {
                consumptionsText.setText(null);
                consumptionsText.setVisibility(View.GONE);
            }

            if (finishAtText.getVisibility() == View.VISIBLE
                    || consumptionsText.getVisibility() == View.VISIBLE
                    || valueText.getVisibility() == View.VISIBLE) {
                footer.setVisibility(View.VISIBLE);
            }
            else {
                footer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Request codes sent through the parent fragment and matched in onActivityResult.
     */
    private static final int TASK_EDITOR_REQ = 307;
    private static final int PLAN_EDITOR_REQ = 308;

    /**
     * Duration in milliseconds for both the drag start and settle-back animations.
     */
    private static final int DURATION = 300;
    private static final String TRANSITION_NAME_PRE = "task:";
    private static final String TRANSITION_NAME_PRE_PLAN_CARD = "plan-card:";
    private static final String TRANSITION_NAME_PRE_PLAN_TITLE = "plan-title:";
    private static final String TRANSITION_NAME_PRE_PLAN_VALUEBAR = "plan-valuebar:";

    /**
     * View types: 1 task, 2 plan, 3 loading row, 4 empty-state row. Anything else gets a blank
     * placeholder view. An empty or null list is shown as a single empty-state row.
     */
    private class ItemAdapter extends RecyclerView.Adapter<AbstractDraggableSwipeableItemViewHolder>
            implements DraggableItemAdapter<AbstractDraggableSwipeableItemViewHolder>, SwipeableItemAdapter<AbstractDraggableSwipeableItemViewHolder> {

        /**
         * The open-items list from the view model, stored as given by setItems.
         */
        private List<CategoryViewModel.CategoryItem> items;
        /**
         * Maps each item key to an id given in order of first sight, and is never cleared, so ids
         * stay put across setItems. For example, keys A then B get 0 and 1. A later list with B
         * first still reports 1 for B.
         */
        private final HashMap<String,Long> idMap = new HashMap<>();
        private LayoutInflater inflater;

        public ItemAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            setHasStableIds(true);
        }

        /**
         * Replaces the list and refreshes every row. No per-item change notifications are made.
         */
        public void setItems(List<CategoryViewModel.CategoryItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        /**
         * Only task and plan rows can be dragged, so the empty, loading and placeholder rows stay
         * put.
         */
        @Override
        public boolean onCheckCanStartDrag(AbstractDraggableSwipeableItemViewHolder holder, int position, int x, int y) {
            if (holder instanceof TaskItemViewHolder) {
                return true;
            }
            if (holder instanceof PlanItemViewHolder) {
                return true;
            }
            return false;
        }

        /**
         * Turns long-press drag back on, undoing onSwipeItemStarted. Results 0 and 1 keep the row.
         * For other results, a swiped task is removed and set to later, but only if the item at
         * that position is still the holder's task. Otherwise the default action keeps the row.
         */
        @Override
        public SwipeResultAction onSwipeItem(AbstractDraggableSwipeableItemViewHolder holder, int position, final int result) {
            animationAdapter.setInitiateOnLongPress(true);

            switch (result) {
            case 0:
            case 1:
                return new SwipeResultActionDefault();
            default:
                if (!(holder instanceof TaskItemViewHolder)) {
                    return new SwipeResultActionRemoveItem() {
                        @Override
                        protected void onPerformAction() {
                            super.onPerformAction();
                        }
                    };
                }

                CategoryViewModel.CategoryItem item = getItem(position);
                final CategoryViewModel.TaskEntry task
                        = ((TaskItemViewHolder) holder).task;
                if (item == null) {
                    return new SwipeResultActionDefault();
                }
                if (item.equals(task)) {
                    return new SwipeResultActionRemoveItem() {
                        @Override
                        protected void onPerformAction() {
                            super.onPerformAction();
                            viewModel.setTaskLater(task, true);
                        }
                    };
                }
                return new SwipeResultActionDefault();
            }
        }

        /**
         * Disables long-press drag while a swipe is in progress, so the two gestures cannot both
         * start.
         */
        @Override
        public void onSwipeItemStarted(AbstractDraggableSwipeableItemViewHolder holder, int position) {
            animationAdapter.setInitiateOnLongPress(false);
        }

        @Override
        public void onSetSwipeBackground(AbstractDraggableSwipeableItemViewHolder holder, int position, int type) {
        }

        /**
         * Task and plan holders come from their create methods. The loading, empty and fallback
         * rows return null as their swipeable view, and onGetSwipeReactionType gives them 0.
         */
        @Override
        public AbstractDraggableSwipeableItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 1: {
                    return TaskItemViewHolder.create(this.inflater, CategoryNextListFragment.this);
                }
                case 2: {
                    return PlanItemViewHolder.create(this.inflater, CategoryNextListFragment.this);
                }
                case 3: {
                    View itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.category_page_item_loading, parent, false);
                    return new AbstractDraggableSwipeableItemViewHolder(itemView) {

                        @Override
                        public View getSwipeableContainerView() {
                            return null;
                        }
                    };
                }
                case 4: {
                    View itemView = inflater
                            .inflate(R.layout.abc_next_list_empty, parent, false);
                    return new AbstractDraggableSwipeableItemViewHolder(itemView) {

                        @Override
                        public View getSwipeableContainerView() {
                            return null;
                        }
                    };
                }
                default:
                    return new AbstractDraggableSwipeableItemViewHolder(new View(parent.getContext())) {

                        @Override
                        public View getSwipeableContainerView() {
                            return null;
                        }
                    };
            }
        }

        /**
         * Only unchecked task rows react, and only when the touch point lies inside the bounds
         * TouchBounds computes for the swipeable view within the row. Those rows return the flags
         * 8201; every other case returns 0.
         */
        @Override
        public int onGetSwipeReactionType(AbstractDraggableSwipeableItemViewHolder holder, int position, int x, int y) {
            // Only open tasks can be swiped, and only from inside their swipeable view
            if (!(holder instanceof TaskItemViewHolder)) {
                return 0;
            }
            if (!((TaskItemViewHolder) holder).checkboxDone.isChecked()) {
                if (TouchBounds.getViewBounds(holder.getSwipeableContainerView(), holder.itemView).contains(x, y)) {
                    return 8201;
                }
            }
            return 0;
        }

        /**
         * A null or empty list always maps to the empty-state type. An item that is neither a task
         * nor a plan maps to 0, which gets a blank placeholder view.
         */
        @Override
        public int getItemViewType(int position) {
            if (items == null || items.size() == 0) {
                return 4;
            }

            CategoryViewModel.CategoryItem item = getItem(position);

            if (item instanceof CategoryViewModel.TaskEntry) {
                return 1;
            }
            if (item instanceof CategoryViewModel.PlanEntry) {
                return 2;
            }

            return 0;
        }

        private boolean hasNoItems() {
            return items == null || items.size() == 0;
        }

        /**
         * Returns null for an empty list or an out-of-range position, so callers must handle null.
         */
        private CategoryViewModel.CategoryItem getItem(int position) {
            if (hasNoItems()) {
                return null;
            }

            CategoryViewModel.CategoryItem item = null;
            if (position >= 0 && position < items.size()) {
                item = items.get(position);
            }
            return item;
        }

        /**
         * Reports 1 for an empty list, for the empty-state row; otherwise the list's size.
         */
        @Override
        public int getItemCount() {
            if (hasNoItems()) {
                return 1;
            }
            return items != null ? items.size() : 0;
        }

        /**
         * The empty row and unknown positions share -1. Real items get their id from idMap by key.
         */
        @Override
        public long getItemId(int position) {
            if (hasNoItems()) {
                return -1L;
            }
            CategoryViewModel.CategoryItem item = getItem(position);
            if (item == null) {
                return -1L;
            }
            // Stable id per item key, assigned on first sight
            Long id = idMap.get(item.getKey());
            if (id == null) {
                id = (long) idMap.size();
                idMap.put(item.getKey(), id);
            }
            return id;
        }

        /**
         * Any drop position is accepted. onMoveItem leaves items unchanged, and the view model is
         * told only once, in onItemDragFinished.
         */
        @Override
        public boolean onCheckCanDrop(int fromPosition, int toPosition) {
            return true;
        }

        @Override
        public void onMoveItem(int from, int to) {

        }

        /**
         * Casts the item at this position to the holder's type. The view type chosen in
         * getItemViewType ensures that task holders receive tasks and plan holders receive plans.
         */
        @Override
        public void onBindViewHolder(AbstractDraggableSwipeableItemViewHolder holder, int position) {
            if (holder instanceof TaskItemViewHolder) {
                CategoryViewModel.TaskEntry task
                        = (CategoryViewModel.TaskEntry) getItem(position);
                ((TaskItemViewHolder) holder).bindTask(task);
                return;
            }
            if (holder instanceof PlanItemViewHolder) {
                CategoryViewModel.PlanEntry plan
                        = (CategoryViewModel.PlanEntry) getItem(position);
                ((PlanItemViewHolder) holder).bindPlan(plan);
                return;
            }
        }

        /**
         * Returning null sets no range limit on dragging.
         */
        @Override
        public ItemDraggableRange onGetItemDraggableRange(AbstractDraggableSwipeableItemViewHolder holder, int position) {
            return null;
        }

        @Override
        public void onItemDragStarted(int state) {

        }

        /**
         * Passes the item now at position, and the amount reported for the drag, to
         * reorderOpenItem. A position with no item is ignored.
         */
        @Override
        public void onItemDragFinished(int position, int amount, boolean finished) {
            CategoryViewModel.CategoryItem item = getItem(position);
            if (item == null) {
                return;
            }
            viewModel.reorderOpenItem(item, amount);
        }
    }

}
