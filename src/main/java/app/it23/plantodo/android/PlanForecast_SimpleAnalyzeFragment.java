/*
 * Computes a completion forecast for the plan held by the view model and shows it as a line chart
 * plus a group of statistic rows. Each change to the observed plan list starts a background task,
 * which first cancels any task still running. The task reads the plan's jobs, works out achieved,
 * remaining, daily-average and forecast figures, and builds the chart data sets. It then writes
 * the chart and the text rows back through a weak reference to the fragment. A custom chart marker
 * shows the date and label attached to the selected point.
 */
package app.it23.plantodo.android;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.it23.plantodo.android.DateConverter;
import app.it23.plantodo.android.LoadingDialog;
import app.it23.plantodo.android.ThemeResolver;
import app.it23.plantodo.android.TouchBounds;
import app.it23.plantodo.system.viewmodel.PlanViewModel;
import app.it23.progressapp.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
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
import java.util.Date;
import java.util.List;

import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.temporal.ChronoUnit;

/**
 * Shared base for the simple analysis page; views are bound with ButterKnife in onCreateView and
 * released in onDestroyView, so every field below is null outside that window.
 */
public abstract class PlanForecast_SimpleAnalyzeFragment extends PlanForecastActivityV2.PlanForecastBaseFragment {


    /**
     * Task currently computing the forecast; kept so a new analysis or view teardown can cancel
     * it.
     */
    private AsyncTask loadTask;

    @BindView(R.id.content)
    protected ViewGroup content;

    @BindView(R.id.chart)
    protected LineChart chart;

    @BindView(R.id.planDateLayout_group1)
    protected ViewGroup planDateLayout_group1;
    @BindView(R.id.planDateText_group1)
    protected TextView planDateText_group1;
    @BindView(R.id.todayText_group1)
    protected TextView todayText_group1;

    @BindView(R.id.achieveValueLayout_group1)
    protected ViewGroup achieveValueLayout_group1;
    @BindView(R.id.achieveValueText_group1)
    protected TextView achieveValueText_group1;
    @BindView(R.id.remianValueText_group1)
    protected TextView remianValueText_group1;
    @BindView(R.id.dayAchievementText_group1)
    protected TextView dayAchievementText_group1;

    @BindView(R.id.useAtLeastDaysLayout_group1)
    protected ViewGroup useAtLeastDaysLayout_group1;
    @BindView(R.id.useAtLeastDaysText_group1)
    protected TextView useAtLeastDaysText_group1;
    @BindView(R.id.daysPerValueLayout_group1)
    protected ViewGroup daysPerValueLayout_group1;
    @BindView(R.id.daysPerValueText_group1)
    protected TextView daysPerValueText_group1;
    @BindView(R.id.estimateDaysLayout_group1)
    protected ViewGroup estimateDaysLayout_group1;
    @BindView(R.id.estimateDaysText_group1)
    protected TextView estimateDaysText_group1;

    @BindView(R.id.forecastDateLayout_group1)
    protected ViewGroup forecastDateLayout_group1;
    @BindView(R.id.forecastDateText_group1)
    protected TextView forecastDateText_group1;


    /**
     * Released in onDestroyView; cleared there so a second teardown does not unbind twice.
     */
    Unbinder unbinder;

    public PlanForecast_SimpleAnalyzeFragment() {
        super();
        // Required empty public constructor
    }

    /**
     * Cancels a task still in flight before starting a new one, so only the latest plan data is
     * analysed and results from older runs are not written over newer ones.
     */
    private void startAnalysis(PlanViewModel viewModel){
        if(loadTask != null && !loadTask.isCancelled()){
            loadTask.cancel(true);
        }
        this.loadTask = new ForecastTask(this,viewModel).execute();
    }



