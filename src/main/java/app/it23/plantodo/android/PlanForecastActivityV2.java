/*
 * Shows forecast charts for one plan: the plan id comes from the launching intent, a PlanViewModel
 * loads that plan, and an observer on its live data redraws the screen on each change. Each change
 * picks a chart type from the last one saved in preferences, falling back from progress (3) to
 * cycle (2) to simple (1) when the plan lacks a date range or cycles. The matching fragment is
 * then swapped into activityContent, and the toolbar title, progress subtitle and theme colours
 * are set. The nested chart fragments read this activity's viewModel field through getActivity(),
 * so they work only while hosted here. Menu choices switch the chart and save the choice for the
 * next opening.
 */
package app.it23.plantodo.android;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import app.it23.plantodo.android.ThemeResolver;
import app.it23.plantodo.system.viewmodel.PlanViewModel;
import app.it23.progressapp.AppUtils;
import app.it23.progressapp.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.format.FormatStyle;

public class PlanForecastActivityV2 extends AppCompatActivity {
    private static final String TAG = "PlanForecastActivityV2";
    /**
     * Returns the chart type stored by saveLastChartType, or 3 (progress) when none is stored; the
     * show methods use 1 for simple, 2 for cycle and 3 for progress. The preference file name and
     * key must match those in saveLastChartType.
     */
    public static int getLastChartType(Context context) {
        SharedPreferences pref = context.getSharedPreferences("planforecastactivityv2", Context.MODE_PRIVATE);
        return pref.getInt("lastchart", 3);
    }
    /**
     * When planId is null no extra is added, and getPlanId then yields null for the started
     * activity.
     */
    public static Intent createIntent(Context context, Long planId) {
        Intent intent = new Intent(context, PlanForecastActivityV2.class);
        if (planId != null)
            intent.putExtra("planId", planId);
        return intent;
    }
    /**
     * apply() updates the in-memory preferences at once and writes them to disk in the background,
     * so a getLastChartType call right after this already sees the new type.
     */
    public static void saveLastChartType(Context context, int type) {
        SharedPreferences pref = context.getSharedPreferences("planforecastactivityv2", Context.MODE_PRIVATE);
        pref.edit().putInt("lastchart", type)
                .apply();
    }
    /**
     * Set in onCreateOptionsMenu and null until then; the show methods check it because the
     * live-data observer can run before the menu exists.
     */
    private Menu menu;
    /**
     * Uses the plan's name, or a default name built from its id when the name is null, then wraps
     * it with the chart label for types 1 to 3; any other value leaves just the plan name.
     */
    private void updateTitle(int chart) {
        PlanViewModel.PlanState plan = viewModel.getPlan();
        String title = plan.getName();
        if (title == null) {
            String planName = AppUtils.getDefaultName(getApplicationContext(), String.valueOf(plan.getId()));
            title = planName;
        }
        switch (chart) {
            case 1: {
                String titleTemplate = getString(R.string.planForecastPage_menuSimpleChart);
                title = getString(R.string.planForecastPageTitle_WithChartType, title, titleTemplate);
            }
            break;
            case 2: {
                String titleTemplate = getString(R.string.planForecastPage_menuCycleChart);
                title = getString(R.string.planForecastPageTitle_WithChartType, title, titleTemplate);
            }
            break;
            case 3: {
                String titleTemplate = getString(R.string.planForecastPage_menuProgressChart);
                title = getString(R.string.planForecastPageTitle_WithChartType, title, titleTemplate);
            }
            break;
            default:
                break;
        }
        toolbar.setTitle(title);
        toolbar.invalidate();
    }
    /**
     * getActivity() is cast to this activity, so these fragments must be attached to it;
     * getViewModel is called from the base onCreate, after attachment.
     */
    public static class ProgressChartFragment extends PlanForecast_ProgressAnalyzeFragment {
        @Override
        protected PlanViewModel getViewModel() {
            return ((PlanForecastActivityV2) getActivity()).viewModel;
        }
    }
    public static class SimpleChartFragment extends PlanForecast_SimpleAnalyzeFragment {
        @Override
        protected PlanViewModel getViewModel() {
            return ((PlanForecastActivityV2) getActivity()).viewModel;
        }
    }
    public static class CycleChartFragment extends PlanForecast_CycleAnalyzeFragment {
        @Override
        protected PlanViewModel getViewModel() {
            return ((PlanForecastActivityV2) getActivity()).viewModel;
        }
    }
    /**
     * Saves 3 so the next opening starts on the progress chart, then puts a fresh fragment
     * instance into activity_content in place of whatever was there.
     */
    private void showProgressChart() {
        saveLastChartType(getApplicationContext(), 3);
        updateTitle(3);
        // If the menu is not built yet, onPrepareOptionsMenu later checks the item that matches
        // the fragment now in the container.
        if (menu != null) {
            MenuItem item = menu.findItem(R.id.action_progress_chart);
            if (item != null && item.isCheckable())
                item.setChecked(true);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(activityContent.getId(), new ProgressChartFragment())
                .commit();
    }
    /**
     * Same steps as showProgressChart, for type 2 and the cycle fragment.
     */
    private void showCycleChart() {
        saveLastChartType(getApplicationContext(), 2);
        updateTitle(2);
        if (menu != null) {
            MenuItem item = menu.findItem(R.id.action_cycle_chart);
            if (item != null && item.isCheckable())
                item.setChecked(true);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(activityContent.getId(), new CycleChartFragment())
                .commit();
    }
    /**
     * Same steps as showProgressChart, for type 1 and the simple fragment.
     */
    private void showSimpleChart() {
        saveLastChartType(getApplicationContext(), 1);
        updateTitle(1);
        if (menu != null) {
            MenuItem item = menu.findItem(R.id.action_simple_chart);
            if (item != null && item.isCheckable())
                item.setChecked(true);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(activityContent.getId(), new SimpleChartFragment())
                .commit();
    }
    /**
     * viewModel stays null until the overridden onCreate has run. Subclasses must not read it
     * before then.
     */
    public static abstract class PlanForecastBaseFragment extends Fragment {
        protected PlanViewModel viewModel;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Read here rather than in the field initializer because getActivity() is only
            // available once the fragment is attached.
            viewModel = getViewModel();
        }
        /**
         * Implementations return the host activity's model; it is called once, from onCreate.
         */
        protected abstract PlanViewModel getViewModel();
        /**
         * Shared static styling helpers for the line charts that the chart fragments draw.
         */
        public static class ChartStyles {
            /**
             * Formats dates in the long localized date style of the default locale.
             */
            public static final org.threeten.bp.format.DateTimeFormatter dateFormat = org.threeten.bp.format.DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG);
            /**
             * Do chart style.
             */
            public static void styleChart(Context context, LineChart chart) {
                chart.setDescription(null);
                chart.setNoDataText(null);
                chart.setDrawGridBackground(true);
                chart.setGridBackgroundColor(Color.TRANSPARENT);
                {
                    YAxis left = chart.getAxisLeft();
                    left.setTextColor(Color.BLACK);
                    left.setTextSize(14f);
                    left.setDrawGridLines(false);
                    left.setValueFormatter(new IAxisValueFormatter() {
                        @Override
                        public String getFormattedValue(float v, AxisBase axisBase) {
                            // The cast truncates, so 42.7 becomes "42%".
                            return ((int) v) + "%";
                        }
                    });
                    left.setAxisMinimum(0f);
                    left.setAxisMaximum(100f);
                }
                YAxis right = chart.getAxisRight();
                right.setEnabled(false);
                {
                    XAxis xAxis = chart.getXAxis();
                    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                    xAxis.setTextColor(Color.WHITE);
                    xAxis.setTextSize(14f);
                    xAxis.setDrawGridLines(false);
                    // A granularity of 1 keeps the x labels at whole-number steps when the chart
                    // is zoomed in, so no fractional positions are labelled.
                    xAxis.setGranularity(1f);
                    xAxis.setGranularityEnabled(true);
                }
            }

            /**
             * Limit lines are 4 wide and light grey, dashed 10 on and 10 off, with their label at
             * the bottom right.
             */
            public static void styleLimitLine(LimitLine ll) {
                ll.setLineWidth(4f);
                ll.enableDashedLine(10f, 10f, 0f);
                ll.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
                ll.setTextSize(10f);
                ll.setLineColor(0xffdddddd);
            }

            public static void styleDataSet(LineDataSet ds) {
                // Dashes of 12 on and 12 off, starting at phase 0.
                ds.enableDashedLine(12f, 12f, 0f);
            }

            /**
             * Returns null for both a null set and an empty set, so callers can treat the two
             * cases alike.
             */
            public static LineDataSet nonEmptyDataSet(LineDataSet ds) {
                if (ds == null)
                    return null;
                if (ds.getEntryCount() == 0)
                    return null;
                return ds;
            }
        }

    }
    /**
     * Filled by ButterKnife.bind in onCreate; none of these views may be used before that call.
     */
    @BindView(R.id.appBarLayout) AppBarLayout appBarLayout;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.scrollview) NestedScrollView scrollview;
    @BindView(R.id.activity_content) ViewGroup activityContent;
    /**
     * Shared with the nested chart fragments, which read it through their getViewModel.
     */
    private PlanViewModel viewModel;
    /**
     * Returns null when the intent has no planId extra; the 0 default is never returned because
     * hasExtra is checked first.
     */
    private Long getPlanId() {
        Long id = null;
        Intent intent = getIntent();
        if (intent.hasExtra("planId"))
            id = intent.getLongExtra("planId", 0);
        return id;
    }
    @Override
    public void finishAfterTransition() {
        super.finishAfterTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The model is obtained before super.onCreate, because fragments restored from saved state
        // get their onCreate inside super.onCreate and read viewModel there.
        try {
            // ViewModelProviders gives back the same PlanViewModel across configuration changes,
            // so after a recreation its plan is already loaded.
            PlanViewModel model = ViewModelProviders.of(this).get(PlanViewModel.class);
            // The plan is loaded only when the model has none, so a model kept across a recreation
            // is not reloaded.
            if (model.getPlan() == null) model.loadPlanById(getPlanId());
            viewModel = model;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plan_forecast_page_v2);
        // Must run after setContentView, because the bound views are looked up in the layout that
        // was just set.
        ButterKnife.bind(this);

        {
            DrawerArrowDrawable drawable = new DrawerArrowDrawable(toolbar.getContext());
            // Progress 1 draws the drawable as a back arrow instead of the three-line icon.
            drawable.setProgress(1);
            toolbar.setNavigationIcon(drawable);
        }
        setSupportActionBar(toolbar);
        // Only on first creation, the enter transition waits until a fragment in this manager
        // resumes, so it starts with the chart already in place; passing false leaves child
        // fragments out.
        if (savedInstanceState == null) {
            supportPostponeEnterTransition();
            getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentResumed(FragmentManager fm, Fragment f) {
                    super.onFragmentResumed(fm, f);
                    PlanForecastActivityV2.this.supportStartPostponedEnterTransition();
                }
            }, false);
        }

        // Every emission re-picks the chart and puts in a new fragment, then rebuilds the title,
        // subtitle and colours.
        viewModel.getPlanListLive()
                .observe(this, new Observer<PlanViewModel>() {
                    @Override
                    public void onChanged(PlanViewModel model) {
                        PlanViewModel.PlanState plan = model.getPlan();
                        int chart = getLastChartType(getApplicationContext());
                        { // Try choose most possible chart.
                            if (chart == 3) { // Without a date range, fall back to the cycle chart.
                                if (plan.getDateRange() == null) {
                                    chart = 2;
                                }
                            }
                            if (chart == 2) {  // Without cycles, fall back to the simple chart.
                                if (model.buildCycle() == null)
                                    chart = 1;
                            }
                        }
                        // A stored value outside 1 to 3 shows no fragment, and the title stays the
                        // plain plan name.
                        switch (chart) {
                            case 1: {
                                showSimpleChart();
                            }
                            break;
                            case 2: {
                                showCycleChart();
                            }
                            break;
                            case 3: {
                                showProgressChart();
                            }
                            break;
                        }
                        updateTitle(chart);
                        // Regular, optional and pinned jobs all count toward the subtitle totals.
                        List<PlanViewModel.PlanItem> items = new ArrayList<>();
                        items.addAll(model.getRegularJobs());
                        items.addAll(model.getOptionalJobs());
                        items.addAll(model.getPinnedJobs());
                        {
                            BigDecimal totalValue = BigDecimal.ZERO;
                            BigDecimal achieveValue = BigDecimal.ZERO;
                            String unitName = plan.getUnitName();
                            // With no unit, each item counts as 1 and dated items count as done; 5
                            // items with 2 dated give "2" done of "5".
                            if (unitName == null) {
                                for (PlanViewModel.PlanItem item : items) {
                                    totalValue = totalValue.add(BigDecimal.ONE);
                                    if (item.hasDate())  // Checked.
                                        achieveValue = achieveValue.add(BigDecimal.ONE);
                                }
                                toolbar.setSubtitle(getString(R.string.taskProgress_itemExpression,
                                        (achieveValue != null) ? achieveValue.toPlainString() : "0",
                                        totalValue.toPlainString()));
                            } else {
                                // With a unit, item amounts are summed; amounts 3 (dated) and 4.5
                                // (undated) give 3 done of 7.5. toPlainString keeps the numbers
                                // out of exponent notation.
                                for (PlanViewModel.PlanItem item : items) {
                                    BigDecimal value = item.getAmount();
                                    totalValue = totalValue.add(value);
                                    if (item.hasDate())  // Checked.
                                        achieveValue = achieveValue.add(value);
                                }
                                toolbar.setSubtitle(getString(R.string.taskProgress_customizeExpression,
                                        (achieveValue != null) ? achieveValue.toPlainString() : "0",
                                        totalValue.toPlainString(), unitName));
                            }
                        }
                        { // Color the components.
                            // Wraps the application context in the plan's theme to resolve its
                            // colours: colorPrimary for the toolbar and app bar, and
                            // colorPrimaryDark for the status bar. v.data holds the colour once
                            // references are resolved.
                            int colorStyle = ThemeResolver.getThemeResId(model.getPlan().getColorStyle());
                            Context themeContext = new ContextThemeWrapper(getApplicationContext(), colorStyle);
                            TypedValue v = new TypedValue();
                            Resources.Theme theme = themeContext.getTheme();
                            theme.resolveAttribute(R.attr.colorPrimary, v, true);
                            int color = v.data;
                            toolbar.setBackgroundColor(color);
                            appBarLayout.setBackgroundColor(color);
                            theme.resolveAttribute(R.attr.colorPrimaryDark, v, true);
                            color = v.data;
                            getWindow().setStatusBarColor(color);
                        }
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Kept so the show methods can check the current chart's item later.
        this.menu = menu;
        inflater.inflate(R.menu.plan_forecast_page_v2, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Checks the item at once; the show methods below check it again through the stored menu.
        if (item.isCheckable())
            item.setChecked(true);
        switch (id) {
            case R.id.action_simple_chart:
                showSimpleChart();
                return true;
            case R.id.action_cycle_chart: {
                showCycleChart();
                return true;
            }
            case R.id.action_progress_chart: {
                showProgressChart();
                return true;
            }
            // The toolbar's arrow icon closes the screen and plays the exit transition.
            case android.R.id.home:
                finishAfterTransition();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the item that matches the fragment in activity_content, tested by base type so
        // the nested subclasses match as well; with no fragment nothing is checked.
        MenuItem item = null;
        Fragment content = getSupportFragmentManager().findFragmentById(activityContent.getId());
        if (content instanceof PlanForecast_ProgressAnalyzeFragment) {
            item = menu.findItem(R.id.action_progress_chart);
            if (item != null)
                item.setChecked(true);
        } else if (content instanceof PlanForecast_CycleAnalyzeFragment) {
            item = menu.findItem(R.id.action_cycle_chart);
            if (item != null)
                item.setChecked(true);
        } else if (content instanceof PlanForecast_SimpleAnalyzeFragment) {
            item = menu.findItem(R.id.action_simple_chart);
            if (item != null)
                item.setChecked(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
