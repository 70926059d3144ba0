/*
 * Shows the later list of tasks and plans from a HomeViewModel shared with the parent
 * HomeFragment, with swipe, long-press drag and shared-element transitions into the editors.
 * onCreateView builds the RecyclerView and wraps LaterItemAdapter in drag-drop and swipe adapters.
 * onActivityCreated then connects the view model, whose signal pushes getLaterItems into the
 * adapter. The two view holders render a plan's date and job progress, or a task's title, image
 * and used time, and their clicks open the plan or task editor through the parent fragment. Editor
 * results that ask for deletion remove the row at once and offer undo in a Snackbar; the removal
 * is committed to the view model only when the Snackbar goes away without undo.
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
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityOptionsCompat;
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
import app.it23.plantodo.android.TouchBounds;
import app.it23.plantodo.system.viewmodel.HomeViewModel;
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
import java.util.HashMap;
import java.util.List;

import org.threeten.bp.LocalDate;
import org.threeten.bp.temporal.ChronoUnit;

@Deprecated
public class HomeLaterListFragment extends Fragment {

    /**
     * Created in onCreateView and nulled in onDestroyView; callbacks such as the undo action check
     * it for null before touching the list.
     */
    RecyclerView recyclerView;
    /**
     * Holds the swipe manager, which supplies the outermost adapter wrapper.
     */
    private RecyclerViewSwipeManager dragManager;
    /**
     * Touch-action guard that intercepts vertical scrolling while an item animation runs.
     */
    private RecyclerViewTouchActionGuardManager swipeManager;
    /**
     * Holds the drag-and-drop manager, set to start drags only on long press; the swipe callbacks
     * switch that setting off and on.
     */
    private RecyclerViewDragDropManager animationAdapter;
    private HomeViewModel viewModel;
    /**
     * The Snackbar for the last pending deletion. At most one is kept, and dismissing it commits
     * that deletion.
     */
    private Snackbar snackbar;

    /**
     * The unwrapped adapter; onActivityResult edits its items list directly.
     */
    private LaterItemAdapter listAdapter;


    /**
     * Opens the plan editor with a shared-element transition from this row, using the transition
     * names bind gave to the card, title and value bar (for plan 42: plan-card:42, plan-title:42,
     * plan-valuebar:42).
     */
    private void openPlanEditor(HomeViewModel.PlanItem item, HomeLaterListFragment.PlanItemViewHolder holder) {
        String card = holder.card.getTransitionName();
        String name = holder.name.getTransitionName();

        String progress = holder.valueProgressLayout.getTransitionName();
        Intent intent;
        ActivityOptionsCompat options;
        // On API 22 and below only the card is shared, and the editor receives null for the title
        // and progress names; newer versions share all three views.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            intent = PlanEditorActivity.createIntent(getContext(),
                    item.getId(), false, card, null, null);
            options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                    new Pair<View, String>(holder.card, card));
        } else {
            intent = PlanEditorActivity.createIntent(getContext(),
                    item.getId(), false, card, name, progress);
            options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                    new Pair<View, String>(holder.card, card),
                    new Pair<View, String>(holder.name, name),
                    new Pair<View, String>(holder.valueProgressLayout, progress));
        }

        // The parent fragment starts the editor under request code 305, the code onActivityResult
        // checks for a plan deletion.
        getParentFragment().startActivityForResult(
                intent,
                305,
                (options != null) ? options.toBundle() : null);
    }

    /**
     * Opens the task editor for this row's task, sharing only the card, under request code 306,
     * which onActivityResult matches for a task deletion.
     */
    private void openTaskEditor(HomeViewModel.TaskItem item, HomeLaterListFragment.TaskItemViewHolder holder) {
        String card = holder.card.getTransitionName();
        Intent intent = TaskEditorActivity.newIntent(getContext(),
                item.getId(), true,
                getString(R.string.task_editor_page_title_new),
                false, card);

        ActivityOptionsCompat options;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                    new Pair<View, String>(holder.card, card));
        } else {
            options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                    new Pair<View, String>(holder.card, card));
        }

        getParentFragment().startActivityForResult(
                intent,
                306,
                (options != null) ? options.toBundle() : null);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated layout root is the RecyclerView itself, so it is also the fragment's view.
        recyclerView = (RecyclerView) inflater.inflate(R.layout.category_page_later_list, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        dragManager = new RecyclerViewSwipeManager();
        swipeManager = new RecyclerViewTouchActionGuardManager();
        // While an item animation runs, vertical scroll gestures are intercepted so the list does
        // not move under it.
        swipeManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        swipeManager.setEnabled(true);
        animationAdapter = new RecyclerViewDragDropManager();
        animationAdapter.setDraggingItemAlpha(0.9f);
        animationAdapter.setDragStartItemAnimationDuration(300);
        animationAdapter.setItemSettleBackIntoPlaceAnimationDuration(300);
        // Drags begin only on long press; start on move and on touch are off, so a horizontal
        // touch can start a swipe instead.
        animationAdapter.setInitiateOnLongPress(true);
        animationAdapter.setInitiateOnMove(false);
        animationAdapter.setInitiateOnTouch(false);

        this.listAdapter = new LaterItemAdapter(inflater);
        // The adapter is wrapped twice: the drag-drop layer around LaterItemAdapter, then the
        // swipe layer around that. onDestroyView releases the whole chain through
        // WrapperAdapterUtils.
        RecyclerView.Adapter adapter = dragManager.createWrappedAdapter(animationAdapter.createWrappedAdapter(this.listAdapter));
        recyclerView.setAdapter(adapter);
        swipeManager.attachRecyclerView(recyclerView);
        dragManager.attachRecyclerView(recyclerView);
        animationAdapter.attachRecyclerView(recyclerView);

        // On removal every row fades out. A plan or task that now appears in the view model's next
        // items also slides left by its full width.
        PlanItemAnimator animator = new PlanItemAnimator() {
            @Override
            protected Runnable onAnimateRemove(RecyclerView.ViewHolder holder, View view, ViewPropertyAnimator animator) {
                animator.alpha(0f);
                if (holder instanceof HomeLaterListFragment.PlanItemViewHolder) {
                    HomeViewModel.PlanItem planItem = ((HomeLaterListFragment.PlanItemViewHolder) holder).plan;
                    if (viewModel != null && planItem != null && viewModel.getNextItems().contains(planItem)) {
                        animator.translationX(-holder.itemView.getWidth());
                        // The returned Runnable restores alpha and translation on the view, so a
                        // reused view is not left hidden or offset.
                        return new Runnable() {
                            @Override
                            public void run() {
                                view.setAlpha(1f);
                                view.setTranslationX(0f);
                            }
                        };
                    }
                }
                if (holder instanceof HomeLaterListFragment.TaskItemViewHolder) {
                    HomeViewModel.TaskItem item = ((HomeLaterListFragment.TaskItemViewHolder) holder).task;
                    if (viewModel != null && item != null && viewModel.getNextItems().contains(item)) {
                        animator.translationX(-holder.itemView.getWidth());
                        return new Runnable() {
                            @Override
                            public void run() {
                                view.setAlpha(1f);
                                view.setTranslationX(0f);
                            }
                        };
                    }
                }
                // Rows that only faded need just their alpha reset.
                return new Runnable() {
                    @Override
                    public void run() {
                        view.setAlpha(1f);
                    }
                };
            }
        };
        recyclerView.setItemAnimator(animator);
        return recyclerView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A task deletion needs request 306, RESULT_OK and a result action of "delete" in any
        // letter case. A null Intent yields a null action and fails the check.
        if (requestCode == 306 && resultCode == Activity.RESULT_OK
                && "delete".equalsIgnoreCase(data == null ? null : data.getAction())) {
            // -1 marks a missing taskId extra; without the list views there is nothing to update.
            long taskId = data.getLongExtra("taskId", -1);
            if (taskId == -1L || recyclerView == null || listAdapter == null) {
                return;
            }

            final List<HomeViewModel.ListItem> items = listAdapter.items;
            if (items == null) {
                return;
            }

            HomeViewModel.TaskItem item = null;
            // item is reset to null after each task that does not match, so it stays non-null only
            // when the loop breaks on a matching id. Example: items [plan, task 7, task 9] with
            // taskId 9 stops at task 9; with taskId 5, item ends null.
            for (HomeViewModel.ListItem listItem : listAdapter.items) {
                if (!(listItem instanceof HomeViewModel.TaskItem)) {
                    continue;
                }
                item = (HomeViewModel.TaskItem) listItem;
                if (taskId == item.getId().longValue()) {
                    break;
                }
                item = null;
            }

            if (item == null) {
                return;
            }

            final HomeViewModel.TaskItem removed = item;
            final int index = items.indexOf(item);
            // The row is removed from the adapter's own list at once; the view model is told only
            // later, in onDismissed.
            items.remove(index);
            listAdapter.notifyDataSetChanged();
            // Dismissing an earlier Snackbar ends it without the undo action, so its onDismissed
            // commits that earlier deletion before this one is shown.
            if (snackbar != null) {
                snackbar.dismiss();
                snackbar = null;
            }

            final List<HomeViewModel.ListItem> innerItems = items;
            snackbar = Snackbar.make(recyclerView, R.string.snackbarDeleteItem,
                    Snackbar.LENGTH_LONG)
                    .setActionTextColor(getResources().getColor(R.color.colorAccentLight))
                    .setAction(R.string.snackbarUndo, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (recyclerView == null) {
                                return;
                            }
                            // Undo puts the task back at its old index in the same list and
                            // refreshes through the wrapped adapter.
                            innerItems.add(index, removed);
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                    })
                    .addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {

                        @Override
                        public void onShown(Snackbar transientBottomBar) {
                            super.onShown(transientBottomBar);
                        }

                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                            // Any dismissal except the undo action, such as a timeout, a newer
                            // deletion or the touch listener below, commits the removal to the
                            // view model.
                            if (event != Snackbar.Callback.DISMISS_EVENT_ACTION) {
                                viewModel.removeTask(removed);
                            }
                        }
                    });
            snackbar.show();
            View view = getView();
            if (view != null) {
                // The first touch anywhere on the fragment's view removes this listener and
                // dismisses the Snackbar, which commits the deletion. Returning false lets the
                // touch carry on to the list.
                view.setOnTouchListener(new View.OnTouchListener() {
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
        }

        // Plan deletions follow the same steps as task deletions, but match request 305, the
        // action "plzdelete" and a planId extra, and commit through removePlan.
        if (requestCode == 305 && resultCode == Activity.RESULT_OK
                && "plzdelete".equalsIgnoreCase(data == null ? null : data.getAction())) {
            long planId = data.getLongExtra("planId", -1);
            if (planId == -1L || recyclerView == null || listAdapter == null) {
                return;
            }

            final List<HomeViewModel.ListItem> items = listAdapter.items;
            if (items == null) {
                return;
            }

            HomeViewModel.PlanItem item = null;
            // Same search as for tasks: item is non-null after the loop only if a plan with planId
            // was found.
            for (HomeViewModel.ListItem listItem : listAdapter.items) {
                if (!(listItem instanceof HomeViewModel.PlanItem)) {
                    continue;
                }
                item = (HomeViewModel.PlanItem) listItem;
                if (planId == item.getId().longValue()) {
                    break;
                }
                item = null;
            }

            if (item == null) {
                return;
            }

            final HomeViewModel.PlanItem removed = item;
            final int index = items.indexOf(item);
            items.remove(index);
            listAdapter.notifyDataSetChanged();
            if (snackbar != null) {
                snackbar.dismiss();
                snackbar = null;
            }

            final List<HomeViewModel.ListItem> innerItems = items;
            snackbar = Snackbar.make(recyclerView, R.string.snackbarDeleteItem,
                    Snackbar.LENGTH_LONG)
                    .setActionTextColor(getResources().getColor(R.color.colorAccentLight))
                    .setAction(R.string.snackbarUndo, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (recyclerView == null) {
                                return;
                            }
                            innerItems.add(index, removed);
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                    })
                    .addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {

                        @Override
                        public void onShown(Snackbar transientBottomBar) {
                            super.onShown(transientBottomBar);
                        }

                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                            if (event != Snackbar.Callback.DISMISS_EVENT_ACTION) {
                                viewModel.removePlan(removed);
                            }
                        }
                    });
            snackbar.show();
            View view = getView();
            if (view != null) {
                view.setOnTouchListener(new View.OnTouchListener() {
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
        }
    }

    /**
     * The fragment from getParentFragment() must be a HomeFragment, otherwise this throws IllegalStateException.
     * The HomeViewModel is scoped to that fragment, so anything else asking the same owner gets
     * the same instance.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Fragment parent = getParentFragment();
        if (!(parent instanceof HomeFragment)) {
            throw new IllegalStateException();
        }

        viewModel = ViewModelProviders.of(parent).get(HomeViewModel.class);

        // Observed with the view's lifecycle, so updates stop when the view is destroyed. Each
        // signal replaces the adapter's list with getLaterItems and redraws every row.
        viewModel.getSignal().observe(getViewLifecycleOwner(), new Observer<HomeViewModel>() {
            @Override
            public void onChanged(HomeViewModel t) {
                // The adapter exists only after onCreateView has run, hence the check.
                if (listAdapter != null) {
                    listAdapter.setItems(viewModel.getLaterItems());
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The managers are released first, then the adapter chain. The animator and adapter are
        // detached, and recyclerView is nulled so that pending callbacks such as undo see it gone.
        if (dragManager != null) {
            dragManager.release();
            dragManager = null;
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
     * Holds one plan row. A click on the card opens the plan editor through the owning fragment.
     */
    static class PlanItemViewHolder extends AbstractDraggableSwipeableItemViewHolder {
        private HomeLaterListFragment fragment;

        @BindView(R.id.card)
        CardView card;

        @BindView(R.id.name)
        TextView name;

        /**
         * Text colours and size of the title as inflated. bind restores them after a blank-title
         * row was shown in the smaller placeholder style.
         */
        private ColorStateList defaultTextColors;
        private float defaultTextSize;

        @BindView(R.id.progressText)
        TextView progressText;

        @BindView(R.id.progressLayout)
        ViewGroup progressLayout;

        @BindView(R.id.passProgressLayout)
        LinearLayout dateProgressLayout;

        @BindView(R.id.dateProgressText)
        TextView dateProgress;

        @BindView(R.id.dateProgressSecond)
        TextView dateProgressSecond;

        @BindView(R.id.valueProgressLayout)
        LinearLayout valueProgressLayout;

        @BindView(R.id.valueProgressText)
        TextView valueProgress;

        @BindView(R.id.valueProgressSecond)
        TextView valueProgressSecond;

        /**
         * The plan last bound; the card click reads it, and the item animator checks it against
         * the view model's next items.
         */
        private HomeViewModel.PlanItem plan;

        public PlanItemViewHolder(View itemView, HomeLaterListFragment fragment) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            defaultTextColors = name.getTextColors();
            defaultTextSize = name.getTextSize();
            this.fragment = fragment;

            // Clips the progress bars to the layout's outline so their fills follow its shape.
            progressLayout.setClipToOutline(true);
            card.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (plan != null && fragment != null) {
                        fragment.openPlanEditor(plan, PlanItemViewHolder.this);
                    }
                }
            });

            // The date bar carries no text; only its weights show progress.
            dateProgress.setText(null);
            dateProgressSecond.setText(null);
        }

        /**
         * Transition names include the plan id, so each row's views have unique names the editor
         * can match; plan 42 gives plan-card:42.
         */
        private static String cardTransitionName(HomeViewModel.PlanItem item) {
            return "plan-card:" + item.getId();
        }

        /**
         * Inflates the plan row with the fragment's RecyclerView as parent for layout parameters,
         * without attaching it.
         */
        private static PlanItemViewHolder create(LayoutInflater inflater, HomeLaterListFragment fragment) {
            View view = inflater.inflate(R.layout.category_page_item_plan_later, fragment.recyclerView, false);
            return new PlanItemViewHolder(view, fragment);
        }

        private static String titleTransitionName(HomeViewModel.PlanItem item) {
            return "plan-title:" + item.getId();
        }

        private static String valueTransitionName(HomeViewModel.PlanItem item) {
            return "plan-valuebar:" + item.getId();
        }

        private void bind(HomeViewModel.PlanItem item) {
            // A null plan clears the title, hides progress and removes the transition names, so no
            // stale name is left on a reused row.
            if (item == null) {
                name.setText(null);
                progressLayout.setVisibility(View.GONE);
                ViewCompat.setTransitionName(card, null);
                ViewCompat.setTransitionName(name, null);
                ViewCompat.setTransitionName(valueProgressLayout, null);
                return;
            }

            this.plan = item;

            Context context = itemView.getContext();

            ViewCompat.setTransitionName(card, cardTransitionName(item));
            ViewCompat.setTransitionName(name, titleTransitionName(item));
            ViewCompat.setTransitionName(valueProgressLayout, valueTransitionName(item));

            progressLayout.setVisibility(View.VISIBLE);
            String title = plan.getTitle();
            // A title that is null or only whitespace counts as blank.
            boolean isBlankTitle = title == null || title.trim().equalsIgnoreCase("");
            // A blank title is replaced by a placeholder built from the plan id
            if (isBlankTitle) {
                title = AppUtils.getDefaultName(context, String.valueOf(plan.getId()));
            }
            name.setText(title);
            // Blank titles use the smaller textLittle size and a tertiary colour. Otherwise the
            // saved defaults are restored, which a reused holder needs after showing a blank
            // title.
            if (isBlankTitle) {
                name.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        context.getResources().getDimensionPixelSize(R.dimen.textLittle));
                name.setTextColor(itemView.getResources().getColor(android.R.color.tertiary_text_light));
            } else {
                name.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
                name.setTextColor(defaultTextColors);
            }

            dateProgressLayout.setVisibility(View.VISIBLE);
            dateProgress.setVisibility(View.VISIBLE);
            LocalDate start = LocalDate.now();
            LocalDate planStart = plan.getStartTime();
            LocalDate planEnd = plan.getEndTime();

            // The date bar is hidden when either plan date is missing or the end falls before the
            // start.
            if (start == null || planStart == null || planEnd == null || planEnd.compareTo(planStart) < 0) {
                dateProgressLayout.setVisibility(View.GONE);
            } else {
                // passDays counts today as a passed day and is floored at 0. Example: start and
                // end 10 days apart and today 3 days after the start give totalDays 10, passDays 4
                // and nextDays 6, so the filled and empty parts get weights 4 and 6.
                long totalDays = ChronoUnit.DAYS.between(planStart, planEnd);
                long passDays = ChronoUnit.DAYS.between(planStart, start) + 1L;
                passDays = Math.max(0L, passDays);
                long nextDays = totalDays - passDays;
                // A plan at or past its last day (nextDays 0 or less, e.g. totalDays 10 with
                // passDays 12) shows a fully filled bar. Before the start passDays is 0, so the
                // else branch gives the filled part weight 0.
                if (passDays < 0L) {
                    ((LinearLayout.LayoutParams) (dateProgress.getLayoutParams())).weight = 0;
                    ((LinearLayout.LayoutParams) (dateProgressSecond.getLayoutParams())).weight = 1;

                } else if (nextDays <= 0L) {
                    ((LinearLayout.LayoutParams) (dateProgress.getLayoutParams())).weight = 1;
                    ((LinearLayout.LayoutParams) (dateProgressSecond.getLayoutParams())).weight = 0;

                } else {
                    ((LinearLayout.LayoutParams) (dateProgress.getLayoutParams())).weight = passDays;
                    ((LinearLayout.LayoutParams) (dateProgressSecond.getLayoutParams())).weight = nextDays;
                }
                // Changed weights take effect only after a new layout pass.
                dateProgress.requestLayout();
            }

            valueProgressLayout.setVisibility(View.VISIBLE);
            valueProgress.setVisibility(View.VISIBLE);
            List<HomeViewModel.PlanItem.PlanJob> jobs = plan.getJobs();
            BigDecimal consumption = BigDecimal.ZERO;
            BigDecimal totalConsumption = BigDecimal.ZERO;

            // A plan with a note counts each job by its estimate, with a null estimate as 0;
            // without a note each job counts 1. Example: estimates 2 (done), 3 and null give 2 of
            // 5 with a note, and 1 of 3 without one.
            boolean isCustomize = (plan.getNote() != null);
            for (HomeViewModel.PlanItem.PlanJob job : jobs) {
                BigDecimal value = isCustomize ? job.getEstimate() : BigDecimal.ONE;
                if (value == null) {
                    value = BigDecimal.ZERO;
                }
                totalConsumption = totalConsumption.add(value);
                if (job.isDone()) {
                    consumption = consumption.add(value);
                }
            }

            // With nothing to count (no jobs, or estimates summing to 0 or less), the else branch
            // shows an empty bar at 0%.
            if (totalConsumption.compareTo(BigDecimal.ZERO) > 0) {
                String customizeValue = plan.getNote();
                if (customizeValue == null) {
                    progressText.setText(
                            context.getString(R.string.taskProgress_itemExpressionShort,
                                    consumption.toPlainString(), totalConsumption.toPlainString())
                    );
                } else {
                    // The note, when present, is passed as the third format argument of the
                    // progress text.
                    progressText.setText(
                            context.getString(R.string.taskProgress_customizeExpression,
                                    consumption.toPlainString(), totalConsumption.toPlainString(), customizeValue)
                    );
                }

                float percentValue = consumption.floatValue();
                float totalValue = totalConsumption.floatValue();
                // Adding 0.5 before the cast rounds to the nearest whole percent: 2 of 3 gives
                // 66.67 + 0.5 = 67.17, shown as 67%.
                int progressPercent = (int) ((100 * percentValue / totalValue) + 0.5F);

                ((LinearLayout.LayoutParams) (valueProgress.getLayoutParams())).weight = percentValue;
                ((LinearLayout.LayoutParams) (valueProgressSecond.getLayoutParams())).weight = totalValue - percentValue;
                // The filled and empty parts are weighted by the done and remaining amounts. At 0
                // done, the label 0% sits at the left of the empty part.
                if (percentValue == 0.0F) {
                    valueProgress.setText(null);
                    valueProgressSecond.setText("0%");
                    valueProgressSecond.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                } else {
                    // Above 80% the label goes right-aligned inside the filled part; otherwise it
                    // sits at the left of the empty part. Example: 9 of 10 shows 90% in the filled
                    // part, and 3 of 4 shows 75% after it.
                    if (progressPercent > 80) {
                        valueProgress.setText(progressPercent + "%");
                        valueProgress.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                        valueProgressSecond.setText(null);
                    } else {
                        valueProgress.setText(null);
                        valueProgressSecond.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        valueProgressSecond.setText(progressPercent + "%");
                    }
                }
                valueProgress.requestLayout();
            } else {
                progressText.setText(null);

                ((LinearLayout.LayoutParams) (valueProgress.getLayoutParams())).weight = 0;
                ((LinearLayout.LayoutParams) (valueProgressSecond.getLayoutParams())).weight = 1;

                valueProgress.setText(null);
                valueProgressSecond.setText("0%");
                valueProgressSecond.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            }

            // Colours come from the theme mapped to the plan type: colorPrimaryLight fills the
            // date bar and colorPrimary fills the value bar.
            int planThemeRes = ThemeResolver.getThemeResId(plan.getType());
            Context themeContext = new ContextThemeWrapper(context, planThemeRes);
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = themeContext.getTheme();

            theme.resolveAttribute(R.attr.colorPrimaryLight, typedValue, true);
            int passDaysColor = typedValue.data;
            dateProgress.setBackgroundColor(passDaysColor);

            // typedValue is reused, so each colour is read before the next lookup overwrites it.
            theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
            int currentColor = typedValue.data;
            valueProgress.setBackgroundColor(currentColor);
        }

        /**
         * Plan rows report the card as their swipe container, though getSwipeFlagsFor allows
         * swiping only on task rows.
         */
        @Override
        public View getSwipeableContainerView() {
            return card;
        }
    }

    /**
     * Holds one task row: a front swipe panel over a behind panel that holds the prepare button.
     * expand, or a click on a fully open panel, toggles the panel to uncover or cover the button;
     * a click on a panel that is not fully open opens the task editor.
     */
    static class TaskItemViewHolder extends AbstractDraggableSwipeableItemViewHolder {
        private HomeLaterListFragment fragment;
        private float cardElevation;
        @BindView(R.id.card)
        public CardView card;

        @BindView(R.id.behind)
        ViewGroup behind;

        @BindView(R.id.prepareButton)
        TextView prepareButton;

        @BindView(R.id.expand)
        View expand;

        @BindView(R.id.swipe)
        ViewGroup swipe;

        @BindView(R.id.content)
        ViewGroup content;

        @BindView(R.id.footer)
        ViewGroup footer;

        @BindView(R.id.dateText)
        TextView reminderAtText;

        @BindView(R.id.description)
        TextView description;

        @BindView(R.id.consumptionsText)
        TextView consumptionsText;

        @BindView(android.R.id.icon)
        ImageView icon;

        /**
         * The task last bound, or null after bind(null); the click handlers and createSwipeResult
         * read it.
         */
        private HomeViewModel.TaskItem task;

        public TaskItemViewHolder(View itemView, HomeLaterListFragment fragment) {
            super(itemView);

            ButterKnife.bind(this, itemView);
            this.fragment = fragment;
            this.cardElevation = card.getCardElevation();
            // The reminder date text is hidden here, and bind never shows it.
            reminderAtText.setVisibility(View.GONE);
            expand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    revealBehind();
                }
            });

            // The prepare button asks the view model to set the task's later flag to false.
            prepareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (task != null && fragment != null && fragment.viewModel != null) {
                        fragment.viewModel.setTaskLater(task, false);
                    }
                }
            });

            swipe.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A click on a fully open panel closes it; on a closed or partly open panel it
                    // opens the editor.
                    if (isFullyOpen()) {
                        revealBehind();
                    } else {
                        if (task != null) {
                            fragment.openTaskEditor(task, TaskItemViewHolder.this);
                        }
                    }
                }
            });

            // Starts in the cleared state that bind(null) sets.
            bind(null);
        }

        /**
         * Slides the front panel back to its resting place.
         */
        private void resetPosition() {
            swipe.animate().translationX(0);
        }

        /**
         * Fully open means the panel's right edge, in window coordinates, meets the button's left
         * edge exactly, which is where revealBehind moves it. Example: right edge at 1000 and
         * button at 800 count as closed; after a translation of -200 the edges meet.
         */
        private boolean isFullyOpen() {
            int[] tmp = new int[2];
            prepareButton.getLocationInWindow(tmp);
            int leftButton = tmp[0];

            swipe.getLocationInWindow(tmp);
            int right = tmp[0] + swipe.getWidth();
            if (right == leftButton) {
                return true;
            }
            return false;
        }

        private static String transitionName(HomeViewModel.TaskItem task) {
            return "task:" + task.getId();
        }

        private static TaskItemViewHolder create(LayoutInflater inflater, HomeLaterListFragment fragment) {
            View view = inflater.inflate(R.layout.category_page_item_task_later, fragment.recyclerView, false);
            return new TaskItemViewHolder(view, fragment);
        }

        private void bind(HomeViewModel.TaskItem item) {
            // A null task clears the row and hides the optional parts; the constructor starts
            // every holder in this state.
            if (item == null) {
                task = null;
                description.setText(null);
                icon.setVisibility(View.GONE);
                consumptionsText.setText(null);
                consumptionsText.setVisibility(View.GONE);
                behind.setVisibility(View.GONE);
                ViewCompat.setTransitionName(card, null);
                return;
            }

            // The swipe panel is reset only when the holder gets a different task, so rebinding
            // the same task, as notifyDataSetChanged does, keeps an uncovered button open.
            boolean isDifferent = task == null || !task.equals(item);
            task = item;
            if (isDifferent) {
                resetPosition();
            }

            Context context = itemView.getContext();

            behind.setVisibility(View.VISIBLE);
            ViewCompat.setTransitionName(card, transitionName(item));

            // The behind panel takes the accent colour of the theme for the task's kind.
            int taskThemeRes = ThemeResolver.getThemeResId(item.getKind());
            Context themeContext = new ContextThemeWrapper(context, taskThemeRes);
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = themeContext.getTheme();
            theme.resolveAttribute(R.attr.colorAccent, typedValue, true);
            int accentColor = typedValue.data;
            behind.setBackgroundColor(accentColor);

            description.setText(item.getTitle());

            // With an image URI the icon is loaded by Glide; without one it is cleared and hidden,
            // so a reused row does not show an old image.
            Uri uri = item.getImageUri();
            if (uri != null) {
                icon.setVisibility(View.VISIBLE);
                Glide.with(icon)
                        .load(uri)
                        .into(icon);
            } else {
                icon.setImageDrawable(null);
                icon.setVisibility(View.GONE);
            }

            // The value is treated as milliseconds. Under an hour prints whole minutes; otherwise
            // hours to one decimal, rounded half up, with trailing zeros stripped. Example:
            // 2,700,000 gives 45 minutes; 5,400,000 gives 90 minutes, so 1.5 hours; 7,200,000
            // gives 2.0, printed as 2.
            long usedTime = item.getUpdated();
            if (usedTime > 0L) {
                int minutes = (int)(usedTime / 1000 / 60);
                int hours = minutes / 60;
                if (hours == 0) {
                    int minute = minutes % 60;
                    consumptionsText.setText(context.getString(R.string.deltaTime_totalMinuteFormat,
                            String.valueOf(minute))
                    );
                } else {
                    BigDecimal value = new BigDecimal(minutes).divide(new BigDecimal(60), 1, RoundingMode.HALF_UP);
                    consumptionsText.setText(context.getString(R.string.deltaTime_totalHourFormat, value.stripTrailingZeros().toPlainString()));
                }
                consumptionsText.setVisibility(View.VISIBLE);
            } else {
                consumptionsText.setText(null);
                consumptionsText.setVisibility(View.GONE);
            }

            // Show the footer only if one of its children is visible
            footer.setVisibility(View.GONE);
            for (int i = 0; i < footer.getChildCount(); i++) {
                View child = footer.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE) {
                    footer.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }

        /**
         * Toggles the panel. If it still covers the button, it slides left by the overlap so its
         * right edge meets the button's left edge; otherwise it slides back.
         */
        private void revealBehind() {
            int[] tmp = new int[2];
            prepareButton.getLocationInWindow(tmp);
            int leftButton = tmp[0];

            swipe.getLocationInWindow(tmp);
            int right = tmp[0] + swipe.getWidth();
            if (right > leftButton) {
                swipe.animate().translationX(leftButton - right);
            } else {
                resetPosition();
            }
        }

        /**
         * The front panel is what the swipe manager moves; getSwipeFlagsFor also uses it as the
         * touch area that may start a swipe.
         */
        @Override
        public View getSwipeableContainerView() {
            return swipe;
        }
    }

    /**
     * Adapts the view model's later list for the wrapped RecyclerView. It shows one placeholder
     * row when the list is null or empty, gives each item a stable id from its key, and turns
     * drags and swipes into view-model calls.
     */
    private class LaterItemAdapter extends RecyclerView.Adapter
            implements DraggableItemAdapter,
            SwipeableItemAdapter {

        /**
         * View types. An item that is neither a task nor a plan gets TYPE_OTHER and an empty view.
         */
        private final int TYPE_OTHER = 0;
        private final int TYPE_TASK = 1;
        private final int TYPE_PLAN = 2;
        private final int TYPE_LOADING = 3;
        private final int TYPE_EMPTY = 4;

        private LayoutInflater inflater;
        /**
         * Set by setItems, and read and edited directly by the fragment; null until the first
         * signal arrives.
         */
        private List<HomeViewModel.ListItem> items;
        /**
         * Maps each item key to the id handed out the first time that key was seen. It is never
         * cleared, so ids stay fixed across list updates, and a key that returns gets its old id.
         */
        private final HashMap<String, Long> idMap = new HashMap<>();

        public LaterItemAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            setHasStableIds(true);
        }

        private boolean isEmpty() {
            return items == null || items.size() == 0;
        }

        /**
         * Returns null for an empty list or for a position outside it, rather than throwing.
         */
        private HomeViewModel.ListItem getItem(int position) {
            if (isEmpty()) {
                return null;
            } else {
                return (position >= 0 && position < items.size()) ? items.get(position) : null;
            }
        }

        /**
         * An empty or null list still reports one row, the TYPE_EMPTY placeholder.
         */
        public int getItemCount() {
            if (isEmpty()) {
                return 1;
            } else {
                return items != null ? items.size() : 0;
            }
        }

        @Override
        public long getItemId(int position) {
            if (isEmpty()) {
                return -1L;
            }

            HomeViewModel.ListItem item = getItem(position);
            if (item == null) {
                return -1L;
            }
            // Ids are handed out in order of first sight: the first key gets 0, the next 1, and so
            // on. The placeholder and any position without an item get -1.
            Long id = idMap.get(item.key());
            if (id == null) {
                // make a new one
                id = Long.valueOf(idMap.size());
                idMap.put(item.key(), id);
            }

            return id.longValue();
        }

        @Override
        public SwipeResultAction onSwipeItem(RecyclerView.ViewHolder holder, int position, int result) {
            return createSwipeResult((AbstractDraggableSwipeableItemViewHolder) holder, position, result);
        }


        /**
         * Task and plan rows are built through their holders' create methods; loading, empty and
         * unknown types get holders with no swipe container.
         */
        public AbstractDraggableSwipeableItemViewHolder createViewHolderForType(ViewGroup parent, int viewType) {
            switch (viewType) {
                case TYPE_TASK: {
                    return TaskItemViewHolder.create(inflater, HomeLaterListFragment.this);
                }
                case TYPE_PLAN: {
                    return PlanItemViewHolder.create(inflater, HomeLaterListFragment.this);
                }
                case TYPE_LOADING: {
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.category_page_item_loading, parent, false);
                    return new AbstractDraggableSwipeableItemViewHolder(view) {
                        @Override
                        public View getSwipeableContainerView() {
                            return null;
                        }
                    };
                }
                case TYPE_EMPTY: {
                    View view = inflater.inflate(R.layout.abc_later_list_empty, parent, false);
                    return new AbstractDraggableSwipeableItemViewHolder(view) {
                        @Override
                        public View getSwipeableContainerView() {
                            return null;
                        }
                    };
                }
                default: {
                    return new AbstractDraggableSwipeableItemViewHolder(new View(parent.getContext())) {
                        @Override
                        public View getSwipeableContainerView() {
                            return null;
                        }
                    };
                }
            }
        }


        @Override
        public void onItemDragFinished(int position, int result, boolean doSwipe) {
            HomeViewModel.ListItem item = getItem(position);
            if (item == null) {
                return;
            }

            // The view model receives the item and the drag's result value. onMoveItem is empty,
            // so the list itself is not reordered here.
            viewModel.moveLater(item, result);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((AbstractDraggableSwipeableItemViewHolder) holder, position);
        }

        /**
         * getItemViewType chose the holder type from the item at this same position, so the cast
         * here agrees with it.
         */
        public void bindItem(AbstractDraggableSwipeableItemViewHolder holder, int position) {

            if (holder instanceof HomeLaterListFragment.TaskItemViewHolder) {
                HomeViewModel.TaskItem item = (HomeViewModel.TaskItem) (getItem(position));
                ((HomeLaterListFragment.TaskItemViewHolder) holder).bind(item);
            } else if (holder instanceof HomeLaterListFragment.PlanItemViewHolder) {
                HomeViewModel.PlanItem item = (HomeViewModel.PlanItem) (getItem(position));
                ((HomeLaterListFragment.PlanItemViewHolder) holder).bind(item);
            }

        }

        public void onSwipeItemCleared(AbstractDraggableSwipeableItemViewHolder holder, int position, int result) {
        }


        @Override
        public void onMoveItem(int fromPosition, int toPosition) {
        }

        /**
         * Keeps the given list itself, not a copy, and redraws every row.
         */
        public void setItems(List<HomeViewModel.ListItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public boolean onCheckCanStartDrag(RecyclerView.ViewHolder holder, int position, int result1, int result2) {
            return canSwipeHolder((AbstractDraggableSwipeableItemViewHolder) holder, position, result1, result2);
        }

        /**
         * Only task and plan rows can be dragged; placeholder rows cannot.
         */
        public boolean canSwipeHolder(AbstractDraggableSwipeableItemViewHolder holder, int position, int result1, int result2) {
            if (holder instanceof HomeLaterListFragment.TaskItemViewHolder) {
                return true;
            } else if (holder instanceof HomeLaterListFragment.PlanItemViewHolder) {
                return true;
            }

            return false;
        }


        /**
         * An empty list maps every position to TYPE_EMPTY.
         */
        public int getItemViewType(int position) {
            if (isEmpty()) {
                return TYPE_EMPTY;
            }

            HomeViewModel.ListItem item = getItem(position);
            if (item instanceof HomeViewModel.TaskItem) {
                return TYPE_TASK;
            }

            if (item instanceof HomeViewModel.PlanItem) {
                return TYPE_PLAN;
            }

            return TYPE_OTHER;
        }

        @Override
        public int onGetSwipeReactionType(RecyclerView.ViewHolder holder, int position, int result1, int result2) {
            return getSwipeFlagsFor((AbstractDraggableSwipeableItemViewHolder) holder, position, result1, result2);
        }

        /**
         * Plan and placeholder rows return 0.
         */
        public int getSwipeFlagsFor(AbstractDraggableSwipeableItemViewHolder holder, int position, int result1, int result2) {
            if (!(holder instanceof HomeLaterListFragment.TaskItemViewHolder)) {
                return 0;
            }

            // Only touches inside the swipeable view may start a swipe
            if (TouchBounds.getViewBounds(holder.getSwipeableContainerView(), holder.itemView).contains(result1, result2)) {
                return 36866;
            } else {
                return 0;
            }
        }

        @Override
        public boolean onCheckCanDrop(int fromPosition, int toPosition) {
            // Any position is accepted as a drop target.
            return true;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createViewHolderForType(parent, viewType);
        }

        public ItemDraggableRange getSwipeRange(AbstractDraggableSwipeableItemViewHolder holder, int position) {
            return null;
        }

        /**
         * Re-enables drag on long press, which onSwipeItemStarted turned off for the length of the
         * swipe.
         */
        public SwipeResultAction createSwipeResult(final AbstractDraggableSwipeableItemViewHolder holder, int position, int result) {
            animationAdapter.setInitiateOnLongPress(true);
            // Results 0 and 1 leave the row in place with the default action.
            switch (result) {
                case 0:
                case 1:
                    return new SwipeResultActionDefault();
            }

            if (holder instanceof HomeLaterListFragment.TaskItemViewHolder) {
                HomeViewModel.ListItem item = getItem(position);
                final HomeViewModel.TaskItem task = ((HomeLaterListFragment.TaskItemViewHolder) holder).task;
                if (item == null) {
                    return new SwipeResultActionDefault();
                }

                // The row is removed and the task's later flag cleared only if the holder's task
                // is still the item at that position; otherwise the default action leaves the list
                // untouched.
                if (item.equals(task)) {
                    return new SwipeResultActionRemoveItem() {
                        @Override
                        protected void onPerformAction() {
                            super.onPerformAction();
                            viewModel.setTaskLater(task, false);
                        }
                    };
                }

                return new SwipeResultActionDefault();
            } else {
                // Other holders get a removal action that makes no view-model call.
                return new SwipeResultActionRemoveItem() {
                    @Override
                    protected void onPerformAction() {
                        super.onPerformAction();
                    }
                };
            }
        }

        /**
         * Called from onSwipeItemStarted, so long-press dragging is off from the start of a swipe
         * until createSwipeResult turns it back on.
         */
        public void onSwipeFinished(AbstractDraggableSwipeableItemViewHolder holder, int position) {
            animationAdapter.setInitiateOnLongPress(false);
        }

        @Override
        public void onSetSwipeBackground(RecyclerView.ViewHolder holder, int position, int result) {
            // Forwards to onSwipeItemCleared, which does nothing, so no swipe background is set.
            onSwipeItemCleared((AbstractDraggableSwipeableItemViewHolder) holder, position, result);
        }

        @Override
        public ItemDraggableRange onGetItemDraggableRange(RecyclerView.ViewHolder holder, int position) {
            // getSwipeRange returns null, so no drag range is given here.
            return getSwipeRange((AbstractDraggableSwipeableItemViewHolder) holder, position);
        }

        @Override
        public void onItemDragStarted(int state) {
        }

        @Override
        public void onSwipeItemStarted(RecyclerView.ViewHolder holder, int position) {
            onSwipeFinished((AbstractDraggableSwipeableItemViewHolder) holder, position);
        }
    }

}
