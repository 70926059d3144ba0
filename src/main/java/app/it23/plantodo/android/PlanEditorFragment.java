/*
 * Runs the plan editor screen: a header with the plan's name, date range, time-elapsed and cycle
 * bars and an achieved-versus-planned value bar, above a two-page pager of task lists and a
 * floating add button. All state lives in a PlanViewModel shared at activity scope.
 * onActivityCreated obtains it and registers an observer whose callback redraws the header through
 * updateDateProgress, applyColorStyle, updateNextLabel and updateValueProgress. Click handlers,
 * menu actions and dialogs write back through the view model's setters and job methods. The nested
 * PlanTaskEditorFragment is added over this fragment in the same container, applies its save or
 * delete to the owner's view model once the owner's lifecycle is started, and pops itself. onStop
 * saves the plan unless cancelPendingOnStop has been cleared.
 */
package app.it23.plantodo.android;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.transition.Slide;
import android.support.transition.TransitionListenerAdapter;
import android.support.transition.ChangeTransform;
import android.support.transition.TransitionManager;
import android.support.transition.TransitionSet;
import android.support.transition.ChangeImageTransform;
import android.support.transition.ChangeBounds;
import android.support.transition.ChangeClipBounds;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.Transition;
import android.util.Pair;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.it23.plantodo.android.ThemeUtils.ThemeResolver;
import app.data.store.ColorStyle;
import app.it23.plantodo.system.Consumption;
import app.it23.plantodo.system.CycleCalculator;
import app.it23.plantodo.system.viewmodel.PlanViewModel;
import app.it23.progressapp.BatchTaskDialogFragment;
import app.it23.progressapp.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.threeten.bp.format.FormatStyle;
import org.threeten.bp.LocalDate;

/**
 * Abstract: subclasses supply openAchieveActivity. The hosting activity must be an
 * AppCompatActivity, because onCreateView casts to it to install the toolbar as the action bar.
 */
