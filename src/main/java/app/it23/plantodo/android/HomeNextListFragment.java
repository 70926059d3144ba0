/*
 * Shows the home screen's list of next items, mixing task rows and plan rows, with drag to
 * reorder, left swipe on open tasks, and editors opened from each row. Items come from a
 * HomeViewModel owned by the parent HomeFragment, whose signal pushes getNextItems into
 * HomeNextListAdapter; the holders bind rows and send checkbox, later, close, drag and swipe
 * actions back to that view model. A delete result from an editor removes the row at once and
 * shows an undo snackbar, and the model removal runs only when that bar goes away without undo.
 */
package app.it23.plantodo.android;

import android.app.Activity;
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
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.Snackbar;
import android.support.transition.TransitionManager;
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
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.it23.plantodo.android.ThemeResolver;
import app.it23.plantodo.android.TouchBounds;
import app.it23.plantodo.system.viewmodel.HomeViewModel;
import app.it23.plantodo.system.viewmodel.HomeViewModel.ListItem;
import app.it23.plantodo.system.viewmodel.HomeViewModel.PlanItem;
import app.it23.plantodo.system.viewmodel.HomeViewModel.TaskItem;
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

/**
 * recyclerView and adapter live from onCreateView until onDestroyView, and viewModel is set in
 * onActivityCreated.
 */
@Deprecated
public class HomeNextListFragment extends Fragment {

	/**
	 * Package-visible because the holders' create methods use it as the inflation parent.
	 */
	RecyclerView recyclerView;
	private HomeNextListAdapter adapter;
	private HomeViewModel viewModel;
	/**
	 * At most one undo bar is kept. Showing a new one dismisses the old one, which commits that
	 * bar's deletion.
	 */
	private Snackbar snackbar;

	/**
	 * These three fields hold the swipe manager, the drag-drop manager and the touch guard, in
	 * that order. Each is released and nulled in onDestroyView.
	 */
	private RecyclerViewSwipeManager wrapperAdapter;
    private RecyclerViewDragDropManager animationAdapter;
    private RecyclerViewTouchActionGuardManager swipeHelper;

