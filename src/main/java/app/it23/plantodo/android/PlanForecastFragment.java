/*
 * Shows a plan's progress chart and completion forecast. When the plan's live data changes, the
 * fragment retitles and recolors its toolbar, then starts a background task. That task gathers the
 * plan's regular, optional and pinned jobs, sorts them by date and builds chart lines: a falling
 * line of remaining work in percent, dashed forecast and plan lines, and an invisible span line.
 * The task hands a ForecastResult back on the UI thread, which fills the chart and the summary
 * fields, or shows an error text in place of the chart when no result arrives. Only the latest
 * task is kept: starting a new one cancels the previous one, and tearing down the view cancels it
 * and releases the bound views.
 */
package app.it23.plantodo.android;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.it23.plantodo.android.ThemeUtils.DateConverter;
import app.it23.plantodo.android.ThemeUtils.LoadingDialog;
import app.it23.plantodo.android.ThemeUtils.ThemeResolver;
import app.it23.plantodo.system.viewmodel.PlanViewModel;
import app.it23.progressapp.AppUtils;
import app.it23.progressapp.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.threeten.bp.format.FormatStyle;
import org.threeten.bp.LocalDate;

/**
 * The fragment expects the "planId" argument written by withPlanId. It gets its view model in
 * onActivityCreated and its views in onCreateView.
 */
@Deprecated
public class PlanForecastFragment extends Fragment {
    /**
     * Holds the ForecastTask started by reloadForecast, or null. reloadForecast cancels it before
     * replacing it, and onDestroyView cancels and clears it.
     */
    private AsyncTask loadTask;
    /**
     * Assigned in onActivityCreated. The task and the chart marker both read the current plan
     * state from it.
     */
    PlanViewModel viewModel;
    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView. The bound view
     * fields below are usable only between those two calls.
     */
    Unbinder unbinder;
    @BindView(R.id.appBarLayout) protected AppBarLayout appBarLayout;
    @BindView(R.id.toolbar) protected Toolbar toolbar;
    @BindView(R.id.content) protected ViewGroup content;
    @BindView(R.id.chart) protected LineChart chart;
    /**
     * The six operator views are enabled only when the task produced an estimate.
     */
    @BindView(R.id.operator1) protected View operator1;
    @BindView(R.id.operator2) protected View operator2;
    @BindView(R.id.operator3) protected View operator3;
    @BindView(R.id.operator4) protected View operator4;
    @BindView(R.id.operator5) protected View operator5;
    @BindView(R.id.operator6) protected View operator6;
    @BindView(R.id.estimateDaysTitle) protected TextView estimateDaysTitle;
    @BindView(R.id.estimateDaysText) protected TextView estimateDaysText;
    @BindView(R.id.daysPerValueTitle) protected TextView daysPerValueTitle;
    @BindView(R.id.daysPerValueText) protected TextView daysPerValueText;
    @BindView(R.id.achieveValueTitle) protected TextView achieveValueTitle;
    @BindView(R.id.achieveValueText) protected TextView achieveValueText;
    @BindView(R.id.pendingValueTitle) protected TextView pendingValueTitle;
    @BindView(R.id.pendingValueText) protected TextView pendingValueText;
    @BindView(R.id.forecastDateIcon) protected ImageView forecastDateIcon;
    @BindView(R.id.forecastDateTitle) protected TextView forecastDateTitle;
    @BindView(R.id.forecastDateText) protected TextView forecastDateText;
    @BindView(R.id.passDaysTitle) protected TextView passDaysTitle;
    @BindView(R.id.passDaysText) protected TextView passDaysText;
    @BindView(R.id.planDateIcon) protected ImageView planDateIcon;
    @BindView(R.id.planDateTitle) protected TextView planDateTitle;
    @BindView(R.id.planDateText) protected TextView planDateText;
    @BindView(R.id.todayText) protected TextView todayText;

    /**
     * Attached to chart entries as their data object so the marker can show a date and a label.
     * Entries without it show an empty marker text.
     */
    private static class ChartEntryData {
        LocalDate date;
        String label;

        public ChartEntryData(LocalDate date, String label) {
            this.date = date;
            this.label = label;
        }
    }

    /**
     * Carries everything the UI thread needs from doInBackground. todayIndex actually receives the
     * x index of the last achieved item in sorted order, or 0 when there is none, and
     * onPostExecute scrolls the chart there. remainingValue is planned minus achieved, so it is
     * never null. rangeValue is null when the plan lacks a full date range or no dated item falls
     * inside it.
     */
    public static class ForecastResult {
        private final LineData data;
        private final int todayIndex;
        private final LocalDate planEnd;
        private final BigDecimal remainingValue;
        private final LocalDate planStart;
        private final LocalDate today;
        private final BigDecimal rangeValue;
        /**
         * Null when no forecast could be computed. onPostExecute uses that null to switch the
         * estimate fields to the placeholder glyph.
         */
        private ForecastEstimate estimate;

        public ForecastResult(LineData data, int todayIndex, LocalDate planStart, LocalDate today, LocalDate planEnd, BigDecimal remainingValue, BigDecimal rangeValue, ForecastEstimate estimate) {
            this.data = data;
            this.todayIndex = todayIndex;
            this.planStart = planStart;
            this.today = today;
            this.planEnd = planEnd;
            this.remainingValue = remainingValue;
            this.rangeValue = rangeValue;
            this.estimate = estimate;
        }
    }

