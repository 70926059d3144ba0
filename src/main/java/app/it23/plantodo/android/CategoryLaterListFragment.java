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
import android.support.v4.app.c;
import android.support.v4.app.k;
import android.support.v4.i.j;
import android.support.v4.view.s;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import com.a.a.a.a.c.l;
import com.a.a.a.a.f.f;
import com.bumptech.glide.c_2;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;

import org.b.a.g;

/**
 * List page of the category screen showing the view model's closed tasks and plans. It only works
 * inside a CategoryFragment, and a(Bundle) throws otherwise.
 */
public class CategoryLaterListFragment extends k
{
    RecyclerView recyclerView;

    private com.a.a.a.a.d.c wrapperAdapter;
    private l swipeManager;
    private com.a.a.a.a.e.a_2 expandableManager;

    private PlanTaskAdapter adapter;

    private CategoryViewModel viewModel;

    private Snackbar snackbar;


    /**
     * Opens the plan editor with a shared-element transition from the tapped card. Request code
     * 305 is what the result handler matches for a plan deletion.
     */
    private void openPlanEditor (CategoryViewModel.PlanItem plan, PlanItemViewHolder holder)
    {
        c options;
        Intent intent;

        String cardTransitionName = holder.card.getTransitionName();
        String titleTransitionName = holder.name.getTransitionName();
        String valueBarTransitionName = holder.valueProgressLayout.getTransitionName();

        // Up to Lollipop MR1 only the card is shared, and the title and value-bar names go into
        // the intent as null. Newer versions share the card, the title and the value bar.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            intent = PlanEditorActivity.createIntent(p(), plan.getId(), false, cardTransitionName, null, null);
            options = c.a(r(),
                new j<View, String>(holder.card, cardTransitionName)
            );
        } else
        {
            intent = PlanEditorActivity.createIntent(p(), plan.getId(), false, cardTransitionName, titleTransitionName, valueBarTransitionName);
            options = c.a(r(),
                new j<View, String>(holder.card, cardTransitionName),
                new j<View, String>(holder.name, titleTransitionName),
                new j<View, String>(holder.valueProgressLayout, valueBarTransitionName)
            );
        }

