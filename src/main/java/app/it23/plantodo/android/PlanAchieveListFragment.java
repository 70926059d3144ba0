/*
 * Lists a plan's pinned jobs as cards, tinted by the plan's ColorStyle, and lets the user tick one
 * off or open it in an editor. PlanViewModel is scoped to the host activity; onCreate subscribes
 * to its live data and onCreateView seeds the adapter, so the list fills whichever runs with data
 * first. Tapping a card adds AchieveTaskEditorFragment on top, with this fragment as its target
 * and the card as a shared element. The editor's save and delete hand changes back through a
 * one-shot lifecycle observer on this fragment, and delete offers an undo snackbar. onStop
 * dismisses that snackbar and saves the plan.
 */
package app.it23.plantodo.android;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.transition.TransitionManager;
import android.support.transition.TransitionSet;
import android.support.transition.ChangeClipBounds;
import android.support.transition.ChangeImageTransform;
import android.support.transition.ChangeBounds;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.data.store.ColorStyle;
import app.it23.plantodo.system.Consumption;
import app.it23.plantodo.system.viewmodel.PlanViewModel;
import app.it23.plantodo.system.viewmodel.PlanViewModel.PlanItem;
import app.it23.plantodo.system.viewmodel.PlanViewModel.PlanState;
import app.it23.progressapp.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanAchieveListFragment extends Fragment {

	/**
	 * Shared with other fragments of the same activity; the holders and the editor reach into it
	 * through this field.
	 */
	private PlanViewModel viewModel;

	AppBarLayout appBarLayout;

	Toolbar toolbar;

	RecyclerView recyclerView;

	/**
	 * Holds at most one delete-undo snackbar; every path that shows a new one or leaves the page
	 * dismisses the old one and nulls this field.
	 */
	public Snackbar snackbar;

	private ItemAdapter adapter;

	/**
	 * Wraps the context in the theme chosen for colorStyle and reads colorPrimary from it; toolbar
	 * and appBarLayout must already be set, so this only works once onCreateView has run.
	 */
	private void applyThemeColor(ColorStyle colorStyle) {
		int theme = ThemeUtils.ThemeResolver.getThemeResId(colorStyle);
		Context themedContext = new ContextThemeWrapper(getContext(), theme);
		TypedValue typedValue = new TypedValue();
		themedContext.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
		int color = typedValue.data;
		toolbar.setBackgroundColor(color);
		appBarLayout.setBackgroundColor(color);
	}

	/**
	 * A new adapter is created with each view, and the field is replaced so that live-data updates
	 * reach the list currently on screen.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.plan_achieve_page, container, false);
		this.toolbar = rootView.findViewById(R.id.toolbar);
		this.appBarLayout = rootView.findViewById(R.id.appBarLayout);
		this.recyclerView = rootView.findViewById(R.id.doneList);

		// Progress 1.0 draws the drawer icon fully morphed into a back arrow instead of the
		// three-line menu glyph.
		android.support.v7.graphics.drawable.DrawerArrowDrawable arrow = new android.support.v7.graphics.drawable.DrawerArrowDrawable(toolbar.getContext());
		arrow.setProgress(1.0f);
		toolbar.setNavigationIcon(arrow);

		((android.support.v7.app.AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.setAdapter(adapter = new ItemAdapter(inflater));

		// Fills the list from state the view model already holds; when no plan is loaded yet, the
		// list stays empty until the observer below delivers one.
		PlanViewModel.PlanState plan = viewModel.getPlan();
		if (plan != null) {
			applyThemeColor(plan.getColorStyle());
			adapter.setItems(
				viewModel.getPinnedJobs());
		}
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Scoping to the activity rather than this fragment makes the same instance shared across
		// fragments and kept across configuration changes.
		viewModel = ViewModelProviders.of(getActivity()).get(PlanViewModel.class);
		// Observing with this fragment as owner stops updates when it is destroyed; the adapter
		// check covers updates that arrive while no view exists.
		viewModel.getPlanListLive().observe(this, new Observer<PlanViewModel>() {
			@Override
			public void onChanged(PlanViewModel planViewModel) {
				applyThemeColor(planViewModel.getPlan().getColorStyle());
				if (adapter != null) {
					adapter.setItems(
						planViewModel.getPinnedJobs());
				}
			}
		});
	}

	/**
	 * Builds the editor's argument bundle from the item and current plan, adds the title, the
	 * later flag and the card's transition name, then adds the editor in this fragment's container
	 * on the back stack so Back returns to the list.
	 */
	void openEditor(PlanItem item, boolean later, View sender) {
		AchieveTaskEditorFragment editor = new AchieveTaskEditorFragment()
			.attachTo(this);
		PlanState plan = viewModel.getPlan();
		Bundle editorArgs = null;
		// getBundle hands back the bundle stored in this fragment's arguments, so the keys written
		// below also land in that stored bundle.
		if (getArguments() != null) {
			editorArgs = getArguments().getBundle("editor");
		}
		if (editorArgs == null) {
			editorArgs = new Bundle();
		}
		// Time spans and attachments are copied into new ArrayLists so the editor works on its own
		// lists, not the item's.
		TaskEditorFragmentBase.createArguments(
			editorArgs,
			item.getIdText(),
			null,
			item.getName(),
			item.getDate(),
			item.getAmount(),
			plan.getUnitName(),
			new ArrayList<Consumption>(item.getTimeSpans()),
			new ArrayList<Uri>(item.getAttachments()),
			plan.getColorStyle());

		String sharedElementTransitionName = null;
		// With no sender there is no transition name, so the editor opens without a shared-element
		// animation.
		if (sender != null) {
			sharedElementTransitionName = sender.getTransitionName();
		}
		AchieveTaskEditorFragment.putEditorArgs(editorArgs, plan.getName(), later, sharedElementTransitionName);
		editor.setArguments(editorArgs);

		// Ordering 0 is TransitionSet.ORDERING_TOGETHER, so bounds, image, transform and clip
		// changes all run at once while the card morphs into the editor.
		TransitionSet transition = new TransitionSet();
		transition.setOrdering(0);
		transition.addTransition(new ChangeBounds());
		transition.addTransition(new ChangeImageTransform());
		transition.addTransition(new android.support.transition.ChangeTransform());
		transition.addTransition(new ChangeClipBounds());
		editor.setSharedElementEnterTransition(transition);

		FragmentTransaction trans = getFragmentManager().beginTransaction();
		// The sender's name must match the name the editor gives its own card in onCreateView, or
		// the shared element has nothing to pair with.
		if (sharedElementTransitionName != null) {
			trans.addSharedElement(sender, sharedElementTransitionName);
		}
		// getId() is the container this fragment was added to, so the editor is stacked over the
		// list rather than replacing it.
		trans.add(getId(), editor).addToBackStack((String)null).commit();
	}

	@Override
	public void onStop() {
		// Dismissing here keeps an undo from being offered after the user has left the page.
		if (snackbar != null) {
			snackbar.dismiss();
			snackbar = null;
		}
		// Persists the plan on every stop, passing no completion callback.
		viewModel.savePlan((Runnable) null);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Maps the current item list onto JobItemViewHolders, using stable ids derived from each
	 * item's id text so RecyclerView can keep views matched to items across full refreshes.
	 */
	private class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private final int viewTypeJob = 0;

		private final int viewTypeEmpty = 1;

		private List<PlanItem> items;

		private LayoutInflater inflater;

		/**
		 * Grows with each distinct id text ever seen and is never cleared, so an item keeps its
		 * number for the adapter's lifetime.
		 */
		private final Map<String, Long> idCache = new HashMap<>();

		public ItemAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
			// Must be set before the adapter is attached to the RecyclerView, and relies on
			// getItemId returning the same value for the same item.
			setHasStableIds(true);
		}

		/**
		 * A null list and an empty list are treated the same.
		 */
		private boolean isEmpty() {
			return (items == null || items.size() == 0);
		}

		private PlanItem getItem(int adapterIndex) {
			if (isEmpty()) {
				return null;
			}
			// Returns null for an out-of-range index instead of throwing, and callers skip binding
			// in that case.
			return (adapterIndex >= 0 && adapterIndex < items.size()) ? items.get(adapterIndex) : null;
		}

		@Override
		public int getItemCount() {
			if (isEmpty()) {
				return 0;
			}
			return (items != null) ? items.size() : 0;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int adapterIndex) {
			// Only job holders are bound; the placeholder holders from onCreateViewHolder have
			// nothing to show.
			if (viewHolder instanceof JobItemViewHolder) {
				PlanItem item = getItem(adapterIndex);
				if (item == null) {
					return;
				}
				JobItemViewHolder checkItemViewHolder = (JobItemViewHolder) viewHolder;
				checkItemViewHolder.bind(item);
				Context context = checkItemViewHolder.itemView.getContext();
				// Passes a null ColorStyle when no plan is loaded and leaves the theme choice for
				// that case to ThemeResolver; the resolved colorAccent then tints the checkbox.
				int theme = ThemeUtils.ThemeResolver.getThemeResId(
					(viewModel == null || viewModel.getPlan() == null) ? null : viewModel.getPlan().getColorStyle());
				Context themedContext = new ContextThemeWrapper(context, theme);
				TypedValue typedValue = new TypedValue();
				themedContext.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
				int color = typedValue.data;
				checkItemViewHolder.checkboxDone.setButtonTintList(ColorStateList.valueOf(color));
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Empty and unknown view types both get a bare View, so the adapter always returns a
			// holder.
			if (viewType == viewTypeEmpty) {
				return new RecyclerView.ViewHolder(new View(parent.getContext())) {
				};
			}
			if (viewType == viewTypeJob) {
				return JobItemViewHolder.create(inflater, PlanAchieveListFragment.this);
			}
			return new RecyclerView.ViewHolder(new View(parent.getContext())) {
			};
		}

		@Override
		public int getItemViewType(int adapterIndex) {
			// The type depends only on whether the list is empty, not on the index.
			return isEmpty() ? viewTypeEmpty : viewTypeJob;
		}

		@Override
		public long getItemId(int adapterIndex) {
			// Returns -1, RecyclerView's NO_ID, when the list is empty or the index is out of
			// range.
			if (isEmpty()) {
				return -1;
			}
			PlanItem item = getItem(adapterIndex);
			if (item == null) {
				return -1;
			}
			// Stable ids: each item id text gets a running number on first sight
			String itemIdText = item.getIdText();
			Long id = idCache.get(itemIdText);
			// Numbers are handed out in first-seen order: ids "a" then "b" get 0 and 1, and a
			// later list of "b","c" keeps b at 1 and gives c 2.
			if (id == null) {
				id = Long.valueOf(idCache.size());
				idCache.put(itemIdText, id);
			}
			return id;
		}

		/**
		 * Keeps the caller's list reference rather than a copy, then rebinds every row; stable ids
		 * let views be matched to unchanged items.
		 */
		public void setItems(List<PlanItem> items) {
			this.items = items;
			notifyDataSetChanged();
		}

	}

	/**
	 * Shows one PlanItem as a card with a done checkbox, name, date, value and time spent, and
	 * sends card taps and unticks back to its fragment.
	 */
	static class JobItemViewHolder extends RecyclerView.ViewHolder {

		/**
		 * The card's elevation from the layout, captured once so a card restored from the flat
		 * done look gets its original depth back.
		 */
		private float cardElevation;

		@BindView(R.id.card)
		public CardView card;

		@BindView(android.R.id.icon)
		ImageView icon;

		@BindView(R.id.description)
		TextView description;

		@BindView(R.id.checkboxDone)
		CheckBox checkboxDone;

		@BindView(R.id.checkboxTouchDelegate)
		View checkboxTouchDelegate;

		@BindView(R.id.content)
		ViewGroup content;

		@BindView(R.id.dateText)
		TextView dateText;

		@BindView(R.id.footer)
		ViewGroup footer;

		@BindView(R.id.doneTimeText)
		TextView doneTimeText;

		@BindView(R.id.consumptionsText)
		TextView consumptionsText;

		@BindView(R.id.valueText)
		TextView valueText;

		private PlanViewModel.PlanItem item;

		/**
		 * Static, so one medium-length, locale-based date format is shared by every holder.
		 */
		private static DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

		private PlanAchieveListFragment fragment;

		/**
		 * Listeners read the item field when clicked, so they always act on the item bound most
		 * recently, not on one fixed at construction.
		 */
		public JobItemViewHolder(View itemView, PlanAchieveListFragment fragment) {
			super(itemView);
			// Binding must come first, because the lines below read card and the other bound
			// views.
			ButterKnife.bind(this, itemView);
			this.fragment = fragment;
			cardElevation = card.getCardElevation();
			card.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// PlanEditorFragment.currentPage equal to 1 is passed to the editor as the
					// later flag, and the card is the shared element.
					boolean later = PlanEditorFragment.currentPage == 1;
					fragment.openEditor(item, later, card);
				}
			});
			checkboxDone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Restyles the card before touching the model, so the strike-through shows at
					// once.
					updateDoneState();
					if (item != null) {
						if (fragment.viewModel != null) {
							Date now = checkboxDone.isChecked() ? Calendar.getInstance().getTime() : null;
							// Only unticking changes the model: it unpins the job, passing the
							// inverse of the later flag; ticking only changes the look.
							if (now == null) {
								boolean later = PlanEditorFragment.currentPage == 1;
								fragment.viewModel.unpinJob(item, !later);
							}
						}
					}
				}
			});
			// Let the whole delegate area forward touches to the checkbox
			checkboxTouchDelegate.post(new Runnable() {
				@Override
				public void run() {
					int delegateX = 0;
					int delegateY = 0;
					View delegate = checkboxTouchDelegate;
					int delegateWidth = delegate.getMeasuredWidth();
					int delegateHeight = delegate.getMeasuredHeight();
					// Posting defers this until after layout, when measured sizes are known; the
					// rect spans the delegate view in its own coordinates, from 0,0 to its width
					// and height.
					Rect rect = new Rect(delegateX, delegateY, delegateWidth, delegateHeight);
					TouchDelegate touchDelegate = new TouchDelegate(rect, checkboxDone);
					delegate.setTouchDelegate(touchDelegate);
				}
			});
			// The date line starts hidden; updateDoneState also hides it when the item is done.
			dateText.setText(null);
			dateText.setVisibility(View.GONE);


		}

		private static PlanAchieveListFragment.JobItemViewHolder create(LayoutInflater inflater, PlanAchieveListFragment fragment) {
			// Inflating with the RecyclerView as parent but not attaching gives the item the right
			// layout params while leaving attachment to RecyclerView.
			View itemView = inflater.inflate(R.layout.plan_editor_page_item_job_done, fragment.recyclerView, false);
			return new PlanAchieveListFragment.JobItemViewHolder(itemView, fragment);
		}

		/**
		 * Gives each card a transition name unique to its item, for example "job:" followed by the
		 * id, so the shared-element transition finds exactly one card.
		 */
		private static String jobKey(PlanViewModel.PlanItem item) {
			return "job:" + item.getId();
		}

		/**
		 * Switches the card between its done and not-done looks from the checkbox state; the
		 * not-done branch reads item, so an item must be bound first.
		 */
		private void updateDoneState() {
			// Animates the elevation, alpha, visibility and line-count changes below, in place of
			// an instant jump.
			TransitionManager.beginDelayedTransition(card);
			if (checkboxDone.isChecked()) {
				card.setCardElevation(0);
				content.setAlpha(0.8f);
				icon.setVisibility(View.GONE);
				dateText.setVisibility(View.GONE);

				description.setMaxLines(1);
				// The flags start from the checkbox's paint flags, with the strike-through bit
				// added here and removed in the else branch.
				description.setPaintFlags(checkboxDone.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				description.setEnabled(false);
				doneTimeText.setEnabled(false);
				consumptionsText.setEnabled(false);
				valueText.setEnabled(false);
			} else {
				card.setCardElevation(cardElevation);
				content.setAlpha(1f);

				// The icon comes back only when the item has attachments; otherwise it stays as it
				// was.
				if (item.getAttachments().size() > 0) {
					icon.setVisibility(View.VISIBLE);
				}
				description.setMaxLines(Integer.MAX_VALUE);
				description.setPaintFlags(checkboxDone.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
				description.setEnabled(true);
				doneTimeText.setEnabled(true);
				consumptionsText.setEnabled(true);
				valueText.setEnabled(true);
			}
		}

		/**
		 * A null item clears the row's text and hides optional lines; otherwise each of the value,
		 * date, icon and time lines is shown or hidden based on its data, and the footer is hidden
		 * when all three footer lines are.
		 */
		public void bind(PlanViewModel.PlanItem item) {
			if (item == null) {
				this.item = null;
				checkboxDone.setChecked(false);
				description.setText(null);
				icon.setVisibility(View.GONE);
				consumptionsText.setText(null);
				consumptionsText.setVisibility(View.GONE);
				doneTimeText.setText(null);
				doneTimeText.setVisibility(View.GONE);

				ViewCompat.setTransitionName(card, (String) null);
				return;
			}
			// Stored before updateDoneState runs, since that method reads the item's attachments.
			this.item = item;
			Context context = itemView.getContext();
			ViewCompat.setTransitionName(card, jobKey(item));
			description.setText(item.getName());
			checkboxDone.setChecked(item.hasDate());
			updateDoneState();

			BigDecimal amount = item.getAmount();
			String amountUnitName = item.getUnitName();
			// A value line needs both an amount and a unit name; either one missing hides the
			// line.
			if (amount != null && amountUnitName != null) {
				valueText.setText(context.getString(R.string.taskUnit_customizeExpression, amount.toPlainString(), amountUnitName));
				valueText.setVisibility(View.VISIBLE);
			} else {
				valueText.setText(null);
				valueText.setVisibility(View.GONE);
			}

			Date noticeDate = item.getDate();
			if (noticeDate == null) {
				doneTimeText.setText(null);
				doneTimeText.setVisibility(View.GONE);
			} else {
				doneTimeText.setText(dateFormat.format(noticeDate));
				doneTimeText.setVisibility(View.VISIBLE);
			}
			List<Uri> attachments = item.getAttachments();
			// The thumbnail shows only for items not yet done and loads just the first attachment;
			// otherwise the image is cleared so a recycled view does not show another item's
			// picture.
			if (!item.hasDate() && attachments.size() > 0) {
				icon.setVisibility(View.VISIBLE);
				Glide.with(icon).load(attachments.get(0)).into(icon);
			} else {
				icon.setImageDrawable(null);
				icon.setVisibility(View.GONE);
			}
			List<Consumption> spans = item.getTimeSpans();
			if (spans.size() > 0) {
				// Sums each span's end minus start in milliseconds, for example spans of 30 and 45
				// minutes give 4,500,000 ms, which is 75 minutes.
				long duration = 0;
				for (Consumption span : spans) {
					duration += span.getEndTime() - span.getStartTime();
				}
				// Integer division truncates, so 59 minutes 59 seconds shows as 59 minutes.
				int minutes = (int) (duration / 1000 / 60);
				if (minutes / 60 == 0) {
					minutes = minutes % 60;
					consumptionsText.setText(context.getString(R.string.deltaTime_totalMinuteFormat, String.valueOf(minutes)));
				} else {
					// An hour or more shows hours to one decimal, rounded half up: 75 minutes
					// gives 1.3 and 125 gives 2.1. 120 gives 2.0, stripped to 2, and 600 gives
					// 10.0, which strips to 1E+1 but toPlainString prints as 10.
					BigDecimal hours = new BigDecimal(minutes).divide(new BigDecimal(60), 1, RoundingMode.HALF_UP);
					hours = hours.stripTrailingZeros();
					consumptionsText.setText(context.getString(R.string.deltaTime_totalHourFormat, hours.toPlainString()));
				}
				consumptionsText.setVisibility(View.VISIBLE);
			} else {
				consumptionsText.setText(null);
				consumptionsText.setVisibility(View.GONE);
			}
			// Hides the footer strip when it would hold nothing, so an empty row takes no space.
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
	 * Edits one job on top of the list; save and delete report back to the target
	 * PlanAchieveListFragment and then pop this editor off the back stack.
	 */
	public static class AchieveTaskEditorFragment extends TaskEditorFragmentBase {

		/**
		 * Request code 0 is unused; onSave and onDelete read the list fragment back through
		 * getTargetFragment.
		 */
		public PlanAchieveListFragment.AchieveTaskEditorFragment attachTo(PlanAchieveListFragment parent) {
			setTargetFragment(parent, 0);
			return this;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = super.onCreateView(inflater, container, savedInstanceState);
			Bundle args = getArguments();
			String title = null;
			if (args != null) {
				title = args.getString("title", null);
			}
			header.setTitle(title);
			// Giving the editor's card the same name as the tapped card lets the shared-element
			// transition pair them.
			String sharedElementTransitionName = args.getString("cardtransitionname");
			if (sharedElementTransitionName != null) {
				ViewCompat.setTransitionName(card, sharedElementTransitionName);
			}
			return view;
		}

		/**
		 * Writes the three keys this editor reads later: the header title, the later flag read by
		 * updateDoneTimeText, and the card transition name.
		 */
		public static Bundle putEditorArgs(Bundle args, String title, boolean updateDoneTime, String sharedElementTransitionName) {
			args.putString("title", title);
			args.putBoolean("later", updateDoneTime);
			args.putString("cardtransitionname", sharedElementTransitionName);
			return args;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			Bundle args = getArguments();
			// Fails fast when the editor was not opened through openEditor, which both sets
			// arguments and attaches the list fragment as target.
			if (args == null || !(getTargetFragment() instanceof PlanAchieveListFragment)) {
				throw new IllegalArgumentException();
			}

		}

		/**
		 * Defaults to false when the later key is absent.
		 */
		private boolean updateDoneTimeText() {
			Bundle args = getArguments();
			if (args != null && args.containsKey("later")) {
				return args.getBoolean("later");
			}
			return false;
		}

		@Override
		protected void onDelete(String id) {
			// Deletes quietly do nothing when the target is not the list fragment.
			Fragment parent = getTargetFragment();
			if (!(parent instanceof PlanAchieveListFragment)) return;
			PlanAchieveListFragment fragment = (PlanAchieveListFragment) parent;
			// Apply the removal once the list fragment is started again
			fragment.getLifecycle().addObserver(new GenericLifecycleObserver() {
				@Override
				public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
					if (!Lifecycle.Event.ON_START.equals(event)) {
						return;
					}
					source.getLifecycle().removeObserver(this);
					// Searches the regular, optional and pinned lists in that order and takes the
					// first item whose id text matches.
					List<PlanItem> allJobs = new ArrayList<>();
					allJobs.addAll(fragment.viewModel.getRegularJobs());
					allJobs.addAll(fragment.viewModel.getOptionalJobs());
					allJobs.addAll(fragment.viewModel.getPinnedJobs());
					PlanItem item = null;
					for (PlanItem planItem : allJobs) {
						if (planItem.getIdText().equals(id)) {
							item = planItem;
							break;
						}
					}
					if (item == null) {
						return;
					}
					RecyclerView recycler = fragment.recyclerView;
					if (recycler == null) {
						return;
					}
					// The returned index is kept so the undo action can put the item back at the
					// same place; -1 means nothing was removed, so no snackbar is shown.
					final int index = fragment.viewModel.removeJob(item);
					if (index == -1) {
						return;
					}
					// Only one undo is offered at a time; a newer delete replaces the older
					// snackbar.
					if (fragment.snackbar != null) {
						fragment.snackbar.dismiss();
						fragment.snackbar = null;
					}

					final PlanItem removedItem = item;
					fragment.snackbar = Snackbar.make(recycler, R.string.snackbarDeleteItem, Snackbar.LENGTH_LONG)
							.setActionTextColor(recycler.getContext().getResources().getColor(R.color.colorAccentLight))
							.setAction(R.string.snackbarUndo, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (recycler == null) {
										return;
									}
									// Undo reinserts the exact removed item at its old index.
									fragment.viewModel.insertJob(removedItem, index);
								}
							})
							.addCallback(new android.support.design.widget.BaseTransientBottomBar.BaseCallback<Snackbar>() {
								@Override
								public void onShown(Snackbar transientBottomBar) {
									super.onShown(transientBottomBar);
								}

								@Override
								public void onDismissed(Snackbar transientBottomBar, int event) {
								}
							});
					fragment.snackbar.show();

					// Dismiss the snackbar on the next touch anywhere in the list page
					View bottomEdge = fragment.getView();
					if (bottomEdge != null) bottomEdge.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							v.setOnTouchListener(null);
							if (fragment.snackbar != null) {
								fragment.snackbar.dismiss();
								fragment.snackbar = null;
							}
							return false;
						}
					});
				}
			});

			// If the list fragment is already started, the lifecycle replays ON_START to the
			// observer while it is being added, so the removal can run before this pop; otherwise
			// it waits until the list starts.
			getFragmentManager().popBackStack();
		}

		@Override
		protected void onSave(String id, Date doneTime, String description, Date time,
							  BigDecimal amount, List<Consumption> consumptions, List<Uri> attachments) {
			// Edits quietly do nothing when the target is not the list fragment or it has no view
			// model yet.
			Fragment parent = getTargetFragment();
			if (!(parent instanceof PlanAchieveListFragment)) return;
			PlanAchieveListFragment fragment = (PlanAchieveListFragment) parent;
			if (fragment.viewModel == null) return;

			// Apply the edit once the list fragment is started again
			fragment.getLifecycle().addObserver(new GenericLifecycleObserver() {
				@Override
				public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
					if (!Lifecycle.Event.ON_START.equals(event)) {
						return;
					}
					// Removing itself first makes the observer run once, even if the fragment
					// starts again later.
					source.getLifecycle().removeObserver(this);
					if (id != null) {
						List<PlanItem> allJobs = new ArrayList<>();
						allJobs.addAll(fragment.viewModel.getRegularJobs());
						allJobs.addAll(fragment.viewModel.getOptionalJobs());
						allJobs.addAll(fragment.viewModel.getPinnedJobs());
						PlanItem item = null;
						for (PlanItem planItem : allJobs) {
							if (id.equals(planItem.getIdText())) {
								item = planItem;
								break;
							}
						}
						if (item != null) {
							// With no time, the later flag comes from the arguments and the item
							// stays pinned. With a time, later is false and a pinned item is
							// unpinned.
							boolean later = time == null ? updateDoneTimeText() : false;
							boolean unpin = time == null ? false : item.isPinned();
							fragment.viewModel.updateJob(item, later, description, time, unpin, amount, consumptions, attachments);
						}
					}

				}
			});
			// Closes the editor; the observer above applies the edit when the list fragment
			// reaches ON_START.
			getFragmentManager().popBackStack();
		}

		@Override
		protected void onConsumptionsChanged(List<Consumption> consumptions) {
			// The dialog is seeded from the editor's current getConsumptions(), and its result is
			// written back through setConsumptions.
			Bundle args = TimeConsumptionDialog.createArguments(new Bundle(), getColorStyle(), null, getConsumptions());
			TimeConsumptionDialog dialog = new TimeConsumptionDialog();
			dialog.setArguments(args);

			dialog.setCallback(new TimeConsumptionDialog.ResultCallback() {
				@Override
				public void onResult(List<Consumption> consumptions) {
					setConsumptions(consumptions);
				}
			}).show(getFragmentManager(), null);
		}
	}
}