    /**
     * Turns a pace into a finish date. rate is days per unit of value, and days is remaining times
     * rate, rounded up. Example: remaining 5 and rate 1.5 give 7.5, which becomes 8 days, so a
     * start on the 10th ends on the 18th.
     */
    private static class ForecastEstimate {
        BigDecimal rate;
        BigDecimal remaining;
        LocalDate start;
        BigDecimal days;
        LocalDate end;

        public ForecastEstimate(LocalDate start, BigDecimal rate, BigDecimal remaining) {
            this.rate = rate;
            this.remaining = remaining;
            this.start = start;

            // CEILING counts any fraction of a day as a whole day. A remaining value of 0 gives 0
            // days, so end equals start.
            this.days = remaining.multiply(rate)
                    .setScale(0, RoundingMode.CEILING);
            // days has scale 0 after the rounding above, so intValue drops no fraction here.
            this.end = start.plusDays(days.intValue());
        }
    }

    /**
     * Builds the chart data off the UI thread. It holds the fragment only through a WeakReference
     * so that a destroyed fragment can be collected, and each stage returns early once the
     * reference is empty. The task calls page.getString from doInBackground, but only reads from
     * the fragment there.
     */
    private static class ForecastTask extends AsyncTask<Object, Object, Object> {
        private WeakReference<PlanForecastFragment> fragmentRef;
        private PlanViewModel viewModel;
        private LoadingDialog dialog;
        private int chartColor;

        /**
         * Runs on the thread that creates the task, which is the UI thread in reloadForecast. The
         * plan's colorPrimary is resolved once here so the background code needs no theme lookup.
         */
        public ForecastTask(PlanForecastFragment page, PlanViewModel viewModel) {
            this.fragmentRef = new WeakReference<>(page);
            this.viewModel = viewModel;
            PlanViewModel.PlanState plan = viewModel.getPlan();

            // Wrapping the fragment's context in the plan's theme makes colorPrimary resolve to
            // the plan's own color rather than the app default.
            int colorStyle = ThemeResolver.getThemeResId(plan.getColorStyle());
            Context context = new ContextThemeWrapper(page.getContext(), colorStyle);
            TypedValue value = new TypedValue();
            Resources.Theme theme = context.getTheme();
            theme.resolveAttribute(R.attr.colorPrimary, value, true);

            // With resolveRefs set to true, value.data holds the final color int.
            this.chartColor = value.data;
        }

        /**
         * Returns null for a null or empty set. This lets the compose step skip every unusable
         * line with a single null check.
         */
        private LineDataSet nonEmptySet(LineDataSet set) {
            if (set == null) {
                return null;
            }
            if (set.getEntryCount() == 0) {
                return null;
            }
            return set;
        }

        /**
         * Runs on the UI thread before doInBackground. It hides the content and shows a loading
         * dialog. If the fragment is already gone, dialog stays null, which dismissDialog allows
         * for.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PlanForecastFragment page = fragmentRef.get();
            if (page == null) return;

            page.content.setVisibility(View.INVISIBLE);

            this.dialog = new LoadingDialog();
            dialog.show(page.getFragmentManager(), null);
        }

        /**
         * After cancel, AsyncTask calls this instead of onPostExecute, so the loading dialog has
         * to be dismissed here.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            dismissDialog();
        }

        /**
         * The dialog is dismissed before the fragment check, so it goes away even when the
         * fragment was collected meanwhile.
         */
        @Override
        protected void onPostExecute(Object res) {
            super.onPostExecute(res);

            dismissDialog();

            PlanForecastFragment page = fragmentRef.get();
            if (page == null) return;

            // The task runs once, so the reference is dropped as soon as the page has been
            // fetched.
            fragmentRef.clear();

            page.content.setVisibility(View.VISIBLE);

            // Anything other than a ForecastResult, such as the null returned when the fragment
            // was gone, puts the page into error mode. The chart shows the error text in black and
            // every other child of content is hidden.
            if (!(res instanceof ForecastResult)) {
                page.chart.setTag(null);

                page.chart.setNoDataText(page.getString(R.string.planForecastPage_chartError));
                page.chart.setNoDataTextColor(Color.BLACK);

                ViewGroup parent = page.content;
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    if (child != page.chart) {
                        child.setVisibility(View.GONE);
                    }
                }

                return;
            }

            // The result is stored as the chart's tag so it stays reachable from the chart view;
            // the error branch clears the tag.
            PlanForecastFragment.ForecastResult result = (PlanForecastFragment.ForecastResult) res;
            page.chart.setTag(result);

            Context themedContext = page.getContext();
            // A localized long date format, used for today, the plan end date and the forecast
            // date.
            org.threeten.bp.format.DateTimeFormatter dateFormatter = org.threeten.bp.format.DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG);

            // The plan theme's colorPrimaryDark marks the estimate and forecast-date fields.
            int colorStyle = ThemeResolver.getThemeResId(viewModel.getPlan().getColorStyle());
            Context context = new ContextThemeWrapper(themedContext, colorStyle);
            TypedValue value = new TypedValue();
            Resources.Theme theme = context.getTheme();
            theme.resolveAttribute(R.attr.colorPrimaryDark, value, true);
            int textColor = value.data;

