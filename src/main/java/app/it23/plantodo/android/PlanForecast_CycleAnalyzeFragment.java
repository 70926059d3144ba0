/*
 * Computes a cycle-based forecast for a plan and renders it as a burn-down line chart with two
 * groups of statistics: one over every elapsed cycle, one over only the last one or two. onCreate
 * subscribes to the view model's plan list, and every emission goes through runCycleAnalysis,
 * which cancels any unfinished CycleAnalyzeTask and starts a new one. The task hides the content
 * and shows a loading dialog, then builds a CycleResult off the main thread from the view model's
 * jobs and its CycleCalculator. Back on the main thread it fills the chart and the group1/group2
 * texts, or puts an error message in the chart's no-data text. onCreateView binds the views and
 * installs a marker view that shows a touched point's date and task name.
 */
package app.it23.plantodo.android;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.it23.plantodo.android.LoadingDialog;
import app.it23.plantodo.android.DateConverter;
import app.it23.plantodo.android.ThemeResolver;
import app.it23.plantodo.android.TouchBounds;
import app.it23.plantodo.system.CycleCalculator;
import app.it23.plantodo.system.viewmodel.PlanViewModel;
import app.it23.progressapp.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.threeten.bp.format.FormatStyle;
import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.temporal.ChronoUnit;

/**
 * 計劃管理：短期週期統計 ¯_(ツ)_/¯
 */
public abstract class PlanForecast_CycleAnalyzeFragment extends PlanForecastActivityV2.PlanForecastBaseFragment {
    /**
     * The latest analysis run. runCycleAnalysis cancels it with interruption before starting the
     * next, so the cancelled task gets onCancelled rather than onPostExecute and only the newest
     * result reaches the views.
     */
    private AsyncTask cycleTask;

    //region UI
    @BindView(R.id.content) protected ViewGroup content;

    //region..... group1
    @BindView(R.id.planDateLayout_group1) protected ViewGroup planDateLayout_group1;
    @BindView(R.id.planDateText_group1) protected TextView planDateText_group1;
    @BindView(R.id.todayText_group1) protected TextView todayText_group1;
    @BindView(R.id.estimateContent_group1) protected ViewGroup estimateContent_group1;
    @BindView(R.id.achieveValueLayout_group1) protected ViewGroup achieveValueLayout_group1;
    @BindView(R.id.achieveValueText_group1) protected TextView achieveValueText_group1;
    @BindView(R.id.cycleAchievementText_group1) protected TextView cycleAchievementText_group1;
    @BindView(R.id.remianValueText_group1) protected TextView remianValueText_group1;
    @BindView(R.id.allCyclesLayout_group1) protected ViewGroup allCyclesLayout_group1;
    @BindView(R.id.allCyclesText_group1) protected TextView allCyclesText_group1;
    @BindView(R.id.cyclePerValueLayout_group1) protected ViewGroup cyclePerValueLayout_group1;
    @BindView(R.id.cyclePerValueText_group1) protected TextView cyclePerValueText_group1;
    @BindView(R.id.estimateCycleLayout_group1) protected ViewGroup estimateCycleLayout_group1;
    @BindView(R.id.estimateCycleText_group1) protected TextView estimateCycleText_group1;
    @BindView(R.id.forecastDateLayout_group1) protected ViewGroup forecastDateLayout_group1;
    @BindView(R.id.forecastDateText_group1) protected TextView forecastDateText_group1;
    @BindView(R.id.moreButton_group1) protected View moreButton_group1;
    //endregion

    //region......group2
    @BindView(R.id.planDateLayout_group2) protected ViewGroup planDateLayout_group2;
    @BindView(R.id.planDateText_group2) protected TextView planDateText_group2;
    @BindView(R.id.todayText_group2) protected TextView todayText_group2;
    @BindView(R.id.estimateContent_group2) protected ViewGroup estimateContent_group2;
    @BindView(R.id.achieveValueLayout_group2) protected ViewGroup achieveValueLayout_group2;
    @BindView(R.id.achieveValueText_group2) protected TextView achieveValueText_group2;
    @BindView(R.id.cycleAchievementText_group2) protected TextView cycleAchievementText_group2;
    @BindView(R.id.remianValueText_group2) protected TextView remianValueText_group2;
    @BindView(R.id.allCyclesLayout_group2) protected ViewGroup allCyclesLayout_group2;
    @BindView(R.id.allCyclesText_group2) protected TextView allCyclesText_group2;
    @BindView(R.id.cyclePerValueLayout_group2) protected ViewGroup cyclePerValueLayout_group2;
    @BindView(R.id.cyclePerValueText_group2) protected TextView cyclePerValueText_group2;
    @BindView(R.id.estimateCycleLayout_group2) protected ViewGroup estimateCycleLayout_group2;
    @BindView(R.id.estimateCycleText_group2) protected TextView estimateCycleText_group2;
    @BindView(R.id.forecastDateLayout_group2) protected ViewGroup forecastDateLayout_group2;
    @BindView(R.id.forecastDateText_group2) protected TextView forecastDateText_group2;
    @BindView(R.id.moreButton_group2) protected View moreButton_group2;
    //endregion

    @BindView(R.id.chart) protected LineChart chart;

    /**
     * Set in onCreateView and released in onDestroyView; unbinding clears the bound view fields,
     * which is why onPostExecute checks content for null before touching any view.
     */
    Unbinder unbinder;
    //endregion

    //region 資料准備
    private static class MarkerData {
        /**
         * Attached to chart entries as their data object; the marker view shows a date and text
         * only for entries carrying one of these and hides itself for all others.
         */
        LocalDate date;
        String text;

        public MarkerData(LocalDate date, String text) {
            this.date = date;
            this.text = text;
        }
    }

    /**
     * Everything onPostExecute needs from one run: the day list whose indices are the chart's x
     * values, the assembled line data, the x-axis limit lines, and the summaries for all cycles
     * and for the recent ones.
     */
    private static class CycleResult {
        List<LocalDate> dates;
        LineData data;
        CycleSummary all, recent;
        List<LimitLine> limits;

