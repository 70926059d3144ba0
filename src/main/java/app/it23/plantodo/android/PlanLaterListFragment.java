/*
 * Lists a plan's optional jobs as cards that can be reordered by long-press drag, or swiped back
 * into the regular jobs. onCreate takes the activity-wide PlanViewModel and pushes its optional
 * jobs into PlanLaterAdapter on each plan list change. onCreateView wraps that adapter in drag and
 * swipe adapters. A finished drag calls moveOptionalJob. A finished swipe, or the prepare button,
 * calls setJobDone(item, false) and then moves the item to the top or bottom of the regular jobs,
 * following addRegularToTop. A tap on a card opens the parent PlanEditorFragment's editor.
 */
package app.it23.plantodo.android;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.TextView;

import app.it23.plantodo.android.ThemeResolver;
import app.it23.plantodo.system.Consumption;
import app.it23.plantodo.system.viewmodel.PlanViewModel;
import app.it23.progressapp.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.bumptech.glide.Glide;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanLaterListFragment extends Fragment {
  /**
   * Root view built in onCreateView. JobItemViewHolder.createViewHolder inflates into it, so job
   * rows can only be created while it is set.
   */
  RecyclerView recyclerView;
  /**
   * Swipe manager. Its wrapped adapter is the outermost one set on the list.
   */
  private com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager wrapperAdapter;
  /**
   * Touch guard that blocks vertical scrolling while an item animation runs.
   */
  private com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager swipeManager;
  /**
   * Drag manager. The adapter turns its long-press start off when a swipe begins and back on when
   * the swipe result arrives.
   */
  private RecyclerViewDragDropManager animationManager;
  private PlanViewModel viewModel;
  /**
   * Created in onCreateView, so it is null before the view exists. The LiveData observer checks
   * for that.
   */
  private PlanLaterAdapter listAdapter;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    recyclerView = (RecyclerView) inflater.inflate(R.layout.plan_editor_page_later_list, container, false);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

    // The wrapping order is fixed: the drag adapter wraps listAdapter, and the swipe adapter wraps
    // the drag adapter.
    wrapperAdapter = new com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager();
    swipeManager = new com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager();
    swipeManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
    swipeManager.setEnabled(true);
    animationManager = new RecyclerViewDragDropManager();
    animationManager.setDraggingItemAlpha(0.9f);
    animationManager.setDragStartItemAnimationDuration(300);
    animationManager.setItemSettleBackIntoPlaceAnimationDuration(300);
    // Only a long press starts a drag. Plain touches and moves do not.
    animationManager.setInitiateOnLongPress(true);
    animationManager.setInitiateOnMove(false);
    animationManager.setInitiateOnTouch(false);

    listAdapter = new PlanLaterAdapter(inflater);
    recyclerView.setAdapter(wrapperAdapter.createWrappedAdapter(animationManager.createWrappedAdapter(listAdapter)));
    swipeManager.attachRecyclerView(recyclerView);
    wrapperAdapter.attachRecyclerView(recyclerView);
    animationManager.attachRecyclerView(recyclerView);

    // Every removed row fades out. A job row whose item is now among the regular jobs also slides
    // left by its own width. The returned Runnable resets alpha, and in the slide case
    // translationX, so a recycled view is not left invisible or shifted.
    recyclerView.setItemAnimator(new PlanItemAnimator() {
      @Override
      protected Runnable onAnimateRemove(final RecyclerView.ViewHolder holder, final View view, ViewPropertyAnimator animator) {
        animator.alpha(0);
        if (!(holder instanceof JobItemViewHolder)) {
          return new Runnable() {
            @Override
            public void run() {
              view.setAlpha(1);
            }
          };
        }

        final JobItemViewHolder job = (JobItemViewHolder) holder;
        final PlanViewModel.PlanItem item = job.item;
        // With no view model or bound item, or an item that is not a regular job, the row only
        // fades.
        if (viewModel == null || item == null || !viewModel.getRegularJobs().contains(item)) {
          return new Runnable() {
            @Override
            public void run() {
              view.setAlpha(1);
            }
          };
        }

        // Items moved back to the regular list slide out to the left.
        animator.translationX(-holder.itemView.getWidth());
        return new Runnable() {
          @Override
          public void run() {

            view.setAlpha(1);
            view.setTranslationX(0);
          }
        };
      }
    });

    return recyclerView;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The fragment must sit inside a PlanEditorFragment, so the check fails at creation rather
    // than later in editItem.
    Fragment parent = getParentFragment();
    if (!(parent instanceof PlanEditorFragment))
      throw new IllegalStateException();

    // The view model is scoped to the activity, so fragments of the same activity share this
    // PlanViewModel instance.
    viewModel = ViewModelProviders.of(getActivity()).get(PlanViewModel.class);
    viewModel.getPlanListLive().observe(this, new Observer<PlanViewModel>() {
      @Override
      public void onChanged(PlanViewModel model) {

        // Changes that arrive before onCreateView has built the adapter are skipped. The adapter
        // then shows the empty row until the next change.
        if (listAdapter != null)
          listAdapter.setItems(model.getOptionalJobs());
      }
    });
  }

  /**
   * Opens the parent's task editor for item and passes the card, whose transition name was set
   * from keyOf(item) in bind.
   */
  private void editItem(PlanViewModel.PlanItem item, JobItemViewHolder holder) {
    Fragment parent = getParentFragment();
    if (parent instanceof PlanEditorFragment)
      ((PlanEditorFragment) parent).openTaskEditor(item, true, holder.card);
  }

  /**
   * Releases the swipe, drag and touch-guard managers, then the adapter chain, and only then drops
   * the list. Each step is null-checked and clears its field, so a repeated call does nothing.
   */
  @Override
  public void onDestroyView() {
    if (wrapperAdapter != null) {
      wrapperAdapter.release();
      wrapperAdapter = null;
    }

    if (animationManager != null) {
      animationManager.release();
      animationManager = null;
    }

    if (swipeManager != null) {
      swipeManager.release();
      swipeManager = null;
    }

    if (recyclerView != null) {
      // Releases every wrapper adapter around listAdapter before the list is detached from it.
      WrapperAdapterUtils.releaseAll(recyclerView.getAdapter());
      recyclerView.setItemAnimator(null);
      recyclerView.setAdapter(null);
      recyclerView = null;
    }

    super.onDestroyView();
  }

  /**
   * Feeds the optional jobs to the list, shows a single placeholder row when there are none, and
   * answers the drag and swipe callbacks. Each overridden callback casts the holder to
   * AbstractDraggableSwipeableItemViewHolder and forwards it to a public helper. This works
   * because createHolder returns only that type.
   */
  private class PlanLaterAdapter extends RecyclerView.Adapter implements com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter, SwipeableItemAdapter {
    private final int viewTypeJob;
    private final int viewTypeEmpty;
    private LayoutInflater inflater;
    private List<PlanViewModel.PlanItem> items;
    /**
     * Maps an item's id text to the stable id it was given. Entries are never removed, so an item
     * keeps its id for the whole life of the adapter.
     */
    private final Map<String, Long> idMap;

    public PlanLaterAdapter(LayoutInflater inflater) {
      this.idMap = new HashMap<>();
      this.viewTypeJob = 0;
      this.viewTypeEmpty = 1;
      this.inflater = inflater;
      setHasStableIds(true);
    }

    /**
     * True when (x, y) lies within the view's width and height measured from (left, top). Points
     * on the edges count as inside.
     */
    private boolean isInside(View view, float x, float y, float left, float top) {
      if (x < left || x > left + view.getWidth())
        return false;
      if (y < top || y > top + view.getHeight())
        return false;
      return true;
    }

    /**
     * Stores the given list reference as is and redraws every row.
     */
    public void setItems(List<PlanViewModel.PlanItem> items) {
      this.items = items;
      notifyDataSetChanged();
    }

    private boolean isEmpty() {
      return (items == null || items.size() == 0);
    }

    @Override
    public int getItemCount() {
      // An empty list still shows one placeholder row.
      if (isEmpty())
        return 1;

      // items is non-null here, because isEmpty has already returned false.
      return (items != null) ? items.size() : 0;
    }

    private PlanViewModel.PlanItem getItem(int position) {
      if (isEmpty())
        return null;

      // An out-of-range position gives null instead of throwing, and callers treat null as nothing
      // to do.
      return (position >= 0 && position < items.size()) ? items.get(position) : null;
    }

    @Override
    public int getItemViewType(int position) {
      if (isEmpty())
        return viewTypeEmpty;

      return viewTypeJob;
    }

    @Override
    public long getItemId(int position) {
      // The placeholder row and any unknown position share the id -1.
      if (isEmpty())
        return -1;

      PlanViewModel.PlanItem item = getItem(position);
      if (item == null)
        return -1;

      // Stable ids are assigned in the order the items are first seen.
      String idText = item.getIdText();
      Long key = idMap.get(idText);
      if (key != null)
        return key;

      // The next id is the current map size, so ids run 0, 1, 2 and so on. After three items have
      // been seen, a new id text gets 3.
      key = new Long(idMap.size());
      idMap.put(idText, key);
      return key;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      bindHolder((com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder) holder, position);
    }

    /**
     * Only job rows are filled. The swipe background is tinted with colorAccent taken from the
     * plan's color style theme, so it follows the plan rather than the app theme. A null style is
     * passed when no plan is loaded.
     */
    public void bindHolder(com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder holder, int position) {
      if (holder instanceof JobItemViewHolder) {
        PlanViewModel.PlanItem item = getItem(position);
        if (item == null)
          return;

        JobItemViewHolder jobHolder = (JobItemViewHolder) holder;
        jobHolder.bind(item);

        Context context = jobHolder.itemView.getContext();
        int themeId = ThemeResolver.getThemeResId(viewModel != null && viewModel.getPlan() != null ? viewModel.getPlan().getColorStyle() : null);
        context = new ContextThemeWrapper(context, themeId);
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.colorAccent, typedValue, true);
        // Because resolveAttribute was called with resolveRefs true, data holds the final color
        // value.
        int color = typedValue.data;
        jobHolder.behind.setBackgroundColor(color);
      }
    }

    /**
     * Returns a placeholder holder with no swipeable view for the empty type, and a
     * JobItemViewHolder for the job type. Any other type gets a blank view, which getItemViewType
     * never asks for.
     */
    public com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder createHolder(ViewGroup parent, int viewType) {
      if (viewType == viewTypeEmpty) {
        View view = inflater.inflate(R.layout.abc_later_list_empty, parent, false);
        return new com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder(view) {
          @Override
          public View getSwipeableContainerView() {
            return null;
          }
        };
      }

      // Job rows inflate against the fragment's recyclerView rather than the parent passed in
      // here.
      if (viewType == viewTypeJob)
        return JobItemViewHolder.createViewHolder(inflater, PlanLaterListFragment.this);

      return new com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder(new View(parent.getContext())) {
        @Override
        public View getSwipeableContainerView() {
          return null;
        }
      };
    }

    @Override
    public boolean onCheckCanStartDrag(RecyclerView.ViewHolder holder, int position, int x, int y) {
      return canSwipe((com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder) holder, position, x, y);
    }

    /**
     * A drag may start anywhere on a job row. The placeholder row cannot be dragged.
     */
    public boolean canSwipe(com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder holder, int position, int x, int y) {
      if (holder instanceof JobItemViewHolder)
        return true;

      return false;
    }

    @Override
    public int onGetSwipeReactionType(RecyclerView.ViewHolder holder, int position, int x, int y) {
      return getSwipeFlags((com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder) holder, position, x, y);
    }

    public int getSwipeFlags(com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder holder, int position, int x, int y) {
      boolean canSwipe = holder instanceof JobItemViewHolder;
      if (!canSwipe)
        return 0;

      // Only touches on the swipeable part of the card react.
      View view = holder.getSwipeableContainerView();
      // The touch is compared against the swipe layer's left, top, width and height inside the
      // row, so only touches on that layer can swipe.
      canSwipe = isInside(view, x, y, view.getLeft(), view.getTop());
      if (!canSwipe)
        return 0;

      return 36866;
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(RecyclerView.ViewHolder holder, int position) {
      return getSwipeAction((com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder) holder, position);
    }

    public ItemDraggableRange getSwipeAction(com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder holder, int position) {
      return null;
    }

    @Override
    public com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction onSwipeItem(RecyclerView.ViewHolder holder, int position, int result) {
      return createSwipeResult((com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder) holder, position, result);
    }

    /**
     * Called when a swipe ends. It turns long-press dragging back on after onDragFinished turned
     * it off. Results 0 and 1, non-job holders and positions with no item all get the default
     * action.
     */
    public com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction createSwipeResult(com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder holder, int position, int result) {
      animationManager.setInitiateOnLongPress(true);

      switch (result) {
        case 0:
        case 1:
          return new com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault();

        default:
          if (!(holder instanceof JobItemViewHolder))
            return new com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault();

          final PlanViewModel.PlanItem item = getItem(position);
          PlanViewModel.PlanItem holderItem = ((JobItemViewHolder) holder).item;
          if (item == null)
            return new com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault();

          // The removal applies only when the holder still shows the item at that position.
          // Otherwise the default action is used.
          if (item.equals(holderItem))
            return new com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionRemoveItem() {
              @Override
              protected void onPerformAction() {
                // After removal, the item is marked not done, and the regular list is read only
                // then so the item can be found in it. With five regular jobs and addRegularToTop
                // off, the item moves to index 4.
                super.onPerformAction();
                viewModel.setJobDone(item, false);
                List<PlanViewModel.PlanItem> list = viewModel.getRegularJobs();
                if (list.indexOf(item) >= 0) {
                  if (PreferenceDialog.load(PlanLaterListFragment.this.getContext()).addRegularToTop)
                    viewModel.moveJob(item, 0);
                  else
                    viewModel.moveJob(item, list.size() - 1);
                }
              }
            };

          return new com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault();
      }
    }

    @Override
    public void onSetSwipeBackground(RecyclerView.ViewHolder holder, int from, int to) {
      onItemMoved((com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder) holder, from, to);
    }

    /**
     * Does nothing, so during a swipe the background keeps the color set in bindHolder.
     */
    public void onItemMoved(com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder holder, int from, int to) {
    }

    @Override
    public void onSwipeItemStarted(RecyclerView.ViewHolder holder, int position) {
      onDragFinished((com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder) holder, position);
    }

    /**
     * Runs when a swipe starts. It stops long-press drags from starting mid-swipe, and
     * createSwipeResult turns them back on.
     */
    public void onDragFinished(com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder holder, int position) {
      animationManager.setInitiateOnLongPress(false);
    }

    @Override
    public boolean onCheckCanDrop(int fromPosition, int toPosition) {
      return true;
    }

    /**
     * The order changes through the view model only when the drag ends. onMoveItem leaves items
     * untouched in the meantime, and onCheckCanDrop accepts any drop target.
     */
    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean itemPinned) {
      // fromPosition is looked up in items, which keep their old order throughout the drag.
      PlanViewModel.PlanItem item = getItem(fromPosition);
      if (item == null)
        return;

      viewModel.moveOptionalJob(item, toPosition);
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
    }

    @Override
    public void onItemDragStarted(int position) {
    }
  }

  /**
   * Holds one optional job's card: a swipe layer lying over a behind layer that carries the
   * prepare button. expand slides the layer open to uncover the button. A tap on the layer either
   * closes it or opens the editor. The button sends the job back to the regular list, just as a
   * full swipe does.
   */
  static class JobItemViewHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder {
    @BindView(R.id.card)
    public CardView card;

    @BindView(R.id.expand)
    View expand;

    @BindView(R.id.behind)
    ViewGroup behind;

    @BindView(R.id.prepareButton)
    TextView prepareButton;

    @BindView(R.id.swipe)
    ViewGroup swipe;

    @BindView(R.id.content)
    ViewGroup content;

    @BindView(R.id.dateText)
    TextView reminderatText;

    @BindView(R.id.description)
    TextView description;

    @BindView(R.id.footer)
    ViewGroup footer;

    @BindView(R.id.consumptionsText)
    TextView consumptionsText;

    @BindView(R.id.valueText)
    TextView valueText;

    @BindView(android.R.id.icon)
    ImageView icon;

    private float cardElevation;
    private PlanLaterListFragment fragment;
    /**
     * The item last bound, or null. Listeners read it at click time, so they act on whatever the
     * row shows at that moment.
     */
    private PlanViewModel.PlanItem item;

    public JobItemViewHolder(View itemView, PlanLaterListFragment fragment) {
      super(itemView);
      // ButterKnife.bind fills the @BindView fields and must run before card or any listened view
      // is used below.
      ButterKnife.bind(this, itemView);

      this.fragment = fragment;
      this.cardElevation = card.getCardElevation();

      expand.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          toggleSwipe();
        }
      });

      prepareButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Clicks are ignored when nothing is bound or the fragment has no view model.
          if (item == null || fragment == null || fragment.viewModel == null)
            return;

          fragment.viewModel.setJobDone(item, false);
          PlanViewModel viewModel = fragment.viewModel;
          List<PlanViewModel.PlanItem> list = viewModel.getRegularJobs();
          // The item is moved only if it is among the regular jobs after setJobDone.
          if (list.indexOf(item) < 0)
            return;

          if (PreferenceDialog.load(fragment.getContext()).addRegularToTop)
            viewModel.moveJob(item, 0);
          else
            viewModel.moveJob(item, list.size() - 1);
        }
      });

      swipe.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // A tap on an opened card closes it instead of opening the editor.
          if (isSwiped())
            toggleSwipe();
          else if (item != null)
            fragment.editItem(item, JobItemViewHolder.this);
        }
      });
    }

    // The card counts as swiped open when its right edge touches the prepare button.
    private boolean isSwiped() {
      // Both positions are in window coordinates. Exact equality means only the fully opened
      // position counts, not a partial offset.
      int[] location = new int[2];
      prepareButton.getLocationInWindow(location);
      int left1 = location[0];
      swipe.getLocationInWindow(location);
      int right2 = location[0] + swipe.getWidth();

      return (left1 == right2);
    }

    /**
     * Inflates into the fragment's recyclerView without attaching to it, so onCreateView must
     * already have run.
     */
    private static JobItemViewHolder createViewHolder(LayoutInflater inflater, PlanLaterListFragment fragment) {
      View view = inflater.inflate(R.layout.plan_editor_page_item_job_later, fragment.recyclerView, false);
      return new JobItemViewHolder(view, fragment);
    }

    /**
     * The transition name is built from the item id, so different ids give different names.
     */
    private static String keyOf(PlanViewModel.PlanItem item) {
      return "job:" + item.getId();
    }

    /**
     * If the swipe layer's right edge lies past the prepare button's left edge, the layer shifts
     * left by the gap until the edges meet. Otherwise it animates back to 0. For example, left1 =
     * 800 and right2 = 1080 give translationX(-280).
     */
    private void toggleSwipe() {
      int[] location = new int[2];
      prepareButton.getLocationInWindow(location);
      int left1 = location[0];
      swipe.getLocationInWindow(location);
      int right2 = location[0] + swipe.getWidth();

      if (right2 > left1)
        swipe.animate().translationX(left1 - right2);
      else
        swipe.animate().translationX(0);
    }

    @Override
    public View getSwipeableContainerView() {
      return swipe;
    }

    public void bind(PlanViewModel.PlanItem item) {
      // A null item clears the bound item, the texts, the icon, the time line, the behind layer
      // and the transition name.
      if (item == null) {
        this.item = null;

        description.setText(null);
        icon.setVisibility(View.GONE);

        reminderatText.setText(null);
        reminderatText.setVisibility(View.GONE);

        consumptionsText.setText(null);
        consumptionsText.setVisibility(View.GONE);
        behind.setVisibility(View.GONE);
        ViewCompat.setTransitionName(card, null);
      }
      else {
        this.item = item;
        Context context = itemView.getContext();
        ViewCompat.setTransitionName(card, keyOf(item));

        description.setText(item.getName());

        BigDecimal amount = item.getAmount();
        String unitName = item.getUnitName();
        // The value line needs both an amount and a unit name.
        if (amount == null || unitName == null) {
          valueText.setText(null);
          valueText.setVisibility(View.GONE);
        }
        else {
          valueText.setText(context.getString(R.string.taskUnit_customizeExpression, amount.toPlainString(), unitName));
          valueText.setVisibility(View.VISIBLE);
        }

        List<Uri> attachments = item.getAttachments();
        // Only the first attachment is shown, loaded by Glide. With no attachments the old image
        // is cleared, so a recycled row does not keep it.
        if (attachments.size() > 0) {
          icon.setVisibility(View.VISIBLE);
          Glide.with(icon).load(attachments.get(0)).into(icon);
        }
        else {
          icon.setImageDrawable(null);
          icon.setVisibility(View.GONE);
        }

        List<Consumption> consumptions = item.getTimeSpans();
        if (consumptions.size() > 0) {
          // Durations are summed and truncated to whole minutes, as though they were milliseconds.
          // Under an hour the minute count is shown. From 60 minutes on it becomes hours to one
          // decimal, rounded half-up with trailing zeros stripped: 90 minutes gives 1.5, 120 gives
          // 2, and 125 gives 2.1.
          long total = 0;
          for (Consumption consumption: consumptions)
            total += consumption.getDuration();

          int minutes = (int) (total / 1000 / 60);
          if (minutes / 60 == 0) {
            minutes = minutes % 60;
            consumptionsText.setText(context.getString(R.string.deltaTime_totalMinuteFormat, String.valueOf(minutes)));
          }
          else {
            BigDecimal hours = new BigDecimal(minutes).divide(new BigDecimal(60), 1, RoundingMode.HALF_UP).stripTrailingZeros();
            consumptionsText.setText(context.getString(R.string.deltaTime_totalHourFormat, hours.toPlainString()));
          }
          consumptionsText.setVisibility(View.VISIBLE);
        }
        else {
          consumptionsText.setText(null);
          consumptionsText.setVisibility(View.GONE);
        }

        // The footer is hidden only when both the time line and the value line are hidden.
        if (consumptionsText.getVisibility() == View.GONE && valueText.getVisibility() == View.GONE)
          footer.setVisibility(View.GONE);
        else
          footer.setVisibility(View.VISIBLE);
      }
    }
  }
}