        x().a(intent, 305, (options != null)? options.a(): null);
    }


    /**
     * Opens the task editor from a later-list card. Request code 306 routes a returned "delete"
     * action to the task branch of the result handler.
     */
    private void openTaskEditor (final CategoryViewModel.TaskItem task, TaskItemViewHolder holder)
    {
        c options;
        Intent intent;

        String cardTransitionName = holder.card.getTransitionName();
        intent = TaskEditorActivity.newIntent(p(), task.getId(), true, a(R.string.task_editor_page_title_new), false, cardTransitionName);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            options = c.a(r(),
                    new j<View, String>(holder.card, cardTransitionName)
            );
        } else
        {
            options = c.a(r(),
                    new j<View, String>(holder.card, cardTransitionName)
            );
        }

        x().a(intent, 306, (options != null)? options.a(): null);
    }

    // CALLBACK
    @Override
    public View a (final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Builds the list and attaches the expandable, wrapper and swipe helpers to the same
        // RecyclerView. j() releases each of them again.
        recyclerView = (RecyclerView) inflater.inflate (R.layout.category_page_later_list, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(p()));

        wrapperAdapter = new com.a.a.a.a.d.c ();
        expandableManager = new com.a.a.a.a.e.a_2();
        expandableManager.b(true);
        expandableManager.a(true);

        swipeManager = new l ();

        swipeManager.a(0.9f);
        swipeManager.b(300);
        swipeManager.a(300);
        swipeManager.a(true);
        swipeManager.c(false);
        swipeManager.b(false);

        adapter = new PlanTaskAdapter(inflater);
        // The adapter is wrapped by swipeManager, and that result is wrapped by wrapperAdapter.
        // The RecyclerView only sees the outermost layer.
        recyclerView.setAdapter(wrapperAdapter.a(swipeManager.a(adapter)));

        expandableManager.a(recyclerView);
        wrapperAdapter.a(recyclerView);
        swipeManager.a(recyclerView);

        // Removal animation. A row that left this list and is now among the open items slides out
        // to the left while fading. Any other removed row only fades.
        recyclerView.setItemAnimator(new PlanItemAnimator ()
        {
            @Override
            protected Runnable onAnimateRemove(final RecyclerView.w holder, final View animatorView, ViewPropertyAnimator animator)
            {
                animator.alpha(0f);

                if (holder instanceof PlanItemViewHolder)
                {
                    CategoryViewModel.PlanItem plan = ((PlanItemViewHolder)holder).plan;
                    if (viewModel != null && plan != null && viewModel.getOpenItems().contains(plan))
                    {
                        // Slides by the full row width so the row ends up entirely off the left
                        // edge.
                        animator.translationX (-holder.a.getWidth());

                        // Restores opacity and offset so a reused view is not left hidden or
                        // shifted.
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
                    CategoryViewModel.TaskItem task = ((TaskItemViewHolder)holder).task;
                    if (viewModel != null && task != null && viewModel.getOpenItems().contains(task))
                    {
                        animator.translationX (-holder.a.getWidth());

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

                // Only alpha was animated on this path, so only alpha is restored.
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

    /**
     * Handles results from the two editors. Request 306 with action "delete" removes a task, and
     * 305 with action "plzdelete" removes a plan; both offer an undo snackbar. Any other result is
     * ignored.
     */
    @Override
    public void a (int requestCode, int resultCode, Intent data)
    {
        super.a(requestCode, resultCode, data);

        if (requestCode == 306 && resultCode == Activity.RESULT_OK &&
            "delete".equalsIgnoreCase((data != null)? data.getAction(): null))
        {
            // -1 means the id extra was absent. The handler also stops when the view or the item
            // list is already gone.
            long taskId = data.getLongExtra("taskId", -1);
            if (taskId == -1 || recyclerView == null || adapter == null || adapter.items == null) return;

            CategoryViewModel.TaskItem task = null;
            // Linear scan for the TaskItem with this id. task is reset to null after every
            // non-matching entry, so an id that is not found leaves it null.
            for (CategoryViewModel.CategoryItem item: adapter.items)
            {
                if (item instanceof CategoryViewModel.TaskItem)
                {
                    task = (CategoryViewModel.TaskItem) item;
                    if (taskId == task.getId()) break;
                }
                task = null;
            }

            if (task == null) return;

            // removeTask returns the action that restores the task. It may be null, in which case
            // the undo button does nothing.
            final Runnable undoAction = viewModel
                    .removeTask(task);

            // Only one snackbar is tracked at a time: the earlier one gets c() and the field is
            // cleared before the new one is stored.
            if (snackbar != null)
            {
                snackbar.c();
                snackbar = null;
            }

            snackbar = Snackbar.a(recyclerView,
                    R.string.snackbarDeleteItem,
                    0).e(
                    t().getColor(R.color.colorAccentLight)).a(
                    R.string.snackbarUndo, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // j() sets recyclerView to null, so an undo tapped after teardown does
                            // nothing.
                            if (recyclerView == null) return;

                            if (undoAction != null)
                            {
                                undoAction.run();
                            }
                        }
                    }
            ).a(new android.support.design.widget.b_2.a_2<Snackbar>()
            {
                @Override
                public void a(Snackbar snackbar)
                {
                    super.a(snackbar);
                }

                @Override
                public void a(Snackbar transientBottomBar, int event)
                {

                }
            });

            snackbar.b();

            View view = D();
            if (view != null)
            {
                // The listener removes itself on the first touch, calls c() on the snackbar and
                // clears the field. Returning false leaves the touch unconsumed, so the view still
                // handles it.
                view.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        v.setOnTouchListener(null);

                        if (snackbar != null)
                        {
                            snackbar.c();
                            snackbar = null;
                        }
                        return false;
                    }
                });
            }
        }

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
                CategoryViewModel.PlanItem plan = null;
                // Same scan as for tasks, with plan reset to null on each miss so an unknown id
                // leaves it null.
                for (CategoryViewModel.CategoryItem item: adapter.items)
                {
                    if (item instanceof CategoryViewModel.PlanItem)
                    {
                        plan = (CategoryViewModel.PlanItem) item;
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

                adapter.f();

                if (snackbar != null)
                {
                    snackbar.c();
                    snackbar = null;
                }

                snackbar = Snackbar.a(recyclerView,
                        R.string.snackbarDeleteItem,
                        0).e(
                        t().getColor(R.color.colorAccentLight)).a(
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
                ).a(new android.support.design.widget.b_2.a_2<Snackbar>()
                {
                    @Override
                    public void a(Snackbar snackbar)
                    {
                        super.a(snackbar);
                    }

                    @Override
                    public void a(Snackbar transientBottomBar, int event)
                    {

                    }
                });

                snackbar.b();

                View view = D();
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
                                snackbar.c();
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
    public void a (Bundle bundle)
    {
        super.a (bundle);

        // Only a CategoryFragment is accepted here; the view model is obtained through that
        // fragment.
        k fragment = x();
        if (!(fragment instanceof CategoryFragment))
        {
            throw new IllegalStateException();
        }

        viewModel = ViewModelProviders
                .a(fragment)
                .a(CategoryViewModel.class);

        // Every change replaces the adapter's list with viewModel.getClosedItems(), and the
        // callback argument is not used. While adapter is still null the update is dropped.
        viewModel.getCategoryLiveData().a(this, new Observer<CategoryViewModel>()
        {
            @Override
            public void a(CategoryViewModel categoryViewModel)
            {
                if (adapter != null)
                {
                    adapter.setItems(viewModel.getClosedItems());
                }
            }
        });
    }

    /**
     * Teardown releases the helpers, detaches the animator and the adapter, and nulls
     * recyclerView. The undo and result handlers check recyclerView and do nothing after this.
     */
    @Override
    public void j ()
    {
        if (wrapperAdapter != null)
        {
            wrapperAdapter.b();
            wrapperAdapter = null;
        }

        if (swipeManager != null)
        {
            swipeManager.b();
            swipeManager = null;
        }

        if (expandableManager != null)
        {
            expandableManager.b();
            expandableManager = null;
        }

        if (recyclerView != null)
        {
            f.a (recyclerView.getAdapter());

            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);

            recyclerView = null;
        }

        super.j ();
    }

    /**
     * Adapter behind the swipe and wrapper layers. A null or empty list is reported as a single
     * viewTypeEmpty row so the empty layout appears.
     */
    private class PlanTaskAdapter
        extends RecyclerView.a_2
        implements com.a.a.a.a.c.d, com.a.a.a.a.d.g
    {
        private List<CategoryViewModel.CategoryItem> items;
        private LayoutInflater inflater;

        public PlanTaskAdapter (LayoutInflater inflater)
        {
            this.inflater = inflater;
            b(true);
        }

        /**
         * Maps item keys to stable ids in first-seen order: the first key gets 0, the next new key
         * gets 1, and so on. Entries are never removed, so a key keeps its id across setItems
         * calls.
         */
        private final HashMap<String, Long> stableIds = new HashMap<> ();

        /**
         * viewTypeDefault covers items that are neither tasks nor plans and gets a blank View.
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
         * Returns null instead of throwing for an empty list or an out-of-range position.
         */
        private CategoryViewModel.CategoryItem getItem (int position)
        {
            if (isEmpty ())
            {
                return null;
            }

            return (position >= 0 && position < items.size())? items.get(position): null;
        }

        /**
         * When empty, the count is 1 so there is room for the placeholder row.
         */
        @Override
        public int a ()
        {
            if (isEmpty())
            {
                return 1;
            }

            return (this.items != null)? this.items.size(): 0;
        }

        /**
         * -1 for the placeholder row and for positions without an item.
         */
        @Override
        public long a (int position)
        {
            if (isEmpty())
            {
                return -1;
            }

            CategoryViewModel.CategoryItem item = getItem(position);

            if (item == null) return -1;

            Long stableId = stableIds.get(item.getKey());

            if (stableId == null)
            {
                stableId = (long)stableIds.size();
                stableIds.put(item.getKey(), stableId);
            }

            return stableId;
        }

        /**
         * Any position maps to viewTypeEmpty while the list is empty.
         */
        @Override
        public int b (int position)
        {
            if (isEmpty())
            {
                return viewTypeEmpty;
            }

            CategoryViewModel.CategoryItem item = getItem(position);

            if (item instanceof CategoryViewModel.TaskItem)
            {
                return viewTypeTask;
            }
            if (item instanceof CategoryViewModel.PlanItem)
            {
                return viewTypePlan;
            }

            return viewTypeDefault;
        }

        @Override
        public boolean a (RecyclerView.w holder, int position, int x, int y)
        {
            return canSwipe((com.a.a.a.a.f.a_2)holder, position, x, y);
        }

        @Override
        public int b (RecyclerView.w holder, int position, int x, int y)
        {
            return getDragFlags((com.a.a.a.a.f.a_2)holder, position, x, y);
        }

        @Override
        public void a (RecyclerView.w holder, int position)
        {
            bindViewHolder((com.a.a.a.a.f.a_2)holder, position);
        }

        @Override
        public void b (RecyclerView.w holder, int fromPosition, int toPosition)
        {
            onItemMoved((com.a.a.a.a.f.a_2)holder, fromPosition, toPosition);
        }

        /**
         * Moves the item found at fromPosition to toPosition in the view model. The result flag is
         * ignored, and a fromPosition with no item does nothing.
         */
        @Override
        public void a (int fromPosition, int toPosition, boolean result)
        {
            CategoryViewModel.CategoryItem item = getItem(fromPosition);
            if (item == null) return;
            viewModel.reorderClosedItem(item, toPosition);
        }

        @Override
        public com.a.a.a.a.c.j c (RecyclerView.w holder, int position)
        {
            return getSwipeAnimator((com.a.a.a.a.f.a_2)holder, position);
        }

        @Override
        public RecyclerView.w b (ViewGroup parent, int viewType)
        {
            return createViewHolder(parent, viewType);
        }

        @Override
        public com.a.a.a.a.d.a.a_2 a (RecyclerView.w holder, int position, int result)
        {
            return createSwipeAction((com.a.a.a.a.f.a_2)holder, position, result);
        }

        @Override
        public void d (RecyclerView.w holder, int result)
        {
            onSwipeEnded((com.a.a.a.a.f.a_2)holder, result);
        }

        @Override
        public void b (int fromGroupPosition, int toGroupPosition)
        {

        }

        @Override
        public void c (int groupPosition)
        {

        }

        @Override
        public boolean c (int groupPosition, int childPosition)
        {
            return true;
        }

        public void setItems (List<CategoryViewModel.CategoryItem> items)
        {
            this.items = items;
            f();
        }

        /* ---------- */
        public com.a.a.a.a.f.a_2 createViewHolder (ViewGroup viewGroup, int viewType)
        {
            // Placeholder holders (loading, empty, default) return null from y(). Only task rows
            // pass y() to the drag hit test.
            com.a.a.a.a.f.a_2 holder = null;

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

                    holder = new com.a.a.a.a.f.a_2(view)
                    {
                        @Override
                        public View y ()
                        {
                            return null;
                        }
                    };
                    break;
                }
                case viewTypeEmpty:
                {
                    final View view = inflater.inflate(R.layout.abc_later_list_empty, viewGroup, false);
                    holder = new com.a.a.a.a.f.a_2(view)
                    {
                        @Override
                        public View y ()
                        {
                            return null;
                        }
                    };
                    break;
                }
                default:
                {
                    final View view = new View(viewGroup.getContext());
                    holder = new com.a.a.a.a.f.a_2(view)
                    {
                        @Override
                        public View y ()
                        {
                            return null;
                        }
                    };
                }
            }

            return holder;
        }

        /**
         * Casts by holder type. If the position has no item, the holder receives bind(null) and
         * clears itself.
         */
        public void bindViewHolder(com.a.a.a.a.f.a_2 holder, int position)
        {
            if (holder instanceof TaskItemViewHolder)
            {
                CategoryViewModel.TaskItem task = (CategoryViewModel.TaskItem) getItem(position);

                ((TaskItemViewHolder) holder).bind(task);
            }
            else
            if (holder instanceof PlanItemViewHolder)
            {
                CategoryViewModel.PlanItem plan = (CategoryViewModel.PlanItem) getItem(position);

                ((PlanItemViewHolder) holder).bind(plan);
            }
        }

        public void onItemMoved(com.a.a.a.a.f.a_2 holder, int fromPosition, int toPosition)
        {
        }

        /**
         * Only task and plan rows can be swiped; placeholder rows cannot.
         */
        public boolean canSwipe(com.a.a.a.a.f.a_2 holder, int position, int x, int y)
        {
            return (holder instanceof TaskItemViewHolder) || (holder instanceof PlanItemViewHolder);
        }

        public int getDragFlags(com.a.a.a.a.f.a_2 holder, int position, int x, int y)
        {
            // Plans and placeholder rows are never draggable.
            if (!(holder instanceof TaskItemViewHolder)) return 0;

            // react only to touches inside the swipeable container
            return (ViewBounds.inParent(holder.y(), holder.a).contains(x, y)) ? 36866: 0;
        }

        public com.a.a.a.a.c.j getSwipeAnimator(final com.a.a.a.a.f.a_2 holder, int position)
        {
            return null;
        }

        public void onSwipeEnded(com.a.a.a.a.f.a_2 holder, int position)
        {
            swipeManager.a(false);
        }

        /**
         * Chooses the swipe outcome. Results 0 and 1, a missing item, and a holder whose task
         * differs from the item at that position all get a plain b_2. A matching task gets an
         * action whose a() calls setTaskLater(task, false). Plans get an action that adds nothing.
         */
        public com.a.a.a.a.d.a.a_2 createSwipeAction(final com.a.a.a.a.f.a_2 holder, int adapterPosition, int position)
        {
            swipeManager.a(true);

            switch (position)
            {
                case 0:
                case 1:
                    return new com.a.a.a.a.d.a.b_2();
                default:
                {
                    if (holder instanceof TaskItemViewHolder)
                    {
                        CategoryViewModel.CategoryItem item = getItem(adapterPosition);
                        final CategoryViewModel.TaskItem task = ((TaskItemViewHolder)holder).task;

                        if (item == null)
                        {
                            return new com.a.a.a.a.d.a.b_2();
                        } else
                        if (item.equals(task))
                        {
                            return new com.a.a.a.a.d.a.c()
                            {
                                @Override
                                protected void a()
                                {
                                    super.a();

                                    viewModel.setTaskLater(task, false);
                                }
                            };
                        }

                        return new com.a.a.a.a.d.a.b_2();
                    }

                    return new com.a.a.a.a.d.a.c()
                    {
                        @Override
                        protected void a()
                        {
                            super.a();
                        }
                    };
                }
            }
        }
    }

    /**
     * Row for a task in the later list. The swipe container slides left over the behind layer to
     * uncover prepareButton. Tapping it opens the editor only while the row is not slid open.
     */
    static class TaskItemViewHolder extends com.a.a.a.a.f.a_2
    {
        private CategoryLaterListFragment fragment;

        private CategoryViewModel.TaskItem task;

        public TaskItemViewHolder (View view, CategoryLaterListFragment fragment)
        {
            super(view);

            ButterKnife.a(this, view);

            this.fragment = fragment;

            this.cardElevation = card.getCardElevation();
            // The date text is never shown in this list.
            this.reminderAtText.setVisibility(View.GONE);

            expand.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    toggleSwipe();
                }
            });

            prepareButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Does nothing until a task is bound and the view model exists.
                    if (task == null || TaskItemViewHolder.this.fragment == null ||
                            TaskItemViewHolder.this.fragment.viewModel == null) return;

                    TaskItemViewHolder.this.fragment.viewModel.setTaskLater(task, false);
                }
            });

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

            // The holder starts in the cleared state until a task is bound.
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
        public View y ()
        {
            return this.swipe;
        }


        /* ------- */
        private void resetSwipe ()
        {
            this.swipe.animate().translationX(0);
        }

        /**
         * The row counts as open only when swipe's right edge lines up exactly with
         * prepareButton's left edge in window coordinates. Any other offset, including one
         * mid-animation, counts as closed.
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

        /**
         * Slides swipe left by the overlap, and otherwise back to 0. For example, a button left
         * edge at 600 and a swipe right edge at 720 give translationX -120. Once shifted, the
         * edges meet, so the next call resets.
         */
        private void toggleSwipe ()
        {
            int[] xy = new int[2];
            prepareButton.getLocationInWindow(xy);
            int prepareButtonWest = xy[0];

            this.swipe.getLocationInWindow(xy);
            int swipeEast = xy[0] + this.swipe.getWidth();

            if (swipeEast > prepareButtonWest) this.swipe.animate().translationX(prepareButtonWest - swipeEast);
            else resetSwipe ();
        }

        /**
         * Gives "task:" plus the id, e.g. "task:42". openTaskEditor reads the card's transition
         * name back for the shared element.
         */
        private static String cardTransitionName (CategoryViewModel.TaskItem task)
        {
            return "task:" + task.getId();
        }

        private static TaskItemViewHolder inflate(LayoutInflater inflater, CategoryLaterListFragment fragment)
        {
            final View view = inflater.inflate(R.layout.category_page_item_task_later, fragment.recyclerView, false);
            return new TaskItemViewHolder (view, fragment);
        }

        private void bind (CategoryViewModel.TaskItem task)
        {
            // A null task clears the text and hides the icon, the time and the behind layer.
            if (task == null)
            {
                this.task = null;
                description.setText(null);
                icon.setVisibility(View.GONE);
                consumptionsText.setText(null);
                consumptionsText.setVisibility(View.GONE);
                behind.setVisibility(View.GONE);

                s.a((View) card, (String) null);

                return;
            }

            // The swipe resets only when a different task arrives, so rebinding the same task
            // keeps an open row open.
            boolean firstBinding = (this.task == null || !this.task.equals(task));

            this.task = task;

            if (firstBinding) resetSwipe();

            Context context = a.getContext();

            behind.setVisibility(View.VISIBLE);

            s.a(card, cardTransitionName(task));

            // The behind layer takes colorAccent from the theme chosen by the task's priority.
            int styleResId = ThemeResolver.styleFor(task.getPriority());

            Context contextWrapper = new ContextThemeWrapper(context, styleResId);
            TypedValue typedValue = new TypedValue();

            contextWrapper.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
            behind.setBackgroundColor(typedValue.data);

            description.setText(task.getDescription());

            Uri image = task.getImage();
            if (image != null)
            {
                icon.setVisibility(View.VISIBLE);
                c_2.a(fragment).a(image).a(icon);
            } else
            {
                // Clearing the drawable keeps a reused row from showing the previous task's image.
                icon.setImageDrawable(null);
                icon.setVisibility(View.GONE);
            }

            // Time spent under an hour shows as whole minutes: 45 minutes gives "45", and under
            // one minute gives "0". An hour or more shows as hours to one decimal, rounded half up
            // with trailing zeros stripped. For example, 90 minutes gives "1.5", 120 gives "2" and
            // 125 gives "2.1".
            long millis = task.getConsumedMillis();
            if (millis > 0)
            {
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

            // The footer is shown only if at least one child is visible.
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
     * Row for a plan. It shows the name, a date bar split into passed and remaining days, and a
     * value bar split into done and open job amounts. Tapping the card opens the plan editor.
     */
    static class PlanItemViewHolder extends com.a.a.a.a.f.a_2
    {
        private CategoryLaterListFragment fragment;

        private CategoryViewModel.PlanItem plan;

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

            ButterKnife.a(this, view);

            // Keeps the layout's own name size and colours so a reused row can drop the
            // default-name style.
            this.textColors = name.getTextColors();
            this.textSize = name.getTextSize();

            this.fragment = fragment;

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
        public View y ()
        {
            return this.card;
        }

        private static String cardTransitionName (CategoryViewModel.PlanItem plan)
        {
            return "plan-card:" + plan.getId();
        }

        private static String titleTransitionName (CategoryViewModel.PlanItem plan)
        {
            return "plan-title:" + plan.getId();
        }

        private static String valueBarTransitionName (CategoryViewModel.PlanItem plan)
        {
            return "plan-valuebar:" + plan.getId();
        }

        private static PlanItemViewHolder inflate(LayoutInflater inflater, CategoryLaterListFragment fragment)
        {
            final View view = inflater.inflate(R.layout.category_page_item_plan_later, fragment.recyclerView, false);
            return new PlanItemViewHolder (view, fragment);
        }

        private void bind (CategoryViewModel.PlanItem plan)
        {
            if (plan == null)
            {
                name.setText(null);
                progressLayout.setVisibility(View.GONE);

                s.a((View) card, (String) null);
                s.a((View) name, (String) null);
                s.a((View) valueProgressLayout, (String) null);

                return;
            }

            this.plan = plan;

            Context context = a.getContext();

            s.a(card, cardTransitionName(plan));
            s.a(name, titleTransitionName(plan));
            s.a(valueProgressLayout, valueBarTransitionName(plan));

            progressLayout.setVisibility(View.VISIBLE);

            String planName = this.plan.getName();
            // Null, empty or whitespace-only names fall back to AppUtils.defaultPlanName with the
            // id, drawn smaller in the tertiary colour.
            boolean noName = (planName == null || planName.trim().equalsIgnoreCase(""));

            if (noName) planName = AppUtils.defaultPlanName (context, String.valueOf(this.plan.getId()));
            this.name.setText(planName);
            if (noName)
            {
                this.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.textLittle));
                this.name.setTextColor(a.getResources().getColor(android.R.color.tertiary_text_light));
            } else
            {
                this.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                this.name.setTextColor(textColors);
            }

            /* 기간 레이아웃 */
            dateProgressLayout.setVisibility(View.VISIBLE);
            dateProgress.setVisibility(View.VISIBLE);

            g today = g.a();

            g startDate = this.plan.getStartDate();
            g endDate = this.plan.getEndDate();

            // The date bar is hidden unless today, start and end are all present and
            // endDate.a(startDate) is not negative.
            if (today != null && startDate != null && endDate != null && endDate.a(startDate) >= 0)
            {
                // passDays counts today and is 0 for a start in the future. Example: start 10 days
                // ago and end 30 days after start gives total 30, passed 11 and left 19, so the
                // weights are 11:19. When left is 0 or less the bar is full.
                long totalDays = org.b.a.d.b_2.DAYS.between(startDate, endDate);
                long passDays = Math.max (0, org.b.a.d.b_2.DAYS.between(startDate, today) + 1);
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

                dateProgress.requestLayout();
            } else
            {
                dateProgressLayout.setVisibility(View.GONE);
            }

            /* 가치량 레이아웃 */
            valueProgressLayout.setVisibility(View.VISIBLE);
            valueProgress.setVisibility(View.VISIBLE);

            List<CategoryViewModel.PlanItem.JobItem> jobItems = this.plan.getJobItems();
            BigDecimal totalConsumed = BigDecimal.ZERO;
            BigDecimal totalPlan = BigDecimal.ZERO;

            // With a description, each job adds its count, and a null count adds 0. Without one,
            // every job counts as 1, so the bar tracks the number of jobs done.
            boolean hasDescription = (this.plan.getDescription() != null);

            for (CategoryViewModel.PlanItem.JobItem jobItem: jobItems)
            {
                BigDecimal expressionCount = (hasDescription)? jobItem.getCount(): BigDecimal.ONE;
                if (expressionCount == null) expressionCount = BigDecimal.ZERO;

                totalPlan = totalPlan.add(expressionCount);

                if (jobItem.isDone()) totalConsumed = totalConsumed.add(expressionCount);
            }

            // A zero total skips the division below and shows an empty bar labelled "0%".
            if (totalPlan.compareTo(BigDecimal.ZERO) > 0)
            {
                String expression = this.plan.getDescription();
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

                float valueConsumed = totalConsumed.floatValue();
                float valuePlan = totalPlan.floatValue();

                // Rounds half up: 7 of 10 gives 70, and 3 of 8 gives 37.5 + 0.5, which truncates
                // to 38.
                int percentConsumed = (int) (((100 * valueConsumed / valuePlan) + 0.5f));

                ((LinearLayout.LayoutParams)valueProgress
                        .getLayoutParams()).weight = valueConsumed;
                ((LinearLayout.LayoutParams)valueProgressSecond
                        .getLayoutParams()).weight = valuePlan - valueConsumed;

                // Label placement: with nothing done, "0%" sits left in the open part. Above 80
                // the label sits right-aligned inside the done part, e.g. 9 of 10 shows "90%"
                // there. Otherwise it sits left in the open part.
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

            // Colours come from the priority theme: colorPrimaryLight for the date bar and
            // colorPrimary for the value bar.
            int styleResId = ThemeResolver.styleFor(this.plan.getPriority());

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
