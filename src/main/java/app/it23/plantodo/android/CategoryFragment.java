/*
 * Shows one category as a screen with two swipeable task lists and a banner that tracks how far
 * today is through the category's recurring cycle period. Views are bound in onCreateView, the
 * view model is obtained in onActivityCreated, and its live data drives updateCycleViews whenever
 * the next cycle occurrence changes. The cycle can be edited from the banner or toggled from the
 * options menu; both paths write through viewModel.setCycle, and the menu's check mark is
 * recomputed after each banner refresh. Results of started editor activities are passed down to
 * the child list fragments, and the category is saved whenever the fragment stops.
 */
package app.it23.plantodo.android;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.transition.TransitionManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.data.store.ColorStyle;
import app.it23.plantodo.system.viewmodel.CategoryViewModel;
import app.it23.progressapp.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DateFormat;
import java.util.List;
import java.util.Locale;

import org.threeten.bp.format.FormatStyle;
import org.threeten.bp.format.TextStyle;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.temporal.ChronoUnit;

public class CategoryFragment extends Fragment
{
    public final static DateFormat shortDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

    /**
     * Holds the view bindings made in onCreateView; they are released in onDestroyView, after
     * which the bound view fields are null.
     */
    Unbinder unbinder;

    @BindView(R.id.toolbar)
    protected Toolbar toolbar;
    @BindView(R.id.appBarLayout)
    AppBarLayout appbar;
    @BindView(R.id.viewpager)
    ViewPager viewPager;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.addButton)
    FloatingActionButton addButton;
    @BindView(R.id.cycleLayout)
    ViewGroup cycleLayout;
    @BindView(R.id.beginDateText)
    TextView beginDateText;
    @BindView(R.id.endDateText)
    TextView endDateText;
    @BindView(R.id.passProgressLayout)
    ViewGroup dateProgressLayout;
    @BindView(R.id.dateProgressLeft)
    TextView dateProgressLeft;
    @BindView(R.id.dateProgressRight)
    TextView dateProgressRight;

    /**
     * Formats the cycle's begin and end dates in the long localized style.
     */
    private static final DateTimeFormatter dateFormatter =
            DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG);


    /**
     * Assigned in onActivityCreated, so it is still null while onCreateView runs; the listeners
     * set up there only read it when clicked.
     */
    CategoryViewModel viewModel;

    /**
     * Fills the cycle banner from a recurrence, or hides it when there is none. The period end is
     * derived from start, unit and count, and the progress bar is two weighted text views whose
     * weights are the passed and remaining days.
     */
    private void updateCycleViews(CategoryViewModel.Recurrence recurrence)
    {
        // Makes onPrepareOptionsMenu run again so the cycle menu item's check mark follows the new
        // recurrence.
        getActivity().invalidateOptionsMenu();

        if(recurrence == null)
        {
            // With no recurrence the texts are cleared and the bar is reset to empty with a 0%
            // label before the banner is hidden, so stale values are not shown when it reappears.
            beginDateText.setText(null);
            endDateText.setText(null);
            dateProgressLeft.setText(null);
            dateProgressRight.setText(null);
            ((LinearLayout.LayoutParams)dateProgressLeft.getLayoutParams()).weight = 0;
            ((LinearLayout.LayoutParams)dateProgressRight.getLayoutParams()).weight = 1;
            dateProgressRight.setText("0%");

            dateProgressRight.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            cycleLayout.setVisibility(View.GONE);
            return;
        }
        else
        {
            cycleLayout.setVisibility(View.VISIBLE);
        }

        LocalDate today = LocalDate.now();
        LocalDate beginDate = recurrence.start;
        LocalDate endDate;
        // The end date is the last day inside the period. For DAYS with count 3 starting on the
        // 10th: 10 + 3 - 1 gives the 12th, three days inclusive. For WEEKS with count 1 starting
        // on a Monday, the end is the following Sunday.
        switch(recurrence.unit)
        {
            case DAYS:
                endDate = beginDate.plusDays((long)recurrence.count).minusDays(1);
                break;
            case WEEKS:
                endDate = beginDate.plusWeeks((long)recurrence.count).minusDays(1);
                break;
            // Months differ in length, so a day is taken off only when plusMonths kept the day of
            // month. From the 15th with count 1 the end is the 14th of the next month; from
            // January 31st plusMonths clamps to the last day of February, whose day differs, so
            // that last day itself is the end.
            case MONTHS:
                endDate = beginDate.plusMonths((long)recurrence.count);
                if(endDate.getDayOfMonth() == beginDate.getDayOfMonth()) endDate = endDate.minusDays(1);
                break;
            // Any other unit is handled like having no recurrence.
            default:
                updateCycleViews(null);
                return;
        }

        // Inclusive length in days; the +1 counts the end day, so a one-week period gives 7.
        long days = ChronoUnit.DAYS.between(beginDate, endDate) + 1;
        // A seven-day period shows the starting weekday name in place of a full begin date.
        if(days == 7)
        {
            beginDateText.setText(beginDate.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.getDefault()));
            endDateText.setText(dateFormatter.format(endDate));
        }
        else
        {
            beginDateText.setText((beginDate == null) ? null : dateFormatter.format(beginDate));
            endDateText.setText((endDate == null) ? null : dateFormatter.format(endDate));
        }

        // An end before the begin, for example a DAYS count of 0 giving the begin date minus one
        // day, hides the banner; the date texts set above remain but are not visible.
        if(today == null || beginDate == null || endDate == null || endDate.compareTo(beginDate) < 0)
        {
            cycleLayout.setVisibility(View.GONE);
            return;
        }

        // Today counts as a passed day: on the begin date beginToToday is 1. Before the begin it
        // is 0 or negative, and clamping makes passedDays 0.
        long beginToToday = ChronoUnit.DAYS.between(beginDate, today) + 1;
        long passedDays = Math.max(0, beginToToday);
        // Rounded half up and capped at 100. Example: 3 of 7 days gives 42.86, shown as 43.
        float percentage = 100.f * passedDays / days;
        int percenti = Math.min(100, (int)(percentage + .5f));

        // Animates the weight and text changes made below once the layout is requested.
        TransitionManager.beginDelayedTransition(dateProgressLayout);

        long remainDays = days - passedDays;
        if(passedDays >= 0)
        {
            // Once today reaches or passes the end date, the whole bar is filled and labelled
            // 100%.
            if(remainDays <= 0)
            {
                ((LinearLayout.LayoutParams)dateProgressLeft.getLayoutParams()).weight = 1;
                ((LinearLayout.LayoutParams)dateProgressRight.getLayoutParams()).weight = 0;
                dateProgressLeft.setText("100%");
                dateProgressLeft.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                dateProgressRight.setText(null);
            }
            else
            {
                ((LinearLayout.LayoutParams)dateProgressLeft.getLayoutParams()).weight = passedDays;
                ((LinearLayout.LayoutParams)dateProgressRight.getLayoutParams()).weight = remainDays;
                // Above 80% the label sits at the right end of the filled part, since the
                // remaining part is narrow; otherwise it sits at the left of the remaining part.
                // Example: 3 passed of 7 days gives weights 3 and 4 and the label 43% on the right
                // view.
                if(percenti > 80)
                {
                    dateProgressLeft.setText(percenti+"%");
                    dateProgressLeft.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    dateProgressRight.setText(null);
                }
                else
                {
                    dateProgressLeft.setText(null);
                    dateProgressRight.setText(percenti+"%");
                    dateProgressRight.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
            }
        }
        else
        {
            ((LinearLayout.LayoutParams)dateProgressLeft.getLayoutParams()).weight = 0;
            ((LinearLayout.LayoutParams)dateProgressRight.getLayoutParams()).weight = 1;
            dateProgressLeft.setText(null);
            dateProgressRight.setText("0%");
            dateProgressRight.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }

        // The layout params were changed in place, so a new layout pass is needed for the weights
        // to take effect.
        dateProgressLeft.requestLayout();
    }

    /**
     * Supplies two fixed pages, the next-task list at position 0 and the later-task list at
     * position 1, through the child fragment manager so they are nested in this fragment. The tabs
     * are built by hand in onCreateView, which is why page titles are null.
     */
    private class CategoryPagerAdapter extends FragmentPagerAdapter
    {
        public CategoryPagerAdapter()
        {
            super(CategoryFragment.this.getChildFragmentManager());
        }

        @Override
        public Fragment getItem(int position)
        {
            switch(position)
            {
                case 0: return new CategoryNextListFragment();
                case 1: return new CategoryLaterListFragment();
            }
            // Positions outside 0 and 1 are not requested while getCount returns 2.
            return null;
        }

        @Override
        public int getCount()
        {
            return 2;
        }

        @Override
        public int getItemPosition(Object object)
        {
            return -1;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return null;
        }
    }

    /**
     * Persists the category through the view model; called from onStop.
     */
    private void reloadData()
    {
        viewModel.saveCategory();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reports this screen to Firebase Analytics each time the fragment resumes.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext().getApplicationContext());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), getString(R.string.firebaseScreenName_homePage), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.category_page, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Needed for onCreateOptionsMenu and onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

        // set navigation icon to toolbar
        DrawerArrowDrawable drawable = new DrawerArrowDrawable(toolbar.getContext());
        // Progress 1 draws the drawer icon fully as a back arrow instead of the three-line menu
        // icon.
        drawable.setProgress(1f);
        toolbar.setNavigationIcon(drawable);

        //-------- initialize date progress layout
        dateProgressLayout.setClipToOutline(true);

        // edit cycle on cycle layout click
        cycleLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Editing starts from the current occurrence; with no cycle the click does
                // nothing, since a cycle is enabled from the menu.
                CategoryViewModel.Recurrence recurrence = viewModel.nextCycleOccurrence();
                if(recurrence != null)
                {
                    CycleEditorDialog dialog = CycleEditorDialog.newInstance(recurrence.start, recurrence.unit, recurrence.count);
                    dialog.setListener(new CycleEditorDialog.CycleEditorListener()
                    {
                        @Override
                        public void onDisable()
                        {
                            // Nulls and a count of 0 clear the cycle, the same call the menu
                            // toggle uses.
                            viewModel.setCycle(null, null, 0);
                        }

                        @Override
                        public void onSave(LocalDate beginDate, ChronoUnit unit, int count)
                        {
                            viewModel.setCycle(beginDate, unit, count);
                        }
                    });
                    dialog.show(getFragmentManager(), null);
                }
            }
        });

        // -------- initialize ViewPager
        // set viewPager adapter
        viewPager.setAdapter(new CategoryPagerAdapter());

        // add tabs to tab layout
        final TabLayout.Tab nextTab = tabLayout.newTab();
        // Both tabs use the same custom layout; only the icon side, gravity and text differ
        // between them.
        View nextTabView = LayoutInflater.from(getContext()).inflate(R.layout.category_page_tab, null);
        TextView nextTabText = (TextView)nextTabView.findViewById(R.id.text);
        // set tab drawable image at left
        TypedArray ta = tabLayout.getContext().getTheme().obtainStyledAttributes(new int[] { R.attr.available_icon_24dp_abc });
        int nextTabDrawable = ta.getResourceId(0, 0);
        ta.recycle();
        nextTabText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(nextTabDrawable), null, null, null);
        FrameLayout.LayoutParams nextTabParam = (FrameLayout.LayoutParams)nextTabText.getLayoutParams();
        nextTabParam.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        nextTabText.setLayoutParams(nextTabParam);
        nextTabText.setText(R.string.nextTaskTitle);
        nextTab.setCustomView(nextTabView);
        tabLayout.addTab(nextTab);

        final TabLayout.Tab laterTab = tabLayout.newTab();
        View laterTabView = LayoutInflater.from(getContext()).inflate(R.layout.category_page_tab, null);
        TextView laterTabText = (TextView)laterTabView.findViewById(R.id.text);
        // set tab drawable image at right
        ta = tabLayout.getContext().getTheme().obtainStyledAttributes(new int[] { R.attr.time_icon_24dp_abc });
        int laterTabDrawable = ta.getResourceId(0, 0);
        ta.recycle();
        laterTabText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                                             getResources().getDrawable(laterTabDrawable), null);
        FrameLayout.LayoutParams laterTabParam = (FrameLayout.LayoutParams)laterTabText.getLayoutParams();
        laterTabParam.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        laterTabText.setLayoutParams(laterTabParam);
        laterTabText.setText(R.string.laterTaskTitle);
        laterTab.setCustomView(laterTabView);
        tabLayout.addTab(laterTab);

        // Shrinks the unselected tab's label to 60% and animates the cycle banner: on the later
        // tab the banner and date texts shrink and the progress texts become transparent, while on
        // the next tab they return to full size. The progress colors are saved just before being
        // cleared, so switching back restores them.
        final TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener()
        {
            private ColorStateList leftTextColors, rightTextColors;

            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                TextView v = (TextView)tab.getCustomView().findViewById(R.id.text);
                v.animate().scaleX(1f).scaleY(1f).setDuration(300);

                // The banner animation applies only while a recurrence is shown.
                if(cycleLayout.getVisibility() == View.VISIBLE)
                {
                    float scale = 1f;
                    if(tab.equals(nextTab))
                    {
                        // enabled cycle layout
                        cycleLayout.animate().scaleY(1).setDuration(300);

                        // restore colors
                        if(leftTextColors != null)
                            dateProgressLeft.setTextColor(leftTextColors);
                        if(rightTextColors != null)
                            dateProgressRight.setTextColor(rightTextColors);

                        // animate
                        dateProgressLayout.animate().scaleY(1).setDuration(300);
                    }
                    else
                    {
                        // disabled cycle layout
                        scale = .6f;
                        cycleLayout.animate().scaleY(.6f).setDuration(300);

                        // set colors to transparent
                        leftTextColors = dateProgressLeft.getTextColors();
                        // Color 0 is fully transparent, which hides the percentage label without
                        // changing its text.
                        dateProgressLeft.setTextColor(0);
                        rightTextColors = dateProgressRight.getTextColors();
                        dateProgressRight.setTextColor(0);

                        // animate
                        dateProgressLayout.animate().scaleY(.5f).setDuration(300);
                    }

                    // Pivots at the outer edges so the begin date shrinks toward the left and the
                    // end date toward the right.
                    beginDateText.setPivotX(0);
                    beginDateText.animate().scaleX(scale).setDuration(300);

                    endDateText.setPivotX(endDateText.getWidth());
                    endDateText.animate().scaleX(scale).setDuration(300);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
                TextView v = (TextView)tab.getCustomView().findViewById(R.id.text);
                v.animate().scaleX(.6f).scaleY(.6f).setDuration(300);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        };
        tabLayout.addOnTabSelectedListener(tabListener);
        // These two listeners keep the pager and the tab selection in step in both directions.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        tabLayout.getTabAt(0).select();

        // The listener is called directly so the initial label scales and banner state match the
        // first tab without waiting for a selection event.
        tabListener.onTabSelected(nextTab);
        tabListener.onTabUnselected(laterTab);

        // set on click listener to add Button
        addButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The new task goes to the later list when the later tab is selected, compared by
                // tab identity.
                boolean isLater = (tabLayout.getTabAt(tabLayout.getSelectedTabPosition()) == laterTab);

                Intent intent = TaskEditorActivity.newIntent(viewModel.getCategoryId(), getContext(), isLater, getString(R.string.task_editor_page_title_new), true, null);
                // Request code 129; onActivityResult passes the result on to the child lists.
                startActivityForResult(intent, 129);
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // forward to children fragment
        List<Fragment> children = getChildFragmentManager().getFragments();
        // A null list means there are no children to notify.
        if(children == null) return;

        for(Fragment childFrag : children)
        {
            if(childFrag != null)
            {
                // Every live child receives every result, whichever one started the request.
                childFrag.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Scoped to this fragment, so the same view model is returned for as long as the
        // fragment's scope lasts.
        viewModel = ViewModelProviders.of(this).get(CategoryViewModel.class);
        viewModel.getCategoryLiveData().observe(this, new Observer<CategoryViewModel>()
        {
            private CategoryViewModel.Recurrence lastRecurrence;

            @Override
            public void onChanged(CategoryViewModel taskViewModel)
            {
                // Refreshes only when the occurrence differs from the last one shown, using
                // Recurrence.equals. While lastRecurrence is null the check always passes, so a
                // category without a cycle runs updateCycleViews on every change.
                CategoryViewModel.Recurrence recurrence = taskViewModel.nextCycleOccurrence();

                // only update cycle views when recurrence is changed
                if(lastRecurrence == null || !lastRecurrence.equals(recurrence))
                {
                    lastRecurrence = recurrence;
                    updateCycleViews(lastRecurrence);
                }
            }
        });
        // The cast selects the Long overload of load.
        viewModel.load((Long)null);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        // The item is checked exactly when the view model reports a next cycle occurrence;
        // updateCycleViews invalidates the menu so this runs after each change.
        menu.findItem(R.id.action_cycle).setChecked(viewModel.nextCycleOccurrence() != null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.category_page_toolbar, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case R.id.action_new_plan:
                // Without a category id the plan editor is not opened, yet the item is still
                // reported as handled.
                Long categoryId = viewModel.getCategoryId();
                if(categoryId != null)
                {
                    Intent intent = PlanEditorActivity.createIntent(getContext(), ColorStyle.TEAL, categoryId);
                    startActivityForResult(intent, 201);
                }
                return true;

            case R.id.action_cycle:
                // The check state is flipped first, then read to choose between enabling and
                // disabling.
                item.setChecked(!item.isChecked());

                if(item.isChecked())
                {
                    // A new dialog with no preset values; onDisable does nothing here because no
                    // cycle is set yet.
                    CycleEditorDialog dialog = new CycleEditorDialog();
                    dialog.setListener(new CycleEditorDialog.CycleEditorListener()
                    {
                        @Override
                        public void onDisable() {}

                        @Override
                        public void onSave(LocalDate beginDate, ChronoUnit unit, int count)
                        {
                            viewModel.setCycle(beginDate, unit, count);
                        }
                    });
                    dialog.show(getFragmentManager(), null);
                }
                else
                {
                    // Unchecking clears the cycle at once, without a dialog.
                    viewModel.setCycle(null, null, 0);
                }

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Saves the category each time the fragment stops.
        reloadData();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Clears the bound view fields; onCreateView binds them again when the view is recreated.
        unbinder.unbind();
    }
}