    @Override
    public void onResume() {
        super.onResume();
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), getString(R.string.firebaseScreenName_planForecastPage_CommonAnalyze),null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.plan_forecast_page_simple_analyze, container, false);
        // Binding must happen before the chart is styled below, because the chart field is only
        // filled by this call.
        unbinder = ButterKnife.bind(this,view);
        ChartHelper.styleChart(getContext(),chart);
        chart.getLegend().setEnabled(false);
        // The marker shows the date and label of the touched point; points without a ChartPointTag
        // hide it.
        chart.setMarker(new MarkerView(getContext(), R.layout.plan_forecast_page_markerview) {

            // Built on the first call to getOffset and reused afterwards, so the vertical offset
            // keeps the marker height measured at that first call.
            private MPPointF cachedOffset;
            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern(PlanForecast_SimpleAnalyzeFragment.this.getString(R.string.planForecastPage_markviewDatePattern));
            TextView textView;

            // Gap in pixels kept between the marker and the touched point or the chart edge.
            private int horizontalMargin(){
                return 16;
            }

            // Places the marker above the point: its whole height plus the margin, as a negative
            // y.
            private int verticalOffset(){
                return -getHeight() - 16;
            }

            @Override
            public MPPointF getOffset() {

                if(cachedOffset ==null){
                    cachedOffset =new MPPointF();
                    cachedOffset.x = horizontalMargin();
                    cachedOffset.y = verticalOffset();
                }
                return cachedOffset;
            }



            private MPPointF drawOffset = new MPPointF();

            // Starts from the default offset (right of and above the point) and pushes the marker
            // back inside the chart when it would overflow; it reuses one MPPointF to avoid an
            // allocation per draw.
            @Override
            public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {

                MPPointF offset = this.getOffset();
                drawOffset.x = offset.x;
                drawOffset.y = offset.y;


                int chartWidth = chart.getWidth();

                // Example: chart width 500 and marker width 120 give maxX 364; a touch at x 400
                // yields offset -36, so the marker's right edge sits 16 pixels inside the chart.
                int maxX = chartWidth - getMeasuredWidth() - horizontalMargin();
                int minX = 0 - horizontalMargin();
                if (posX > maxX) {
                    drawOffset.x = -(posX - maxX);
                }
                if (posX < minX) {
                    drawOffset.x = minX - posX;
                }

                // Because verticalOffset is negative, maxY works out to the chart height plus 16,
                // and minY to the marker height plus 16. With a 40-pixel marker and a touch at y
                // 30, the offset becomes 26, which draws the marker below the point instead of
                // above it.
                int maxY = chart.getHeight() -getMeasuredHeight()-verticalOffset();
                int minY = 0 -verticalOffset();
                if (posY > maxY) {
                    drawOffset.y = -(posY - maxY);
                }
                if (posY < minY) {
                    drawOffset.y = minY - posY;
                }

                return drawOffset;
            }

            @Override
            public void refreshContent(Entry e, Highlight highlight) {

                // The text view and its styling are set up once, on the first refresh.
                if (textView == null) {
                    textView = findViewById(android.R.id.text1);

                    if (textView == null) {
                        return; // 如果没有，直接不显示标记了，不再设置这里的样式
                    }
                    //设置标记的样式
                    textView.setTextColor(Color.WHITE);
                    // Background follows the primary colour of the plan's colour style, the same
                    // colour the task uses for the lines.
                    int themeId = ThemeResolver.getThemeResId(viewModel.getPlan().getColorStyle());
                    Context dctx = new ContextThemeWrapper(getContext(),themeId);
                    TypedValue typedValue = new TypedValue();
                    dctx.getTheme().resolveAttribute(R.attr.colorPrimary,typedValue,true);
                    this.setBackgroundColor(typedValue.data);

                }

                Object data = e.getData();
                if (data instanceof ChartPointTag) {
                    this.setVisibility(View.VISIBLE);
                    ChartPointTag tag = (ChartPointTag) data;
                    String date = tag.date == null ? "" : dateFormatter.format(tag.date);
                    String label = tag.label == null ? "" : tag.label;
                    // Only when both parts are present are they put on separate lines; otherwise
                    // whichever part exists is shown alone, or nothing is shown.
                    CharSequence content = date.equalsIgnoreCase("")||label.equalsIgnoreCase("") ? (date+ label): TextUtils.concat(date, "\n", label);
                    textView.setText(content);


                } else {
                    this.setVisibility(View.INVISIBLE);
                    textView.setText(null);
                }

                // The base class measures and lays out the marker after the text changes; the text
                // view is then asked to lay out again so the new text is drawn.
                super.refreshContent(e, highlight);
                textView.requestLayout();
                textView.invalidate();
            }
        });

        return view;
    }

    /**
     * Payload attached to chart entries and read by the marker; either field may be null, and the
     * marker shows an empty string for a null field.
     */
    private static class ChartPointTag{
        public ChartPointTag(LocalDate date,String label){
            this.date = date;
            this.label = label;
        }
        LocalDate date;
        String label;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // viewModel comes from the base class; without it nothing is observed and no analysis ever
        // runs.
        if(viewModel != null){
            viewModel.getPlanListLive().observe(this, new Observer<PlanViewModel>() {
                @Override
                public void onChanged(PlanViewModel planViewModel) {
                    // Every update re-runs the whole analysis; startAnalysis cancels the previous
                    // run first.
                    startAnalysis(planViewModel);
                    LocalDate[] dates = planViewModel.getPlan().getDateRange();
                    if(dates == null ){
                        planDateLayout_group1.setVisibility(View.GONE);
                    }else{
                        planDateLayout_group1.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Cancelling the task here means AsyncTask calls onCancelled instead of onPostExecute, so the
     * result is not written into views that are about to be unbound.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(loadTask != null){
            loadTask.cancel(true);
        }
        if(unbinder != null){
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * Static with a weak reference so a running task does not keep a destroyed fragment alive. Its
     * order is: the constructor and onPreExecute run on the calling thread, doInBackground builds
     * a ForecastResult or an Exception, and onPostExecute applies it to the views.
     */
    private static class ForecastTask extends AsyncTask<Object,Object,Object>{

        private WeakReference<PlanForecast_SimpleAnalyzeFragment> fragmentRef;

        /**
         * Runs on the thread that creates the task, so the theme colour is resolved here from the
         * fragment's context rather than in the background; the fragment must still be attached
         * for getContext to return a context.
         */
        public ForecastTask(PlanForecast_SimpleAnalyzeFragment fragment,PlanViewModel viewModel){
            super();
            fragmentRef = new WeakReference<>(fragment);
            this.viewModel = viewModel;
            int themeId = ThemeResolver.getThemeResId(viewModel.getPlan().getColorStyle());
            Context context = new ContextThemeWrapper(fragment.getContext(),themeId);
            TypedValue typedValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.colorPrimary,typedValue,true);
            this.color = typedValue.data;
        }

        private PlanViewModel viewModel;
        private int color;

        private LoadingDialog dialog;

        /**
         * Figures shown in the text rows. total holds only the undated, still-open amount;
         * dailyAverage and daysPerValue carry two decimal places; daysPerValue, estimatedDays and
         * forecastDate stay null when no progress rate can be computed.
         */
        private static class ForecastStats{
            BigDecimal total;
            BigDecimal achieved;
            BigDecimal dailyAverage;
            BigDecimal daysPerValue;
            LocalDate forecastDate;
            BigDecimal dayCount;
            BigDecimal estimatedDays;
        }

        private static class ForecastResult{
            List<LocalDate> dates;
            LineData chartData;
            ForecastStats stats;

            public ForecastResult(List<LocalDate> dates,LineData chartData,ForecastStats stats){
                this.dates = dates;
                this.chartData = chartData;
                this.stats = stats;
            }
        }


        /**
         * dialog stays null when onPreExecute found the fragment already gone.
         */
        private void dismissDialog(){
            if(dialog != null){
                dialog.dismiss();
            }
        }

        @Override
        protected Object doInBackground(Object... voids) {


            // Returning null here makes onPostExecute show the generic error text, if the fragment
            // still exists by then.
            PlanForecast_SimpleAnalyzeFragment fragment = fragmentRef.get();
            if(fragment == null){
                return  null;
            }

            LocalDate now = LocalDate.now();
            // The cut-off is built from tomorrow's date rather than today's, so items dated during
            // today can fall before it and count as achieved.
            Date today = DateConverter.toDate(now.plusDays(1L));
            // A plan with a unit name measures progress by each item's amount; without one, every
            // item counts as 1.
            boolean customizeUnit = viewModel.getPlan().getUnitName() != null;


            List<PlanViewModel.PlanItem> items = new ArrayList<>();
            // All three job lists are merged so the totals and the chart cover every item of the
            // plan.
            items.addAll(viewModel.getRegularJobs());
            items.addAll(viewModel.getOptionalJobs());
            items.addAll(viewModel.getPinnedJobs());

            //sort items
            int maxArrangeTimes = items.size();
            // Bubble sort by date, with undated items treated as the epoch so they sort first.
            // Each pass moves the largest remaining date to the end, so the range scanned shrinks
            // by one per pass. pastItems inherits this order, which keeps the chart's remaining
            // value falling from left to right.
            boolean isSorted = false;
            while (!isSorted){
                isSorted = true;
                for (int i = 1; i < maxArrangeTimes; i++) {
                    Date date1 = items.get(i).getDate();
                    if(date1 == null){
                        date1 = new Date(0);
                    }
                    Date date2 = items.get(i-1).getDate();
                    if(date2 == null){
                        date2 = new Date(0);
                    }
                    if(date1.compareTo(date2) < 0){
                        Collections.swap(items,i,i-1);
                        isSorted = false;
                    }
                }
                maxArrangeTimes--;
            }
            BigDecimal total = BigDecimal.ZERO;

            List<PlanViewModel.PlanItem> pastItems = new ArrayList<>();
            BigDecimal achieved = BigDecimal.ZERO;
            Date firstDate = null;
            // total sums every item, dated or not; achieved sums only the dated items before the
            // cut-off; firstDate tracks the earliest date of any dated item.
            for(PlanViewModel.PlanItem item : items){
                BigDecimal value;
                if(customizeUnit){
                    value = item.getAmount();
                }else{
                    value = BigDecimal.ONE;
                }
                if(value == null){
                    value = BigDecimal.ZERO;
                }
                total = total.add(value);

                Date date = item.getDate();
                if(date == null){
                    continue;
                }
                if(date.compareTo(today) < 0){
                    pastItems.add(item);
                    achieved = achieved.add(value);
                }

                if(firstDate == null){
                    firstDate = date;
                }
                if(date.compareTo(firstDate) < 0){
                    firstDate = date;
                }
            }



            // Without any dated item there is no start day to measure a rate from, so an Exception
            // carrying the message to show is returned instead of a result.
            if(firstDate == null){
                //没做过没法分析
                return new Exception(fragment.getString(R.string.planForecastPage_chartError_NothingDone));
            }

            ForecastStats stats = new ForecastStats();
            stats.achieved = achieved;


            Date startDate = firstDate;
            // The earliest item's instant is converted to a calendar day in the device's time
            // zone.
            LocalDate startDayDate = LocalDateTime.ofInstant(DateTimeUtils.toInstant(startDate), ZoneId.systemDefault()).toLocalDate();
            // Counts both ends: a first item three days ago gives 3 + 1 = 4 days. A first date in
            // the future can make this zero or negative, which the next line guards against for
            // zero.
            stats.dayCount = new BigDecimal(ChronoUnit.DAYS.between(startDayDate,now) + 1);
            // Example: 6 achieved over 4 days gives 1.50 per day, rounded half-up to two decimals.
            stats.dailyAverage = stats.dayCount.signum() == 0 ? BigDecimal.ZERO : stats.achieved.divide(stats.dayCount,2, RoundingMode.HALF_UP);
            //because if dailyAverage is zero,so  `BigDecimal.ONE.divide(stats.dailyAverage)` will throw exception
            if(stats.dailyAverage.compareTo(BigDecimal.ZERO) != 0){
                // Days needed per unit of progress: with 1.50 per day, 1 / 1.50 = 0.666..., which
                // rounds to 0.67.
                stats.daysPerValue = BigDecimal.ONE.divide(stats.dailyAverage,2,RoundingMode.HALF_UP);
            }

            // The remaining work is the sum over items that have no date, using the same unit rule
            // and null-to-zero rule as above.
            BigDecimal unfinished = BigDecimal.ZERO;
            for(PlanViewModel.PlanItem item :items){
                if(item.hasDate()){
                    continue;
                }
                BigDecimal value;
                if(customizeUnit){
                    value = item.getAmount();
                }else{
                    value = BigDecimal.ONE;
                }
                if(value == null){
                    value = BigDecimal.ZERO;
                }
                unfinished= unfinished.add(value);
            }
            stats.total = unfinished;
            // Example: 9 units left at 0.67 days each gives 6.03, which rounds to 6 whole days.
            stats.estimatedDays = stats.daysPerValue == null ? null : stats.total.multiply(stats.daysPerValue).setScale(0, BigDecimal.ROUND_HALF_UP);

            // The forecast date counts from today, e.g. today plus 6 days in the example above.
            stats.forecastDate = stats.estimatedDays == null ? null : now.plusDays(stats.estimatedDays.intValue());

            LocalDate rangeStart = startDayDate;
            LocalDate endDate = now;
            //ensure start date is smaller than endDate
            if(startDayDate.compareTo(endDate) > 0){//startDayDate bigger than endDate
                endDate = startDayDate;
                rangeStart = now;
            }
            // The range grows to reach the forecast date so that its point has an x position on
            // the chart.
            if(stats.forecastDate != null){
                if(stats.forecastDate.compareTo(endDate) > 0){
                    //forecastDate biggger than endDate
                    endDate = stats.forecastDate;
                }
            }
            //毎日tick を作る
            List<LocalDate> dates = new ArrayList<>();

            // One tick per day, padded by a week on each side; the do-while always adds at least
            // one day. Because rangeStart is never after today and endDate is never before it,
            // today always has an index in this list. An entry's x value is its date's index in
            // this list.
            LocalDate tickDayDate = rangeStart.minusWeeks(1L);
            LocalDate tickEndDayDate = endDate.plusWeeks(1L);
            do{
                dates.add(tickDayDate);
                tickDayDate =tickDayDate.plusDays(1L);
            }while (tickDayDate.compareTo(tickEndDayDate) <= 0);

            //start
            Calendar calendar = Calendar.getInstance();

            //actual data set 的数据
            List<Entry> entries = new ArrayList<>();

            //循环添加数据点
            BigDecimal remaining = total;//起始值
            for (PlanViewModel.PlanItem item : pastItems){
                calendar.setTime(item.getDate());
                LocalDate date = DateConverter.toDayDate(calendar);

                // indexOf returns -1 when the item's day is not in the tick list.
                int index = dates.indexOf(date);
                BigDecimal value;
                if (!customizeUnit) {
                    value = BigDecimal.ONE;
                } else {
                    value = item.getAmount();
                }
                if (value == null) {
                    value = BigDecimal.ZERO;
                }

                remaining = remaining.subtract(value);

                //如果全部完成，最后的位置百分比应该是 0
                int percent = (int) (((float) remaining.intValue()) * 100 / total.intValue());

                entries.add(new Entry(
                        index,
                        percent,
                        new ChartPointTag(date,item.getName())));
            }

            LineDataSet actualDataSet = new LineDataSet(entries, "");
            actualDataSet.setColor(color);
            actualDataSet.setCircleColor(color);
            actualDataSet.setDrawValues(false);
            actualDataSet.setLineWidth(2f);
            // The helper's result may be null; only non-null data sets are added to the chart
            // below.
            actualDataSet = ChartHelper.nonEmptyDataSet(actualDataSet);


            LineDataSet forecastDateLine = null;
            LineDataSet forecastDatePoint = null;

            // With a forecast date, a straight line runs from 100% on the first item's day to 0%
            // on the forecast day, showing the projected pace.
            if(stats.forecastDate != null){

                List<Entry> forecastLineSet = new ArrayList<>();
                //添加第一个点
                forecastLineSet.add(new Entry(
                        dates.indexOf(startDayDate),
                        100f
                ));
                // Only the end point carries a tag, so the marker is shown only for the forecast
                // day and not for the line's start.
                forecastLineSet.add(new Entry(
                        dates.indexOf(stats.forecastDate),
                        0f,
                        new ChartPointTag(stats.forecastDate,fragment.getString(R.string.planForecastPage_chartforecastDate))
                ));
                LineDataSet forecastDateLineSet = new LineDataSet(forecastLineSet,"");
                ChartHelper.styleDataSet(forecastDateLineSet);
                forecastDateLineSet.setDrawCircles(false);
                forecastDateLineSet.setColor(color);
                forecastDateLineSet.setDrawValues(false);
                forecastDateLineSet.setLineWidth(2f);

                // A separate one-point data set draws a circle at the forecast day, because the
                // line data set above has its circles turned off.
                List<Entry> forecastSet2 = new ArrayList<>();

                forecastSet2.add(new Entry(
                        dates.indexOf(stats.forecastDate),
                        0f,
                        new ChartPointTag(stats.forecastDate,fragment.getString(R.string.planForecastPage_chartforecastDate))
                ));

                LineDataSet forecastPointDateLine = new LineDataSet(forecastSet2,"");
                forecastPointDateLine.setDrawCircles(true);

                forecastDateLine = forecastDateLineSet;
                forecastPointDateLine.setColor(color);
                forecastPointDateLine.setCircleColor(color);
                forecastPointDateLine.setDrawValues(false);
                forecastDatePoint = forecastPointDateLine;

                forecastDateLine = ChartHelper.nonEmptyDataSet(forecastDateLine);
                forecastDatePoint = ChartHelper.nonEmptyDataSet(forecastDatePoint);
            }

            List<ILineDataSet> dataSets = new ArrayList<>();
            if(actualDataSet != null){
                dataSets.add(actualDataSet);
            }
            if(forecastDateLine != null){
                dataSets.add(forecastDateLine);
            }
            if(forecastDatePoint != null){
                dataSets.add(forecastDatePoint);
            }

            // Data sets are added in drawing order: the actual line first, then the forecast line,
            // then the forecast point on top.
            LineData lineData = new LineData(dataSets.toArray(new LineDataSet[dataSets.size()]));

            return new ForecastResult(
                    dates,
                    lineData,
                    stats
            );

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            dismissDialog();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PlanForecast_SimpleAnalyzeFragment fragment = fragmentRef.get();
            if(fragment == null){
                return;
            }

            fragment.content.setVisibility(View.INVISIBLE);

            dialog = new LoadingDialog();
            dialog.show(fragment.getFragmentManager(),null);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            dismissDialog();
            PlanForecast_SimpleAnalyzeFragment fragment = fragmentRef.get();
            if(fragment == null){
                return;
            }
            // The reference is dropped once the result has been applied; this task is not used
            // again after this call.
            fragmentRef.clear();
            fragment.content.setVisibility(View.VISIBLE);

            // Any non-result value, an Exception or the null returned when the fragment was gone,
            // leaves only the chart visible, with its no-data text showing the message.
            if(!(o instanceof ForecastResult)){
                //exception
                fragment.chart.setTag(null);

                if(o instanceof Exception){
                    fragment.chart.setNoDataText(((Exception) o).getMessage());
                }else{
                    fragment.chart.setNoDataText(fragment.getString(R.string.unknowErrorMessage));
                }

                fragment.chart.setNoDataTextColor(Color.BLACK);
                ViewGroup viewGroup = fragment.content;
                for(int i = 0; i < viewGroup .getChildCount(); i++){
                    View view = viewGroup.getChildAt(i);
                    if(view == fragment.chart){
                        continue;
                    }
                    view.setVisibility(View.GONE);
                }
                return;
            }

            ForecastResult result = (ForecastResult)o;
            // The failure path hides every child but the chart; a later result shows them again,
            // except the plan date row of a plan without dates.
            for(int i = 0; i < fragment.content.getChildCount(); i++){
                fragment.content.getChildAt(i).setVisibility(View.VISIBLE);
            }
            // A plan without a date range has no plan date to show, matching the check made in the
            // observer.
            if(viewModel.getPlan().getDateRange() == null){
                fragment.planDateLayout_group1.setVisibility(View.GONE);
            }

            Context viewContext = fragment.getContext();
            int themeId = ThemeResolver.getThemeResId(viewModel.getPlan().getColorStyle());

            Context dctx = new ContextThemeWrapper(viewContext,themeId);
            TypedValue typedValue = new TypedValue();
            // The forecast-date row uses the darker primary colour of the plan's theme, so it
            // stands out from the other rows.
            dctx.getTheme().resolveAttribute(R.attr.colorPrimaryDark,typedValue,true);

            int primaryDarkColor = typedValue.data;

            //预期完成日期一行使用主题的深色
            ViewGroup progressGroup = fragment.forecastDateLayout_group1;

            // Tints every icon and text in the row; other child types are left as they are.
            for(int i = 0; i < progressGroup.getChildCount();i++){
                View child = progressGroup.getChildAt(i);
                if(child instanceof ImageView){
                    ((ImageView) child).setColorFilter(primaryDarkColor);
                }else if(child instanceof TextView){
                    ((TextView) child).setTextColor(primaryDarkColor);
                }
            }
            fragment.chart.setData(result.chartData);
            // Ticks are daily indices into the date list, so axis labels are blanked rather than
            // showing raw index numbers.
            fragment.chart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    return "";
                }
            });

            fragment.chart.invalidate();
            // Scrolls so that today's tick sits at the left edge of the visible area.
            fragment.chart.moveViewTo(result.dates.indexOf(LocalDate.now()),0,YAxis.AxisDependency.LEFT);


            // The same unit rule as in doInBackground decides between the unit-name format and the
            // plain item-count format.
            String unit = viewModel.getPlan().getUnitName();
            if(unit != null){
                fragment.achieveValueText_group1.setText(viewContext.getString(R.string.taskUnit_customizeExpression,result.stats.achieved.toPlainString(),unit));
                fragment.dayAchievementText_group1.setText(viewContext.getString(R.string.taskUnit_customizeExpression,result.stats.dailyAverage.toPlainString(),unit));
                fragment.remianValueText_group1.setText(viewContext.getString(R.string.taskUnit_customizeExpression,result.stats.total.toPlainString(),unit));
            }else{
                fragment.achieveValueText_group1.setText(viewContext.getString(R.string.taskUnit_itemExpression,result.stats.achieved.toPlainString()));
                fragment.dayAchievementText_group1.setText(viewContext.getString(R.string.taskUnit_itemExpression,result.stats.dailyAverage.toPlainString()));
                fragment.remianValueText_group1.setText(viewContext.getString(R.string.taskUnit_itemExpression,result.stats.total.toPlainString()));
            }

            fragment.useAtLeastDaysText_group1.setText(viewContext.getString(R.string.daysExpression,result.stats.dayCount.toPlainString()));

            // A null rate means nothing was achieved yet; the row is hidden and gets a placeholder
            // text.
            if(result.stats.daysPerValue != null){
                TouchBounds.setVisible(fragment.daysPerValueLayout_group1,true);
                fragment.daysPerValueText_group1.setText(viewContext.getString(R.string.daysExpression,result.stats.daysPerValue.toPlainString()));
            }else{
                TouchBounds.setVisible(fragment.daysPerValueLayout_group1,false);
                fragment.daysPerValueText_group1.setText("□");
            }
            if(result.stats.estimatedDays != null){
                TouchBounds.setVisible(fragment.estimateDaysLayout_group1,true);
                fragment.estimateDaysText_group1.setText(viewContext.getString(R.string.daysExpression,result.stats.estimatedDays.toPlainString()));
            }else{
                TouchBounds.setVisible(fragment.estimateDaysLayout_group1,false);
                fragment.estimateDaysText_group1.setText("□");
            }

            LocalDate[] dates = viewModel.getPlan().getDateRange();
            // The second element of the plan's date range is taken as the plan date, and it is
            // shown one day earlier below.
            LocalDate planDate= dates == null || dates.length<2 ? null : dates[1];

            fragment.todayText_group1.setText(ChartHelper.dateFormat.format(LocalDate.now()));
            fragment.planDateText_group1.setText(planDate == null ? null :ChartHelper.dateFormat.format(planDate.minusDays(1L)));

            // The forecast row is shown only when a forecast date could be computed; otherwise it
            // is hidden and given the placeholder.
            if(result.stats.forecastDate != null){
                TouchBounds.setVisible(fragment.forecastDateLayout_group1,true);
                fragment.forecastDateText_group1.setText(ChartHelper.dateFormat.format(result.stats.forecastDate));
            }else{
                TouchBounds.setVisible(fragment.forecastDateLayout_group1,false);
                fragment.forecastDateText_group1.setText("□");
            }


        }
    }


}