    /**
     * Opens the plan editor with a shared-element transition from the tapped row. On API 22 and
     * below only the card is shared, and the editor gets null for the title and value-bar names;
     * newer versions also share the title and the value bar. The names are read from the holder's
     * views, which bind set from the plan id, so the editor receives the same strings.
     */
    private void openPlanEditor(HomeViewModel.PlanItem plan, PlanItemViewHolder holder) {
        Context context = getContext();
        String cardTransitionName = holder.card.getTransitionName();
        String nameTransitionName = holder.name.getTransitionName();
        String progressTransitionName = holder.valueProgressLayout.getTransitionName();
        Intent intent;
        ActivityOptionsCompat options;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            intent = PlanEditorActivity.createIntent(
                context, plan.getId(), false,
                cardTransitionName, null, null);
            options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                new Pair<>(holder.card, cardTransitionName));
        }
        else {
            intent = PlanEditorActivity.createIntent(
                context, plan.getId(), false,
                cardTransitionName, nameTransitionName, progressTransitionName);
            options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                new Pair<>(holder.card, cardTransitionName),
                new Pair<>(holder.name, nameTransitionName),
                new Pair<>(holder.valueProgressLayout, progressTransitionName));
        }
        // started from the parent fragment
        getParentFragment().startActivityForResult(intent, 308, options != null ? options.toBundle() : null);
    }

    /**
     * Opens the task editor for the tapped task, sharing only the card on every API level, under
     * request code 307, which onActivityResult matches for task deletions.
     */
    private void openTaskEditor(HomeViewModel.TaskItem task, TaskItemViewHolder holder) {
        Context context = getContext();

        String cardTransitionName = holder.card.getTransitionName();
        Intent intent = TaskEditorActivity.newIntent(
                context, task.getId(), false,
            getString(R.string.task_editor_page_title_new), false, cardTransitionName);

        ActivityOptionsCompat options;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                new Pair<>(holder.card, cardTransitionName));
        }
        else {
            options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                new Pair<>(holder.card, cardTransitionName));
        }
        // started from the parent fragment
        getParentFragment().startActivityForResult(intent, 307, options != null ? options.toBundle() : null);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout's root is itself the RecyclerView that becomes this fragment's view.
		recyclerView = (RecyclerView) inflater.inflate(R.layout.category_page_now_list, container, false);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        wrapperAdapter = new RecyclerViewSwipeManager();
        swipeHelper = new RecyclerViewTouchActionGuardManager();
        // The touch guard intercepts vertical scrolling while a swipe animation runs, so a scroll
        // can't start mid-animation.
        swipeHelper.setInterceptVerticalScrollingWhileAnimationRunning(true);
        swipeHelper.setEnabled(true);
        animationAdapter = new RecyclerViewDragDropManager();
        animationAdapter.setDraggingItemAlpha(0.9f);
        animationAdapter.setDragStartItemAnimationDuration(300);
        animationAdapter.setItemSettleBackIntoPlaceAnimationDuration(300);
        // Drags start only on long press, never on touch or move. onSwipeItemStarted turns
        // long-press starts off during a swipe, and onSwipeItem turns them back on.
        animationAdapter.setInitiateOnLongPress(true);
        animationAdapter.setInitiateOnMove(false);
        animationAdapter.setInitiateOnTouch(false);
        adapter = new HomeNextListAdapter(inflater);
        // The plain adapter is wrapped first by the drag-drop manager and then by the swipe
        // manager, and the RecyclerView sees only the outer wrapper. That is why undo notifies
        // recyclerView.getAdapter() and onDestroyView releases the whole wrapper chain.
        recyclerView.setAdapter(
            wrapperAdapter.createWrappedAdapter(
                animationAdapter.createWrappedAdapter(adapter)));
        swipeHelper.attachRecyclerView(recyclerView);
        wrapperAdapter.attachRecyclerView(recyclerView);
        animationAdapter.attachRecyclerView(recyclerView);

        // Removal animation: a plan or task row that the view model lists as dismissed slides
        // right by its full row width while fading out, and any other removed row only fades. The
        // returned runnables set alpha, and translation for slid rows, back to their resting
        // values.
        recyclerView.setItemAnimator(new PlanItemAnimator() {
            @Override
            protected Runnable onAnimateRemove(RecyclerView.ViewHolder holder, View view, ViewPropertyAnimator animationTarget) {
                animationTarget.alpha(0f);
                if (holder instanceof PlanItemViewHolder) {
                    PlanItem plan = ((PlanItemViewHolder) holder).plan;
                    // viewModel is null until onActivityCreated, so a removal before then takes
                    // the plain fade.
                    if (plan != null && viewModel != null && viewModel.getDismissedItems().contains(plan)) {
                        animationTarget.translationX(holder.itemView.getWidth());
                        return new Runnable() {
                            @Override
                            public void run() {
                                view.setAlpha(1);
                                view.setTranslationX(0);
                            }
                        };
                    }
                }
                if (holder instanceof TaskItemViewHolder) {
                    TaskItem task = ((TaskItemViewHolder) holder).task;
                    if (task != null && viewModel != null && viewModel.getDismissedItems().contains(task)) {
                        animationTarget.translationX(holder.itemView.getWidth());
                        return new Runnable() {
                            @Override
                            public void run() {
                                view.setAlpha(1);
                                view.setTranslationX(0);
                            }
                        };
                    }
                }
                return new Runnable() {
                    @Override
                    public void run() {
                        view.setAlpha(1);
                    }
                };
            }
        });
		return recyclerView;
	}

    /**
     * Only RESULT_OK changes anything: request 307 with action "delete" or request 308 with action
     * "plzdelete", compared ignoring case, removes a row. Any other result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 307 && resultCode == Activity.RESULT_OK) {
            String action = data != null ? data.getAction() : null;
            if ("delete".equalsIgnoreCase(action)) {
                // A missing taskId extra reads as -1 and stops here. The method also returns early
                // when the view, the adapter or its list is already gone.
                long taskId = data.getLongExtra("taskId", -1);
                if (taskId == -1) {
                    return;
                }
                if (recyclerView == null) {
                    return;
                }
                if (adapter == null) {
                    return;
                }
                final List<HomeViewModel.ListItem> items = adapter.items;
                if (items == null) {
                    return;
                }
                TaskItem deleteItem = null;
                // Picks the first TaskItem whose id matches; if the task isn't in this list,
                // nothing is removed and no bar is shown.
                for (ListItem item : adapter.items) {
                    if (item instanceof TaskItem) {
                        if (taskId == ((TaskItem) item).getId()) {
                            deleteItem = (TaskItem) item;
                            break;
                        }
                    }
                }
                if (deleteItem == null) {
                    return;
                }
                // The index is captured so that undo puts the item back at the same spot. For
                // example, a task removed from position 2 returns to position 2.
                final int position = items.indexOf(deleteItem);
                items.remove(position);
                adapter.notifyDataSetChanged();

                // Dismissing the previous bar fires its callback with an event other than the undo
                // action, so its deletion is committed rather than lost when this bar replaces it.
                if (snackbar != null) {
                    snackbar.dismiss();
                    snackbar = null;
                }
                final TaskItem removed = deleteItem;
                snackbar =
                    Snackbar.make(recyclerView, R.string.snackbarDeleteItem, Snackbar.LENGTH_LONG)
                        .setActionTextColor(getResources().getColor(R.color.colorAccentLight))
                        .setAction(R.string.snackbarUndo,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (recyclerView == null) {
                                        return;
                                    }
                                    // Undo restores only the local list; the view model was never
                                    // told about the removal, so nothing needs undoing there.
                                    items.add(position, removed);
                                    recyclerView.getAdapter().notifyDataSetChanged();
                                }
                            }
                        )
                        .addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                            @Override
                            public void onShown(Snackbar transientBottomBar) {
                                super.onShown(transientBottomBar);
                            }

                            @Override
                            public void onDismissed(Snackbar transientBottomBar, int event) {
                                // Any dismissal other than pressing undo makes the removal
                                // permanent in the view model. This includes a timeout, a swipe, a
                                // newer bar, onStop or the touch listener below.
                                if (event != DISMISS_EVENT_ACTION) {
                                    viewModel.removeTask(removed);
                                }
                            }
                        });
                snackbar.show();
                // The first touch anywhere on getView() removes this listener and handles the snackbar.
                // It returns false so the touch still reaches the views beneath it.
                View globalTouchView = getView();
                if (globalTouchView != null) {
                    globalTouchView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            view.setOnTouchListener(null);
                            if (snackbar != null) {
                                snackbar.dismiss();
                                snackbar = null;
                            }
                            return false;
                        }
                    });
                }
            }
            return;
        }
        // Same flow for plans: the plan editor sends "plzdelete" with a planId extra, and
        // removePlan runs only when the bar is dismissed without undo.
        if (requestCode == 308 && resultCode == Activity.RESULT_OK) {
            String action = data != null ? data.getAction() : null;
            if ("plzdelete".equalsIgnoreCase(action)) {
                long planId = data.getLongExtra("planId", -1);
                if (planId == -1) {
                    return;
                }
                if (recyclerView == null) {
                    return;
                }
                if (adapter == null) {
                    return;
                }
                final List<HomeViewModel.ListItem> items = adapter.items;
                if (items == null) {
                    return;
                }
                PlanItem deleteItem = null;
                for (ListItem item : adapter.items) {
                    if (item instanceof PlanItem) {
                        if (planId == ((PlanItem) item).getId()) {
                            deleteItem = (PlanItem) item;
                            break;
                        }
                    }
                }
                if (deleteItem == null) {
                    return;
                }
                final int position = items.indexOf(deleteItem);
                items.remove(position);
                adapter.notifyDataSetChanged();

                if (snackbar != null) {
                    snackbar.dismiss();
                    snackbar = null;
                }
                final PlanItem removed = deleteItem;
                snackbar =
                    Snackbar.make(recyclerView, R.string.snackbarDeleteItem, Snackbar.LENGTH_LONG)
                        .setActionTextColor(getResources().getColor(R.color.colorAccentLight))
                        .setAction(R.string.snackbarUndo,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (recyclerView == null) {
                                        return;
                                    }
                                    items.add(position, removed);
                                    recyclerView.getAdapter().notifyDataSetChanged();
                                }
                            }
                        )
                        .addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                            @Override
                            public void onShown(Snackbar transientBottomBar) {
                                super.onShown(transientBottomBar);
                            }

                            @Override
                            public void onDismissed(Snackbar transientBottomBar, int event) {
                                if (event != DISMISS_EVENT_ACTION) {
                                    viewModel.removePlan(removed);
                                }
                            }
                        });
                snackbar.show();
                // Same one-shot touch listener as the task branch.
                View globalTouchView = getView();
                if (globalTouchView != null) {
                    globalTouchView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            view.setOnTouchListener(null);
                            if (snackbar != null) {
                                snackbar.dismiss();
                                snackbar = null;
                            }
                            return false;
                        }
                    });
                }
            }
            return;
        }
    }

    /**
     * Throws unless the parent fragment is a HomeFragment, so this list can only be hosted there.
     */
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Fragment parent = getParentFragment();
		if (!(parent instanceof HomeFragment)) {
			throw new IllegalStateException();
		}

		// The view model is scoped to the parent, so any code using the parent's provider gets the
		// same HomeViewModel. The observer is bound to the view lifecycle, and each signal
		// replaces the whole list with getNextItems.
		viewModel = ViewModelProviders.of(parent).get(HomeViewModel.class);
		viewModel.getSignal().observe(getViewLifecycleOwner(), new Observer<HomeViewModel>() {
			@Override
			public void onChanged(HomeViewModel homeViewModel) {
				if (adapter != null) {
					adapter.setItems(viewModel.getNextItems());
				}
			}
		});
    }

	/**
	 * Dismisses a pending undo bar, which commits its deletion, and then asks the view model to
	 * save. viewModel must already be set here.
	 */
	@Override
	public void onStop() {
		if (snackbar != null) {
			snackbar.dismiss();
		}
		viewModel.startSave();
		super.onStop();
	}

	/**
	 * Releases the three managers, then the wrapper chain still attached to the RecyclerView, and
	 * clears the animator and adapter. Each field is nulled, so a repeated call skips it.
	 */
	@Override
	public void onDestroyView() {
        if (wrapperAdapter != null) {
            wrapperAdapter.release();
            wrapperAdapter = null;
        }
        if (animationAdapter != null) {
            animationAdapter.release();
            animationAdapter = null;
        }
        if (swipeHelper != null) {
            swipeHelper.release();
            swipeHelper = null;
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
	 * Adapter over ListItem rows with stable ids. A null or empty list shows one placeholder row
	 * of view type 4. Otherwise task items get type 1, plan items type 2 and anything else type 0,
	 * which gets a blank view. It also tells the drag and swipe managers which rows may move or
	 * swipe, and it reports finished drags and swipes to the view model.
	 */
	private class HomeNextListAdapter extends RecyclerView.Adapter<AbstractDraggableSwipeableItemViewHolder>
			implements DraggableItemAdapter<AbstractDraggableSwipeableItemViewHolder>, SwipeableItemAdapter<AbstractDraggableSwipeableItemViewHolder> {

		private LayoutInflater inflater;
		private List<ListItem> items;
		/**
		 * Maps each item key to a long handed out in first-seen order. It is never cleared, so an
		 * item keeps its id across setItems calls.
		 */
		private final HashMap<String,Long> seenIds = new HashMap<>();

		public HomeNextListAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
			setHasStableIds(true);
		}

		private boolean isEmpty() {
			return (items == null || items.size() == 0);
		}

		/**
		 * Returns null for an empty list or an out-of-range position instead of throwing. The
		 * bind, drag and swipe callbacks all check for or accept this null.
		 */
		private ListItem getItem(int position) {
            if (isEmpty()) {
                return null;
            }
            if (position < 0 || position >= items.size()) {
                return null;
            }
            else {
                return items.get(position);
            }
        }

		@Override
		public int getItemCount() {
            if (isEmpty()) {
                return 1; // 'empty list' item
            }
            return items != null ? items.size() : 0;
		}

		/**
		 * The first key asked for gets 0, the next new key gets 1, and so on; for example, keys
		 * seen in the order a, b, a get ids 0, 1, 0. The placeholder row and missing items get
		 * NO_ID.
		 */
		@Override
		public long getItemId(int position) {
			if (isEmpty()) {
				return RecyclerView.NO_ID;
			}
			ListItem item = getItem(position);
			if (item == null) {
				return RecyclerView.NO_ID;
			}
			String id = item.key();
			Long value = seenIds.get(id);
			if (value == null) {
				value = (long) seenIds.size();
				seenIds.put(id, value);
			}
			return value;
		}

		@Override
		public int getItemViewType(int position) {
            if (isEmpty()) {
                return 4; // 'empty list' item
            }
			ListItem item = getItem(position);
			if (item instanceof TaskItem) {
				return 1;
			}
			if (item instanceof PlanItem) {
				return 2;
			}
			return 0;
		}

		/**
		 * Types 1 and 2 use the holders' factories, which inflate against the fragment's
		 * recyclerView. Types 3 and 4 inflate a loading or an empty layout, and any other type
		 * gets a blank View. These three kinds of holder return null as their swipe container.
		 */
		@Override
		public AbstractDraggableSwipeableItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			switch (viewType) {
                case 1: {
					return TaskItemViewHolder.create(inflater, HomeNextListFragment.this);
				}
                case 2: {
					return PlanItemViewHolder.create(inflater, HomeNextListFragment.this);
				}
                case 3: {
                    View view = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.category_page_item_loading, parent, false);
                    return new AbstractDraggableSwipeableItemViewHolder(view) {
                        @Override
                        public View getSwipeableContainerView() {
                            return null;
                        }
                    };
                }
                case 4: {
                    View view = inflater
                        .inflate(R.layout.abc_next_list_empty, parent, false);
                    return new AbstractDraggableSwipeableItemViewHolder(view) {
                        @Override
                        public View getSwipeableContainerView() {
                            return null;
                        }
                    };
                }
				default:
				{
				}
                break;
			}
			return new AbstractDraggableSwipeableItemViewHolder(new View(parent.getContext())) {
				@Override
				public View getSwipeableContainerView() {
					return null;
				}
			};
		}

		/**
		 * Binds by holder class. getItem may return null, which the holders' bind treats as a
		 * reset, and other holders need no binding.
		 */
		@Override
		public void onBindViewHolder(AbstractDraggableSwipeableItemViewHolder holder, int position) {
			if (holder instanceof TaskItemViewHolder) {
				TaskItem item = (TaskItem) getItem(position);
				((TaskItemViewHolder) holder).bind(item);
				return;
			}
			if (holder instanceof PlanItemViewHolder) {
				PlanItem item = (PlanItem) getItem(position);
				((PlanItemViewHolder) holder).bind(item);
				return;
			}
		}

		/**
		 * Keeps the caller's list object itself; onActivityResult removes items from and reinserts
		 * them into this same list.
		 */
		public void setItems(List<ListItem> newItems) {
			this.items = newItems;
			notifyDataSetChanged();
		}

		@Override
		public void onSetSwipeBackground(AbstractDraggableSwipeableItemViewHolder holder, int position, int type) {

		}

		/**
		 * A swipe is allowed only on a task row whose checkbox is unchecked, and only when the
		 * touch at x, y falls inside the swipe layer's bounds relative to the row. That case
		 * returns 0x2009, and every other case returns 0.
		 */
		@Override
		public int onGetSwipeReactionType(AbstractDraggableSwipeableItemViewHolder holder, int position, int x, int y) {
			// does this support leftswipe?
			boolean supportsLeftSwipe = holder instanceof TaskItemViewHolder && !((TaskItemViewHolder) holder).checkboxDone.isChecked();
			if (!supportsLeftSwipe) {
				return 0;
			}
			View swipeView = holder.getSwipeableContainerView();
			if (TouchBounds.getViewBounds(swipeView, holder.itemView).contains(x,y)) {
				return 0x2009;
			}
			return 0;
		}

		/**
		 * Any task or plan row can be dragged; placeholder and blank rows can't.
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

		@Override
		public ItemDraggableRange onGetItemDraggableRange(AbstractDraggableSwipeableItemViewHolder holder, int position) {
			return null;
		}

		/**
		 * The local list isn't reordered while dragging; the final move reaches the view model in
		 * onItemDragFinished.
		 */
		@Override
		public void onMoveItem(int fromPosition, int toPosition) {

		}

		@Override
		public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
			return true;
		}

		@Override
		public void onItemDragStarted(int position) {

		}

		/**
		 * Long-press drags are re-enabled first, because onSwipeItemStarted turned them off for
		 * the swipe. Results 0 and 1 leave the row in place. For any other result, a task row is
		 * removed and marked later only if the item at position is still the holder's task; a
		 * missing or different item leaves the row. Non-task rows are removed with no view model
		 * call.
		 */
		@Override
		public SwipeResultAction onSwipeItem(AbstractDraggableSwipeableItemViewHolder holder, int position, int result) {
			animationAdapter.setInitiateOnLongPress(true);

			switch (result) {
				case 0:
				case 1:
					return new SwipeResultActionDefault();
				default:
					break;
			}

			if (holder instanceof TaskItemViewHolder) {
				final ListItem item = getItem(position);
				final TaskItem task = ((TaskItemViewHolder) holder).task;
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

			return new SwipeResultActionRemoveItem() {
				@Override
				protected void onPerformAction() {
					super.onPerformAction();
				}
			};
		}

		@Override
		public void onSwipeItemStarted(AbstractDraggableSwipeableItemViewHolder holder, int position) {
			animationAdapter.setInitiateOnLongPress(false);
		}

		/**
		 * The item is still at fromPosition because onMoveItem leaves the list unchanged. For
		 * example, dragging the row at 3 to 0 sends that item and 0 to moveNext.
		 */
		@Override
		public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
			ListItem item = getItem(fromPosition);
			if (item == null) {
				return;
			}
			viewModel.moveNext(item, toPosition);
		}

	}

	/**
	 * Row for a plan. It shows the title, a bar of elapsed days, a bar of done jobs weighted by
	 * value or count, and the next job with a checkbox. bind fills the row from a PlanItem and
	 * calls bindNextStep for the job section and updateProgress for the value bar;
	 * updateCheckedState applies the done styling. Tapping the card opens the plan editor through
	 * the fragment.
	 */
	static class PlanItemViewHolder extends AbstractDraggableSwipeableItemViewHolder {
	    @BindView(R.id.card) CardView card;
		@BindView(R.id.progressText) TextView progressText;
		@BindView(R.id.checkboxDone) CheckBox checkboxDone;
        @BindView(R.id.checkboxTouchDelegate) View checkboxTouchDelegate;
		@BindView(R.id.progressLayout) ViewGroup progressLayout;
		@BindView(R.id.passProgressLayout) LinearLayout dateProgressLayout;
		@BindView(R.id.dateProgressText) TextView dateProgress;
		@BindView(R.id.dateProgressSecond) TextView dateProgressSecond;
		@BindView(R.id.valueProgressLayout) LinearLayout valueProgressLayout;
		@BindView(R.id.valueProgressText) TextView valueProgress;
		@BindView(R.id.valueProgressSecond) TextView valueProgressSecond;
		@BindView(R.id.nextLayout) ViewGroup nextLayout;
		@BindView(R.id.jobLayout) ViewGroup jobLayout;


        @BindView(R.id.name) TextView name;
        @BindView(R.id.dateText) TextView dateText;
        @BindView(R.id.description) TextView description;
        @BindView(R.id.content) LinearLayout content;
        @BindView(R.id.footer) ViewGroup footer;
		@BindView(R.id.valueText) TextView valueText;
		@BindView(R.id.doneTimeText) TextView finishAtText;
		@BindView(R.id.consumptionsText) TextView consumptionsText;

		/**
		 * fragment gives access to its viewModel and to openPlanEditor. bind sets plan and
		 * planStep, and the click listeners read them.
		 */
		private HomeNextListFragment fragment;
		private HomeViewModel.PlanItem plan;
		private HomeViewModel.PlanItem.PlanJob planStep;
		/**
		 * The title's colors and size as inflated, kept so that bind can restore them after this
		 * recycled view showed a placeholder name.
		 */
		private ColorStateList defaultNameColors;
		private float defaultNameSize;

		public PlanItemViewHolder(View view, final HomeNextListFragment fragment) {
			super(view);
			ButterKnife.bind(this, view);
			defaultNameColors = name.getTextColors();
			defaultNameSize = name.getTextSize();

			this.fragment = fragment;
			progressLayout.setClipToOutline(true);
			dateText.setVisibility(View.GONE);
			dateProgress.setText(null);
			dateProgressSecond.setText(null);

			card.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (plan == null || fragment == null) {
							return;
						}
                        fragment.openPlanEditor(plan, PlanItemViewHolder.this);
					}
				}
			);

            // Checking the next job restyles the row and redraws the value bar at once, then saves
            // the job's done date half a second later.
            checkboxDone.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (planStep == null) {
                            return;
                        }
                        if (fragment.viewModel == null) {
                            return;
                        }
                        // The checked state and planStep are captured now, so the save goes to
                        // this job. A date means done and null means not done.
                        final boolean isDone = checkboxDone.isChecked();
                        final HomeViewModel.PlanItem.PlanJob job = planStep;
                        updateCheckedState();
                        // Passing planStep makes updateProgress count that job as done even though
                        // the model hasn't changed yet.
                        updateProgress(plan, planStep);
                        itemView.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    Date date = isDone ? Calendar.getInstance().getTime() : null;
                                    fragment.viewModel.setJobDate(job, date);
                                }
                            },
                            500
                        );
                    }
                }
            );
            // Posted so that the view has been measured. The whole measured area of
            // checkboxTouchDelegate then forwards its touches to the checkbox.
            checkboxTouchDelegate.post(
                new Runnable() {
                    @Override
                    public void run() {
                        View tv = checkboxTouchDelegate;
                        Rect touchArea = new Rect(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());
                        tv.setTouchDelegate(new TouchDelegate(touchArea, checkboxDone));
                    }
                }
            );

			// Starts in the reset state until the adapter binds a plan.
			bind(null);
        }

        /**
         * Inflates against the fragment's recyclerView to get layout params, without attaching,
         * because the RecyclerView attaches holders itself.
         */
        private static PlanItemViewHolder create(LayoutInflater inflater, HomeNextListFragment fragment) {
            View view = inflater.inflate(R.layout.category_page_item_plan_now, fragment.recyclerView, false);
            PlanItemViewHolder holder = new PlanItemViewHolder(view, fragment);
            return holder;
        }

        /**
         * The names embed the plan id, for example plan-card:42 for plan 42, so each row's shared
         * elements are distinct within the list.
         */
        private static String cardTransitionName(HomeViewModel.PlanItem plan) {
            return "plan-card:" + plan.getId();
        }

        private static String titleTransitionName(HomeViewModel.PlanItem plan) {
            return "plan-title:" + plan.getId();
        }

        private static String valueBarTransitionName(HomeViewModel.PlanItem plan) {
            return "plan-valuebar:" + plan.getId();
        }

        /**
         * A null plan clears the title, hides the progress and job sections and clears the
         * transition names, so a reset row shares nothing with an editor.
         */
        private void bind(HomeViewModel.PlanItem plan) {
			if (plan == null) {
				name.setText(null);
                progressLayout.setVisibility(View.GONE);
                jobLayout.setVisibility(View.GONE);

				ViewCompat.setTransitionName(card, null);

				ViewCompat.setTransitionName(name, null);

				ViewCompat.setTransitionName(valueProgressLayout, null);
				return;
			}
			this.plan = plan;
			Context ctx = itemView.getContext();

			ViewCompat.setTransitionName(card, cardTransitionName(plan));

			ViewCompat.setTransitionName(name, titleTransitionName(plan));

			ViewCompat.setTransitionName(valueProgressLayout, valueBarTransitionName(plan));

            progressLayout.setVisibility(View.VISIBLE);
            jobLayout.setVisibility(View.VISIBLE);

			String nameText = this.plan.getTitle();
			// A blank or whitespace-only title is replaced by AppUtils.getDefaultName for the plan
			// id and drawn smaller in a tertiary color. A real title gets the saved size and
			// colors back.
			boolean noName = (nameText == null || nameText.trim().equalsIgnoreCase(""));
			if (noName) {
				nameText = AppUtils.getDefaultName(ctx, String.valueOf(this.plan.getId()));
			}
			name.setText(nameText);
			if (noName) {
				name.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimensionPixelSize(R.dimen.textLittle));
				name.setTextColor(itemView.getResources().getColor(android.R.color.tertiary_text_light));
			}
			else {
				name.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultNameSize);
				name.setTextColor(defaultNameColors);
			}

			dateProgressLayout.setVisibility(View.VISIBLE);
			dateProgress.setVisibility(View.VISIBLE);
			LocalDate start = LocalDate.now();
			LocalDate first = this.plan.getStartTime();
			LocalDate last = this.plan.getEndTime();
			// The day bar is hidden when a date is missing or the end lies before the start.
			if (start == null || first == null || last == null || last.compareTo(first) < 0) {
			    dateProgressLayout.setVisibility(View.GONE);
			}
			else {
				// total is the number of days from start to end, past counts the days from start
				// through today but never goes below 0, and future is the rest. A plan that began
				// 10 days ago and ends in 20 days gets total 30, past 11 and future 19, so the
				// segments weigh 11 and 19. Once today passes the end, future is 0 or less and the
				// first segment fills the bar. A plan starting later gets past 0, so the first
				// segment has no width.
				long total = ChronoUnit.DAYS.between(first, last);
				long past = Math.max(0, 1 + ChronoUnit.DAYS.between(first, start));
				long future = total - past;
                if (past < 0) {
                    // all future
                    ((LinearLayout.LayoutParams) dateProgress.getLayoutParams()).weight = 0;
                    ((LinearLayout.LayoutParams) dateProgressSecond.getLayoutParams()).weight = 1;
                }
                else if (future <= 0) {
                    // all past
                    ((LinearLayout.LayoutParams) dateProgress.getLayoutParams()).weight = 1;
                    ((LinearLayout.LayoutParams) dateProgressSecond.getLayoutParams()).weight = 0;
                }
                else {
                    ((LinearLayout.LayoutParams) dateProgress.getLayoutParams()).weight = past;
                    ((LinearLayout.LayoutParams) dateProgressSecond.getLayoutParams()).weight = future;
                }
				// Only the weights on the existing layout params changed, so a layout pass is
				// requested to apply them.
				dateProgress.requestLayout();
			}

			updateProgress(this.plan);

            // planStep is the job the checkbox acts on; when it is null, bindNextStep hides the
            // job section.
            planStep = this.plan.getNextJob();
            bindNextStep(this.plan, planStep);

            // Colors come from the theme for the plan's type: the accent tints the checkbox,
            // primary-light fills the elapsed-days segment and primary fills the done-value
            // segment. resolveAttribute with true follows references, so data holds the final
            // value.
            int themeId = ThemeResolver.getThemeResId(this.plan.getType());
            Context themeContext = new ContextThemeWrapper(ctx, themeId);
            TypedValue typedValue = new TypedValue();

            Resources.Theme theme = themeContext.getTheme();
            theme.resolveAttribute(R.attr.colorAccent, typedValue, true);
            int colorAccent = typedValue.data;
            checkboxDone.setButtonTintList(ColorStateList.valueOf(colorAccent));

            theme.resolveAttribute(R.attr.colorPrimaryLight, typedValue, true);
            int colorPrimaryLight = typedValue.data;
			dateProgress.setBackgroundColor(colorPrimaryLight);

			theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
			int colorPrimary = typedValue.data;
			valueProgress.setBackgroundColor(colorPrimary);

        }

		/**
		 * Fills the next-job section. The value line is gone when the plan has no unit, and only
		 * invisible, still keeping its space, when there is a unit but the job has no value. The
		 * footer is hidden only when none of value, done time and time spent is visible.
		 */
		private void bindNextStep(HomeViewModel.PlanItem plan, HomeViewModel.PlanItem.PlanJob job) {
            if (job == null) {
                nextLayout.setVisibility(View.GONE);
                jobLayout.setVisibility(View.GONE);
                return;
            }
            Context ctx = itemView.getContext();
            nextLayout.setVisibility(View.VISIBLE);
            jobLayout.setVisibility(View.VISIBLE);
            checkboxDone.setChecked(job.isDone());
            description.setText(job.getName());

            if (plan.getValueUnit() == null) {
				valueText.setText(null);
				valueText.setVisibility(View.GONE);
			}
			else {
				String valueUnit = plan.getValueUnit();
				BigDecimal value = job.getValue();
				if (plan.getValueUnit() == null || value == null) {
					valueText.setText(null);
					valueText.setVisibility(View.INVISIBLE);
				}
				else {
					valueText.setText(ctx.getString(R.string.taskUnit_customizeExpression, value.toPlainString(), valueUnit));
					valueText.setVisibility(View.VISIBLE);
				}
			}

            updateCheckedState();

            Date finishDate = job.getDoneDate();
            if (finishDate == null) {
                finishAtText.setText(null);
                finishAtText.setVisibility(View.GONE);
            }
            else {
                finishAtText.setText(HomeFragment.dateFormat.format(finishDate));
                finishAtText.setVisibility(View.VISIBLE);
            }

            // Time spent is shown in whole minutes below an hour, and otherwise in hours to one
            // decimal with trailing zeros dropped. 5,400,000 ms is 90 minutes and shows 1.5,
            // 7,200,000 ms is 120 minutes and shows 2, and anything over 0 but under a minute
            // shows 0 minutes.
            long consummationTimestamp = job.getConsumptionMillis();
            if (consummationTimestamp > 0) {
                int allMinutes = (int) (consummationTimestamp / 1000 / 60);
                if (allMinutes / 60 == 0) {
                    int minute = allMinutes % 60;
                    consumptionsText.setText(ctx.getString(R.string.deltaTime_totalMinuteFormat, String.valueOf(minute)));
                }
                else {
                    BigDecimal tmp = new BigDecimal(allMinutes).divide(new BigDecimal(60), 1, RoundingMode.HALF_UP).stripTrailingZeros();
                    consumptionsText.setText(ctx.getString(R.string.deltaTime_totalHourFormat, tmp.toPlainString()));
                }
                consumptionsText.setVisibility(View.VISIBLE);
            }
            else {
                consumptionsText.setText(null);
                consumptionsText.setVisibility(View.GONE);
            }

            if (finishAtText.getVisibility() != View.VISIBLE
                && consumptionsText.getVisibility() != View.VISIBLE
                && valueText.getVisibility() != View.VISIBLE) {
                footer.setVisibility(View.GONE);
            }
            else {
                footer.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Each job weighs its value when the plan has a unit, with missing values counted as 0, or
         * weighs 1 otherwise. doneMax adds every job, and doneSum adds jobs that are done or are
         * listed in newDones. With values 2, 3 and 5 and only the first done, progressText gets 2
         * and 10, the bar weights are 2 and 8, and the percentage is (int)(20 + 0.5) = 20. Above
         * 80 the label sits right-aligned in the filled part; otherwise it sits left-aligned in
         * the empty part.
         */
        private void updateProgress(HomeViewModel.PlanItem plan, HomeViewModel.PlanItem.PlanJob... newDones) {
            Context ctx = itemView.getContext();

            valueProgressLayout.setVisibility(View.VISIBLE);
            valueProgress.setVisibility(View.VISIBLE);

			List<PlanItem.PlanJob> planJobs = this.plan.getJobs();

			BigDecimal doneSum = BigDecimal.ZERO;
			BigDecimal doneMax = BigDecimal.ZERO;
			boolean hasValue = plan.getValueUnit() != null;

			for (PlanItem.PlanJob byPass : planJobs) {
				BigDecimal weight;
				if (hasValue) {
					weight = byPass.getValue();
				}
				else {
					weight = BigDecimal.ONE;
				}
				if (weight == null) {
					weight = BigDecimal.ZERO;
				}
				doneMax = doneMax.add(weight);
				if (byPass.isDone()) {
					doneSum = doneSum.add(weight);
				} else if (newDones != null) {
					for (PlanItem.PlanJob newDone : newDones) {
						if (byPass.equals(newDone)) {
							doneSum = doneSum.add(weight);
						}
					}
				}
            }

            // With no weight at all, for example no jobs or all values missing, progressText is
            // cleared and the bar shows empty at 0%.
            if (doneMax.compareTo(BigDecimal.ZERO) > 0) {
				String valueUnit = this.plan.getValueUnit();
				if (valueUnit == null) {
					progressText.setText(ctx.getString(R.string.taskProgress_itemExpressionShort, doneSum.toPlainString(), doneMax.toPlainString()));
				}
				else {
					progressText.setText(ctx.getString(R.string.taskProgress_customizeExpression, doneSum.toPlainString(), doneMax.toPlainString(), valueUnit));
				}

				float progressSum = doneSum.floatValue();
				float progressMax = doneMax.floatValue();
				int percentage = (int) (100 * progressSum / progressMax + 0.5f);
				((LinearLayout.LayoutParams) valueProgress.getLayoutParams()).weight = progressSum;
				((LinearLayout.LayoutParams) valueProgressSecond.getLayoutParams()).weight = progressMax - progressSum;
				// When nothing is done, 0% goes at the start of the empty part, because the filled
				// part has no width.
				if (progressSum == 0) {
					valueProgress.setText(null);
					valueProgressSecond.setText("0%");
					valueProgressSecond.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
				}
				else if (percentage > 80) {
					valueProgress.setText(percentage + "%");
					valueProgress.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
					valueProgressSecond.setText(null);
				}
				else {
					valueProgress.setText(null);
					valueProgressSecond.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
					valueProgressSecond.setText(percentage + "%");
				}
				valueProgress.requestLayout();
			}
            else {
				progressText.setText(null);
				((LinearLayout.LayoutParams) valueProgress.getLayoutParams()).weight = 0;
				((LinearLayout.LayoutParams) valueProgressSecond.getLayoutParams()).weight = 1;
				valueProgress.setText(null);
				valueProgressSecond.setText("0%");
				valueProgressSecond.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
            }
        }

        /**
         * Applies done styling from the checkbox state, animated by a delayed transition on the
         * card. A checked job is dimmed, cut to one line and struck through, and its texts are
         * disabled; unchecking reverses all of this. The strike flag is added to or removed from
         * the checkbox's paint flags, and the result replaces the description's flags.
         */
        private void updateCheckedState() {
            TransitionManager.beginDelayedTransition(card);
            boolean isDone = checkboxDone.isChecked();
            boolean willDone = !isDone;
            if (isDone) {
                content.setAlpha(0.8f);
                description.setMaxLines(1);
                int paintFlags = checkboxDone.getPaintFlags();
                paintFlags |= Paint.STRIKE_THRU_TEXT_FLAG;
                description.setPaintFlags(paintFlags);
            }
            else {
                content.setAlpha(1.0f);
                description.setMaxLines(Integer.MAX_VALUE);
                int paintFlags = checkboxDone.getPaintFlags();
                paintFlags &= ~Paint.STRIKE_THRU_TEXT_FLAG;
                description.setPaintFlags(paintFlags);
            }
            description.setEnabled(willDone);
            finishAtText.setEnabled(willDone);
            consumptionsText.setEnabled(willDone);
        }

		/**
		 * The adapter never gives plan rows a swipe reaction, so this container isn't moved by a
		 * swipe.
		 */
		@Override
		public View getSwipeableContainerView() {
			return card;
		}
	}


	/**
	 * Row for a task: a swipe layer sits over a colored behind layer that holds a later button.
	 * Tapping expand slides the layer right to uncover the later button, or back if it is already
	 * uncovered. Tapping the layer while it is uncovered slides it back; otherwise the tap opens
	 * the task editor. The checkbox marks the task done at once, and a done task shows a close
	 * button in place of its icon and lies flat.
	 */
	static class TaskItemViewHolder extends AbstractDraggableSwipeableItemViewHolder {

        @BindView(R.id.card) public CardView card;
        @BindView(R.id.behind) ViewGroup behind;
		@BindView(R.id.laterButton) TextView laterButton;
		@BindView(R.id.expand) View expand;
		@BindView(R.id.swipe) ViewGroup swipe;

        @BindView(R.id.content) ViewGroup content;
        @BindView(R.id.dateText) TextView reminderatText;
        @BindView(R.id.checkboxDone) CheckBox checkboxDone;
        @BindView(R.id.checkboxTouchDelegate) View checkboxTouchDelegate;
        @BindView(R.id.description) TextView description;
		@BindView(R.id.doneTimeText) TextView finishatText;
        @BindView(R.id.consumptionsText) TextView consumptionsText;
        @BindView(android.R.id.icon) ImageView icon;
		@BindView(R.id.closeButton) View closeButton;
		@BindView(R.id.footer) ViewGroup footer;

		private HomeNextListFragment fragment;
		private TaskItem task;
		/**
		 * Card elevation as inflated, restored when a task is unchecked after lying flat at 0
		 * while done.
		 */
		private float cardElevation;

		public TaskItemViewHolder(View view, final HomeNextListFragment fragment) {
			super(view);
			ButterKnife.bind(this, view);
			this.fragment = fragment;
			cardElevation = card.getCardElevation();

			reminderatText.setVisibility(View.GONE);

			expand.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					revealLaterButton();
				}
			});

			laterButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Later is ignored for done tasks and for an unbound holder.
						if (task == null || task.isDone() || fragment == null || fragment.viewModel == null) {
							return;
						}
						fragment.viewModel.setTaskLater(task, true);
					}
				}
			);

			swipe.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// isSwipeClosed is true when the swipe layer's left edge sits exactly on
						// the later button's right edge, that is, when the button is uncovered.
						// revealLaterButton then slides the layer back instead of opening the
						// editor.
						if (isSwipeClosed()) {
							revealLaterButton();
							return;
						}
						if (task == null) {
							return;
						}
						fragment.openTaskEditor(task, TaskItemViewHolder.this);
					}
				}
			);

			checkboxDone.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                        // Restyles the row before the null checks, then saves right away: the
                        // current time as the done date when checked, or null when unchecked.
                        updateCheckedState(true);
                        if (task == null) {
							return;
						}
						if (fragment.viewModel == null) {
							return;
						}
                        Date date = checkboxDone.isChecked() ? Calendar.getInstance().getTime() : null;
						fragment.viewModel.setTaskDate(task, date);
					}
				}
			);
            checkboxTouchDelegate.post(
                new Runnable() {
                    @Override
                    public void run() {
                        View tv = checkboxTouchDelegate;
                        Rect touchArea = new Rect(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());
                        tv.setTouchDelegate(new TouchDelegate(touchArea, checkboxDone));
                    }
                }
            );

			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Closing applies only to done tasks.
					if (task == null || !task.isDone() || fragment.viewModel == null) {
						return;
					}
					fragment.viewModel.setTaskClosed(task);
				}
			});

			bind(null);
		}

		private void resetSwipe() {
			swipe.animate().translationX(0);
		}

		/**
		 * Compares window x positions. With the later button at 0 and 200 px wide, right is 200,
		 * so this is true only when the swipe layer's left edge is at exactly 200.
		 */
		private boolean isSwipeClosed() {
			int[] leftLocation = new int[2];
			laterButton.getLocationInWindow(leftLocation);
			int right = leftLocation[0] + laterButton.getWidth();

			int[] rightLocation = new int[2];
			swipe.getLocationInWindow(rightLocation);
			int x = rightLocation[0];

			boolean opened = x == right;
			return opened;
		}

		/**
		 * Card transition name such as task:7 for task 7; openTaskEditor reads it back from the
		 * card.
		 */
		private static String cardTransitionName(TaskItem task) {
			return "task:" + task.getId();
		}

		private static TaskItemViewHolder create(LayoutInflater inflater, HomeNextListFragment fragment) {
			View view = inflater.inflate(R.layout.category_page_item_task_now, fragment.recyclerView, false);
			TaskItemViewHolder holder = new TaskItemViewHolder(view, fragment);
			return holder;
		}

		/**
		 * A null item resets the row and clears task, so the click listeners ignore the row. A
		 * task different from the one bound before snaps the swipe layer back, since a recycled
		 * row may still be slid open; rebinding the same task keeps the layer where it is.
		 */
		private void bind(TaskItem item) {
            if (item == null) {
                task = null;
                checkboxDone.setChecked(false);

                description.setText(null);

                icon.setVisibility(View.GONE);

                consumptionsText.setText(null);
                consumptionsText.setVisibility(View.GONE);
                finishatText.setText(null);
                finishatText.setVisibility(View.GONE);

				behind.setVisibility(View.GONE);

                ViewCompat.setTransitionName(card, null);
                return;
            }
            boolean changed = task == null || task != null && !task.equals(item);
            task = item;

			if (changed) {
				resetSwipe();
			}

			Context ctx = itemView.getContext();

			behind.setVisibility(View.VISIBLE);
			ViewCompat.setTransitionName(card, cardTransitionName(item));
            // The accent from the theme for the task's kind colors the behind layer and the close
            // button and tints the checkbox.
            int themeId = ThemeResolver.getThemeResId(item.getKind());

			Context themeContext = new ContextThemeWrapper(ctx, themeId);
            TypedValue typedValue = new TypedValue();
            themeContext.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
            int colorAccent = typedValue.data;
            behind.setBackgroundColor(colorAccent);
			closeButton.setBackgroundColor(colorAccent);
            checkboxDone.setButtonTintList(ColorStateList.valueOf(colorAccent));

			description.setText(item.getTitle());
			checkboxDone.setChecked(item.isDone());
			// Not animated, since this styling comes from binding rather than a tap.
			updateCheckedState(false);

            Date date = item.getDoneDate();
            if (date == null) {
                finishatText.setText(null);
                finishatText.setVisibility(View.GONE);
            }
            else {
                finishatText.setText(HomeFragment.dateFormat.format(date));
                finishatText.setVisibility(View.VISIBLE);
            }

			// An icon is loaded through Glide only for an open task that has an image. Otherwise
			// the drawable is cleared, so a recycled row doesn't keep an old image.
			Uri iconUri = item.getImageUri();
			if (iconUri != null && !item.isDone()) {
                icon.setVisibility(View.VISIBLE);
                Glide.with(icon).load(iconUri).into(icon);
			}
			else {
				icon.setImageDrawable(null);
                icon.setVisibility(View.GONE);
			}

            long consummationTimestamp = item.getConsumptionMillis();
            if (consummationTimestamp > 0) {
                int allMinutes = (int) (consummationTimestamp / 1000 / 60);
                if (allMinutes / 60 == 0) {
                    int minute = allMinutes % 60;
                    consumptionsText.setText(ctx.getString(R.string.deltaTime_totalMinuteFormat, String.valueOf(minute)));
                }
                else {
                    BigDecimal tmp = new BigDecimal(allMinutes).divide(new BigDecimal(60), 1, RoundingMode.HALF_UP).stripTrailingZeros();
                    consumptionsText.setText(ctx.getString(R.string.deltaTime_totalHourFormat, tmp.toPlainString()));
                }
                consumptionsText.setVisibility(View.VISIBLE);
            }
            else {
                consumptionsText.setText(null);
                consumptionsText.setVisibility(View.GONE);
            }

			// hide footer if no children shown
			footer.setVisibility(View.GONE);
			// Checks every footer child, not only the two set above, and stops at the first
			// visible one.
			for (int i = 0; i < footer.getChildCount(); i++) {
				View childView = footer.getChildAt(i);
				if (childView.getVisibility() == View.VISIBLE) {
					footer.setVisibility(View.VISIBLE);
					break;
				}
			}
        }

        /**
         * A done task lies flat at elevation 0, is dimmed, shows the close button, hides the
         * behind layer and the icon, and gets a one-line struck-through description with its texts
         * disabled; an open task gets the reverse. The open branch reads task.getImageUri, so task
         * must be set. It only ever shows the icon, so a hidden icon stays hidden when there is no
         * image.
         */
        private void updateCheckedState(boolean animate) {
            if (animate) {
                TransitionManager.beginDelayedTransition(card);
            }
            boolean isDone = checkboxDone.isChecked();
            if (isDone) {
				card.setCardElevation(0);
                content.setAlpha(0.8f);
				behind.setVisibility(View.INVISIBLE);
				closeButton.setVisibility(View.VISIBLE);
				icon.setVisibility(View.GONE);
                description.setMaxLines(1);
                int paintFlags = checkboxDone.getPaintFlags();
                paintFlags |= Paint.STRIKE_THRU_TEXT_FLAG;
                description.setPaintFlags(paintFlags);
                description.setEnabled(false);
                finishatText.setEnabled(false);
                consumptionsText.setEnabled(false);
            }
            else {
                card.setCardElevation(cardElevation);
                content.setAlpha(1.0f);
				behind.setVisibility(View.VISIBLE);
				closeButton.setVisibility(View.GONE);
				if (task.getImageUri() != null) {
					icon.setVisibility(View.VISIBLE);
				}
                description.setMaxLines(Integer.MAX_VALUE);
                int paintFlags = checkboxDone.getPaintFlags();
                paintFlags &= ~Paint.STRIKE_THRU_TEXT_FLAG;
                description.setPaintFlags(paintFlags);
                description.setEnabled(true);
                finishatText.setEnabled(true);
                consumptionsText.setEnabled(true);
            }
        }

		@Override
		public View getSwipeableContainerView() {
			return swipe;
		}

		/**
		 * If the swipe layer's left edge is left of the later button's right edge, translationX
		 * animates to the gap, for example 200 for a 200 px button with the layer at 0. Otherwise
		 * the layer slides back to 0.
		 */
		private void revealLaterButton() {
			int[] leftLocation = new int[2];
			laterButton.getLocationInWindow(leftLocation);
			int right = leftLocation[0] + laterButton.getWidth();

			int[] rightLocation = new int[2];
			swipe.getLocationInWindow(rightLocation);
			int x = rightLocation[0];

			if (x < right) {
				swipe.animate().translationX(right - x);
			}
			else {
				resetSwipe();
			}
		}
	}

}