public abstract class PlanEditorFragment extends Fragment {
    /**
     * Localized long-style formatter used for the begin and end date labels.
     */
    private static final org.threeten.bp.format.DateTimeFormatter dateFormatter = org.threeten.bp.format.DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG);
    /**
     * Index of the last page the pager moved to, written by the page-change listener. Being
     * static, it is shared by every instance of this class.
     */
    public static int currentPage = 0;

    /**
     * Activity-scoped view model assigned in onActivityCreated, so it is still null during the
     * first onCreateView. Most handlers read the plan through it.
     */
    PlanViewModel viewModel;
    /**
     * Custom-view tabs for page 0 (next tasks) and page 1 (later tasks). updateNextLabel rewrites
     * the text inside nextTab.
     */
    TabLayout.Tab nextTab;
    TabLayout.Tab laterTab;

    /**
     * The annotated views below are bound by ButterKnife in onCreateView and released in
     * onDestroyView, so they are only usable between those two calls.
     */
    @BindView(R.id.appBarLayout)
    AppBarLayout appBarLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.nameEditText)
    EditText nameEditText;

    @BindView(R.id.dateProgressLayout)
    ViewGroup dateProgressLayout;
    @BindView(R.id.beginDateText)
    TextView beginDateText;
    @BindView(R.id.beginDateTitle)
    TextView beginDateTitle;
    @BindView(R.id.endDateText)
    TextView endDateText;
    @BindView(R.id.endDateTitle)
    TextView endDateTitle;

    /**
     * Each progress row is a pair of weighted TextViews: the left weight is the filled part and
     * the right weight is the rest. The percentage label goes on whichever side has room for it.
     */
    @BindView(R.id.passProgressLayout)
    ViewGroup passProgressLayout;
    @BindView(R.id.passProgressLeft)
    TextView passProgressLeft;
    @BindView(R.id.passProgressRight)
    TextView passProgressRight;

    @BindView(R.id.cycleProgressLayout)
    ViewGroup cycleProgressLayout;
    @BindView(R.id.cycleProgressLeft)
    TextView cycleProgressLeft;
    @BindView(R.id.cycleProgressRight)
    TextView cycleProgressRight;

    @BindView(R.id.nextProgressLayout)
    ViewGroup nextProgressLayout;
    @BindView(R.id.nextProgressLeft)
    TextView nextProgressLeft;
    @BindView(R.id.nextProgressRight)
    TextView nextProgressRight;

    @BindView(R.id.valueLayout)
    ViewGroup valueLayout;
    @BindView(R.id.valueProgressLayout)
    ViewGroup valueProgressLayout;
    @BindView(R.id.achieveValue)
    TextView achieveValue;
    @BindView(R.id.achieveValueTitle)
    TextView achieveValueTitle;
    @BindView(R.id.planValueTitle)
    TextView planValueTitle;
    @BindView(R.id.planValue)
    TextView planValue;
    @BindView(R.id.achieveProgressLayout)
    ViewGroup achieveProgressLayout;
    @BindView(R.id.achieveProgressLeft)
    TextView achieveProgressLeft;
    @BindView(R.id.achieveProgressRight)
    TextView achieveProgressRight;


    @BindView(R.id.viewPager)
    ViewPager viewPager;

    @BindView(R.id.tabLayout)
    TabLayout tabLayout;

    @BindView(R.id.addButton)
    FloatingActionButton addButton;

    /**
     * Returned by ButterKnife.bind; onDestroyView calls unbind on it.
     */
    Unbinder unbinder;
    /**
     * Found by id rather than bound. updateDateProgress hides it whenever the plan has no usable
     * date range.
     */
    private ViewGroup dateLayout;

    /**
     * The pending undo bar from a task deletion. It is kept so that a new deletion, a touch on the
     * page or onStop can dismiss it first.
     */
    private Snackbar snackbar;
    /**
     * When true, onStop saves the plan. The delete menu action and disableCancelOnStop clear it.
     */
    private boolean cancelPendingOnStop = true;

    /**
     * Stores colorStyle under the key that onActivityCreated reads back. A null bundle is replaced
     * by a new one, and a null style leaves the bundle unchanged, so the caller gets a usable
     * bundle either way.
     */
    public static Bundle putColorStyle(Bundle bundle, ColorStyle colorStyle) {
        if (bundle == null) bundle = new Bundle();
        if (colorStyle != null) {
            bundle.putSerializable("usecolorstyle", colorStyle);
        }
        return bundle;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.plan_editor_page, container, false);
        dateLayout = view.findViewById(R.id.dateLayout);

        // Binding must come before any use of the annotated fields below.
        unbinder = ButterKnife.bind(this, view);

        // Children are clipped to each bar container's outline, so the weighted text views draw
        // only inside it.
        dateProgressLayout.setClipToOutline(true);
        valueProgressLayout.setClipToOutline(true);

        // The toolbar becomes the activity's action bar. With setHasOptionsMenu on, that bar
        // routes menu creation and item clicks to this fragment's option-menu callbacks.
        setHasOptionsMenu(true);
        ((android.support.v7.app.AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

        // A DrawerArrowDrawable at progress 1 is drawn as the back arrow rather than the
        // three-line icon.
        android.support.v7.graphics.drawable.DrawerArrowDrawable drawable = new android.support.v7.graphics.drawable.DrawerArrowDrawable(toolbar.getContext());
        drawable.setProgress(1f);
        toolbar.setNavigationIcon(drawable);

        // Begin-date picker. It opens on the stored begin date, or today when there is none, and
        // is themed with the plan's colour style.
        beginDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalDate[] dates = viewModel.getPlan().getDateRange();
                LocalDate begin = dates != null ? dates[0] : null;
                if (begin == null) begin = LocalDate.now();
                Context context = new ContextThemeWrapper(getContext(), ThemeResolver.getThemeResId(viewModel.getPlan().getColorStyle()));
                DatePickerDialog dateDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // The callback may fire after the view model is gone, and it only edits an
                        // existing range; with no range it does nothing.
                        if (viewModel == null) return;

                        LocalDate[] dates = viewModel.getPlan().getDateRange();
                        if (dates == null) return;
                        // DatePicker months are 0-based while LocalDate months are 1-based. That
                        // is why the callback adds one here and the dialog is opened with
                        // getMonthValue() - 1.
                        LocalDate localDate = LocalDate.of(year, month + 1, day);
                        // Rejects a begin later than the stored end, which is exclusive. A begin
                        // equal to that exclusive end passes this check.
                        if (dates[1].compareTo(localDate) < 0) {
                            Toast.makeText(getContext(), R.string.planEditorPage_toastIllegalDataRange, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        viewModel.setDateRange(localDate, dates[1]);
                    }
                }, begin.getYear(), begin.getMonthValue() - 1, begin.getDayOfMonth());
                dateDialog.show();
            }
        });

        // End-date picker. The stored end is exclusive, so the dialog opens on the day before it,
        // the last day that belongs to the plan.
        endDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalDate[] dates = viewModel.getPlan().getDateRange();
                LocalDate local = dates != null ? dates[1] : null;
                if (local == null)  local = LocalDate.now();
                else  local = local.minusDays(1);

                Context context = new ContextThemeWrapper(getContext(), ThemeResolver.getThemeResId(viewModel.getPlan().getColorStyle()));
                DatePickerDialog dateDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        if (viewModel == null) return;

                        LocalDate[] dates = viewModel.getPlan().getDateRange();
                        if (dates == null) return;
                        LocalDate localDate = LocalDate.of(year, month + 1, day);
                        // An end before the begin is refused. On success the chosen inclusive day
                        // is stored as the next day; for example, picking day 10 stores day 11 as
                        // the exclusive end.
                        if (localDate.compareTo(dates[0]) < 0) {
                            Toast.makeText(getContext(), R.string.planEditorPage_toastIllegalDataRange, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        viewModel.setDateRange(dates[0], localDate.plusDays(1));
                    }
                }, local.getYear(), local.getMonthValue() - 1, local.getDayOfMonth());
                dateDialog.show();
            }
        });

        // Opens the achievement screen, which needs the plan's id. An unsaved plan is saved first,
        // and the screen opens from the save callback once an id exists.
        achieveValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlanViewModel.PlanState plan = viewModel.getPlan();
                if (plan == null) return;

                Long id = plan.getId();
                if (id != null) { // Already saved plan.
                    startActivity(PlanAchieveActivity.newIntent(getContext(), id));
                } else {
                    viewModel.savePlan(new Runnable() {
                        @Override
                        public void run() {
                            PlanViewModel.PlanState plan = viewModel.getPlan();
                            if (plan == null) return;

                            Long id = plan.getId();
                            if (id != null) {
                                startActivity(PlanAchieveActivity.newIntent(getContext(), id));
                            }
                        }
                    });
                }
            }
        });

        // Unit editor dialog. An empty field means the plan uses no unit, and OK stores null in
        // that case.
        planValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
                LayoutInflater i = LayoutInflater.from(getContext());
                View view = i.inflate(R.layout.plan_editor_page_unit_editor, null);
                final TextInputEditText text = view.findViewById(android.R.id.edit);
                text.setText(viewModel.getPlan().getUnitName());
                final TextInputLayout layout = (TextInputLayout)view;

                // Shows a fixed hint as the layout error while the field is empty and clears it
                // otherwise. It runs on every edit and once before the dialog shows, so the first
                // state matches the starting text.
                final Runnable validate = new Runnable() {
                    @Override
                    public void run() {
                        Editable textField = text.getText();
                        if (textField == null || textField.toString().equals("")) {
                            layout.setError("不使用單位");
                        } else {
                            layout.setError(null);
                        }
                    }
                };

                text.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        validate.run();
                    }
                });
                validate.run();
                builder.setView(view);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Empty text maps to null, so updateValueProgress and updateNextLabel fall
                        // back to counting items instead of summing amounts.
                        String unitName = null;
                        Editable textField = text.getText();
                        if (textField != null && !textField.toString().equals("")) unitName = textField.toString();
                        viewModel.setUnitName(unitName);
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setCancelable(true);
                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });

        // Page 0 holds the next-task list and page 1 the later-task list; isLaterPageSelected
        // relies on this order.
        viewPager.setAdapter(new PlanPagerAdapter());

        nextTab = tabLayout.newTab();
        View view2 = LayoutInflater.from(getContext()).inflate(R.layout.planeditorpage_tab, null);
        TextView nextTabText = view2.findViewById(R.id.text);
        // The tab icon comes from a theme attribute resolved against the tab layout's context.
        // getResourceId returns 0 when the theme doesn't define the attribute.
        TypedArray a = tabLayout.getContext().getTheme().obtainStyledAttributes(new int [] { R.attr.available_icon_24dp_abc });
        int resId = a.getResourceId(0,0);
        a.recycle();
        // Next tab: icon on the left and text aligned left.
        nextTabText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(resId),null,null, null);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) nextTabText.getLayoutParams();
        params.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
        nextTabText.setLayoutParams(params);
        nextTabText.setText(R.string.nextTaskTitle);
        nextTab.setCustomView(view2);
        tabLayout.addTab(nextTab);

        laterTab = tabLayout.newTab();
        View view3 = LayoutInflater.from(getContext()).inflate(R.layout.planeditorpage_tab, null);
        TextView laterTabText = view3.findViewById(R.id.text);
        a = tabLayout.getContext().getTheme().obtainStyledAttributes(new int [] { R.attr.time_icon_24dp_abc });
        resId = a.getResourceId(0,0);
        a.recycle();
        // The later tab mirrors the next tab: icon on the right and text aligned right.
        laterTabText.setCompoundDrawablesWithIntrinsicBounds(null, null,getResources(). getDrawable(resId), null);
        params = (FrameLayout.LayoutParams) laterTabText.getLayoutParams();
        params.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
        laterTabText.setLayoutParams(params);
        laterTabText.setText(R.string.laterTaskTitle);
        laterTab.setCustomView(view3);
        tabLayout.addTab(laterTab);

        // A selected tab's text animates to full size and an unselected one to 60%. Reselecting
        // the next tab opens the estimate dialog, but only when the plan's ratio is positive.
        final TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                TextView textView = tabView.findViewById(R.id.text);
                textView.animate().scaleX(1).scaleY(1).setDuration(300);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                TextView textView = tabView.findViewById(R.id.text);
                textView.animate().scaleX(0.6f).scaleY(0.6f).setDuration(300);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab == nextTab) {
                    BigDecimal ratio = viewModel.getPlan().getRatio();
                    if (ratio != null && ratio.compareTo(BigDecimal.ZERO) > 0) {
                        showEstimateDialog();
                    }
                }
            }
        };

        tabLayout.addOnTabSelectedListener(tabListener);
        // Links pager and tabs both ways. This listener moves the tab indicator when the page
        // changes and records the page in currentPage; the ViewPagerOnTabSelectedListener below
        // switches the page when a tab is tapped.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                PlanEditorFragment.currentPage = position;
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        // The listener was attached after the tabs were added, so the initial scale is applied by
        // hand: next at full size, later shrunk.
        tabListener.onTabSelected(nextTab);
        tabListener.onTabUnselected(laterTab);
        // When the activity enters with a shared-element transition, the same scales are applied
        // again once that transition ends.
        Transition transition = getActivity().getWindow().getSharedElementEnterTransition();
        if (transition != null) {
            transition.addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {

                }

                @Override
                public void onTransitionEnd(Transition transition) {
                        tabListener.onTabSelected(nextTab);
                        tabListener.onTabUnselected(laterTab);
                }

                @Override
                public void onTransitionCancel(Transition transition) {

                }

                @Override
                public void onTransitionPause(Transition transition) {

                }

                @Override
                public void onTransitionResume(Transition transition) {

                }
            });
        }

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNewTaskEditor();
            }
        });

        // Pushes name edits into the view model. lastText holds a copy of the previous text, so
        // repeated callbacks with identical text don't call setPlanName again.
        nameEditText.addTextChangedListener(new TextWatcher() {
            private Editable lastText;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Editable text = nameEditText.getText();
                if (lastText != null && text != null && lastText.toString().equals(text.toString()))
                    return;
                // A copy is needed because the EditText hands back its own Editable, which keeps
                // changing as the user types. Keeping that reference would make the comparison
                // above always match.
                lastText = text != null ? Editable.Factory.getInstance().newEditable(text) : null;
                viewModel.setPlanName(text != null ? text.toString() : null);
            }
        });

        // Opens the cycle dialog with the last day of today's cycle and the plan's inclusive begin
        // and end. Nothing happens without a plan, a date range, a cycle calculator or a cycle for
        // today.
        dateProgressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlanViewModel.PlanState plan = viewModel == null ? null : viewModel.getPlan();
                if (plan == null) return;

                LocalDate[] dates = plan.getDateRange();
                if (dates == null) return;

                CycleCalculator calculator = viewModel.buildCycle();
                if (calculator == null) return;

                Pair<LocalDate, LocalDate> range = calculator.getCycle(LocalDate.now());
                if (range == null) return;

                int themeId = ThemeResolver.getThemeResId(viewModel.getPlan().getColorStyle());
                Context context = new ContextThemeWrapper(getContext(), themeId);

                TypedValue typedValue = new TypedValue();
                Resources.Theme theme = context.getTheme();
                theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
                int colorPrimary = typedValue.data;
                // Both the cycle end and the plan end are stored exclusive, so each is shifted
                // back one day before display.
                PlanDateProgressDialog.newInstance(range.second.minusDays(1), colorPrimary, dates[0], dates[1].minusDays(1)).show(getFragmentManager(), null);
            }
        });

        // On first creation viewModel is still null here, because onActivityCreated runs after
        // onCreateView, so these calls take their empty branches. When the view is rebuilt with
        // the view model already set, they draw the current plan at once.
        updateDateProgress();
        updateValueProgress();
        applyColorStyle();

        return view;
    }

    /**
     * True when the later-task list (page 1) is showing. It decides which list new tasks,
     * batch-added tasks and deletions use.
     */
    private boolean isLaterPageSelected() {
        return viewPager.getCurrentItem() == 1;
    }

    /**
     * Resolves primaryDark, primary and primaryLight from the theme mapped from the plan's colour
     * style. These paint the status bar, the elapsed bar, the achieved bar, the tab indicator, the
     * add button and the achieved-value text. It returns quietly while there is no plan.
     */
    private void applyColorStyle() {
        PlanViewModel.PlanState plan = viewModel == null ? null : viewModel.getPlan();
        if (plan == null) return;

        int themeId = ThemeResolver.getThemeResId(viewModel.getPlan().getColorStyle());
        Context context = new ContextThemeWrapper(getContext(), themeId);

        // One TypedValue is reused, so each colour is copied out of data before the next
        // resolveAttribute overwrites it.
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
        int colorPrimaryDark = typedValue.data;
        theme .resolveAttribute(R.attr.colorPrimary, typedValue, true);
        int colorPrimary = typedValue.data;
        theme.resolveAttribute(R.attr.colorPrimaryLight, typedValue, true);
        int colorPrimaryLight = typedValue.data;

        getActivity().getWindow().setStatusBarColor(colorPrimaryDark);

        passProgressLeft.setBackgroundColor(colorPrimaryLight);
        achieveProgressLeft.setBackgroundColor(colorPrimary);
        tabLayout.setSelectedTabIndicatorColor(colorPrimary);
        addButton.setBackgroundTintList(ColorStateList.valueOf(colorPrimary));

        achieveValue.setTextColor(colorPrimaryDark);
    }

    /**
     * Builds the estimate dialog's input. Undated regular jobs are pending; dated regular jobs
     * plus every pinned job form the estimated set, which the data source then sorts and converts.
     */
    private void showEstimateDialog() {
        List<PlanViewModel.PlanItem> regular = new ArrayList<>();
        List<PlanViewModel.PlanItem> pending = new ArrayList<>();

        for (PlanViewModel.PlanItem item : viewModel.getRegularJobs()) {
            if (item.hasDate()) regular.add(item);
            else pending.add(item);
        }
        regular.addAll(viewModel.getPinnedJobs()); // pinned item also belong to regular item.

        PlanEstimateEditorFragment dialogFragment = new PlanEstimateEditorFragment();
        dialogFragment.setColorStyle(viewModel.getPlan().getColorStyle());
        dialogFragment.setDataSource(new PlanEstimateEditorFragment.SortedEstimateDataSource(regular, viewModel.getPlan().getUnitName(), pending));
        dialogFragment.show(getFragmentManager(), null);
    }

    /**
     * Runs after onCreateView, so the bound views exist when the observer fires. The observer is
     * tied to this fragment's lifecycle and only receives updates while the fragment is started.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Scoped to the activity, so the same PlanViewModel is shared with other fragments of that
        // activity and survives configuration changes.
        viewModel = ViewModelProviders.of(getActivity()).get(PlanViewModel.class);

        viewModel.getPlanListLive().observe(this, new Observer<PlanViewModel>() {
            // The last date range and colour style seen. The date and colour redraws run only when
            // these change, while the next label and the value bars refresh on every update.
            private LocalDate[] dates;
            private ColorStyle colorStyle;

            @Override
            public void onChanged(PlanViewModel planViewModel) {
                PlanViewModel.PlanState plan = planViewModel.getPlan();

                // Set the name.
                String name = plan.getName();
                // Writes the model's name into the field only when it differs ignoring case, so a
                // case-only difference leaves the user's text and cursor alone. String.valueOf
                // turns null into the text "null" on both sides of the comparison.
                if (!String.valueOf(nameEditText.getText()).equalsIgnoreCase(String.valueOf(name))) {
                    nameEditText.setText(name);
                    // Puts the cursor after the new text.
                    if (name != null) nameEditText.setSelection(name.length());
                }

                LocalDate[] dates = plan.getDateRange();
                // With no range the cached value stays null, so updateDateProgress runs on every
                // update until a range exists.
                if (this.dates == null || !Arrays.equals(this.dates, dates)) {
                    this.dates = dates;
                    updateDateProgress();
                }

                ColorStyle colorStyle = plan.getColorStyle();
                // Likewise, a null colour style keeps applyColorStyle running on every update.
                if (this.colorStyle == null || !this.colorStyle.equals(colorStyle)) {
                    this.colorStyle = colorStyle;
                    applyColorStyle();
                }

                updateNextLabel();
                updateValueProgress();
            }
        });

        // A colour style passed in through putColorStyle is applied once. The second observer
        // removes itself on its first update and then writes the style into the view model.
        ColorStyle colorStyle = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            colorStyle = (ColorStyle) bundle.getSerializable("usecolorstyle");
        }

        if (colorStyle != null) {
            final ColorStyle cs = colorStyle;
            viewModel.getPlanListLive().observe(this, new Observer<PlanViewModel>() {
                @Override
                public void onChanged(PlanViewModel viewModel) {
                    // Removing the observer before setColorStyle keeps it from handling any update
                    // that call may cause.
                    viewModel.getPlanListLive().removeObserver(this);
                    viewModel.setColorStyle(cs);
                }
            });

        }
    }

    /**
     * Fills the date section. With no plan it clears the labels, shows an empty 0% elapsed bar and
     * hides the section. With no complete range it hides dateLayout. Otherwise it sets the begin
     * and end labels, the elapsed bar and the cycle bar.
     */
    private void updateDateProgress() {
        PlanViewModel.PlanState plan = viewModel == null ? null : viewModel.getPlan();
        if (plan == null) {
            beginDateText.setText(null);
            endDateText.setText(null);
            passProgressLeft.setText(null);
            ((LinearLayout.LayoutParams) passProgressLeft.getLayoutParams()).weight = 0;
            ((LinearLayout.LayoutParams) passProgressRight.getLayoutParams()).weight = 1;
            passProgressRight.setText("0%");
            passProgressRight.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            dateLayout.setVisibility(View.GONE);
        } else {
            LocalDate[] dates =  plan.getDateRange();
            // A usable range needs both ends; otherwise the section is hidden.
            if (dates != null && dates.length >= 2 && dates[0] != null && dates[1] != null) {
                dateLayout.setVisibility(View.VISIBLE);

                // Now work in date progress section.
                LocalDate today = LocalDate.now();
                LocalDate begin = dates[0];
                LocalDate end = dates[1].minusDays(1); // The stored end date is exclusive, so subtract one day.

                String beginText = begin != null ? dateFormatter.format(begin) : null;
                String endText = end != null ? dateFormatter.format(end) : null;

                beginDateText.setText(beginText);
                endDateText.setText(endText);

                // A range whose inclusive end comes before its begin is hidden, after its labels
                // have been set.
                if (today == null || begin == null || end == null || end.compareTo(begin) < 0) {
                    dateLayout.setVisibility(View.GONE);
                    return;
                }

                // Worked example: a plan from day 1 to day 5 inclusive gives daysLength 5. On day
                // 3, daysElapsed is 3, so percent is int(60 + 0.5) = 60 and daysRemaining is 2.
                long daysLength = org.threeten.bp.temporal.ChronoUnit.DAYS.between(begin, end) + 1; // add 1 include today. 2018-01-07 ~ 2018-01-11 = 5
                long daysElapsed = org.threeten.bp.temporal.ChronoUnit.DAYS.between(begin, today) + 1; // add 1 include today. 1 means today is the first day in range.
                daysElapsed = Math.max(0L, daysElapsed); // Prevent negative value, that is, today is ahead of begin date.
                float fDaysLength = daysLength;
                float fDaysElapsed = daysElapsed;
                // Adding 0.5 before the cast rounds to the nearest value; for example, 2 of 3 days
                // is 66.67 and becomes 67. After the plan ends, daysElapsed exceeds daysLength, so
                // the result is capped at 100.
                int percent = (int) (100.f * fDaysElapsed / fDaysLength + 0.5f);
                percent = Math.min(100, percent);

                // Animates the weight and text changes made below on the next layout pass.
                TransitionManager.beginDelayedTransition(passProgressLayout);

                long daysRemaining = daysLength - daysElapsed; // (daysLength - daysElapsed) == (end - today).

                // Three states. Not started shows 0%. On or after the last day shows a full bar
                // with 100% on the left. In progress puts the label inside the filled part only
                // above 80%, and otherwise beside it in the empty part.
                if (daysElapsed > 0) {
                    if (daysRemaining <= 0) { // At the last day of plan, leave blank for rest portion.
                        ((LinearLayout.LayoutParams) passProgressLeft.getLayoutParams()).weight = 1;
                        ((LinearLayout.LayoutParams) passProgressRight.getLayoutParams()).weight = 0;
                        passProgressLeft.setText("100%");
                        passProgressLeft.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
                        passProgressRight.setText(null);
                    } else {
                        ((LinearLayout.LayoutParams) passProgressLeft.getLayoutParams()).weight = fDaysElapsed;
                        ((LinearLayout.LayoutParams) passProgressRight.getLayoutParams()).weight = daysRemaining;
                        if (percent > 80f) {
                            passProgressLeft.setText(percent + "%");
                            passProgressLeft.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
                            passProgressRight.setText(null);
                        } else {
                            passProgressLeft.setText(null);
                            passProgressRight.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                            passProgressRight.setText(percent + "%");
                        }
                    }
                } else {
                    ((LinearLayout.LayoutParams) passProgressLeft.getLayoutParams()).weight = 0;
                    ((LinearLayout.LayoutParams) passProgressRight.getLayoutParams()).weight = 1;
                    passProgressLeft.setText(null);
                    passProgressRight.setText("0%");
                    passProgressRight.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                }

                // Weight changes on LayoutParams only take effect once a new layout is requested.
                passProgressLeft.requestLayout();

                // Now work in cycle progress section.
                TransitionManager.beginDelayedTransition(cycleProgressLayout);

                // Cycle bar: filled from the plan begin to the last day of today's cycle. For
                // example, a 30-day plan whose current cycle ends on day 10 gets weights 10 and
                // 20; a cycle reaching past the plan end fills the bar.
                CycleCalculator calculator = viewModel.buildCycle();
                Pair<LocalDate, LocalDate> cycle = calculator == null ? null : calculator.getCycle(LocalDate.now());
                if (cycle != null) {
                    end = cycle.second.minusDays(1); // The cycle end is exclusive, so subtract one day.
                    long cycleDaysLength = org.threeten.bp.temporal.ChronoUnit.DAYS.between(begin, end) + 1; // Add one day, end date is in range.
                    long cycleRestDays = daysLength - cycleDaysLength;
                    // The early returns skip the empty-bar fallback below. That fallback applies
                    // when there is no calculator, no cycle, or a cycle ending before the plan
                    // begin.
                    if (cycleDaysLength > 0) {
                        if (cycleRestDays <= 0) {
                            ((LinearLayout.LayoutParams) cycleProgressLeft.getLayoutParams()).weight = 1;
                            ((LinearLayout.LayoutParams) cycleProgressRight.getLayoutParams()).weight = 0;
                            return;
                        }
                        ((LinearLayout.LayoutParams) cycleProgressLeft.getLayoutParams()).weight = cycleDaysLength;
                        ((LinearLayout.LayoutParams) cycleProgressRight.getLayoutParams()).weight = cycleRestDays;
                        return;
                    }
                }
                ((LinearLayout.LayoutParams) cycleProgressLeft.getLayoutParams()).weight = 0;
                ((LinearLayout.LayoutParams) cycleProgressRight.getLayoutParams()).weight = 1;
            } else {
                dateLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the value section from all three job lists (regular, optional and pinned). With a
     * unit, the plan total sums getAmount and done sums it over dated items; without a unit, each
     * item counts as one. For example, four items with three of them dated show 3 of 4 and a 75%
     * achieved bar.
     */
    private void updateValueProgress() {
        PlanViewModel.PlanState plan = viewModel == null ? null : viewModel.getPlan();
        if (plan == null) {
            achieveProgressLeft.setText(null);
            achieveProgressRight.setText(null);
            return;
        }

        // Update values.
        BigDecimal done = BigDecimal.ZERO;
        // This local shadows the planValue TextView field, which is why the view is reached as
        // this.planValue below.
        BigDecimal planValue = BigDecimal.ZERO;
        List<PlanViewModel.PlanItem> planItems = new ArrayList<>();
        planItems.addAll(viewModel.getRegularJobs());
        planItems.addAll(viewModel.getOptionalJobs());
        planItems.addAll(viewModel.getPinnedJobs());

        // With no jobs the total stays zero, so the achieved bar below takes its 0% branch.
        if (planItems.size() == 0) {
            achieveValue.setText(getString(R.string.planEditorPage_planValueInfo_empty));
            String unitName = plan.getUnitName();
            if (unitName != null) {
                this.planValue.setText(getString(R.string.taskUnit_customizeExpression, planValue.toPlainString(), unitName));
            } else {
                this.planValue.setText(getString(R.string.taskUnit_itemExpression, planValue.toPlainString()));
            }
        } else {
            String unitName = plan.getUnitName();
            if (unitName != null) { // Do amount.
                for (PlanViewModel.PlanItem item : planItems) {
                    BigDecimal value = item.getAmount();
                    planValue = planValue.add(value);
                    if (item.hasDate()) {
                        done = done.add(value);
                    }
                }
                this.planValue.setText(getString(R.string.taskUnit_customizeExpression, planValue.toPlainString(), unitName));
                achieveValue.setText(getString(R.string.taskUnit_customizeExpression, done.toPlainString(), unitName));
            } else { // Not use amount.
                for (PlanViewModel.PlanItem item : planItems) {
                    planValue = planValue.add(BigDecimal.ONE);
                    if (item.hasDate()) {
                        done =done.add(BigDecimal.ONE);
                    }
                }
                this.planValue.setText(getString(R.string.taskUnit_itemExpression, planValue.toPlainString()));
                achieveValue.setText(getString(R.string.taskUnit_itemExpression, done.toPlainString()));
            }
        }

        TransitionManager.beginDelayedTransition(achieveProgressLayout);
        // A zero total can't be divided, so the bar is shown empty at 0%.
        if (planValue == null || planValue.compareTo(BigDecimal.ZERO) == 0) {
            ((LinearLayout.LayoutParams) achieveProgressLeft.getLayoutParams()).weight = 0;
            ((LinearLayout.LayoutParams) achieveProgressRight.getLayoutParams()).weight = 1;
            achieveProgressLeft.setText(null);
            achieveProgressRight.setText("0%");
            achieveProgressRight.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else {
            float fDone = done.floatValue();
            float fPlanValue = planValue.floatValue();
            // Same rounding as the elapsed bar. The label sits inside the filled part above 80%
            // and beside it otherwise, and a zero done value always shows 0% on the empty side.
            int percent = (int) (100.f * fDone / fPlanValue + 0.5f);
            ((LinearLayout.LayoutParams) achieveProgressLeft.getLayoutParams()).weight = fDone;
            ((LinearLayout.LayoutParams) achieveProgressRight.getLayoutParams()).weight = fPlanValue - fDone;

            if (fDone == 0) {
                achieveProgressLeft.setText(null);
                achieveProgressRight.setText("0%");
                achieveProgressRight.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            } else if (percent > 80f) {
                achieveProgressLeft.setText(percent + "%");
                achieveProgressLeft.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                achieveProgressRight.setText(null);
            } else {
                achieveProgressLeft.setText(null);
                achieveProgressRight.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                achieveProgressRight.setText(percent + "%");
            }
            achieveProgressLeft.requestLayout(); // For the text after weight changed.
        }

        // Update values.
        BigDecimal next = BigDecimal.ZERO;
        List<PlanViewModel.PlanItem> regularItems = viewModel.getRegularJobs();
        // Mirrors the value mode above: it counts undated regular items without a unit and sums
        // their amounts with one.
        if (plan.getUnitName() == null) {
            for (PlanViewModel.PlanItem item : regularItems) {
                if (!item.hasDate()) {
                    next = next.add(BigDecimal.ONE);
                }
            }
        } else {
            for (PlanViewModel.PlanItem item : regularItems) {
                BigDecimal value = item.getAmount();
                if (!item.hasDate()) {
                    next = next.add(value);
                }
            }
        }

        TransitionManager.beginDelayedTransition(nextProgressLayout);
        if (planValue == null || planValue.compareTo(BigDecimal.ZERO) == 0) {
            ((LinearLayout.LayoutParams) nextProgressLeft.getLayoutParams()).weight = 0;
            ((LinearLayout.LayoutParams) nextProgressRight.getLayoutParams()).weight = 1;
        } else {
            float fDone = done.add(next).floatValue();
            float fPlanValue = planValue.floatValue();
            ((LinearLayout.LayoutParams) nextProgressLeft.getLayoutParams()).weight = fDone;
            ((LinearLayout.LayoutParams) nextProgressRight.getLayoutParams()).weight = fPlanValue - fDone;
        }
        nextProgressLeft.requestLayout(); // For the text after weight changed.
    }

    /**
     * Shows on the next tab the time needed for the undated regular jobs. Their amounts, or their
     * count when the plan has no unit, are multiplied by the plan's ratio and read as minutes. A
     * missing or zero ratio, or a total that rounds to 0, restores the plain title.
     */
    private void updateNextLabel() {
        // Update next task title section.
        PlanViewModel.PlanState plan = viewModel == null ? null : viewModel.getPlan();
        if (plan == null) return;

        BigDecimal ratio = plan.getRatio();
        if (ratio == null || ratio.compareTo(BigDecimal.ZERO) == 0) {
            TextView textView = nextTab.getCustomView().findViewById(R.id.text);
            textView.setText(R.string.nextTaskTitle);
            return;
        }

        boolean hasUnit = plan.getUnitName() != null;
        List<PlanViewModel.PlanItem> items = viewModel.getRegularJobs();
        BigDecimal totalMins = BigDecimal.ZERO;
        for (PlanViewModel.PlanItem item : items) {
            if (item.hasDate()) continue;
            BigDecimal value = hasUnit ? item.getAmount() : BigDecimal.ONE;
            // A null amount counts as zero here.
            if (value == null) value = BigDecimal.ZERO;
            totalMins = totalMins.add(value);
        }

        TextView textView = nextTab.getCustomView().findViewById(R.id.text);
        // Round to whole minutes with HALF_UP, e.g. 1.49 -> 1, 1.5 -> 2.
        totalMins = totalMins.multiply(ratio);
        // HALF_UP to whole minutes. For example, ratio 1.5 with three undated items and no unit
        // gives 4.5, which rounds to 5.
        int mins = totalMins.setScale(0, RoundingMode.HALF_UP).stripTrailingZeros().intValue();
        if (mins == 0) {
            textView.setText(R.string.nextTaskTitle);
            return;
        }
        // Under an hour shows whole minutes. From 60 on it shows hours to one decimal with
        // HALF_UP: 90 becomes 1.5, 125 becomes 2.1 (from 2.083), and 120 becomes 2 after
        // stripTrailingZeros.
        if ((mins / 60) == 0) {
            mins = mins % 60;
            textView.setText(getString(R.string.deltaTime_totalMinuteFormat, String.valueOf(mins)));
        } else {
            BigDecimal total = new BigDecimal(mins).divide(new BigDecimal(60), 1, RoundingMode.HALF_UP).stripTrailingZeros();
            textView.setText(getString(R.string.deltaTime_totalHourFormat, total.toPlainString()));
        }
    }

    /**
     * Checks the date-range item when the plan has a range, so its checkmark follows the model
     * each time the menu is prepared.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        boolean hasRange = false;
        PlanViewModel.PlanState plan = viewModel == null ? null : viewModel.getPlan();
        if (plan != null) {
            LocalDate[] dates = plan.getDateRange();
            if (dates != null) hasRange = true;
        }
        MenuItem menuItem = menu.findItem(R.id.action_date_range);
        if (menuItem != null && menuItem.isCheckable()) menuItem.setChecked(hasRange);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.plan_editor_toolbar, menu);
    }

    /**
     * Implemented by subclasses. The delete action passes the plan's id, which may be null for an
     * unsaved plan.
     */
    protected abstract void openAchieveActivity(Long id);

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Toggles the date range. Turning it on when no range exists sets today through the
            // end of next month: the exclusive end is the first day of the month two months ahead,
            // so from the 15th of one month the last inclusive day is the last day of the
            // following month. Turning it off clears the range.
            case R.id.action_date_range : {
                boolean checked = item.isChecked();
                checked = !checked;
                item.setChecked(checked);

                PlanViewModel.PlanState plan = viewModel.getPlan();
                if (item.isChecked() && plan.getDateRange() == null) {
                    LocalDate today = LocalDate.now();

                    LocalDate begin = LocalDate.of(today.getYear(), today.getMonthValue(), 1);
                    LocalDate end = begin.plusMonths(2).minusDays(1);
                    viewModel.setDateRange(today, end.plusDays(1));
                } else if (!item.isChecked() && plan.getDateRange() != null) {
                    viewModel.setDateRange(null,null);
                }
                return true;
            }
            // Batch add: creates one task per number from begin to end, both inclusive and in
            // either direction. Each task is named prefix plus number, carries the amount only
            // when the plan has a unit, and goes into the list of the current page.
            case R.id.action_batch_add: {
                new BatchTaskDialogFragment().configure(viewModel.getPlan().getUnitName(), new BatchTaskDialogFragment.ConfirmListener() {
                    @Override
                    public void onConfirm(String prefix, BigDecimal amount, int begin, int end) {
                        if (prefix == null) prefix = "";
                        PreferenceDialog.PreferenceValues pref = PreferenceDialog.load(getContext());
                        boolean ascending = begin <= end;
                        boolean later = isLaterPageSelected();
                        boolean unit = viewModel.getPlan().getUnitName() != null;
                        // Keeps the numbers in reading order. Adding to the top walks from end
                        // back to begin and moves each new item to index 0; adding to the bottom
                        // walks from begin to end and moves each to the last index. For example,
                        // begin 1 and end 3 to the top puts 3, then 2, then 1 at the front,
                        // leaving 1, 2, 3.
                        if (later == true) {
                            if (pref.addLaterToTop == true) {
                                int delta = ascending == true ? -1 : 1;
                                // The exit test runs after the add, so both ends are always
                                // included, and begin equal to end adds a single item.
                                for (int i = end; true; ) {
                                    PlanViewModel.PlanItem item = viewModel.addJob(later, prefix + i, null, false, unit == true ? amount : null, null, null);
                                    if (item != null) {
                                        List<PlanViewModel.PlanItem> items = viewModel.getOptionalJobs();
                                        // An item is moved only if it landed in the list this
                                        // branch expects.
                                        if (items.indexOf(item) >= 0) {
                                            viewModel.moveOptionalJob(item, 0);
                                        }
                                    }
                                    if (ascending == true) {
                                        if (i <= begin) break;
                                    } else {
                                        if (i >= begin) break;
                                    }
                                    i += delta;
                                }
                            } else {
                                int delta = ascending == true ? 1 : -1;
                                for (int i = begin; true; ) {
                                    PlanViewModel.PlanItem item = viewModel.addJob(later, prefix + i, null, false, unit == true ? amount : null, null, null);
                                    if (item != null) {
                                        List<PlanViewModel.PlanItem> items = viewModel.getOptionalJobs();
                                        if (items.indexOf(item) >= 0) {
                                            viewModel.moveOptionalJob(item, items.size() - 1);
                                        }
                                    }
                                    if (ascending == true) {
                                        if (i >= end) break;
                                    } else {
                                        if (i <= end) break;
                                    }
                                    i += delta;
                                }
                            }

                        } else {
                            // The same two orderings apply to the regular list, governed by
                            // addRegularToTop and moved with moveJob.
                            if (pref.addRegularToTop == true) {
                                int delta = ascending == true ? -1 : 1;
                                for (int i = end; true; ) {
                                    PlanViewModel.PlanItem item = viewModel.addJob(later, prefix + i, null, false, unit == true ? amount : null, null, null);
                                    if (item != null) {
                                        List<PlanViewModel.PlanItem> items = viewModel.getRegularJobs();
                                        if (items.indexOf(item) >= 0) {
                                            viewModel.moveJob(item, 0);
                                        }
                                    }
                                    if (ascending == true) {
                                        if (i <= begin) break;
                                    } else {
                                        if (i >= begin) break;
                                    }
                                    i += delta;
                                }
                            } else {
                                int delta = ascending == true ? 1 : -1;
                                for (int i = begin; true; ) {
                                    PlanViewModel.PlanItem item = viewModel.addJob(later, prefix + i, null, false, unit == true ? amount : null, null, null);
                                    if (item != null) {
                                        List<PlanViewModel.PlanItem> items = viewModel.getRegularJobs();
                                        if (items.indexOf(item) >= 0) {
                                            viewModel.moveJob(item, items.size() - 1);
                                        }
                                    }
                                    if (ascending == true) {
                                        if (i >= end) break;
                                    } else {
                                        if (i <= end) break;
                                    }
                                    i += delta;
                                }
                            }
                        }
                    }
                }).show(getFragmentManager(), null);
            }
            return true;
            // The colour picker writes the chosen style to the view model. Once the observer sees
            // a new style, it repaints through applyColorStyle.
            case R.id.action_platte: {
                ColorPickerDialog dialog = new ColorPickerDialog();
                dialog.setListener(new ColorPickerDialog.ColorStyleListener() {
                    @Override
                    public void onColorStyleSelected(ColorStyle colorStyle) {
                        if (viewModel == null) return;
                        viewModel.setColorStyle(colorStyle);
                    }
                });
                dialog.show(getFragmentManager(), null);
                }
                return true;
            // The forecast needs a plan id, so an unsaved plan is saved first and the screen
            // starts from the save callback.
            case R.id.action_forecast: {
                Long planId = viewModel.getPlan().getId();
                if (planId != null) {
                    Intent intent = PlanForecastActivityV2.createIntent(getContext(), planId);
                    startActivity(intent);
                } else {
                    viewModel.savePlan(new Runnable() {
                        @Override
                        public void run() {
                            Long id = viewModel.getPlan().getId();
                            if (id != null) {
                                Intent intent = PlanForecastActivityV2.createIntent(getContext(), id);
                                startActivity(intent);
                            }
                        }
                    });
                }
                }
                return true;
            // The listener does nothing. The add-to-top preferences are read through
            // PreferenceDialog.load each time a task is added.
            case R.id.action_preference : {
                PreferenceDialog dialog = new PreferenceDialog();
                dialog.setListener(new PreferenceDialog.PreferenceListener() {
                    @Override
                    public void onPreferenceChanged(PreferenceDialog.PreferenceValues prefs) {
                        // Do nothing.

                    }
                });
                dialog.show(getFragmentManager(), null);
            }
            return true;
            // Clears cancelPendingOnStop first so a later onStop doesn't save the plan, then hands
            // the id to the subclass.
            case R.id.action_delete : {
                cancelPendingOnStop = false;
                openAchieveActivity(viewModel.getPlan().getId());
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens a blank task editor on top of this fragment for the current page's list, titled with
     * the name field's text. The pager and add button stay hidden until the editor's onDestroyView
     * shows them again.
     */
    void openNewTaskEditor() {
        if (viewModel == null) return;
        PlanViewModel.PlanState plan = viewModel.getPlan();
        final PlanTaskEditorFragment dialogFragment = new PlanTaskEditorFragment().setOwner(this);

        Bundle arguments = new Bundle();
        // No id, name, date, amount, spans or attachments are passed, so the editor starts as a
        // new task with only the plan's unit and colour style.
        TaskEditorFragmentBase.createArguments(arguments, null, null, null, null, null, plan.getUnitName(), null, null, plan.getColorStyle());

        boolean later = isLaterPageSelected();
        Editable name = nameEditText.getText();
        arguments = PlanTaskEditorFragment.putArguments(arguments, name != null ? name.toString() : null, later, null);
        dialogFragment.setArguments(arguments);

        Slide slideT = new Slide(Gravity.BOTTOM);
        // After the slide-in finishes, the listener removes itself and focuses the editor's
        // description field with the cursor at its end. It then asks for the soft keyboard from a
        // posted runnable, after the current message has finished.
        slideT.addListener(new TransitionListenerAdapter() {
            @Override
            public void onTransitionEnd(android.support.transition.Transition transition) {
                super.onTransitionEnd(transition);
                transition.removeListener(this);

                EditText edit = dialogFragment.updateDoneTimeText();
                if (edit == null) return;
                edit.requestFocus();
                Editable text = edit.getText();
                if (text != null) {
                    edit.setSelection(text.length());
                }
                edit.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm =  (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });
        dialogFragment.setEnterTransition(slideT);

        viewPager.setVisibility(View.INVISIBLE);
        addButton.setVisibility(View.INVISIBLE);

        FragmentTransaction trans = getFragmentManager().beginTransaction();
        // getId() is this fragment's container, so the editor is added into the same container
        // above this fragment, and Back pops it.
        trans.add(getId(), dialogFragment).addToBackStack((String)null).commit();
    }

    /**
     * Opens the editor for an existing item, filled from that item. When the tapped card has a
     * transition name, the card becomes a shared element that morphs into the editor.
     */
    void openTaskEditor(PlanViewModel.PlanItem item, boolean later, View card) {
        final PlanTaskEditorFragment dialogFragment = new PlanTaskEditorFragment().setOwner(this);

        PlanViewModel.PlanState plan = viewModel.getPlan();
        Bundle arguments = new Bundle();
        // Time spans and attachments are copied into new ArrayLists for the arguments.
        TaskEditorFragmentBase.createArguments(arguments, item.getIdText(), null, item.getName(), item.getDate(), item.getAmount(), plan.getUnitName(), new ArrayList<Consumption>(item.getTimeSpans()), new ArrayList<android.net.Uri>(item.getAttachments()), plan.getColorStyle());
        arguments = PlanTaskEditorFragment.putArguments(arguments, plan.getName(), later, card != null ? card.getTransitionName() : null);
        dialogFragment.setArguments(arguments);

        TransitionSet set = new TransitionSet();
        // Ordering 0 is TransitionSet.ORDERING_TOGETHER, so bounds, image, transform and clip
        // changes animate at the same time.
        set.setOrdering(0); // Run the transitions together.

        ChangeBounds changeBounds = new ChangeBounds();
        set.addTransition(changeBounds);

        ChangeImageTransform changeImageTransform = new ChangeImageTransform();
        set.addTransition(changeImageTransform);

        ChangeTransform changeTransform = new ChangeTransform();
        set.addTransition(changeTransform);

        ChangeClipBounds changeClipBounds = new ChangeClipBounds();
        set.addTransition(changeClipBounds);
        dialogFragment.setSharedElementEnterTransition(set);

        FragmentTransaction trans = getFragmentManager().beginTransaction();
        // The editor gives its own card the same transition name in onCreateView, which is what
        // lets the shared-element transition pair the two views.
        if (card != null && card.getTransitionName() != null) {
            trans.addSharedElement(card, card.getTransitionName());
        }

        trans.add(getId(), dialogFragment).addToBackStack((String)null).commit();
    }

    /**
     * Dismisses any undo bar, then saves the plan with no callback unless saving has been turned
     * off.
     */
    @Override
    public void onStop() {
        if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }
        if (cancelPendingOnStop) {
            viewModel.savePlan(null);
        }
        super.onStop();
    }

    /**
     * Lets subclasses stop onStop from saving, as the delete action does.
     */
    protected void disableCancelOnStop() {
        cancelPendingOnStop = false;
    }

    /**
     * Estimate dialog whose data source and colour style are plain fields, set before show.
     * onCreateView colours its toolbar and app bar with the style's primary colour, and
     * createEstimateData hands the data source to the base class.
     */
    public static class PlanEstimateEditorFragment extends PlanEstimateFragmentDialog {
        private EstimateData dataSource;
        private ColorStyle colorStyle;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);

            int themeId = ThemeResolver.getThemeResId(colorStyle);
            Context context = new ContextThemeWrapper(getContext(), themeId);
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = context.getTheme();
            theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
            int colorPrimary = typedValue.data;

            toolbar.setBackgroundColor(colorPrimary);
            appBarLayout.setBackgroundColor(colorPrimary);
            return view;
        }


        public PlanEstimateEditorFragment setDataSource(EstimateData dataSource) {
            this.dataSource = dataSource;
            return this;
        }

        public PlanEstimateEditorFragment setColorStyle(ColorStyle colorStyle) {
            this.colorStyle = colorStyle;
            return this;
        }

        @Override
        protected EstimateData createEstimateData() {
            return this.dataSource;
        }

        /**
         * Converts plan items to WorkItems measured in whole minutes. Estimated items are sorted
         * by date, newest first, and kept only if they have positive recorded time; pending items
         * are all kept, even with zero minutes.
         */
        private static class SortedEstimateDataSource implements EstimateData {
            private List<WorkItem> estimates;
            private List<WorkItem> unestimates;
            private String unit;


            public SortedEstimateDataSource(List<PlanViewModel.PlanItem> items, String unit, List<PlanViewModel.PlanItem> unestimates) {
                this.estimates = new ArrayList<>();
                this.unestimates = new ArrayList<>();
                this.unit = unit;

                int size = items.size();

                // Bubble sort by date, latest first.
                List<PlanViewModel.PlanItem> planItems = new ArrayList<>(items);
                // Each pass moves the oldest remaining item to the end, so size shrinks by one,
                // and the loop stops after a pass with no swap. A missing date compares as the
                // epoch, so undated items end up after every later date.
                boolean run = true;
                while(run) {
                    run = false;
                    for (int i = 1; i < size; ++i) {
                        PlanViewModel.PlanItem item0 = planItems.get(i - 1);
                        PlanViewModel.PlanItem item1 = planItems.get(i);

                        Date date0 = item0.getDate();
                        Date date1 = item1.getDate();
                        Date over = new Date(0L);
                        if (date0 == null) date0 = over;
                        if (date1 == null) date1 = over;
                        if (date0.compareTo(date1) < 0) {
                            Collections.swap(planItems, i-1, i);
                            run = true;
                        }
                    }
                    --size;
                }

                for (PlanViewModel.PlanItem item : planItems) {

                    // Only positive durations are summed, and an item with no positive time is
                    // left out.
                    long mills = 0;
                    for (Consumption consumption : item.getTimeSpans()) {
                        long delta = consumption.getDuration();
                        if (delta <= 0) continue;
                        mills += delta;
                    }
                    if (mills == 0) continue;

                    // Integer division truncates; for example, 150000 ms gives 2 minutes, and an
                    // item with under a minute is kept with 0.
                    long mins = mills / 1000 / 60;

                    estimates.add(new WorkItem(new BigDecimal(mins), item.getName(), item.getAmount()));
                }

                for (PlanViewModel.PlanItem item : unestimates) {

                    long mills = 0;
                    for (Consumption consumption : item.getTimeSpans()) {
                        long delta = consumption.getDuration();
                        if (delta <= 0) continue;
                        mills += delta;
                    }
                    long mins = mills / 1000 / 60;
                    this.unestimates.add(new WorkItem(new BigDecimal(mins), item.getName(), item.getAmount()));
                }
            }

            @Override
            public List<WorkItem> getItems() {
                return estimates;
            }

            @Override
            public List<WorkItem> getPendingItems() {
                return unestimates;
            }

            @Override
            public String getUnitName() {
                return unit;
            }
        }
    }

    /**
     * Task editor shown over a PlanEditorFragment, which must be set with setOwner before the
     * editor starts. Save and delete are applied to the owner's view model, and the editor then
     * pops itself off the back stack.
     */
    public static class PlanTaskEditorFragment extends TaskEditorFragmentBase {
        /**
         * Adds the header title, the later flag and the card's transition name to arguments
         * already filled by createArguments.
         */
        public static Bundle putArguments(Bundle bundle, String headerTitle, boolean later, String transitionName) {
            bundle.putString("title", headerTitle);
            bundle.putBoolean("later", later);

            bundle.putString("cardtransitionname", transitionName);
            return bundle;
        }

        /**
         * Returns the description field, which openNewTaskEditor focuses after the enter
         * transition.
         */
        private EditText updateDoneTimeText() {
            return this.descriptionEditText;
        }

        /**
         * Reads the later flag from the arguments, false when it is missing. The flag picks the
         * list for saved tasks and hides the done checkbox.
         */
        private boolean updateDateText() {
            Bundle arguments = getArguments();
            if (arguments == null || !arguments.containsKey("later")) return false;
            return arguments.getBoolean("later");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);

            final Bundle arguments = getArguments();
            String title = arguments != null ? arguments.getString("title", null) : null;

            header.setTitle(title);
            if (updateDateText() == true) {
                checkboxDone.setVisibility(View.GONE);
            }

            // Restore animation.
            String transitionName = arguments.getString("cardtransitionname");
            if (transitionName != null) {
                ViewCompat.setTransitionName(card, transitionName);
            }
            return view;
        }

        /**
         * Stores the owner as the target fragment, which is how save, delete and onDestroyView
         * reach it; the request code is not read.
         */
        public PlanTaskEditorFragment setOwner(PlanEditorFragment fragment) {
            setTargetFragment(fragment, 0);
            return this;
        }

        /**
         * openNewTaskEditor hid the owner's pager and add button; closing the card (Done or Back)
         * shows them again.
         */
        @Override
        public void onDestroyView() {
            super.onDestroyView();
            if (!(getTargetFragment() instanceof PlanEditorFragment)) return;
            PlanEditorFragment owner = (PlanEditorFragment) getTargetFragment();
            // The owner's view may already be unbound, in which case there is nothing to show
            // again.
            if (owner.viewPager == null) return;
            owner.viewPager.setVisibility(View.VISIBLE);
            owner.addButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            Bundle bundle = getArguments();
            // Fails fast when the editor was opened without arguments or without setOwner.
            if (bundle == null || !(getTargetFragment() instanceof PlanEditorFragment)) throw new IllegalArgumentException();
        }

        /**
         * The change is not applied here but by an observer on the owner's lifecycle that acts on
         * ON_START. Because addObserver replays events up to the current state, it runs at once if
         * the owner is already started, and otherwise on the owner's next start; then it removes
         * itself.
         */
        @Override
        protected void onSave(final String idText, Date doneTime, String name, final Date date, BigDecimal amount, final List<Consumption> spans, final List<Uri> attachments) {
            Fragment fragment = getTargetFragment();
            if (!(fragment instanceof PlanEditorFragment)) return;

            final PlanEditorFragment f = (PlanEditorFragment) fragment;
            if (f.viewModel == null) return;

            final String fName = name;
            final BigDecimal fAmount = amount;
            f.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (!Lifecycle.Event.ON_START.equals(event)) return;

                    source.getLifecycle().removeObserver(this); // Remove myself.

                    // later is read when the observer runs, from this editor's arguments.
                    boolean later = updateDateText();

                    PlanViewModel viewModel = f.viewModel;
                    // An id means an edit: the item is looked up in all three lists and updated if
                    // found, and nothing happens otherwise. Without an id, a new job is added and
                    // moved to the top or bottom of whichever list it landed in, per the
                    // preferences.
                    if (idText != null) {
                        List<PlanViewModel.PlanItem> planItems = new ArrayList<>();
                        planItems.addAll(viewModel.getRegularJobs());
                        planItems.addAll(viewModel.getOptionalJobs());
                        planItems.addAll(viewModel.getPinnedJobs());
                        // An existing item?
                        PlanViewModel.PlanItem item = null;
                        for (PlanViewModel.PlanItem item0 : planItems) {
                            if (idText.equals(item0.getIdText())) {
                                item = item0;
                                break;
                            }
                        }

                        if (item != null) {
                            viewModel.updateJob(item, later, fName, date, false, fAmount, spans, attachments);
                        }
                    } else {
                        PlanViewModel.PlanItem newItem = viewModel.addJob(later, fName, date, false, fAmount, spans, attachments);
                        if (newItem != null) {
                            PreferenceDialog.PreferenceValues pref = PreferenceDialog.load(f.getContext());
                            List<PlanViewModel.PlanItem> regulars = viewModel.getRegularJobs();
                            List<PlanViewModel.PlanItem> laters = viewModel.getOptionalJobs();
                            if (regulars.indexOf(newItem) >= 0) { // We add a new not-done item.
                                if (pref.addRegularToTop == true) {
                                    viewModel.moveJob(newItem, 0);
                                } else {
                                    viewModel.moveJob(newItem, regulars.size() - 1);
                                }
                            } else if (laters.indexOf(newItem) >= 0) {
                                if (pref.addLaterToTop == true) {
                                    viewModel.moveOptionalJob(newItem, 0);
                                } else {
                                    viewModel.moveOptionalJob(newItem, laters.size() - 1);
                                }
                            }
                        }
                    }
                }
            });

            // Pops this editor right away; the model change follows through the lifecycle
            // observer.
            getFragmentManager().popBackStack(); // Close dialog.
        }

        /**
         * Opens the time-span dialog seeded from getConsumptions and writes its result back with
         * setConsumptions.
         */
        @Override
        protected void onConsumptionsChanged(List<Consumption> consumptions) {
            Bundle bundle = new Bundle();
            bundle = TimeConsumptionDialog.createArguments(bundle, getColorStyle(), null, getConsumptions());
            TimeConsumptionDialog dialogFragment = new TimeConsumptionDialog();
            dialogFragment.setArguments(bundle);
            dialogFragment.setCallback(new TimeConsumptionDialog.ResultCallback() {
                @Override
                public void onResult(List<Consumption> consumptions) {
                    setConsumptions(consumptions);
                }
            }).show(getFragmentManager(), null);
        }

        /**
         * Delete with undo, also deferred to the owner's ON_START. The item is found by id across
         * all three lists, and the open page's RecyclerView is found among the owner's child
         * fragments to anchor the snackbar. If either is missing, nothing is removed.
         */
        @Override
        protected void onDelete(final String idText) {
            Fragment fragment = getTargetFragment(); // The parent fragment who open this dialog fragment.
            if (!(fragment instanceof PlanEditorFragment)) return;

            final PlanEditorFragment parent = (PlanEditorFragment) fragment;
            parent.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (!Lifecycle.Event.ON_START.equals(event)) return;

                    source.getLifecycle().removeObserver(this); // Remove myself.

                    List<PlanViewModel.PlanItem> items = new ArrayList<>();
                    items.addAll(parent.viewModel.getRegularJobs());
                    items.addAll(parent.viewModel.getOptionalJobs());
                    items.addAll(parent.viewModel.getPinnedJobs());
                    PlanViewModel.PlanItem item = null;
                    for (PlanViewModel.PlanItem item0 : items) {
                        if (item0.getIdText().equals(idText)) {
                            item = item0;
                            break;
                        }
                    }
                    if (item == null) return;

                    List<Fragment> framents = parent.getChildFragmentManager().getFragments();


                    RecyclerView recyclerView = null;
                    if (parent.isLaterPageSelected()) {
                        for (Fragment fragment : framents) {
                            if (fragment instanceof PlanLaterListFragment) {
                                recyclerView = ((PlanLaterListFragment)fragment).recyclerView;
                                break;
                            }
                        }
                    } else {
                        for (Fragment fragment : framents) {
                            if (fragment instanceof PlanNextListFragment) {
                                recyclerView = ((PlanNextListFragment)fragment).recyclerView;
                                break;
                            }
                        }
                    }

                    if (recyclerView == null) return;

                    // removeJob returns the old position, which is kept for undo; -1 means nothing
                    // was removed.
                    final int index = parent.viewModel.removeJob(item);
                    if (index == -1) return;

                    // Only one undo bar exists at a time, so any previous one is dismissed first.
                    if (parent.snackbar != null) {
                        parent.snackbar.dismiss();
                        parent.snackbar = null;
                    }

                    final RecyclerView anchor = recyclerView;
                    final PlanViewModel.PlanItem plItem = item;
                    parent.snackbar = Snackbar.make(recyclerView, R.string.snackbarDeleteItem, Snackbar.LENGTH_LONG).setActionTextColor(recyclerView.getContext().getResources().getColor(R.color.colorAccentLight)).setAction(R.string.snackbarUndo, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (anchor == null) return;

                            // Undo puts the same item object back at its old index.
                            parent.viewModel.insertJob(plItem, index);
                        }
                    }).addCallback(new android.support.design.widget.BaseTransientBottomBar.BaseCallback<android.support.design.widget.Snackbar>() {
                        @Override
                        public void onShown(Snackbar transientBottomBar) {
                            super.onShown(transientBottomBar);
                        }

                        @Override
                        public void onDismissed(Snackbar transientBottomBar, int event) {
                        }
                    });
                    parent.snackbar.show();

                    // Make undo invalid when touched on other location.
                    View view = parent.getView();
                    // The undo lasts until the next touch on the owner's view. The touch listener
                    // removes itself, dismisses the bar and returns false so the touch is still
                    // handled normally.
                    if (view != null) {
                        view.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                v.setOnTouchListener(null); // unregister listener self.
                                if (parent.snackbar != null) {
                                    parent.snackbar.dismiss();
                                    parent.snackbar = null;
                                }
                                return false;
                            }
                        });

                    }
                }
            });
            getFragmentManager().popBackStack(); // Close dialog.
        }
    }

    /**
     * Inner (non-static) adapter that uses this fragment's child fragment manager, so the list
     * pages are nested in it; onDelete searches that manager for them.
     */
    public class PlanPagerAdapter extends FragmentPagerAdapter {
        public PlanPagerAdapter() {
            super(PlanEditorFragment.this.getChildFragmentManager());
        }

        /**
         * Position 0 is PlanNextListFragment and position 1 is PlanLaterListFragment. Any other
         * position gives null, which the count of 2 keeps the pager from asking for.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0: {
                    PlanNextListFragment fragment = new PlanNextListFragment();
                    return fragment;
                }
                case 1: {
                    PlanLaterListFragment fragment = new PlanLaterListFragment();
                    return fragment;
                }
            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        @Override
        public Parcelable saveState() {
            return super.saveState();
        }

        /**
         * -1 is PagerAdapter.POSITION_UNCHANGED, so existing page fragments are kept when the
         * adapter is notified of changes.
         */
        @Override
        public int getItemPosition(Object object) {
            return -1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

    /**
     * Unbinds after the superclass call, and the bound fields are unusable afterwards.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