        /**
         * The argument order differs from the field order: the fourth argument is the limit lines
         * and the recent summary comes last.
         */
        public CycleResult(List<LocalDate> allDates, LineData data, CycleSummary all, List<LimitLine> limits, CycleSummary recent) {
            this.dates = allDates;
            this.all = all;
            this.recent = recent;
            this.data = data;
            this.limits = limits;
        }
    }

    /**
     * Statistics for one group of cycles; doInBackground fills one over every elapsed cycle and
     * one over only the last one or two, and onPostExecute shows them as group1 and group2.
     */
    private static class CycleSummary {
        /**
         * Set to the summed amount of undated items, the same value in both summaries.
         */
        BigDecimal totalAmount; //剩餘數量
        BigDecimal doneAmount; //完成數量
        /**
         * Elapsed cycles: whole cycles before the current one plus the elapsed fraction of the
         * current one, e.g. 5 cycles found with 3 of 7 days gone gives 4 + 0.4 = 4.4.
         */
        BigDecimal count;
        /**
         * Done amount divided by count at two decimals, or zero when count is zero.
         */
        BigDecimal perCycle;
        /**
         * Cycles needed per unit of work, 1 / perCycle at two decimals; null when perCycle is
         * zero, which also leaves estimatedAmount and forecastDate null.
         */
        BigDecimal reciprocal;
        /**
         * Cycles needed to finish the remaining amount, totalAmount times reciprocal at one
         * decimal.
         */
        BigDecimal estimatedAmount;
        LocalDate forecastDate;
        /**
         * The cycles this summary covers; for the recent summary, the start of its first element
         * bounds which done items count toward its doneAmount.
         */
        List<Pair<LocalDate, LocalDate>> cycles = new ArrayList<>();
    }

    /**
     * Holds the fragment only through a weak reference, so a pending run does not keep a discarded
     * fragment alive. doInBackground returns either a CycleResult, an Exception whose message is
     * shown to the user, or null for the generic error.
     */
    private static class CycleAnalyzeTask extends AsyncTask<Object, Object, Object> {
        private WeakReference<PlanForecast_CycleAnalyzeFragment> fragmentRef;
        private PlanViewModel viewModel;
        private int themeColor;
        private LoadingDialog dialog;

        /**
         * Resolves colorPrimary from the theme that ThemeResolver gives for the plan's color
         * style, wrapping the fragment's context so the attribute follows the plan and not the
         * activity theme; doInBackground colors every data set with it.
         */
        public CycleAnalyzeTask(PlanForecast_CycleAnalyzeFragment fragment, PlanViewModel viewModel) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.viewModel = viewModel;

            //theme color
            Context context = new ContextThemeWrapper(fragment.getContext(), ThemeResolver.getThemeResId(viewModel.getPlan().getColorStyle()));
            TypedValue value = new TypedValue();
            Resources.Theme theme = context.getTheme();
            theme.resolveAttribute(R.attr.colorPrimary, value, true);
            themeColor = value.data;
        }

        /**
         * dialog stays null when onPreExecute found no fragment, so both finishing paths go
         * through this null check.
         */
        private void dismissDialog(){
            if (dialog !=null) dialog.dismiss();
        }

