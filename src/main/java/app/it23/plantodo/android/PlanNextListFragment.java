/*
 * Shows the plan's regular jobs as a list of swipeable, draggable cards inside a
 * PlanEditorFragment parent. onCreate obtains the activity-scoped PlanViewModel and pushes each
 * update of its regular jobs into the adapter. onCreateView builds the RecyclerView, wraps the
 * adapter with the drag-and-drop and swipe managers and attaches them. Each row is a
 * JobItemViewHolder whose clicks, checkbox and swipes write back to the view model (done date,
 * pinning, moving optional jobs, reordering), while the adapter shows a single placeholder row
 * when there are no jobs. onDestroyView releases the managers and the adapter wrappers again.
 */
package app.it23.plantodo.android;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.transition.TransitionManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.CheckBox;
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
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanNextListFragment extends Fragment {

    /**
     * Root view returned by onCreateView and used as the inflation parent for job rows;
     * onDestroyView sets it back to null.
     */
    RecyclerView recyclerView;

    private PlanNextListAdapter adapter;
    /**
     * Activity-scoped view model set in onCreate; the holders and the adapter go through this
     * field for every write.
     */
    private PlanViewModel planViewModel;

    // swipe manager
    private RecyclerViewDragDropManager swipeManager;

    // drag manager
    private com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager dragManager;

    // touch helper
    private com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager touchHelper;

    /**
     * Opens the task editor in the parent PlanEditorFragment for the given job, passing the row's
     * card view; with any other parent nothing happens.
     */
    private void openEditor(final PlanViewModel.PlanItem job,
                            JobItemViewHolder holder) {
        Fragment owner = getParentFragment();
        if(owner instanceof PlanEditorFragment) {
            PlanEditorFragment f = (PlanEditorFragment) owner;
            f.openTaskEditor(job, false, holder.card);
        }
    }

    @Override public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the layout's root is the RecyclerView
        // itself.
        recyclerView = (RecyclerView) inflater.inflate(R.layout.plan_editor_page_next_list,
                container, false);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // initialize drag manager
        dragManager = new com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager();

        // initialize touch helper
        touchHelper = new com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager();
        // Blocks touches that would start vertical scrolling while an item animation is running.
        touchHelper.setInterceptVerticalScrollingWhileAnimationRunning(true);
        touchHelper.setEnabled(true);

        // initialize swipe manager
        swipeManager = new RecyclerViewDragDropManager();
        // Drag-and-drop setup: a dragged card is drawn at 90% opacity, start and settle animations
        // take 300 ms, and a drag starts only on long press, never on plain touch or move.
        swipeManager.setDraggingItemAlpha(0.9f);
        swipeManager.setDragStartItemAnimationDuration(300);
        swipeManager.setItemSettleBackIntoPlaceAnimationDuration(300);
        swipeManager.setInitiateOnLongPress(true);
        swipeManager.setInitiateOnMove(false);
        swipeManager.setInitiateOnTouch(false);


        adapter = new PlanNextListAdapter(inflater);
        RecyclerView.Adapter taskAdapter =
                adapter;
        // The job adapter is wrapped first by the drag-and-drop manager and then by the swipe
        // manager; the outer wrapper is what the RecyclerView sees, and
        // WrapperAdapterUtils.releaseAll in onDestroyView undoes these layers.
        recyclerView.setAdapter(dragManager.createWrappedAdapter(swipeManager.createWrappedAdapter(taskAdapter)));

        // The attach order sets which manager sees touch events first: the touch guard, then
        // swipe, then drag-and-drop.
        touchHelper.attachRecyclerView(recyclerView);
        dragManager.attachRecyclerView(recyclerView);
        swipeManager.attachRecyclerView(recyclerView);
        // Removal animation: every removed row fades out, and a row holding one of the view
        // model's optional jobs also slides right by its full width.
        recyclerView.setItemAnimator(new PlanItemAnimator() {
            @Override protected Runnable onAnimateRemove(RecyclerView.ViewHolder holder, final View view,
                                                                   ViewPropertyAnimator animator) {
                animator.alpha(0);
                if (holder instanceof JobItemViewHolder) {
                    JobItemViewHolder jobHolder = (JobItemViewHolder) holder;
                    PlanViewModel.PlanItem job = jobHolder.getJob();
                    // optional jobs slide out to the side
                    if (planViewModel != null && job != null && planViewModel.getOptionalJobs().contains(job)) {
                        // Sliding by the row width moves it fully off the row's place, e.g. a 1080
                        // px wide row ends at translationX 1080.
                        animator.translationX(holder.itemView.getWidth());
                        // The returned runnable puts alpha and translation back when run, so a
                        // recycled view does not come back faded or shifted.
                        return new Runnable() {
                            @Override public void run() {
                                view.setAlpha(1);
                                view.setTranslationX(0);
                            }
                        };
                    }
                }
                // Other rows were only faded, so only alpha needs restoring.
                return new Runnable() {
                    @Override public void run() {
                        view.setAlpha(1);
                    }
                };
            }
        });

        return recyclerView;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragment taskListFragment = getParentFragment();
        // The parent must be a PlanEditorFragment, which openEditor relies on; any other parent
        // makes creation throw.
        if(!(taskListFragment instanceof PlanEditorFragment)) {
            throw new IllegalStateException();
        }
        // Scoped to the activity, so fragments of the same activity share this PlanViewModel
        // instance.
        planViewModel =
                ViewModelProviders.of(getActivity()).get(PlanViewModel.class);
        // Observed with this fragment's lifecycle; updates that arrive before onCreateView has
        // built the adapter are skipped, and each later one replaces the adapter's whole list with
        // the regular jobs.
        planViewModel.getPlanListLive().observe(this, new Observer<PlanViewModel>() {
            @Override
            public void onChanged(final PlanViewModel mainvm) {
                if (adapter != null) {
                    adapter.setJobs(mainvm.getRegularJobs());
                }
            }
        });
    }

    /**
     * Releases the managers first, then detaches the animator and adapter from the RecyclerView;
     * each step is null-guarded so it also copes with a view that was never fully created.
     */
    @Override public void onDestroyView() {
        // release drag manager
        if (dragManager != null) {
            dragManager.release();
            dragManager = null;
        }

        // release swipe manager
        if (swipeManager != null) {
            swipeManager.release();
            swipeManager = null;
        }

        // release touch helper
        if (touchHelper != null) {
            touchHelper.release();
            touchHelper = null;
        }

        // release views
        if (recyclerView != null) {
            // Releases every wrapping adapter layer added in onCreateView.
            WrapperAdapterUtils.releaseAll(recyclerView.getAdapter());
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        super.onDestroyView();
    }

    /**
     * Holds one job row and reacts to its clicks. The swipe view is the part moved by swipes and
     * by toggleSwipe, which shifts it right until its left edge meets the later button's right
     * edge.
     */
    static class JobItemViewHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder {

        @Override
        public View getSwipeableContainerView() {
            return swipe;
        }

        public PlanViewModel.PlanItem getJob() {
            return job;
        }

        /**
         * Job currently shown; null after bind(null), in which case the click handlers only toggle
         * the swipe view.
         */
        private PlanViewModel.PlanItem job;

        @BindView(R.id.card) public CardView card;
        @BindView(android.R.id.icon) ImageView icon;
        @BindView(R.id.behind) ViewGroup behind;
        @BindView(R.id.footer) ViewGroup footer;
        @BindView(R.id.laterButton) TextView laterButton;
        @BindView(R.id.expand) View expand;
        @BindView(R.id.closeButton) View closeButton;
        @BindView(R.id.swipe) ViewGroup swipe;
        @BindView(R.id.content) ViewGroup content;
        @BindView(R.id.valueText) TextView valueText;
        @BindView(R.id.consumptionsText) TextView consumptionsText;
        @BindView(R.id.doneTimeText) TextView doneTimeText;
        @BindView(R.id.checkboxTouchDelegate) View checkboxTouchDelegate;
        @BindView(R.id.checkboxDone) CheckBox checkboxDone;
        @BindView(R.id.dateText) TextView dateText;
        @BindView(R.id.description) TextView description;

        private PlanNextListFragment fragment;
        /**
         * Elevation the card had in the inflated layout, captured once so applyCheckedStyle can
         * restore it after flattening a done card.
         */
        private float cardElevation;

        public JobItemViewHolder(View view, PlanNextListFragment fragment) {
            super(view);
            // Binding has to come first, since every view field used below is filled by it.
            ButterKnife.bind(this, view);
            this.fragment = fragment;

            cardElevation = card.getCardElevation();

            expand.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    toggleSwipe();
                }
            });

            // The later button acts only on an undated job: it marks the job done and, when the
            // job is among the optional jobs, moves it to the first or last optional position
            // according to the addLaterToTop preference.
            laterButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (job != null && !job.hasDate() && fragment != null &&
                            fragment.planViewModel != null) {
                        PlanViewModel planViewModel =
                                fragment.planViewModel;
                        planViewModel.setJobDone(job, true);
                        List<PlanViewModel.PlanItem> optional = planViewModel.getOptionalJobs();
                        int index = optional.indexOf(job);
                        if(index >= 0) {
                            if(PreferenceDialog.load(fragment.getContext()).addLaterToTop) {
                                planViewModel.moveOptionalJob(job, 0);
                            } else {
                                // With 5 optional jobs the job moves to index 4, the last slot.
                                planViewModel.moveOptionalJob(job, optional.size() -1);
                            }
                        }
                    }
                }
            });

            // Tapping the card first closes an open swipe; only a closed card opens the editor.
            swipe.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (isSwipedOut()) {
                        toggleSwipe();
                    } else if (job != null) {
                        fragment.openEditor(job, JobItemViewHolder.this);
                    }
                }
            });


            checkboxDone.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // The style is updated before the data write so the
                                                        // card changes at once; a checked box stores the
                                                        // current time as the job date, and an unchecked box
                                                        // clears the date to null.
                                                        applyCheckedStyle();
                                                        if (job != null && fragment.planViewModel != null) {
                                                            Date date =checkboxDone.isChecked()? Calendar.getInstance().getTime() : null;

                                                            PlanViewModel planViewModel = fragment.planViewModel;
                                                            planViewModel.setJobDate(job,date);
                                                        }
                                                    }
                                                }
            );

            // enlarge the checkbox touch area to the delegate view
            checkboxTouchDelegate.post(new Runnable() {
                @Override public void run() {
                    final View asView = checkboxTouchDelegate;
                    // Posted so it runs after layout, when the delegate view has a measured size;
                    // the rectangle spans the whole delegate in its own coordinates, so any touch
                    // on it is forwarded to the checkbox.
                    Rect r = new Rect(
                            0, 0,
                            asView.getMeasuredWidth(), asView.getMeasuredHeight());
                    asView.setTouchDelegate(new TouchDelegate(r, checkboxDone));
                }
            });

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Pinning applies only to dated jobs, matching the close button being shown
                    // only in the checked style.
                    if (job != null && job.hasDate() && fragment.planViewModel!=null) {
                        fragment.planViewModel.setJobPinned(job);
                    }
                }
            });

            // The date text starts empty and hidden; no code here makes it visible again, and the
            // checked style hides it too.
            dateText.setText(null);
            dateText.setVisibility(View.GONE);
        }

        /**
         * Switches the card between the done and the open look based only on the checkbox state,
         * animating the change through a delayed transition on the card.
         */
        private void applyCheckedStyle() {
            TransitionManager.beginDelayedTransition(card);

            if (checkboxDone.isChecked()) {
                card.setCardElevation(0);
                content.setAlpha(0.8f);
                behind.setVisibility(View.INVISIBLE);
                closeButton.setVisibility(View.VISIBLE);
                icon.setVisibility(View.GONE);
                dateText.setVisibility(View.GONE);

                description.setMaxLines(1);
                // The strike-through flag is added to the checkbox's paint flags and the result is
                // set on the description; the else branch removes the same flag.
                description.setPaintFlags(checkboxDone.getPaintFlags() | Paint
                        .STRIKE_THRU_TEXT_FLAG);
                description.setEnabled(false);
                doneTimeText.setEnabled(false);
                consumptionsText.setEnabled(false);
                valueText.setEnabled(false);
            } else {
                card.setCardElevation(cardElevation);
                content.setAlpha(1);
                behind.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.GONE);
                // Reopening shows the attachment icon only when the job has attachments; hiding it
                // is left to bind.
                if (job.getAttachments().size() > 0) {
                    icon.setVisibility(View.VISIBLE);
                }


                description.setMaxLines(Integer.MAX_VALUE);
                description.setPaintFlags(checkboxDone.getPaintFlags() & ~Paint
                        .STRIKE_THRU_TEXT_FLAG);
                description.setEnabled(true);
                doneTimeText.setEnabled(true);
                consumptionsText.setEnabled(true);
                valueText.setEnabled(true);
            }

        }

        /**
         * Opens or closes the swipe view. start is the later button's right edge in window x; if
         * the swipe view's left edge is left of it, it is animated to a translation equal to the
         * gap, otherwise back to 0. Example: a button at x 16 with width 200 gives start 216, so
         * an unshifted swipe view at x 16 is moved by 200.
         */
        private void toggleSwipe() {
            int[] loc = new int[2];
            laterButton.getLocationInWindow(loc);
            int start = loc[0] + laterButton.getWidth();

            swipe.getLocationInWindow(loc);
            if (loc[0] < start) {
                swipe.animate().translationX(start - loc[0]);
            } else {
                swipe.animate().translationX(0);
            }
        }

        /**
         * True only when the swipe view's left edge sits exactly on the later button's right edge,
         * where toggleSwipe animates it; partial or mid-animation positions count as closed.
         */
        private boolean isSwipedOut() {
            int[] loc = new int[2];
            laterButton.getLocationInWindow(loc);
            int start = loc[0] + laterButton.getWidth();

            swipe.getLocationInWindow(loc);
            return loc[0] == start;
        }

        /**
         * Inflates a job row with the fragment's RecyclerView as layout parent, without attaching
         * it.
         */
        private static JobItemViewHolder createViewHolder(LayoutInflater inflater,
                                                          PlanNextListFragment fragment) {
            View view = inflater.inflate(R.layout.plan_editor_page_item_job_now, fragment
                    .recyclerView, false);
            JobItemViewHolder vh = new JobItemViewHolder(view, fragment);
            return vh;
        }


        /**
         * Transition name for the card, e.g. "job:7" when getId returns 7; bind clears it again
         * for a null job.
         */
        private static String createJobKey(PlanViewModel.PlanItem job) {
            return "job:"+job.getId();
        }

        /**
         * Shared by all holders; formats done dates in the default locale's medium date style.
         */
        private static DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

        /**
         * Fills the row from a job or, for null, empties it. The checkbox state comes from hasDate
         * and drives applyCheckedStyle, and the footer is shown only while at least one of the
         * done-time, consumption and value texts is visible.
         */
        public void bind(PlanViewModel.PlanItem job) {
            if (job == null) {
                this.job = null;
                checkboxDone.setChecked(false);
                description.setText(null);

                icon.setVisibility(View.GONE);
                consumptionsText.setText(null);
                consumptionsText.setVisibility(View.GONE);
                doneTimeText.setText(null);
                doneTimeText.setVisibility(View.GONE);
                behind.setVisibility(View.GONE);
                ViewCompat.setTransitionName(card, (String) null);
                return;
            }
            this.job = job;
            Context context = itemView.getContext();

            ViewCompat.setTransitionName(card, createJobKey(job));
            description.setText(job.getName());
            checkboxDone.setChecked(job.hasDate());
            applyCheckedStyle();

            BigDecimal unitAmount = job.getAmount();
            String unit = job.getUnitName();
            // The value line needs both amount and unit; toPlainString writes an amount such as
            // 1E+3 as 1000.
            if(unitAmount==null || unit==null){
                valueText.setText(null);
                valueText.setVisibility(View.GONE);
            }else{
                String t =context.getString(R.string.taskUnit_customizeExpression,unitAmount.toPlainString(),unit);
                valueText.setText(t);
                valueText.setVisibility(View.VISIBLE);
            }

            Date d = job.getDate();
            if (d == null) {
                doneTimeText.setText(null);
                doneTimeText.setVisibility(View.GONE);
            } else {
                doneTimeText.setText(dateFormat.format(d));
                doneTimeText.setVisibility(View.VISIBLE);
            }

            List<Uri> attachments = job.getAttachments();
            // The thumbnail shows only for an undated job with attachments, loading the first one
            // with Glide; otherwise it is cleared and hidden.
            if (job.hasDate() || attachments.size() == 0) {
                icon.setImageDrawable(null);
                icon.setVisibility(View.GONE);
            } else {
                icon.setVisibility(View.VISIBLE);
                Glide.with(icon).load(attachments.get(0)).into(icon);
            }

            // Sums each time span as end minus start in milliseconds, then converts the total to
            // whole minutes by truncation.
            List<Consumption> timeSpans = job.getTimeSpans();
            if (timeSpans.size() > 0) {
                long totalTime = 0;
                for (Consumption timeSpan : timeSpans) {
                    totalTime += timeSpan.getEndTime() - timeSpan.getStartTime();
                }
                int minTotal = (int) (totalTime / 1000 / 60);
                // Under one hour the minutes are shown, e.g. 45 min gives "45". From one hour on
                // the total is shown in hours, one decimal, half up, trailing zeros stripped: 150
                // min gives 2.5, 125 min gives 2.1 (from 2.083), 120 min gives 2.
                if (minTotal / 60 == 0) {
                    int minutes = minTotal % 60;
                    consumptionsText.setText(context.getString(R.string
                            .deltaTime_totalMinuteFormat, String.valueOf(minutes)));
                } else {
                    BigDecimal bc = new BigDecimal(minTotal);
                    BigDecimal hours = bc.divide(new BigDecimal(60), 1,
                            RoundingMode.HALF_UP).stripTrailingZeros();
                    consumptionsText.setText(context.getString(R.string.deltaTime_totalHourFormat, hours.toPlainString()));
                }

                consumptionsText.setVisibility(View.VISIBLE);
            } else {
                consumptionsText.setText(null);
                consumptionsText.setVisibility(View.GONE);
            }

            if (doneTimeText.getVisibility() == View.GONE &&
                    consumptionsText.getVisibility() == View.GONE &&
                    valueText.getVisibility() == View.GONE) {
                footer.setVisibility(View.GONE);
            } else {
                footer.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Adapter for the job rows that also answers the drag-and-drop and swipe managers. An empty or
     * null list is shown as one placeholder row of TYPE_EMPTY, which can be neither dragged nor
     * swiped.
     */
    private class PlanNextListAdapter extends RecyclerView.Adapter<com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder>
            implements com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter<com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder>, SwipeableItemAdapter<com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder> {

        private final int TYPE_JOB = 0;
        private final int TYPE_EMPTY = 1;

        private List<PlanViewModel.PlanItem> jobs;
        /**
         * Maps each job's id text to a stable item id; entries are never removed, so ids stay
         * unique across list replacements.
         */
        private final Map<String, Long> stableIds = new HashMap<>();

        private LayoutInflater inflater;

        public PlanNextListAdapter(LayoutInflater inflater) {

            this.inflater = inflater;
            // Rows are then identified through getItemId below.
            setHasStableIds(true);
        }

        /**
         * Edges are inclusive: a point exactly on the right or bottom edge counts as inside.
         */
        private boolean isPointInView(View view, float x, float y, float left, float top) {
            return x >= left && x <= left + view.getWidth() &&
                    y >= top && y <= top + view.getHeight();
        }

        private boolean isEmpty() {
            return jobs == null || jobs.size() == 0;
        }

        /**
         * Returns null for an empty list or an out-of-range position instead of throwing.
         */
        private PlanViewModel.PlanItem getJobAt(int position) {
            if (isEmpty()) {
                return null;
            }
            return position >= 0 && position < jobs.size() ? jobs.get(position) : null;
        }

        @Override
        public int getItemCount() {
            int count;
            if (isEmpty()) {
                // One row for the placeholder when there are no jobs.
                count = 1;
            } else {
                count = jobs != null ? jobs.size() : 0;
            }
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            if (isEmpty()) {
                return TYPE_EMPTY;
            }
            return TYPE_JOB;
        }

        @Override
        public long getItemId(int position) {
            if (isEmpty()) {
                // The placeholder row gets id -1, as does a position with no job.
                return -1;
            }
            PlanViewModel.PlanItem job = getJobAt(position);
            if (job == null) {
                return -1;
            }
            // generate stable id (String, Long)
            String key = job.getIdText();
            // Ids are handed out in first-seen order: the first new key gets 0, the next 1 and so
            // on, so a job keeps its id when it moves.
            Long stableId = stableIds.get(key);
            if (stableId == null) {
                stableId = (long) stableIds.size();
                stableIds.put(key, stableId);
            }


            return stableId;
        }

        @Override public com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_EMPTY) {
                View view = inflater.inflate(R.layout.abc_next_list_empty, parent, false);
                return new com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder(view) {
                    @Override
                    public View getSwipeableContainerView() {
                        return null;
                    }
                };
            } else if (viewType == TYPE_JOB) {
                // Job rows get the fragment so their clicks can reach the view model and the
                // editor.
                return JobItemViewHolder.createViewHolder(inflater, PlanNextListFragment.this);
            } else {
                // Any other view type gets a holder around a plain, empty view.
                return new com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder(new View(parent.getContext())) {
                    @Override
                    public View getSwipeableContainerView() {
                        return null;
                    }
                };
            }
        }

        @Override
        public boolean onCheckCanDrop(int fromPosition, int toPosition) {
            return true;
        }

        /**
         * Reordering is written once, when the drag ends: the job at the start position is moved
         * to the end position in the view model. onMoveItem does nothing, so the adapter's own
         * list is not changed during the drag.
         */
        @Override public void onItemDragFinished(int fromPosition, int toPosition, boolean b) {
            int before = fromPosition;
            PlanViewModel.PlanItem job = getJobAt(before);
            if(job!=null) {
                planViewModel.moveJob(job, toPosition);
            }
        }

        @Override
        public boolean onCheckCanStartDrag(final com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder holder,
                                                     int position, int touchX, int touchY) {

            // Only job rows can be dragged; the placeholder cannot.
            if(holder instanceof JobItemViewHolder) {
                return true;
            }else{
                return false;
            }
        }

        @Override
        public int onGetSwipeReactionType(com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder holder, int position,
                                 int touchX, int touchY) {

            // Done (checked) jobs and non-job rows get reaction type 0.
            if(!(holder instanceof JobItemViewHolder && !((JobItemViewHolder) holder)
                        .checkboxDone.isChecked())){
                return 0;
            }

            // only touches inside the swipeable container start a swipe
            View v = holder.getSwipeableContainerView();
            // Otherwise the touch has to fall inside the swipe view, measured from its left and
            // top in its parent, to get reaction type 8201.
            if (isPointInView(v, touchX, touchY,
                    v.getLeft(), v.getTop())) {
                return 8201;
            }

            return 0;
        }

        @Override
        public ItemDraggableRange onGetItemDraggableRange(com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder holder, int position) {
            // No range is given for dragging.
            return null;
        }

        @Override
        public com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction onSwipeItem(com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder holder, final int position, int swipeDir) {
            // Long-press drag start, switched off in onSwipeItemStarted, is switched back on once
            // the swipe ends.
            swipeManager.setInitiateOnLongPress(true);

            // Swipe results 0 and 1 get the default action.
            if(swipeDir == 0 ||
                    swipeDir == 1){
                return new com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault();
            }

            if (holder instanceof JobItemViewHolder) {
                final PlanViewModel.PlanItem itemByPosition = getJobAt(position);
                PlanViewModel.PlanItem item = ((JobItemViewHolder) holder).job;
                if (itemByPosition == null) {
                    return new com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault();
                }
                // The holder's job must be the job now at this position; if the list changed under
                // the swipe, the default action is used and nothing is written.
                if (!itemByPosition.equals(item)) {
                    return new com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault();
                }

                // Swiping a job away removes the row and, like the later button, marks the job
                // done and moves it within the optional jobs to the top or bottom according to the
                // addLaterToTop preference.
                return new com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionRemoveItem() {
                    @Override
                    protected void onPerformAction() {
                        super.onPerformAction();
                        planViewModel.setJobDone(itemByPosition, true);
                        List<PlanViewModel.PlanItem> optional = planViewModel.getOptionalJobs();
                        int index = optional.indexOf(itemByPosition);
                        if(index >= 0) {
                            if(PreferenceDialog.load(PlanNextListFragment.this.getContext()).addLaterToTop) {
                                planViewModel.moveOptionalJob(itemByPosition, 0);
                            } else {
                                planViewModel.moveOptionalJob(itemByPosition, optional.size() -1);
                            }
                        }
                    }
                };
            }

            return new com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault();
        }

        @Override
        public void onSwipeItemStarted(com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder holder, int position) {
            // Turns off long-press drag start while a swipe runs, so holding a swipe does not
            // begin a drag.
            swipeManager.setInitiateOnLongPress(false);
        }

        @Override
        public void onMoveItem(int fromPosition, int toPosition) {
        }

        @Override
        public void onItemDragStarted(int position) {
        }

        @Override
        public void onSetSwipeBackground(com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder holder, int fromPosition, int toPosition) {

        }

        @Override
        public void onBindViewHolder(com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder holder, int position) {
            // The placeholder row needs no binding.
            if (holder instanceof JobItemViewHolder) {
                PlanViewModel.PlanItem item = getJobAt(position);
                JobItemViewHolder itemHolder = (JobItemViewHolder) holder;
                itemHolder.bind(item);

                Context context = itemHolder.itemView.getContext();
                // The accent colour comes from the theme for the plan's colour style (null when
                // there is no plan) and tints the background, close button and checkbox of every
                // bound row.
                int theme = ThemeResolver.getThemeResId((planViewModel==null||planViewModel.getPlan()==null)?null: planViewModel.getPlan().getColorStyle());
                Context ctx = new ContextThemeWrapper(context, theme);
                TypedValue typedValue = new TypedValue();
                ctx.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
                int colorAccent = typedValue.data;
                itemHolder.behind.setBackgroundColor(colorAccent);
                itemHolder.closeButton.setBackgroundColor(colorAccent);
                ColorStateList list = ColorStateList.valueOf(colorAccent);
                itemHolder.checkboxDone.setButtonTintList(list);

            }
        }

        public void setJobs(List<PlanViewModel.PlanItem> jobs) {
            this.jobs = jobs;
            // The whole list is reported changed, so every visible row is rebound.
            notifyDataSetChanged();
        }
    }
}