            page.estimateDaysTitle.setTextColor(textColor);
            page.estimateDaysText.setTextColor(textColor);
            page.forecastDateIcon.setColorFilter(textColor);
            page.forecastDateTitle.setTextColor(textColor);
            page.forecastDateText.setTextColor(textColor);

            // The entries' x values are indexes into the day list built in doInBackground, not
            // dates, so raw numbers on the axis would carry no meaning.
            page.chart.setData(result.data);
            // Hide the x-axis labels
            page.chart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    return "";
                }
            });
            page.chart.invalidate();

            // Shifts the viewport's left edge to the x index carried as todayIndex.
            page.chart.moveViewTo(result.todayIndex, 0, YAxis.AxisDependency.LEFT);

            // Whether an estimate exists decides which titles and operator views are enabled and
            // whether the two date icons show.
            boolean estimated = result.estimate != null;

            page.operator1.setEnabled(estimated);
            page.operator2.setEnabled(estimated);
            page.operator3.setEnabled(estimated);
            page.operator4.setEnabled(estimated);
            page.operator5.setEnabled(estimated);
            page.operator6.setEnabled(estimated);

            page.estimateDaysTitle.setEnabled(estimated);
            page.daysPerValueTitle.setEnabled(estimated);
            page.forecastDateIcon.setVisibility(estimated ? View.VISIBLE : View.GONE);
            page.forecastDateTitle.setEnabled(estimated);

            // The plan date icon also follows the estimate, even though planDateText below depends
            // only on planEnd.
            page.planDateIcon.setVisibility(estimated ? View.VISIBLE : View.GONE);
            page.planDateTitle.setEnabled(estimated);

            // rate is written with toPlainString because stripTrailingZeros can leave an exponent.
            // For example, 10.00 becomes 1E+1, which toPlainString prints as 10.
            if (result.estimate != null) {
                page.estimateDaysText.setText(
                        themedContext.getString(R.string.daysExpression,
                                String.valueOf(result.estimate.days)));
                page.estimateDaysText.setVisibility(View.VISIBLE);
                page.estimateDaysText.setEnabled(true);

                page.daysPerValueText.setText(themedContext.getString(R.string.daysExpression, result.estimate.rate.toPlainString()));
                page.daysPerValueText.setVisibility(View.VISIBLE);
                page.daysPerValueText.setEnabled(true);

                page.forecastDateText.setText(dateFormatter.format(result.estimate.end));
                page.forecastDateText.setVisibility(View.VISIBLE);
                page.forecastDateText.setEnabled(true);
            } else {
                // Without an estimate, a long toast appears and the three estimate fields show the
                // placeholder glyph, disabled.
                Toast.makeText(themedContext, R.string.planForecastPage_toastDateRangeSetting, Toast.LENGTH_LONG).show();

                page.estimateDaysText.setText("□");
                page.estimateDaysText.setEnabled(false);

                page.daysPerValueText.setText("□");
                page.daysPerValueText.setEnabled(false);

                page.forecastDateText.setText("□");
                page.forecastDateText.setEnabled(false);

            }

            // This formats the date at display time rather than result.today; the two differ only
            // if the day changes while the task runs.
            page.todayText.setText(dateFormatter.format(LocalDate.now()));
            page.todayText.setVisibility(View.VISIBLE);

            if (result.planStart != null) {
                page.passDaysTitle.setEnabled(true);
                // Both ends are counted. A start of today gives 1, and a start in the future gives
                // 0 or less.
                long passDays = org.threeten.bp.temporal.ChronoUnit.DAYS.between(result.planStart, result.today) + 1;

                page.passDaysText.setText(
                        themedContext.getString(R.string.daysExpression, String.valueOf(passDays)));
                page.passDaysText.setVisibility(View.VISIBLE);
                page.passDaysText.setEnabled(true);

            } else {
                page.passDaysTitle.setEnabled(false);

                page.passDaysText.setText("□");
                page.passDaysText.setEnabled(false);
            }

            if (result.planEnd != null) {
                page.planDateTitle.setEnabled(true);

                page.planDateText.setText(dateFormatter.format(result.planEnd));
                page.planDateText.setVisibility(View.VISIBLE);
                page.planDateText.setEnabled(true);

            } else {
                page.planDateTitle.setEnabled(false);

                page.planDateText.setText("□");
                page.planDateText.setEnabled(false);
            }

            // With no unit name each job counts as one item, so the item expression is used.
            // Otherwise amounts are shown with the unit name.
            String unitName = viewModel.getPlan().getUnitName();

            if (unitName == null) {
                if (result.rangeValue != null) {
                    page.achieveValueTitle.setEnabled(true);

                    page.achieveValueText.setText(themedContext.getString(R.string.taskUnit_itemExpression, result.rangeValue.toPlainString()));
                    page.achieveValueText.setEnabled(true);
                } else {
                    page.achieveValueTitle.setEnabled(false);

                    page.achieveValueText.setText("□");
                    page.achieveValueText.setEnabled(false);
                }

                // remainingValue cannot be null, so the pending text needs no placeholder branch.
                page.pendingValueText.setText(themedContext.getString(R.string.taskUnit_itemExpression, result.remainingValue.toPlainString()));

            } else {
                if (result.rangeValue != null) {
                    page.achieveValueTitle.setEnabled(true);

                    page.achieveValueText.setText(themedContext.getString(R.string.taskUnit_customizeExpression, result.rangeValue.toPlainString(), unitName));
                    page.achieveValueText.setEnabled(true);
                } else {
                    page.achieveValueTitle.setEnabled(false);

                    page.achieveValueText.setText("□");
                    page.achieveValueText.setEnabled(false);
                }

                page.pendingValueText.setText(themedContext.getString(R.string.taskUnit_customizeExpression, result.remainingValue.toPlainString(), unitName));
            }

            page.achieveValueText.setVisibility(View.VISIBLE);
            page.pendingValueText.setVisibility(View.VISIBLE);
        }

        /**
         * Reads the plan and its job lists from the view model and returns a ForecastResult, or
         * null when the fragment was already collected.
         */
        @Override
        protected Object doInBackground(Object[] args) {
            PlanForecastFragment page = fragmentRef.get();
            if (page == null) return null;

            PlanViewModel.PlanState plan = viewModel.getPlan();
            // With a unit name each job weighs its amount, with null taken as 0. Without one, each
            // job weighs 1.
            boolean useNumber = (plan.getUnitName() != null);

            Calendar calendar = Calendar.getInstance();
            final LocalDate today = LocalDate.now();

            DateConverter.toDate(today.plusDays(1L));

            final LocalDate planStart;
            final LocalDate planEnd;
            {
                // START: Flatten the date range into start, end
                {
                    // The range needs at least two elements. Each end becomes null on its own when
                    // missing, so a plan can have a start without an end, or the reverse.
                    LocalDate[] dateRange = plan.getDateRange();

                    if (dateRange == null || dateRange.length < 2 || dateRange[0] == null) {
                        planStart = null;
                    } else {
                        planStart = dateRange[0];
                    }

                    if (dateRange == null || dateRange.length < 2 || dateRange[1] == null) {
                        planEnd = null;
                    } else {
                        planEnd = dateRange[1];
                    }
                }

                // START: To Date
                final Date periodStart = (planStart != null) ? DateConverter.toDate(planStart) : null;
                final Date periodEnd = (planEnd != null) ? DateConverter.toDate(planEnd) : null;

                // END: Validate that start/end is not null
                final Date[] planDateRange = ((periodStart == null) || (periodEnd == null)) ? null : new Date[]{periodStart, periodEnd};

                // START: Collect All Jobs Listed in Plan
                List<PlanViewModel.PlanItem> list = new ArrayList<>();
                list.addAll(viewModel.getRegularJobs());
                list.addAll(viewModel.getOptionalJobs());
                list.addAll(viewModel.getPinnedJobs());
                // END

                // START: Bubble sort the collected job list ascending by date (no date sorts first)
                {
                    // Bubble sort. After each pass the latest date has moved to position n-1, so n
                    // shrinks by one. Undated items compare as the epoch and so sort first, and
                    // only strict "less than" swaps, so equal dates keep their order. Example:
                    // [Mar 3, none, Mar 1] becomes [none, Mar 3, Mar 1] and then [none, Mar 1, Mar
                    // 3]. The next pass makes no swap and the loop ends.
                    int n = list.size();
                    for (boolean swapped = true; swapped == true; ) {
                        swapped = false;

                        // for each elements
                        for (int i = 1; i < n; i++) {
                            Date d1 = (list.get(i).getDate()); // get
                            if (d1 == null) d1 = (new Date(0));

                            Date d2 = (list.get(i - 1).getDate()); // get previous element
                            if (d2 == null) d2 = (new Date(0));

                            if (d1.compareTo(d2) < 0) { // Compare
                                Collections.swap(list, i, i - 1); // swap object

                                swapped = true;
                            }
                        }

                        n--;
                    }
                }
                // END

                // START: Calculate Lines of Plot
                BigDecimal plannedValue = BigDecimal.ZERO;

                List<PlanViewModel.PlanItem> achievedList = new ArrayList<>();
                BigDecimal achievedValue = BigDecimal.ZERO;

                // rangeValue stays null until a dated item lands inside the range, which keeps
                // "none in range" apart from a sum of zero.
                BigDecimal rangeValue = null;
                List<PlanViewModel.PlanItem> rangeList = new ArrayList<>();

                List<PlanViewModel.PlanItem> beforeList = new ArrayList<>();
                BigDecimal beforeValue = BigDecimal.ZERO;

                List<PlanViewModel.PlanItem> afterList = new ArrayList<>();
                BigDecimal afterValue = BigDecimal.ZERO;

                Date minItemDate = null;
                Date maxItemDate = null;

                for (PlanViewModel.PlanItem item : list) {

                    // Null entries add nothing to any total.
                    if (item == null) continue;

                    // Calculate Values...
                    BigDecimal value;
                    {
                        if (useNumber) { // amount can be null.
                            value = item.getAmount();
                        } else {
                            value = BigDecimal.ONE;
                        }

                        if (value == null) {
                            value = BigDecimal.ZERO;
                        }
                    }

                    // Accumulate value
                    plannedValue = plannedValue.add(value);

                    Date date = item.getDate();
                    boolean hasDate = !(date == null);

                    if (hasDate) {
                        // Accumulate value
                        achievedValue = achievedValue.add(value);

                        if (minItemDate == null || minItemDate.compareTo(date) > 0) {
                            minItemDate = date;
                        }

                        if (maxItemDate == null || maxItemDate.compareTo(date) < 0) {
                            maxItemDate = date;
                        }

                        achievedList.add(item);

                        // If Plan has DATE RANGE, the item includes rangeValue if date within range.
                        if (!(planDateRange == null)) {
                            if (date.compareTo(periodStart) < 0) {
                                beforeList.add(item);
                                beforeValue = beforeValue.add(value);

                            } else if (date.compareTo(periodEnd) >= 0) {
                                afterList.add(item);
                                afterValue = afterValue.add(value);

                            } else {
                                rangeList.add(item);

                                if (rangeValue == null) {
                                    rangeValue = value;

                                } else {
                                    rangeValue = rangeValue.add(value);
                                }
                            }
                        }
                    }
                } // END: Calculate Lines of Plot

                // START: Estimate
                ForecastEstimate estimate;
                // An estimate needs both plan ends, today not before the start, and a positive
                // rangeValue. Example: start Jan 1 and today Jan 10 give 10 days. With rangeValue
                // 4 the rate is 2.50, stripped to 2.5 days per unit. A pending value of 6 then
                // gives 15 days, ending Jan 25.
                if (planStart != null && planEnd != null) {

                    long todaysDays = org.threeten.bp.temporal.ChronoUnit.DAYS.between(planStart, today) + 1;
                    if ((todaysDays > 0) && (rangeValue != null) && (rangeValue.compareTo(BigDecimal.ZERO) > 0)) {
                        BigDecimal daysPerValue = new BigDecimal(todaysDays)
                                .divide(rangeValue, 2, RoundingMode.HALF_UP) // decimal scale '2'
                                .stripTrailingZeros();
                        // planned minus achieved is the total of the undated items, the work still
                        // open.
                        BigDecimal pendingValue = plannedValue.subtract(achievedValue);

                        estimate = new ForecastEstimate(today, daysPerValue, pendingValue);
                    } else {
                        estimate = null;
                    }
                } else {
                    estimate = null;
                }

                // START: Find Date Range of Chart Plotting
                List<LocalDate> xLabelList = new ArrayList<>();
                LocalDate firstDate;
                {
                    // The chart starts at the earliest item date, or today when no item has a
                    // date, and moves back to planStart if that is earlier.
                    if (minItemDate != null) {
                        // The Date is reduced to a day through the shared calendar and
                        // DateConverter.toDayDate.
                        calendar.setTime(minItemDate);
                        firstDate = DateConverter.toDayDate(calendar);

                    } else {
                        firstDate = today;
                    }

                    if (planStart != null && planStart.compareTo(firstDate) <= 0) {
                        firstDate = planStart;
                    }
                }
                LocalDate lastDate;
                {
                    // The chart ends at the latest item date, or today, and moves forward to
                    // planEnd if that is later.
                    if (maxItemDate != null) {
                        calendar.setTime(maxItemDate);
                        lastDate = DateConverter.toDayDate(calendar);

                    } else {
                        lastDate = today;
                    }

                    if (planEnd != null && planEnd.compareTo(lastDate) >= 0) {
                        lastDate = planEnd;
                    }
                }
                // The drawn range is extended to the forecast end so the dashed forecast line has
                // a day index to land on.
                final LocalDate drawLastDate =
                        (
                                estimate != null &&
                                        estimate.end.compareTo(lastDate) > 0
                        )
                                ? estimate.end :
                                lastDate;
                // END

                // START: Create the x-axis dates
                {
                    // The labels run from firstDate.plusDays(-1L) through drawLastDate.plusDays(1L).
                    LocalDate date = firstDate.plusDays(-1L);
                    // Together with the do-while, this lists every day from one day before the
                    // first date through one day after the last, inclusive. Example: first Jan 5
                    // and last Jan 7 give Jan 4 to Jan 8, five labels, with Jan 5 at index 1.
                    final LocalDate stopDate = drawLastDate.plusDays(1L);

                    do {
                        xLabelList.add(date);

                        date = date.plusDays(1L);
                    } while (date.compareTo(stopDate) <= 0);
                }

                // START: Make percent bar
                List<Entry> drawListPercent = new ArrayList<>();
                // Two invisible points at y 0, on the first and last label index, make the chart's
                // x range span the whole day list even when the visible lines are shorter.
                drawListPercent.add(new Entry(0, 0, null));
                drawListPercent.add(new Entry(xLabelList.size() - 1, 0, null));
                LineDataSet percentDataSet = nonEmptySet(new LineDataSet(drawListPercent, ""));

                if (percentDataSet != null) {
                    percentDataSet.setDrawCircles(false);
                    percentDataSet.setDrawValues(false);
                    percentDataSet.setLineWidth(0f);
                }
                // END

                // START: Make History List (valued by Percent bar)
                List<Entry> drawListAchieved = new ArrayList<>();

                // Each achieved item, in date order, subtracts its value, and the point's y is the
                // percent of the planned total still pending. Example: four counted items give 75
                // after the first, then 50, 25 and 0. intValue drops fractions of both amounts
                // before dividing.
                BigDecimal pendingValue = plannedValue;
                int xIndex = 0;
                for (PlanViewModel.PlanItem item : achievedList) {
                    calendar.setTime(item.getDate());
                    LocalDate date = DateConverter.toDayDate(calendar);

                    // The last index assigned here is what ForecastResult receives as todayIndex.
                    xIndex = xLabelList.indexOf(date);

                    BigDecimal value;
                    {
                        if (!useNumber) { // amount can be null.
                            value = BigDecimal.ONE;
                        } else {
                            value = item.getAmount();
                        }

                        if (value == null) {
                            value = BigDecimal.ZERO;
                        }
                    }

                    pendingValue = pendingValue.subtract(value);

                    float percent = 100f * pendingValue.intValue() / plannedValue.intValue();

                    drawListAchieved.add(new Entry(xIndex, (int) percent, new ChartEntryData(date, item.getName())));
                }
                LineDataSet dataSet = new LineDataSet(drawListAchieved, "");
                {
                    dataSet.setColor(chartColor);
                    dataSet.setCircleColor(chartColor);
                    dataSet.setDrawValues(false);
                    dataSet.setLineWidth(2.0f);
                }
                // An empty history set, when no item has a date, is left out of the chart.
                LineDataSet historyDataSet = nonEmptySet(dataSet);
                // END

                // START: Make Forecast Line
                LineDataSet forecastDataSet, forcastDateDataSet;
                {
                    // The forecast line runs from planStart to the estimated end. y1 is the
                    // percent of the plan not finished before the start, and y2 is the percent
                    // finished on or after the plan end. Example: planned 10, before 2 and after 0
                    // give y1 80 and y2 0.
                    if (planStart != null && planEnd != null && estimate != null) {
                        int y1 = (int) (100f * plannedValue.subtract(beforeValue).intValue() / plannedValue.intValue());
                        int y2 = (int) (100f * afterValue.intValue() / plannedValue.intValue());
                        List<Entry> drawList = new ArrayList<>();
                        drawList.add(new Entry(xLabelList.indexOf(planStart), y1));
                        // The end point carries ChartEntryData so the marker can label it. A
                        // separate one-point set draws the circle, because the dashed line has
                        // circles turned off.
                        drawList.add(new Entry(xLabelList.indexOf(estimate.end), y2, new ChartEntryData(estimate.end, page.getString(R.string.planForecastPage_chartforecastDate))));
                        forecastDataSet = new LineDataSet(drawList, "");
                        forecastDataSet.enableDashedLine(12f, 12f, 0f);
                        forecastDataSet.setDrawCircles(false);
                        forecastDataSet.setColor(chartColor);
                        forecastDataSet.setDrawValues(false);
                        forecastDataSet.setLineWidth(2.0f);

                        List<Entry> draw2List = new ArrayList<>();
                        draw2List.add(new Entry(xLabelList.indexOf(estimate.end), y2, new ChartEntryData(estimate.end, page.getString(R.string.planForecastPage_chartforecastDate))));
                        forcastDateDataSet = new LineDataSet(draw2List, "");
                        forcastDateDataSet.setDrawCircles(true);
                        forcastDateDataSet.setColor(chartColor);
                        forcastDateDataSet.setCircleColor(chartColor);
                        forcastDateDataSet.setDrawValues(false);
                    } else {
                        forecastDataSet = null;
                        forcastDateDataSet = null;
                    }
                }
                // END

                // START: Make Plan Line
                LineDataSet planDataSet, planDateDataSet;
                {
                    // The plan line uses the same y values but ends at planEnd. It also requires
                    // an estimate, so it appears only together with the forecast line.
                    if (planStart != null && planEnd != null && estimate != null) {
                        int y1 = (int) (100f * plannedValue.subtract(beforeValue).intValue() / plannedValue.intValue());
                        int y2 = (int) (100f * afterValue.intValue() / plannedValue.intValue());
                        List<Entry> drawList = new ArrayList<>();
                        drawList.add(new Entry(xLabelList.indexOf(planStart), y1));
                        drawList.add(new Entry(xLabelList.indexOf(planEnd), y2, new ChartEntryData(planEnd, page.getString(R.string.planForecastPage_chartEndDate))));
                        planDataSet = new LineDataSet(drawList, "");
                        planDataSet.enableDashedLine(12f, 12f, 0f);
                        planDataSet.setDrawCircles(false);
                        planDataSet.setColor(chartColor);
                        planDataSet.setDrawValues(false);
                        planDataSet.setLineWidth(2.0f);

                        List<Entry> draw2List = new ArrayList<>();
                        draw2List.add(new Entry(xLabelList.indexOf(planEnd), y2, new ChartEntryData(planEnd, page.getString(R.string.planForecastPage_chartEndDate))));
                        planDateDataSet = new LineDataSet(draw2List, "");
                        planDateDataSet.setDrawCircles(true);
                        planDateDataSet.setColor(chartColor);
                        planDateDataSet.setCircleColor(chartColor);
                        planDateDataSet.setDrawValues(false);
                    } else {
                        planDataSet = null;
                        planDateDataSet = null;
                    }
                }
                // END

                // START: Compose Chart
                forecastDataSet = nonEmptySet(forecastDataSet);
                forcastDateDataSet = nonEmptySet(forcastDateDataSet);
                planDataSet = nonEmptySet(planDataSet);
                planDateDataSet = nonEmptySet(planDateDataSet);

                List<LineDataSet> dataSets = new ArrayList<>();
                if (historyDataSet != null) dataSets.add(historyDataSet);
                if (forecastDataSet != null) dataSets.add(forecastDataSet);
                if (forcastDateDataSet != null) dataSets.add(forcastDateDataSet);
                if (planDataSet != null) dataSets.add(planDataSet);
                if (planDateDataSet != null) dataSets.add(planDateDataSet);
                if (percentDataSet != null) dataSets.add(percentDataSet);

                LineData data = new LineData(dataSets.toArray(new LineDataSet[dataSets.size()]));
                // END

                // Return chart data and summary values
                return new ForecastResult(data, xIndex, planStart, today, planEnd, plannedValue.subtract(achievedValue), rangeValue, estimate);
            }
        }

        /**
         * dialog is null when onPreExecute returned before creating it.
         */
        private void dismissDialog() {
            if (this.dialog != null) {
                this.dialog.dismiss();
            }
        }
    }

    /**
     * Stores the plan id under the key that onActivityCreated reads. It returns the same bundle so
     * calls can be chained.
     */
    public static Bundle withPlanId(Bundle bundle, long planId) {
        bundle.putLong("planId", planId);
        return bundle;
    }

    /**
     * Inflates and binds the layout, then sets up the chart's axes, marker and empty look. Data
     * arrives later from the task.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.plan_forecast_fragment, container, false);

        unbinder = ButterKnife.bind(this, view);

        chart.setDescription(null); // Hide the description
        // A null no-data text keeps the chart blank until loading finishes; the error path sets a
        // real text.
        chart.setNoDataText(null); // Ignore the empty warning up to loading finished
        chart.setDrawGridBackground(true);
        chart.setGridBackgroundColor(Color.TRANSPARENT);

        YAxis leftYAxis = chart.getAxisLeft();
        leftYAxis.setTextColor(Color.BLACK);
        leftYAxis.setTextSize(14f);
        leftYAxis.setDrawGridLines(false);
        leftYAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return ((int) value) + "%";
            }
        });
        // The y axis is fixed at 0 to 100, matching the percent values of every line.
        leftYAxis.setAxisMinimum(0);
        leftYAxis.setAxisMaximum(100);

        chart.getAxisRight().setEnabled(false); // hide right axis

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setTextSize(14f);
        xAxis.setDrawGridLines(false);
        // A granularity of 1 keeps axis steps on whole day indexes.
        xAxis.setGranularity(1f);
        xAxis.setGranularityEnabled(true);

        chart.getLegend().setEnabled(false); // hide legend

        // Marker that keeps itself inside the chart bounds
        chart.setMarker(new MarkerView(getContext(), R.layout.plan_forecast_page_markerview) {
                            // The marker's date pattern comes from a string resource, so its
                            // format follows the app's resources.
                            org.threeten.bp.format.DateTimeFormatter dateFormatter = org.threeten.bp.format.DateTimeFormatter.ofPattern(PlanForecastFragment.this.getString(R.string.planForecastPage_markviewDatePattern));
                            private MPPointF offset;
                            private MPPointF offsetInner = new MPPointF();

                            // The default offset places the marker 16 pixels right of the point
                            // and its own height plus 16 above it. getOffset caches that on first
                            // call, so the height in use is the one the marker had then.
                            private int margin() {
                                return 16;
                            }

                            private int verticalOffset() {
                                return -this.getHeight() - 16;
                            }

                            @Override
                            public MPPointF getOffset() {
                                if (this.offset == null) {
                                    this.offset = new MPPointF();
                                    this.offset.x = margin();
                                    this.offset.y = verticalOffset();
                                }

                                return this.offset;
                            }

                            @Override
                            public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
                                MPPointF offset = this.getOffset();

                                offsetInner.x = offset.x;
                                offsetInner.y = offset.y;

                                int chartWidth = chart.getWidth();
                                int chartHeight = chart.getHeight();

                                int width = this.getMeasuredWidth();
                                int height = this.getMeasuredHeight();

                                {
                                    int maxX = chartWidth - width - margin();
                                    int minX = 0 - margin();
                                    if (posX > maxX) {
                                        offsetInner.x = -(posX - maxX);
                                    }
                                    if (posX < minX) {
                                        offsetInner.x = minX - posX;
                                    }
                                }

                                {
                                    int maxY = chartHeight - height - verticalOffset();
                                    int minY = 0 - verticalOffset();
                                    if (posY > maxY) {
                                        offsetInner.y = -(posY - maxY);
                                    }
                                    if (posY < minY) {
                                        offsetInner.y = minY - posY;
                                    }
                                }

                                return offsetInner;
                            }

                            TextView labelView;

                            // On first use, this finds the label view, sets white text and the
                            // plan's colorPrimary as background, and returns early if the layout
                            // has no text1. A date and a label together become two lines; if
                            // either is missing, only the other is shown.
                            @Override
                            public void refreshContent(Entry e, Highlight highlight) {
                                if (labelView == null) {
                                    labelView = (TextView) findViewById(android.R.id.text1);

                                    if (labelView == null) return;

                                    labelView.setTextColor(Color.WHITE);

                                    PlanViewModel.PlanState plan = viewModel.getPlan();

                                    int colorStyle = ThemeResolver.getThemeResId(plan.getColorStyle());
                                    Context context = new ContextThemeWrapper(getContext(), colorStyle);
                                    TypedValue value = new TypedValue();
                                    Resources.Theme theme = context.getTheme();
                                    theme.resolveAttribute(R.attr.colorPrimary, value, true);
                                    int mainColor = value.data;

                                    this.setBackgroundColor(mainColor);
                                }

                                Object data = e.getData();

                                if (data instanceof ChartEntryData) {

                                    LocalDate date = ((PlanForecastFragment.ChartEntryData) data).date;
                                    final String dateString = (date != null) ? dateFormatter.format(date) : "";

                                    String name = ((ChartEntryData) data).label;
                                    final String nameString = (name != null) ? name : "";

                                    CharSequence text = (dateString.equalsIgnoreCase("") || nameString.equalsIgnoreCase(""))
                                            ? (dateString + nameString)
                                            : TextUtils.concat(dateString, "\n", nameString);

                                    labelView.setText(text);
                                } else {
                                    labelView.setText(null);
                                }

                                // super.refreshContent measures and lays out the marker, so it has
                                // to come after the text is set for the marker to fit the new
                                // label.
                                super.refreshContent(e, highlight);

                                labelView.requestLayout();
                                labelView.invalidate();
                            }
                        }
        );

        // The title stays empty until the observer supplies the plan name.
        toolbar.setTitle(null);
        toolbar.setSubtitle(null);

        return view;
    }

    /**
     * Cancels a previous task that is not already cancelled, interrupting it if it is running, so
     * only the newest task's result reaches the views.
     */
    private void reloadForecast() {
        if (loadTask != null) {
            if (!loadTask.isCancelled()) {
                loadTask.cancel(true);
            }
        }

        loadTask = new ForecastTask(this, viewModel).execute();
    }

    /**
     * Gets a view model scoped to this fragment and observes it for the fragment's lifecycle. It
     * then asks the view model to load the plan from the arguments. Every change updates the
     * toolbar and reloads the forecast.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Configure UI
        {
            PlanViewModel viewModel = ViewModelProviders.of(this).get(PlanViewModel.class);
            this.viewModel = viewModel;
            viewModel.getPlanListLive().observe(this, new Observer<PlanViewModel>() {
                @Override
                public void onChanged(PlanViewModel o) {
                    PlanViewModel.PlanState item = o.getPlan();

                    String strTitle = item.getName();

                    if (strTitle == null) {
                        // A plan without a name gets a default name built from its id.
                        strTitle = AppUtils.getDefaultName(getContext(), String.valueOf(item.getId()));
                    }

                    toolbar.setTitle(strTitle);

                    {
                        List<PlanViewModel.PlanItem> jobList = new ArrayList<>();
                        jobList.addAll(o.getRegularJobs());
                        jobList.addAll(o.getOptionalJobs());
                        jobList.addAll(o.getPinnedJobs());

                        BigDecimal plan = BigDecimal.ZERO;
                        BigDecimal done = BigDecimal.ZERO;

                        String unitName = item.getUnitName();
                        boolean isCustomize = (unitName != null);

                        // The subtitle shows done over planned. Without a unit every job counts 1;
                        // with one, amounts are summed. Only jobs whose hasDate is true count as
                        // done.
                        if (!isCustomize) {
                            for (PlanViewModel.PlanItem task : jobList) {
                                plan = plan.add(BigDecimal.ONE);

                                if (!task.hasDate()) continue;

                                done = done.add(BigDecimal.ONE);
                            }

                            toolbar.setSubtitle(getString(R.string.taskProgress_itemExpression, (done != null ? done.toPlainString() : "0"), plan.toPlainString()));

                        } else {
                            for (PlanViewModel.PlanItem task : jobList) {
                                BigDecimal value = task.getAmount();
                                plan = plan.add(value);

                                if (!task.hasDate()) continue;

                                done = done.add(value);
                            }

                            toolbar.setSubtitle(getString(R.string.taskProgress_customizeExpression, (done != null ? done.toPlainString() : "0"), plan.toPlainString(), unitName));
                        }
                    }

                    // One TypedValue is reused: colorPrimary colors the toolbar and app bar, then
                    // colorPrimaryDark colors the status bar.
                    int colorStyle = ThemeResolver.getThemeResId(o.getPlan().getColorStyle());
                    Context context = new ContextThemeWrapper(getContext(), colorStyle);
                    TypedValue value = new TypedValue();
                    Resources.Theme theme = context.getTheme();

                    theme.resolveAttribute(R.attr.colorPrimary, value, true);
                    int mainColor = value.data;

                    toolbar.setBackgroundColor(mainColor);
                    appBarLayout.setBackgroundColor(mainColor);

                    theme.resolveAttribute(R.attr.colorPrimaryDark, value, true);
                    int darkColor = value.data;

                    getActivity().getWindow().setStatusBarColor(darkColor);

                    // Reloading on every change keeps the chart in step with the latest plan data.
                    reloadForecast();
                }
            });

            Bundle arguments = getArguments();
            // Without arguments, null is passed to loadPlanById. With arguments but no "planId"
            // key, Bundle.getLong yields 0.
            Long planIdArg = (arguments != null) ? Long.valueOf(arguments.getLong("planId")) : null;
            viewModel.loadPlanById(planIdArg);
        }
    }

    /**
     * Cancels the task so its onPostExecute cannot reach views that are about to be unbound. The
     * cancel also routes to onCancelled, which dismisses the loading dialog. The views are then
     * unbound.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