        /**
         * Works in stages: collect and sort every job, sum done and remaining amounts, chain
         * cycles from the first dated job past today, compute both summaries and their forecast
         * dates, then build the day axis, data sets and limit lines.
         */
        @Override
        protected Object doInBackground(Object... objects) {
            PlanForecast_CycleAnalyzeFragment fragment = fragmentRef.get();
            if (fragment ==null) return null; //finish

            //先確認有沒有設定週期資料
            CycleCalculator calculator = viewModel.buildCycle();
            // Returned rather than thrown, so onPostExecute can show its message in the chart's
            // no-data text.
            if (calculator ==null)
                return new Exception(fragment.getContext().getString(R.string.planForecastPage_chartError_NoneCycleSetting));

            LocalDate today = LocalDate.now();
            // Cut-off for done items: an item whose date is earlier than this converted tomorrow
            // counts as done, so items dated today and before qualify.
            java.util.Date tomorrow = DateConverter.toDate(today.plusDays(1));

            //region 取得完成舊列表
            boolean sizeEnable = viewModel.getPlan().getUnitName() !=null;
            // All three job lists are merged into one; later loops tell done, future and remaining
            // items apart only by their dates.
            List<PlanViewModel.PlanItem> planItems = new ArrayList<>();
            planItems.addAll(viewModel.getRegularJobs());
            planItems.addAll(viewModel.getOptionalJobs());
            planItems.addAll(viewModel.getPinnedJobs());

            //sort by date ascending
            int size = planItems.size();
            // Bubble sort by date ascending. Each pass swaps adjacent out-of-order pairs, carrying
            // the latest date to the end, so the next pass can stop one position earlier. It ends
            // after a pass with no swaps, and the strict comparison keeps equal dates in their
            // original order.
            boolean done = true;
            while (done) {
                done=false;
                for (int i = 1; i < size; i++) {
                    java.util.Date date1 = planItems.get(i).getDate();
                    // Undated items sort as the epoch, ahead of ordinary dates.
                    if (date1 ==null) date1 = new java.util.Date(0);
                    java.util.Date date2 = planItems.get(i - 1).getDate();
                    if (date2 ==null) date2 = new java.util.Date(0);

                    if (date1.compareTo(date2) < 0) {
                        Collections.swap(planItems, i,i-1);
                        done = true;
                    }
                }
                size--;
            }

            // Counts every item, dated or not; the chart uses it as the 100% baseline.
            BigDecimal totalAmount = BigDecimal.ZERO;
            List<PlanViewModel.PlanItem> doneItems = new ArrayList<>();
            BigDecimal doneAmount = BigDecimal.ZERO;
            java.util.Date firstDate = null;
            for (PlanViewModel.PlanItem item : planItems) {
                // Without a unit name each item counts as one; with a unit name its amount is
                // used, and a missing amount counts as zero. Every later loop applies the same
                // rule.
                BigDecimal size1 = sizeEnable ? item.getAmount() : BigDecimal.ONE;
                if (size1 ==null) size1 = BigDecimal.ZERO;
                totalAmount = totalAmount.add(size1);

                java.util.Date date = item.getDate();
                // Undated items add to the total but are neither done nor a candidate first date.
                if (date ==null) continue;

                // Items dated in the future are not done, but they can still set firstDate.
                if (date.compareTo(tomorrow)<0) {
                    doneItems.add(item);
                    doneAmount = doneAmount.add(size1);
                }

                // Keeps the earliest date; because the list is sorted, this is the first dated
                // item.
                if (firstDate ==null) firstDate = date;
                if (date.compareTo(firstDate)<0) firstDate = date;
            }
            // No item in any list has a date, so there is no day to start the cycles from.
            if (firstDate ==null) return new Exception(fragment.getString(R.string.planForecastPage_chartError_NothingDone)); //未完成任何工作
            //endregion

            //region 看一下有幾連續週期。
            List<Pair<LocalDate, LocalDate>> cycles = new ArrayList<>();
            // The first dated item's day in the device time zone, where the cycle walk begins.
            LocalDate firstStart = LocalDateTime.ofInstant(DateTimeUtils.toInstant(firstDate), ZoneId.systemDefault()).toLocalDate();
            Pair<LocalDate, LocalDate> item = null;
            LocalDate start = firstStart;
            // Each cycle's second date becomes the next start, so the loop chains consecutive
            // cycles. It stops after adding the one whose end passes today, or when findCycle
            // returns null. Example: if cycles are 7 days and each begins at the passed date,
            // starting 20 days ago yields three cycles, and the last one contains today.
            do {
                item = calculator.findCycle(start);
                if (item ==null) break;

                cycles.add(item);
                start = item.second;
            } while (start.compareTo(today) <=0);

            //region find min & max date
            Pair<LocalDate, LocalDate> firstDay = cycles.size() ==0?null:cycles.get(0);
            // When the walk runs its course, the last cycle contains today. With no cycles at all,
            // null is returned and the generic error shows.
            Pair<LocalDate, LocalDate> lastDay = cycles.size() ==0?null:cycles.get(cycles.size() -1);
            //endregion

            if (firstDay !=null && lastDay !=null) {
                //region 計算統計資訊
                CycleSummary cycleSummary = new CycleSummary(), cycleSummary2= new CycleSummary();
                // The all summary takes every cycle and the amount of every done item.
                cycleSummary.cycles.addAll(cycles);
                cycleSummary.doneAmount = doneAmount;
                // The recent summary takes the last two cycles, or the only one.
                if (cycles.size() == 1) cycleSummary2.cycles.add(cycles.get(0));
                else {
                    cycleSummary2.cycles.add(cycles.get(cycles.size() - 2));
                    cycleSummary2.cycles.add(cycles.get(cycles.size() - 1));
                }

                // Length in days of the last cycle with its second date excluded, e.g. 7 for a
                // weekly cycle.
                BigDecimal lastCycleDays = new BigDecimal(ChronoUnit.DAYS.between(lastDay.first, lastDay.second));
                // Fraction of the last cycle elapsed including today, at one decimal: on the 3rd
                // day of a 7-day cycle, 3 / 7 gives 0.4. Both summaries and both forecasts share
                // this value.
                BigDecimal mod = new BigDecimal(ChronoUnit.DAYS.between(lastDay.first, today)+1).divide(lastCycleDays, 1, RoundingMode.HALF_UP);
                // The last cycle counts only by its elapsed fraction: 5 cycles with mod 0.4 give
                // 4.4, and the recent summary with two cycles gets 1.4.
                cycleSummary.count = new BigDecimal(cycleSummary.cycles.size()-1).add(mod);
                cycleSummary2.count = new BigDecimal(cycleSummary2.cycles.size()-1).add(mod);
                // E.g. 22 done over 4.4 cycles gives 5.00 per cycle.
                cycleSummary.perCycle = cycleSummary.count.signum() == 0 ? BigDecimal.ZERO : doneAmount.divide(cycleSummary.count, 2, RoundingMode.HALF_UP);
                // E.g. 1 / 5.00 gives 0.20 cycles per unit; null when nothing was done.
                cycleSummary.reciprocal = cycleSummary.perCycle.compareTo(BigDecimal.ZERO) == 0 ? null :BigDecimal.ONE.divide(cycleSummary.perCycle, 2, RoundingMode.HALF_UP);
                BigDecimal doneAmount2 = BigDecimal.ZERO;
                // Recent done items are those dated from the first recent cycle's start up to
                // tomorrow's cut-off.
                LocalDate start2 = cycleSummary2.cycles.get(0).first;
                LocalDate end2 = today.plusDays(1);
                java.util.Date range1 = DateConverter.toDate(start2);
                java.util.Date range2 = DateConverter.toDate(end2);
                // doneItems holds only dated items, so getDate is never null here.
                for (PlanViewModel.PlanItem planItem : doneItems) {
                    java.util.Date date = planItem.getDate();
                    // Half-open range: items on range1 count, items on range2 do not.
                    if (date.compareTo(range1)<0) continue;
                    if (date.compareTo(range2)>=0) continue;

                    BigDecimal size1 = sizeEnable ? planItem.getAmount() : BigDecimal.ONE;
                    if (size1 ==null) size1 = BigDecimal.ZERO;
                    doneAmount2 = doneAmount2.add(size1);
                }

                cycleSummary2.doneAmount = doneAmount2;
                cycleSummary2.perCycle = cycleSummary2.count.signum() == 0 ? BigDecimal.ZERO : doneAmount2.divide(cycleSummary2.count, 2, RoundingMode.HALF_UP);
                cycleSummary2.reciprocal = cycleSummary2.perCycle.compareTo(BigDecimal.ZERO) == 0 ? null :BigDecimal.ONE.divide(cycleSummary2.perCycle, 2, RoundingMode.HALF_UP);

                //未完成項目的數量
                BigDecimal remainAmount = BigDecimal.ZERO;
                // Remaining work counts undated items only; items dated in the future are in
                // totalAmount but are neither done nor remaining.
                for (PlanViewModel.PlanItem planItem : planItems) {
                    if (planItem.hasDate()) continue;

                    BigDecimal size1 = sizeEnable ? planItem.getAmount() : BigDecimal.ONE;
                    if (size1 ==null) size1 = BigDecimal.ZERO;
                    remainAmount = remainAmount.add(size1);
                }
                cycleSummary2.totalAmount = remainAmount;
                cycleSummary.totalAmount = remainAmount;
                // E.g. 10 remaining at 0.20 cycles per unit needs 2.0 cycles.
                cycleSummary.estimatedAmount = cycleSummary.reciprocal==null?null:remainAmount.multiply(cycleSummary.reciprocal).setScale(1, RoundingMode.HALF_UP);
                cycleSummary2.estimatedAmount = cycleSummary2.reciprocal==null?null:remainAmount.multiply(cycleSummary2.reciprocal).setScale(1, RoundingMode.HALF_UP);
                //endregion

                //region 估計完成日期(全部)
                if (cycleSummary.estimatedAmount !=null) {
                    // The part of the current cycle still ahead, 1 - mod, is used up first: 2.0 -
                    // 0.6 leaves 1.4 cycles beyond the current one. If this drops to zero or
                    // below, the work fits in the current cycle.
                    BigDecimal remain = cycleSummary.estimatedAmount.subtract(BigDecimal.ONE.subtract(mod));
                    LocalDate lastEnd = lastDay.second;
                    // Each whole cycle left advances lastEnd by one cycle from the calculator: 1.4
                    // loops once, leaving 0.4 with lastEnd at the end of the next cycle.
                    while (true) {
                        if (remain.compareTo(BigDecimal.ONE) < 0) break;
                        remain = remain.subtract(BigDecimal.ONE);

                        Pair<LocalDate, LocalDate> cycle = calculator.findCycle(lastEnd);
                        lastEnd = cycle.second;
                    }
                    // The last day of the cycle reached, because lastEnd itself is the day after
                    // it.
                    LocalDate nextStart = lastEnd.minusDays(1);
                    // A fractional remainder extends past that day by the same fraction of the
                    // cycle length found from nextStart, rounded: 0.4 of 7 days is 2.8, so 3 days
                    // later. A zero or negative remainder puts the forecast on that last day.
                    if (remain.compareTo(BigDecimal.ZERO)>0) {
                        Pair<LocalDate, LocalDate> nextCycle = calculator.findCycle(nextStart);
                        int cycleDays = new BigDecimal(ChronoUnit.DAYS.between(nextCycle.first, nextCycle.second)).multiply(remain).setScale(0, RoundingMode.HALF_UP).intValue();
                        cycleSummary.forecastDate = nextStart.plusDays(cycleDays);
                    } else
                        cycleSummary.forecastDate = nextStart;
                }
                //endregion

                //region 估計完成日期(最近兩週期)
                if (cycleSummary2.estimatedAmount !=null) {
                    // Same projection as above, driven by the recent summary's rate but sharing
                    // the current-cycle fraction mod.
                    BigDecimal remain = cycleSummary2.estimatedAmount.subtract(BigDecimal.ONE.subtract(mod));
                    LocalDate lastEnd = lastDay.second;
                    while(true) {
                        if (remain.compareTo(BigDecimal.ONE) < 0) break;
                        remain = remain.subtract(BigDecimal.ONE);

                        Pair<LocalDate, LocalDate> cycle = calculator.findCycle(lastEnd);
                        lastEnd = cycle.second;
                    }
                    LocalDate nextStart = lastEnd.minusDays(1);
                    if (remain.compareTo(BigDecimal.ZERO)>0) {
                        Pair<LocalDate, LocalDate> nextCycle = calculator.findCycle(nextStart);
                        int cycleDays = new BigDecimal(ChronoUnit.DAYS.between(nextCycle.first, nextCycle.second)).multiply(remain).setScale(0, RoundingMode.HALF_UP).intValue();
                        cycleSummary2.forecastDate = nextStart.plusDays(cycleDays);
                    } else
                        cycleSummary2.forecastDate = nextStart;
                }
                //endregion

                //region 產生日期清單
                List<LocalDate> allDates = new ArrayList<>();
                // Day axis runs from a week before the first cycle starts to a week after the
                // latest of the last cycle's end and both forecast dates. A day's index in this
                // list is its x value on the chart.
                start = firstDay.first;
                LocalDate end = lastDay.second;
                if (cycleSummary.forecastDate != null)
                    if (cycleSummary.forecastDate.compareTo(end)>0) end = cycleSummary.forecastDate;
                if (cycleSummary2.forecastDate != null)
                    if (cycleSummary2.forecastDate.compareTo(end)>0) end = cycleSummary2.forecastDate;

                start = start.minusWeeks(1);
                end = end.plusWeeks(1);
                // Adds at least the start day, and the end day is included.
                do {
                    allDates.add(start);
                    start = start.plusDays(1);
                } while (start.compareTo(end)<=0);
                //endregion

                //region 準備圖表資料
                Calendar calendar = Calendar.getInstance();
                // Converts each done item's Date to a LocalDate so it can be looked up in
                // allDates.
                List<Entry> entries = new ArrayList<>();
                // Starts at the total and drops by each done item in date order, so the line
                // traces the remaining share falling.
                BigDecimal step = totalAmount;
                for (PlanViewModel.PlanItem planItem : doneItems) {
                    java.util.Date date = planItem.getDate();
                    calendar.setTime(date);
                    LocalDate dayDate = DateConverter.fromCalendar(calendar);
                    int index = allDates.indexOf(dayDate);
                    BigDecimal size1 = sizeEnable ? planItem.getAmount() : BigDecimal.ONE;
                    if (size1 ==null) size1 = BigDecimal.ZERO;
                    step = step.subtract(size1);
                    // Integer percent, with both operands truncated by intValue: a total of 20
                    // after removing 1 gives 19 * 100 / 20 = 95.
                    int percent = (int) (step.intValue() * 100f / totalAmount.intValue());
                    entries.add(new Entry(index, percent, new MarkerData(dayDate, planItem.getName())));
                }

                //掃出來的資料
                LineDataSet doneDataSet = new LineDataSet(entries, "");
                doneDataSet.setColor(themeColor);
                doneDataSet.setCircleColor(themeColor);
                doneDataSet.setDrawValues(false);
                doneDataSet.setLineWidth(2f);
                // Every data set passes through ChartHelper.nonEmptyDataSet, and only non-null
                // results are added to the chart further down.
                doneDataSet = ChartHelper.nonEmptyDataSet(doneDataSet);

                //估計完成日期線。
                LineDataSet lineDateSet = null;
                LineDataSet lineDateSet2 = null;
                // Projection for the all summary: a straight line from 100% at the first cycle's
                // start to 0% on the forecast day. Only its end point carries marker data, so
                // touching the start hides the marker.
                if (cycleSummary.forecastDate !=null) {
                    LocalDate dayDate = cycleSummary.forecastDate;
                    entries = new ArrayList<>();
                    entries.add(new Entry(allDates.indexOf(firstDay.first), 100));
                    entries.add(new Entry(allDates.indexOf(dayDate), 0, new MarkerData(cycleSummary.forecastDate, fragment.getString(R.string.planForecastPage_chartforecastDate))));
                    lineDateSet = new LineDataSet(entries, "");
                    ChartHelper.styleDataSet(lineDateSet);
                    lineDateSet.setDrawCircles(false);
                    lineDateSet.setColor(themeColor);
                    lineDateSet.setDrawValues(false);
                    lineDateSet.setLineWidth(2f);
                    entries = new ArrayList<>();
                    // A separate one-point set draws a circle on the forecast day, which the line
                    // set above leaves undrawn.
                    entries.add(new Entry(allDates.indexOf(dayDate), 0, new MarkerData(cycleSummary.forecastDate, fragment.getString(R.string.planForecastPage_chartforecastDate))));
                    lineDateSet2 = new LineDataSet(entries, "");
                    lineDateSet2.setDrawCircles(true);
                    lineDateSet2.setColor(themeColor);
                    lineDateSet2.setCircleColor(themeColor);
                    lineDateSet2.setDrawValues(false);
                    lineDateSet = ChartHelper.nonEmptyDataSet(lineDateSet);
                    lineDateSet2 = ChartHelper.nonEmptyDataSet(lineDateSet2);
                }

                LineDataSet lineDateSet3 = null;
                LineDataSet lineDateSet4 = null;
                // Same line and point pair for the recent summary's forecast, starting from the
                // same 100% point.
                if (cycleSummary2.forecastDate !=null) {
                    LocalDate dayDate = cycleSummary2.forecastDate;
                    entries = new ArrayList<>();
                    entries.add(new Entry(allDates.indexOf(firstDay.first), 100));
                    entries.add(new Entry(allDates.indexOf(dayDate), 0, new MarkerData(cycleSummary2.forecastDate, fragment.getString(R.string.planForecastPage_chartforecastDate))));
                    lineDateSet3 = new LineDataSet(entries, "");
                    ChartHelper.styleDataSet(lineDateSet3);
                    lineDateSet3.setDrawCircles(false);
                    lineDateSet3.setColor(themeColor);
                    lineDateSet3.setDrawValues(false);
                    lineDateSet3.setLineWidth(2f);
                    entries = new ArrayList<>();
                    entries.add(new Entry(allDates.indexOf(dayDate), 0, new MarkerData(cycleSummary2.forecastDate, fragment.getString(R.string.planForecastPage_chartforecastDate))));
                    lineDateSet4 = new LineDataSet(entries, "");
                    lineDateSet4.setDrawCircles(true);
                    lineDateSet4.setColor(themeColor);
                    lineDateSet4.setCircleColor(themeColor);
                    lineDateSet4.setDrawValues(false);
                    lineDateSet3 = ChartHelper.nonEmptyDataSet(lineDateSet3);
                    lineDateSet4 = ChartHelper.nonEmptyDataSet(lineDateSet4);
                }
                //endregion

                //region 區分線
                List<LimitLine> limitLines = new ArrayList<>();
                // One x-axis line at the first cycle's start and one at each cycle's end; only the
                // last end gets a label, the localized short date.
                LimitLine limitLine = new LimitLine(allDates.indexOf(firstDay.first), "");
                ChartHelper.styleLimitLine(limitLine);
                limitLines.add(limitLine);
                org.threeten.bp.format.DateTimeFormatter dateFormat = org.threeten.bp.format.DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);
                for (int i=0; i<cycles.size(); i++) {
                    Pair<LocalDate, LocalDate> item2 = cycles.get(i);
                    LocalDate dayDate = item2.second;
                    String label = "";
                    if (i==cycles.size()-1)
                        label = dateFormat.format(dayDate);
                    limitLine = new LimitLine(allDates.indexOf(dayDate), label);
                    ChartHelper.styleLimitLine(limitLine);
                    limitLines.add(limitLine);
                }
                //endregion

                //region create line data
                List<ILineDataSet> sets = new ArrayList<>();
                if (doneDataSet != null)
                    sets.add(doneDataSet);
                if (lineDateSet != null)
                    sets.add(lineDateSet);
                if (lineDateSet2 != null)
                    sets.add(lineDateSet2);
                if (lineDateSet3 != null)
                    sets.add(lineDateSet3);
                if (lineDateSet4 != null)
                    sets.add(lineDateSet4);
                // Set order: done line, then the line and point for all, then the line and point
                // for recent.
                LineData lineData = new LineData(sets.toArray(new LineDataSet[sets.size()]));
                //endregion

                return new CycleResult(allDates, lineData, cycleSummary, limitLines, cycleSummary2);
                //endregion
            } else
                return null;
            //endregion
        }

        /**
         * Runs instead of onPostExecute once the task is cancelled, so the loading dialog must be
         * closed here as well.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            dismissDialog();
        }

        /**
         * On the main thread with doInBackground's result. A CycleResult fills the chart and both
         * groups; an Exception or null puts a message in the chart's no-data text and hides
         * everything else in content.
         */
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            dismissDialog();

            PlanForecast_CycleAnalyzeFragment fragment = fragmentRef.get();
            // content is null once onDestroyView has unbound the views, so a result for a dead
            // view is dropped.
            if (fragment ==null || fragment.content ==null)
                return; //finish.

            // Cleared so this task stops referring to the fragment once its result is applied.
            fragmentRef.clear();
            // Undoes the INVISIBLE set in onPreExecute.
            fragment.content.setVisibility(View.VISIBLE);

            if (o instanceof CycleResult) {
                CycleResult cycleResult = (CycleResult) o;
                // The error path below hides every child but the chart; a later result shows them again.
                for (int i=0; i< fragment.content.getChildCount(); i++)
                    fragment.content.getChildAt(i).setVisibility(View.VISIBLE);

                //theme color
                Context context = fragment.getContext();
                // Forecast-date rows use the plan theme's colorPrimaryDark: icons by color filter,
                // texts by text color.
                Context context2 = new ContextThemeWrapper(context, ThemeResolver.getThemeResId(viewModel.getPlan().getColorStyle()));
                TypedValue value = new TypedValue();
                Resources.Theme theme = context2.getTheme();
                theme.resolveAttribute(R.attr.colorPrimaryDark, value, true);
                int highlightColor = value.data;

                ViewGroup forecastDateLayout = fragment.forecastDateLayout_group1;
                for (int i=0; i<forecastDateLayout.getChildCount(); i++) {
                    View childAt = forecastDateLayout.getChildAt(i);
                    if (childAt instanceof ImageView) {
                        ((ImageView) childAt).setColorFilter(highlightColor);
                    } else if (childAt instanceof TextView) {
                        ((TextView) childAt).setTextColor(highlightColor);
                    }
                }

                forecastDateLayout = fragment.forecastDateLayout_group2;
                for (int i=0; i<forecastDateLayout.getChildCount(); i++) {
                    View childAt = forecastDateLayout.getChildAt(i);
                    if (childAt instanceof ImageView) {
                        ((ImageView) childAt).setColorFilter(highlightColor);
                    } else if (childAt instanceof TextView) {
                        ((TextView) childAt).setTextColor(highlightColor);
                    }
                }

                //region 畫週期線
                fragment.chart.getXAxis().removeAllLimitLines();
                // Old cycle lines are removed first, so lines from an earlier run do not
                // accumulate.
                if (cycleResult.limits !=null) {
                    for(LimitLine limitLine : cycleResult.limits)
                        fragment.chart.getXAxis().addLimitLine(limitLine);
                }
                //endregion

                //region 畫圖
                fragment.chart.setData(cycleResult.data);
                // x values are indices into dates, so blank axis labels are used; the labelled
                // limit line marks the last cycle's end instead.
                fragment.chart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, AxisBase axis) {
                        return "";
                    }
                });
                fragment.chart.invalidate();

                // Moves the viewport's left side to today's index; indexOf gives -1 when today is
                // outside the day list.
                int todayIndex = cycleResult.dates.indexOf(LocalDate.now());
                fragment.chart.moveViewTo(todayIndex, 0, YAxis.AxisDependency.LEFT);
                //endregion

                //region 紀錄統計項目文字
                String sizeUnit = viewModel.getPlan().getUnitName();
                // A plan with a unit name shows amounts with that unit; otherwise amounts read as
                // item counts.
                if (sizeUnit != null) {
                    fragment.achieveValueText_group1.setText(context.getString(R.string.taskUnit_customizeExpression,
                            cycleResult.all.doneAmount.toPlainString(), sizeUnit));
                    fragment.cycleAchievementText_group1.setText(context.getString(R.string.taskUnit_customizeExpression,
                            cycleResult.all.perCycle.toPlainString(), sizeUnit));
                    fragment.remianValueText_group1.setText(context.getString(R.string.taskUnit_customizeExpression,
                            cycleResult.all.totalAmount.toPlainString(), sizeUnit));

                    fragment.achieveValueText_group2.setText(context.getString(R.string.taskUnit_customizeExpression,
                            cycleResult.recent.doneAmount.toPlainString(), sizeUnit));
                    fragment.cycleAchievementText_group2.setText(context.getString(R.string.taskUnit_customizeExpression,
                            cycleResult.recent.perCycle.toPlainString(), sizeUnit));
                    fragment.remianValueText_group2.setText(context.getString(R.string.taskUnit_customizeExpression,
                            cycleResult.recent.totalAmount.toPlainString(), sizeUnit));
                } else {
                    fragment.achieveValueText_group1.setText(context.getString(R.string.taskUnit_itemExpression,
                            cycleResult.all.doneAmount.toPlainString()));
                    fragment.cycleAchievementText_group1.setText(context.getString(R.string.taskUnit_itemExpression,
                            cycleResult.all.perCycle.toPlainString()));
                    fragment.remianValueText_group1.setText(context.getString(R.string.taskUnit_itemExpression,
                            cycleResult.all.totalAmount.toPlainString()));

                    fragment.achieveValueText_group2.setText(context.getString(R.string.taskUnit_itemExpression,
                            cycleResult.recent.doneAmount.toPlainString()));
                    fragment.cycleAchievementText_group2.setText(context.getString(R.string.taskUnit_itemExpression,
                            cycleResult.recent.perCycle.toPlainString()));
                    fragment.remianValueText_group2.setText(context.getString(R.string.taskUnit_itemExpression,
                            cycleResult.recent.totalAmount.toPlainString()));
                }

                fragment.allCyclesText_group1.setText(context.getString(R.string.planForecastPage_cycleValue, cycleResult.all.count.toPlainString()));
                // reciprocal fills the per-value row; when it is null, TouchBounds hides the row
                // and the text becomes a placeholder. The estimate and forecast rows below follow
                // the same pattern.
                BigDecimal perCycle = cycleResult.all.reciprocal;
                if (perCycle !=null) {
                    TouchBounds.setVisible(fragment.cyclePerValueLayout_group1, true);
                    fragment.cyclePerValueText_group1.setText(context.getString(R.string.planForecastPage_cycleValue, perCycle.toPlainString()));
                } else {
                    TouchBounds.setVisible(fragment.cyclePerValueLayout_group1, false);
                    fragment.cyclePerValueText_group1.setText("□");
                }
                BigDecimal estimatedAmount = cycleResult.all.estimatedAmount;
                if (estimatedAmount !=null) {
                    TouchBounds.setVisible(fragment.estimateCycleLayout_group1, true);
                    fragment.estimateCycleText_group1.setText(context.getString(R.string.planForecastPage_cycleValue, estimatedAmount.toPlainString()));
                } else {
                    TouchBounds.setVisible(fragment.estimateCycleLayout_group1, false);
                    fragment.estimateCycleText_group1.setText("□");
                }

                fragment.allCyclesText_group2.setText(context.getString(R.string.planForecastPage_cycleValue, cycleResult.recent.count.toPlainString()));
                perCycle = cycleResult.recent.reciprocal;
                if (perCycle !=null) {
                    TouchBounds.setVisible(fragment.cyclePerValueLayout_group2, true);
                    fragment.cyclePerValueText_group2.setText(context.getString(R.string.planForecastPage_cycleValue, perCycle.toPlainString()));
                } else {
                    TouchBounds.setVisible(fragment.cyclePerValueLayout_group2, false);
                    fragment.cyclePerValueText_group2.setText("□");
                }
                estimatedAmount = cycleResult.recent.estimatedAmount;
                if (estimatedAmount !=null) {
                    TouchBounds.setVisible(fragment.estimateCycleLayout_group2, true);
                    fragment.estimateCycleText_group2.setText(context.getString(R.string.planForecastPage_cycleValue, estimatedAmount.toPlainString()));
                } else {
                    TouchBounds.setVisible(fragment.estimateCycleLayout_group2, false);
                    fragment.estimateCycleText_group2.setText("□");
                }

                // The plan's end day comes from the second entry of its date range and is shown
                // one day earlier; with no range, or fewer than two entries, the text is cleared.
                LocalDate planDate = null;
                LocalDate[] planDates = viewModel.getPlan().getDateRange();
                if (planDates !=null && planDates.length >= 2)
                    planDate = planDates[1];
                fragment.todayText_group1.setText(ChartHelper.dateFormat.format(LocalDate.now()));
                fragment.planDateText_group1.setText(planDate == null ? null : ChartHelper.dateFormat.format(planDate.minusDays(1)));
                if (cycleResult.all.forecastDate !=null) {
                    TouchBounds.setVisible(fragment.forecastDateLayout_group1, true);
                    fragment.forecastDateText_group1.setText(ChartHelper.dateFormat.format(cycleResult.all.forecastDate));
                } else {
                    TouchBounds.setVisible(fragment.forecastDateLayout_group1, false);
                    fragment.forecastDateText_group1.setText("□");
                }

                fragment.todayText_group2.setText(ChartHelper.dateFormat.format(LocalDate.now()));
                fragment.planDateText_group2.setText(planDate == null ? null : ChartHelper.dateFormat.format(planDate.minusDays(1)));
                if (cycleResult.recent.forecastDate !=null) {
                    TouchBounds.setVisible(fragment.forecastDateLayout_group2, true);
                    fragment.forecastDateText_group2.setText(ChartHelper.dateFormat.format(cycleResult.recent.forecastDate));
                } else {
                    TouchBounds.setVisible(fragment.forecastDateLayout_group2, false);
                    fragment.forecastDateText_group2.setText("□");
                }
                //endregion
            } else {
                // Failure path: the message comes from a returned Exception, and a null result
                // gets the generic message.
                fragment.chart.setTag(null);
                if (o instanceof Exception) //有錯誤訊息。
                    fragment.chart.setNoDataText(((Exception) o).getMessage());
                else
                    fragment.chart.setNoDataText(fragment.getString(R.string.unknowErrorMessage));
                fragment.chart.setNoDataTextColor(Color.BLACK);
                // Hides every sibling of the chart so only the message shows; the success path
                // makes them visible again later.
                ViewGroup group = fragment.content;
                for (int i=0; i< group.getChildCount(); i++) {
                    View view = group.getChildAt(i);
                    if (view != fragment.chart) view.setVisibility(View.GONE);
                }
            }
        }

        /**
         * On the main thread before doInBackground: hides content while keeping its space and
         * shows the loading dialog. If the fragment is gone, nothing is shown and dialog stays
         * null.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            PlanForecast_CycleAnalyzeFragment fragment = fragmentRef.get();
            if (fragment ==null) return; //fragment dead

            fragment.content.setVisibility(View.INVISIBLE);
            dialog = new LoadingDialog();
            dialog.show(fragment.getFragmentManager(),null);
        }
    }
    //endregion

    //region fragment life cycle
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each group starts collapsed: every child of its estimateContent is hidden, then the
        // achieved, cycle-count and forecast-date layouts and the more button are shown. The
        // button reveals the rest.
        View layout = inflater.inflate(R.layout.plan_forecast_page_cycle_analyze, container, false);
        unbinder = ButterKnife.bind(this, layout);

        //region group1
        for (int i=0; i<estimateContent_group1.getChildCount(); i++)
            estimateContent_group1.getChildAt(i).setVisibility(View.GONE);

        achieveValueLayout_group1.setVisibility(View.VISIBLE);
        allCyclesLayout_group1.setVisibility(View.VISIBLE);
        forecastDateLayout_group1.setVisibility(View.VISIBLE);
        moreButton_group1.setVisibility(View.VISIBLE);
        moreButton_group1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expands the group: shows every row, hides the button itself, and hides the
                // plan-date row when the plan has no date range.
                for (int i=0; i<estimateContent_group1.getChildCount(); i++)
                    estimateContent_group1.getChildAt(i).setVisibility(View.VISIBLE);

                v.setVisibility(View.GONE);
                if(viewModel.getPlan().getDateRange() == null)
                    planDateLayout_group1.setVisibility(View.GONE);
            }
        });
        //endregion

        //region group2
        for (int i=0; i<estimateContent_group2.getChildCount(); i++)
            estimateContent_group2.getChildAt(i).setVisibility(View.GONE);

        achieveValueLayout_group2.setVisibility(View.VISIBLE);
        allCyclesLayout_group2.setVisibility(View.VISIBLE);
        forecastDateLayout_group2.setVisibility(View.VISIBLE);
        moreButton_group2.setVisibility(View.VISIBLE);
        // Same expand behavior for group 2.
        moreButton_group2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i=0; i<estimateContent_group2.getChildCount(); i++)
                    estimateContent_group2.getChildAt(i).setVisibility(View.VISIBLE);

                v.setVisibility(View.GONE);
                if(viewModel.getPlan().getDateRange() == null)
                    planDateLayout_group2.setVisibility(View.GONE);
            }
        });
        //endregion

        ChartHelper.styleChart(getContext(), chart);

        //region legend,MarkerView
        Legend l = chart.getLegend();
        l.setEnabled(false);
        // Marker showing a touched entry's date and task name on the plan color, moved as needed
        // to stay within the chart's bounds.
        MarkerView markerView = new MarkerView(getContext(), R.layout.plan_forecast_page_markerview) {
            org.threeten.bp.format.DateTimeFormatter dateFormatter = org.threeten.bp.format.DateTimeFormatter.ofPattern(getString(R.string.planForecastPage_markviewDatePattern));
            TextView label;

            // The 16-pixel gap used both as the horizontal offset and at the left and right
            // limits.
            private int edgeMargin() {
                return 16;
            }

            // Puts the marker above the point by its own height plus 16 pixels.
            private int verticalOffset() {
                return -getHeight() - 16;
            }

            private MPPointF offset;
            @Override
            public MPPointF getOffset() {
                // Built once and cached, so the vertical part keeps the marker height from the
                // first call.
                if (offset==null) {
                    offset = new MPPointF();
                    offset.x = edgeMargin();
                    offset.y = verticalOffset();
                }
                return offset;
            }

            private MPPointF drawOffset = new MPPointF();
            @Override
            public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
                // Starts from the cached offset and replaces it where the marker would leave the
                // chart. With chart width 1000 and marker width 200, r is 784, so at posX 900 x
                // becomes -116 and the marker's left edge is drawn at 784.
                MPPointF offset = getOffset();
                drawOffset.x = offset.x;
                drawOffset.y = offset.y;
                int r = chart.getWidth() - getMeasuredWidth() - edgeMargin();
                int l = 0 - edgeMargin();
                if (posX > r) drawOffset.x = -(posX - r);
                if (posX < l) drawOffset.x = l - posX;
                // Vertical limits with the upward offset removed. Above top the marker is drawn at
                // top, below the point; past bottom it is drawn at bottom.
                int top = 0- verticalOffset();
                int bottom = chart.getHeight() - getMeasuredHeight() - verticalOffset();
                if (posY > bottom) drawOffset.y = -(posY - bottom);
                if (posY < top) drawOffset.y = top - posY;

                return drawOffset;
            }

            @Override
            public void refreshContent(Entry e, Highlight highlight) {
                // The label lookup and coloring run once, on the first refresh; without an
                // android.R.id.text1 view the method returns before updating anything.
                if (label == null) {
                    label = findViewById(android.R.id.text1);
                    if (label ==null) return;
                    label.setTextColor(Color.WHITE);
                    // The background is the plan's primary color, matching the chart lines.
                    Context context = new ContextThemeWrapper(getContext(), ThemeResolver.getThemeResId(viewModel.getPlan().getColorStyle()));
                    TypedValue value = new TypedValue();
                    context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
                    setBackgroundColor(value.data);
                }

                Object data = e.getData();
                // Entries without MarkerData, such as the 100% start point of a forecast line,
                // hide the marker.
                if (data instanceof MarkerData) {
                    setVisibility(View.VISIBLE);
                    MarkerData markerData = (MarkerData) data;
                    String date = markerData.date==null?"":dateFormatter.format(markerData.date);
                    String text = markerData.text == null ? "" : markerData.text;
                    // Date and text are joined by a line break only when both are non-empty;
                    // otherwise whichever one is present shows alone.
                    CharSequence concat = date.equalsIgnoreCase("") || text.equalsIgnoreCase("") ?
                            date + text :
                            TextUtils.concat(date, "\n", text);
                    label.setText(concat);
                } else {
                    setVisibility(View.INVISIBLE);
                    label.setText(null);
                }

                // Called after the text is set, so the library's own refresh measures the marker
                // with the new content.
                super.refreshContent(e, highlight);

                label.requestLayout();
                label.invalidate();
            }
        };
        chart.setMarker(markerView);
        //endregion

        return layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // viewModel comes from the base class; without one, no analysis ever runs. The observation
        // is tied to this fragment's lifecycle.
        if (viewModel !=null) {
            // SubscribeToModel
            viewModel.getPlanListLive().observe(this, new Observer<PlanViewModel>() {
                @Override
                public void onChanged(PlanViewModel cycleAnalyzeTaskViewModel) {
                    // runCycleAnalysis cancels any unfinished task with interruption, then
                    // executes a new CycleAnalyzeTask on the emitted view model, so rapid updates
                    // leave only the newest run to update the views.
                    runCycleAnalysis(cycleAnalyzeTaskViewModel);
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding clears the bound views, which a still-running task detects in onPostExecute.
        if (unbinder !=null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
    //endregion

    private void runCycleAnalysis(PlanViewModel viewModel) {
        //如果前一個任務沒有完成，需要中斷它
        if (cycleTask!=null && !cycleTask.isCancelled())
            cycleTask.cancel(true);

        //run analysis task
        cycleTask = new CycleAnalyzeTask(this, viewModel).execute();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Reports this page's screen name to Firebase Analytics on every resume.
        FirebaseAnalytics.getInstance(getContext()).setCurrentScreen(getActivity(), getString(R.string.firebaseScreenName_planForecastPage_CycleAnalyze), null);
    }
}
