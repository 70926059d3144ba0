/*
 * Shows how far a plan has progressed and when its tasks without a date are forecast to be done,
 * as rows of figures and a line chart with a tappable marker bubble. Each change in the view
 * model's live data calls loadChart, which starts a new ChartLoadTask. In that task, onPreExecute
 * hides the content and shows a loading dialog. doInBackground sorts the tasks by date and derives
 * totals, rates and one x-axis date per day. onPostExecute then fills the chart and text rows, or
 * shows an error message in the chart's empty state. The task holds the fragment only weakly, and
 * onDestroyView cancels any running task before unbinding the views.
 */
package app.it23.plantodo.android;

import android.arch.lifecycle.Observer;
import android.content.Context;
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
import java.util.Date;
import java.util.List;

import org.threeten.bp.format.FormatStyle;
import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;

public abstract class PlanForecast_ProgressAnalyzeFragment extends PlanForecastActivityV2.PlanForecastBaseFragment {

	/**
	 * onPostExecute hides every child of this group except the chart when loading fails, and shows
	 * all of them again on success.
	 */
	@BindView(R.id.content)
	protected ViewGroup content;

	@BindView(R.id.achieveValueLayout_group1)
	protected ViewGroup achieveValueLayout_group1;
	@BindView(R.id.achieveValueText_group1)
	protected TextView achieveValueText_group1;

	@BindView(R.id.dayAchievementText_group1)
	protected TextView dayAchievementText_group1;

	@BindView(R.id.remianValueText_group1)
	protected TextView remianValueText_group1;

	@BindView(R.id.passDaysLayout_group1)
	protected ViewGroup passDaysLayout_group1;
	@BindView(R.id.passDaysText_group1)
	protected TextView passDaysText_group1;

	@BindView(R.id.daysPerValueLayout_group1)
	protected ViewGroup daysPerValueLayout_group1;
	@BindView(R.id.daysPerValueText_group1)
	protected TextView daysPerValueText_group1;

	@BindView(R.id.estimateDaysLayout_group1)
	protected ViewGroup estimateDaysLayout_group1;
	@BindView(R.id.estimateDaysText_group1)
	protected TextView estimateDaysText_group1;

	@BindView(R.id.todayText_group1)
	protected TextView todayText_group1;

	@BindView(R.id.planDateLayout_group1)
	protected ViewGroup planDateLayout_group1;
	@BindView(R.id.planDateText_group1)
	protected TextView planDateText_group1;

	@BindView(R.id.forecastDateLayout_group1)
	protected ViewGroup forecastDateLayout_group1;
	@BindView(R.id.forecastDateText_group1)
	protected TextView forecastDateText_group1;

	@BindView(R.id.chart)
	protected LineChart chart;

	/**
	 * The running ChartLoadTask, kept so a newer load or onDestroyView can cancel it; it is null
	 * after the view is destroyed.
	 */
	private AsyncTask chartTask;

	/**
	 * Set in onCreateView and released in onDestroyView, which also nulls it so a second call does
	 * nothing.
	 */
	Unbinder binder;

	/**
	 * Payload attached to chart entries; the marker shows its date and name, and entries without
	 * it hide the marker.
	 */
	private static class MarkerEntryData {
		LocalDate date;
		String name;

		public MarkerEntryData(LocalDate date, String name) {
			this.date = date;
			this.name = name;
		}
	}

	/**
	 * Cancels the previous task if it is still live, so only the newest load is expected to reach
	 * onPostExecute; a cancelled task gets onCancelled instead, which only closes its dialog.
	 */
	private void loadChart(final PlanViewModel viewModel) {
		if (chartTask != null && !chartTask.isCancelled()) {

			chartTask.cancel(true);
		}

		chartTask = new ChartLoadTask(this, viewModel).execute();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reports this page's screen name to Firebase Analytics each time the fragment resumes.
		FirebaseAnalytics.getInstance(this.getContext()).setCurrentScreen(
				this.getActivity(),
				this.getString(R.string.firebaseScreenName_planForecastPage_ProgressAnalyze),
				null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View view = inflater.inflate(
				R.layout.plan_forecast_page_progress_analyze, container, false);

		// Binding must happen before the chart is styled, because chart is one of the bound
		// fields.
		binder = ButterKnife.bind(this, view);

		ChartHelper.styleChart(getContext(), chart);
		chart.getLegend().setEnabled(false);
		// The marker bubble sits above and to the right of the tapped point and is shifted back
		// inside the chart when it would cross an edge.
		chart.setMarker(new MarkerView(getContext(),
				R.layout.plan_forecast_page_markerview) {
			org.threeten.bp.format.DateTimeFormatter dateFormatter = org.threeten.bp.format.DateTimeFormatter
					.ofPattern(getString(R.string.planForecastPage_markviewDatePattern));

			TextView labelView;

			// Computed on the first getOffset call and reused afterwards, so getHeight() is read
			// for it only once.
			private MPPointF cachedOffset;

			// One buffer reused by every getOffsetForDrawingAtPoint call, so its values are
			// overwritten on the next call.
			private MPPointF drawOffset = new MPPointF();

			private int margin() {
				return 16;
			}

			private int verticalOffset() {
				// 吹き出しの高さを考慮
				return -getHeight() - 16;
			}

			@Override
			public MPPointF getOffset()
			{
				if (cachedOffset == null) {
					cachedOffset = new MPPointF();
					cachedOffset.x = margin();
					cachedOffset.y = verticalOffset();
				}

				return cachedOffset;
			}

			// グラフエリア内に表示されるように表示位置を調整する
			@Override
			public MPPointF getOffsetForDrawingAtPoint(float posX, float posY)
			{
				// Starts from the default offset and replaces an axis only when the point is too
				// close to an edge. Example: chart width 1000, marker width 200 and margin 16 give
				// rightSpace 784, so a point at x 900 gets offset -116 and the bubble's right edge
				// lands at 984.
				MPPointF offset = getOffset();
				drawOffset.x = offset.x;
				drawOffset.y = offset.y;

				final int rightSpace = chart.getWidth() - getMeasuredWidth() - margin();
				final int leftSpace = 0 - margin();
				if (posX > rightSpace) {
					drawOffset.x = -(posX - rightSpace);
				}

				if (posX < leftSpace) {
					drawOffset.x = leftSpace - posX;
				}

				// By default the bubble sits its height plus 16 above the point; a point higher up
				// than that, with y below topSpace, pushes the bubble down so its top edge lands
				// at topSpace.
				final int bottomSpace = chart.getHeight() - getMeasuredHeight() - verticalOffset();
				final int topSpace = 0 - verticalOffset();
				if (posY > bottomSpace) {
					drawOffset.y = -(posY - bottomSpace);
				}

				if (posY < topSpace) {
					drawOffset.y = topSpace - posY;
				}

				return drawOffset;
			}

			@Override
			public void refreshContent(Entry e, Highlight highlight) {
				// The label and background colour are set up once; if the layout has no text1
				// view, every refresh returns before the marker is laid out.
				if (labelView == null) {
					labelView = (TextView) this.findViewById(android.R.id.text1);
					if (labelView == null) {
						return;
					}

					labelView.setTextColor(0xffffffff);
					// The background is the colorPrimary of the plan's own colour theme, resolved
					// through a themed wrapper context, behind the white text.
					int colorScheme = ThemeResolver.getThemeResId(viewModel.getPlan()
							.getColorStyle());
					Context themeContext = new ContextThemeWrapper(getContext(), colorScheme);
					TypedValue colorvalue = new TypedValue();
					themeContext.getTheme().resolveAttribute(R.attr.colorPrimary,
							colorvalue, true);

					this.setBackgroundColor(colorvalue.data);
				}

				Object dataObject = e.getData();
				// Entries without MarkerEntryData, such as the start point of the forecast line,
				// leave the marker invisible and empty.
				if (dataObject instanceof MarkerEntryData) {
					this.setVisibility(View.VISIBLE);

					MarkerEntryData md = (MarkerEntryData) dataObject;
					String dateText = (md.date == null ? "" : dateFormatter.format(md.date));
					String nameText = (md.name == null ? "" : md.name);
					// 日付と名前の両方がある場合のみ改行で区切る
					labelView.setText(!dateText.equalsIgnoreCase("") && !nameText.equalsIgnoreCase("")
							? TextUtils.concat(dateText, "\n", nameText)
							: dateText + nameText);
				} else {
					this.setVisibility(View.INVISIBLE);
					labelView.setText(null);
				}

				// super.refreshContent measures and lays out the marker, so the label text has to
				// be set before it.
				super.refreshContent(e, highlight);

				this.labelView.requestLayout();
				this.labelView.invalidate();
			}
		});
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When viewModel is null nothing is observed and no chart is ever loaded.
		if (viewModel != null) {
			viewModel.getPlanListLive().observe(this, new Observer<PlanViewModel>() {
				@Override
				public void onChanged(PlanViewModel viewModel) {
					// The view model delivered by the change, not the field, is handed to the
					// task.
					loadChart(viewModel);

					// The row is hidden or shown again here. Every change re-runs loadChart.
					if (viewModel.getPlan().getDateRange() == null) {
						planDateLayout_group1.setVisibility(View.GONE);
					} else {
						planDateLayout_group1.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Once cancelled, the task gets onCancelled instead of onPostExecute, so it no longer
		// writes to the views that unbind releases next.
		if (chartTask != null) {
			chartTask.cancel(true);
			chartTask = null;
		}

		if (binder != null) {
			binder.unbind();
			binder = null;
		}
	}

	/**
	 * Builds the chart data off the UI thread. doInBackground returns a ChartData on success, an
	 * Exception whose message becomes the chart's no-data text, or null when the fragment is
	 * already gone.
	 */
	private static class ChartLoadTask extends
			AsyncTask<Object, Object, Object> {

		private LoadingDialog progressDialog;

		/**
		 * Weak so that a pending task does not keep a destroyed fragment alive; onPostExecute
		 * clears it after the first delivery.
		 */
		private WeakReference<PlanForecast_ProgressAnalyzeFragment> fragmentRef;
		private PlanViewModel viewModel;
		/**
		 * Resolved in the constructor on the calling thread so that doInBackground needs no
		 * Context for theme colours.
		 */
		private int colorPrimary;

		/**
		 * Everything onPostExecute needs: the x-axis limit lines, the date behind each x index,
		 * the line data and the summary figures.
		 */
		private static class ChartData {
			List<LimitLine> limitLines;
			List<LocalDate> labels;
			LineData lineData;
			ForecastSummary summary;

			public ChartData(List<LimitLine> limitLines,
					List<LocalDate> labels,
					LineData lineData,
					ForecastSummary summary) {
				this.limitLines = limitLines;
				this.labels = labels;
				this.lineData = lineData;
				this.summary = summary;
			}

			@Override
			public String toString() {
				return super.toString();
			}
		}

		/**
		 * remaining is the amount of tasks without a date and achieved the amount done since the
		 * plan start; daysPerValue, estimateDays and forecastDate stay null when the daily rate
		 * rounds to zero.
		 */
		private static class ForecastSummary {
			BigDecimal remaining;
			BigDecimal achieved;
			BigDecimal totalDays;
			BigDecimal daysPerValue;
			BigDecimal estimateDays;
			BigDecimal dailyRate;
			LocalDate forecastDate;

			@Override
			public String toString() {
				return super.toString();
			}
		}

		public ChartLoadTask(
				PlanForecast_ProgressAnalyzeFragment fragment,
				PlanViewModel viewModel) {
			this.fragmentRef = new WeakReference(fragment);
			this.viewModel = viewModel;

			{
				// Resolved the same way as the marker's background; it reads the fragment's
				// Context, so the task must be created while the fragment is attached.
				int colorScheme = ThemeResolver.getThemeResId(viewModel.getPlan()
						.getColorStyle());
				Context themeContext = new ContextThemeWrapper(fragment.getContext(), colorScheme);
				TypedValue colorvalue = new TypedValue();
				themeContext.getTheme().resolveAttribute(R.attr.colorPrimary,
						colorvalue, true);

				colorPrimary = colorvalue.data;
			}
		}

		/**
		 * progressDialog is only created in onPreExecute, which returns early when the fragment is
		 * gone, hence the null check.
		 */
		private void dismissDialog() {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}

		/**
		 * Steps run in this order: check the plan range, sort the tasks, sum amounts, build the
		 * summary, build the daily labels, then build the datasets.
		 */
		@Override
		protected Object doInBackground(Object... params) {
			PlanForecast_ProgressAnalyzeFragment fragment = fragmentRef.get();
			if (fragment == null) {
				return null;
			}

			final PlanViewModel.PlanState plan = viewModel.getPlan();

			// Both ends of the range are required; the second end is exclusive, so a range of Apr
			// 1 to May 1 gives planDateLast Apr 30.
			final LocalDate[] planDateRange = plan.getDateRange();
			if (planDateRange == null || planDateRange.length < 2
					|| planDateRange[0] == null || planDateRange[1] == null) {
				return new Exception(
						fragment.getString(R.string.planForecastPage_chartError_NonePlanDateRangeSetting));
			}

			final LocalDate planDateFirst = planDateRange[0];
			final LocalDate planDateLast = planDateRange[1].minusDays(1);

			final LocalDate today = LocalDate.now();
			// 「今日」実行したタスクも対象に含めたいので,明日作っておく
			final Date tomorrow = DateConverter.toDate(today.plusDays(1));

			// With a unit name each task adds its own amount, and a null amount counts as zero;
			// without one each task counts as 1.
			final boolean refineDailyRateOrUnit = plan.getUnitName() != null;

			final List<LimitLine> labelLimitLines = new ArrayList<LimitLine>();

			// A plan starting after today has no elapsed days to measure, so the task stops with a
			// message.
			if (today.compareTo(planDateFirst) < 0) {
				return new Exception(
						fragment.getString(R.string.planForecastPage_chartError_PlanDateNotBegin));
			}

			List<PlanViewModel.PlanItem> sortedTaskList = new ArrayList<PlanViewModel.PlanItem>();

			{ // 全タスクを早い期日順に並べ替える

				sortedTaskList.addAll(viewModel.getRegularJobs());
				sortedTaskList.addAll(viewModel.getOptionalJobs());
				sortedTaskList.addAll(viewModel.getPinnedJobs());

				// 期日の早い順にソートする
				for (int m = sortedTaskList.size(), i = 1; i != 0; m--) {
					// Bubble sort by date, ascending: each pass swaps out-of-order neighbours and
					// shrinks the unsorted tail by one, stopping after a pass with no swaps. Tasks
					// without a date compare as the epoch and so sort first, equal dates keep
					// their order, and an empty list ends after one pass.
					i = 0;
					for (int k = 1; k < m; k++) {
						Date d1 = sortedTaskList.get(k).getDate();
						if (d1 == null) {
							d1 = new Date(0);
						}

						Date d2 = sortedTaskList.get(k - 1).getDate();
						if (d2 == null) {
							d2 = new Date(0);
						}

						if (d1.compareTo(d2) < 0) {
							Collections.swap(sortedTaskList, k, k - 1);
							i++;
						}
					}
				}
			}

			ChartData chartData = null;

			final Date planFirstTime =
					DateConverter.toDate(planDateFirst);

			// pastJobs holds dated tasks before tomorrow, including those before the plan start;
			// thisTermJobs holds the subset on or after the start; the two amounts are their sums.
			BigDecimal allPlanAmount = BigDecimal.ZERO;

			List<PlanViewModel.PlanItem> pastJobs = new ArrayList<PlanViewModel.PlanItem>();
			BigDecimal pastJobsAmount = BigDecimal.ZERO;

			List<PlanViewModel.PlanItem> thisTermJobs = new ArrayList<PlanViewModel.PlanItem>();
			BigDecimal thisTermJobsAmount = BigDecimal.ZERO;

			Date allPlanAmountFirstTime = null;

			for (PlanViewModel.PlanItem job : sortedTaskList) {
				BigDecimal amount;
				if (refineDailyRateOrUnit) {
					amount = job.getAmount();
				} else {
					amount = BigDecimal.ONE;
				}
				if (amount == null) {
					amount = BigDecimal.ZERO;
				}

				// Every task is summed here, whether dated or not and including future ones; this
				// total is the 100% base for all percentages.
				allPlanAmount = allPlanAmount.add(amount);

				Date taskDate = job.getDate();
				if (taskDate == null) {
					continue;
				}

				// Earliest task date of any kind, future ones included; because the list is
				// sorted, this is the first dated task.
				if (allPlanAmountFirstTime == null
						|| taskDate.compareTo(allPlanAmountFirstTime) < 0) {
					allPlanAmountFirstTime = taskDate;
				}

				if (taskDate.compareTo(tomorrow) >= 0) {
					// 本日までのタスクが題材
					continue;
				}

				pastJobs.add(job);

				pastJobsAmount = pastJobsAmount.add(amount);

				if (taskDate.compareTo(planFirstTime) < 0) {
					// 指定した期間のタスクが対象
					continue;
				}

				thisTermJobs.add(job);

				thisTermJobsAmount = thisTermJobsAmount.add(amount);
			}

			// Reached only when no task has a date; if every dated task lies in the future, the
			// analysis goes on with nothing achieved.
			if (allPlanAmountFirstTime == null) {
				return new Exception(
						fragment.getString(R.string.planForecastPage_chartError_NothingDone));
			}

			ForecastSummary summary = new ForecastSummary();
			summary.achieved = thisTermJobsAmount;
			// Inclusive count: a plan start of Apr 1 and today Apr 10 give 10 days; today is not
			// before the start, so the divisor is at least 1.
			summary.totalDays = new BigDecimal(org.threeten.bp.temporal.ChronoUnit.DAYS.between(planDateFirst, today) + 1);
			// Example: 25 achieved over 10 days gives 2.50 per day and daysPerValue 1 / 2.50 =
			// 0.40. A rate that rounds to 0.00, such as 1 over 300 days, leaves daysPerValue null,
			// and with it the estimate and forecast date.
			summary.dailyRate = summary.achieved.divide(summary.totalDays, 2, BigDecimal.ROUND_HALF_UP);
			if (summary.dailyRate.compareTo(BigDecimal.ZERO) != 0) {
				summary.daysPerValue = BigDecimal.ONE.divide(summary.dailyRate, 2, BigDecimal.ROUND_HALF_UP);
			}

			BigDecimal remaining = BigDecimal.ZERO;
			{
				// Remaining work is the amount of tasks whose hasDate() is false, counted with the
				// same amount rule as above.
				for (PlanViewModel.PlanItem job : sortedTaskList) {
					if (job.hasDate()) {
						continue;
					}

					BigDecimal amount;
					if (refineDailyRateOrUnit) {
						amount = job.getAmount();
					} else {
						amount = BigDecimal.ONE;
					}

					if (amount == null) {
						amount = BigDecimal.ZERO;
					}

					remaining = remaining.add(amount);
				}
				summary.remaining = remaining;
			}
			// Example: 30 remaining times 0.40 is 12.00 days, rounded half up to 12, so
			// forecastDate is today plus 12 days.
			summary.estimateDays = (summary.daysPerValue == null ? null : summary.remaining.multiply(summary.daysPerValue).setScale(0, BigDecimal.ROUND_HALF_UP));
			summary.forecastDate = (summary.estimateDays == null ? null : today.plusDays(summary.estimateDays.intValue()));

			{ // グラフ用データセット準備

				// labels maps each x index to one date, a day apart; every chart x value is an
				// index into this list.
				List<LocalDate> labels = new ArrayList<>();

				{
					LocalDate firstAmountDay = LocalDateTime.ofInstant(DateTimeUtils.toInstant(allPlanAmountFirstTime), ZoneId.systemDefault()).toLocalDate();
					LocalDate today2 = today;
					// 早い方を開始日，遅い方を終了日の候補にする
					if (firstAmountDay.compareTo(today2) <= 0) {
						// After the swap today2 holds the earlier of the first task day and today,
						// and firstAmountDay the later; when the first task day is after today
						// they are already in that order.
						LocalDate s = today2;
						today2 = firstAmountDay;
						firstAmountDay = s;
					}

					// The span then widens to the last plan day, the forecast date and the plan
					// start, so indexOf can find each of them.
					LocalDate last = planDateLast;
					if (last != null && last.compareTo(firstAmountDay) > 0) {
						firstAmountDay = last;
					}

					LocalDate forecast = summary.forecastDate;
					if (forecast != null && forecast.compareTo(firstAmountDay) > 0) {
						firstAmountDay = forecast;
					}

					if (planDateFirst.compareTo(today2) < 0) {
						today2 = planDateFirst;
					}

					// Example: earliest task Mar 28, today Apr 10, plan Apr 1 to Apr 30 and
					// forecast Apr 22 give Mar 28 to Apr 30, and a week on each side makes labels
					// run Mar 21 to May 7, 48 dates; the do-while always adds at least one.
					LocalDate d = today2.minusWeeks(1);
					LocalDate lastLabel = firstAmountDay.plusWeeks(1);
					do {
						labels.add(d);
						d = d.plusDays(1);
					} while (d.compareTo(lastLabel) <= 0);
				}

				// Two vertical lines mark the plan start, without a label, and the last plan day,
				// labelled with a short localized date.
				LimitLine limitLine;

				// 予定開始時刻
				limitLine = new LimitLine(
						labels.indexOf(planDateFirst),
						"");

				ChartHelper.styleLimitLine(limitLine);

				labelLimitLines.add(limitLine);

				// 予定終了時刻
				limitLine = new LimitLine(
						labels.indexOf(planDateLast),
						org.threeten.bp.format.DateTimeFormatter
								.ofLocalizedDate(FormatStyle.SHORT)
								.format(planDateLast));
				ChartHelper.styleLimitLine(limitLine);

				labelLimitLines.add(limitLine);

				LineDataSet actualDataSet, forecastDataSet, forecastEndDataSet = null;

				{
					Calendar markerCal = Calendar.getInstance();
					List<Entry> values = new ArrayList<Entry>();

					// Burn-down line: it starts at the whole amount and subtracts each past task
					// in date order, including tasks before the plan start. Example: a total of 50
					// and a task of 10 leave 40, plotted as 80.
					BigDecimal currentAmount = allPlanAmount;

					for (PlanViewModel.PlanItem job : pastJobs) {
						markerCal.setTime(job.getDate());
						LocalDate taskTime =
								DateConverter.fromCalendar(markerCal);
						int graphDate = labels.indexOf(taskTime);

						BigDecimal amount;
						if (!refineDailyRateOrUnit) {
							amount = BigDecimal.ONE;
						} else {
							amount = job.getAmount();
						}

						if (amount == null) {
							amount = BigDecimal.ZERO;
						}

						currentAmount = currentAmount.subtract(amount);

						// 整数部分のみ数値化
						int achieve = (int) (currentAmount.intValue() * 100.0f / allPlanAmount.intValue());
						// Only integer parts enter the percentage: 12.5 left of 20.7 becomes 12 *
						// 100 / 20 = 60.
						values.add(new Entry(graphDate, achieve,
								new MarkerEntryData(taskTime, job.getName())));
					}

					actualDataSet = new LineDataSet(values, "");
					// データ１本線の色
					actualDataSet.setColor(colorPrimary);
					// データ1つ１つの点の色
					actualDataSet.setCircleColor(colorPrimary);
					actualDataSet.setDrawValues(false);
					actualDataSet.setLineWidth(2f);

					// The result is null-checked before the set is added below.
					actualDataSet = ChartHelper.nonEmptyDataSet(actualDataSet);
				}

				if (summary.forecastDate != null) {
					{
						// Share of the total still open at the plan start; work done before the
						// start is pastJobsAmount minus thisTermJobsAmount. Example: a total of 50
						// with 5 done before the start gives 45 / 50 = 0.90.
						final float remainPercent =
								allPlanAmount
										.subtract(pastJobsAmount
												.subtract(thisTermJobsAmount))
										.divide(allPlanAmount,
												2,
												RoundingMode.HALF_UP)
										.floatValue();

						List<Entry> values = new ArrayList<Entry>();

						// Adding 0.5 rounds to the nearest percent, so 0.90 becomes 90; the
						// straight forecast line runs from that value at the plan start to 0 at
						// the forecast date.
						int forecastPercent = (int) ((remainPercent * 100) + 0.5f);
						values.add(new Entry(labels.indexOf(planDateFirst), forecastPercent));

						LocalDate forecastDate = summary.forecastDate;
						values.add(new Entry(
								labels.indexOf(forecastDate),
								0f,
								new MarkerEntryData(forecastDate, fragment
										.getString(R.string
												.planForecastPage_chartforecastDate))));
						forecastDataSet = new LineDataSet(values, "");
						ChartHelper.styleDataSet(forecastDataSet);
						forecastDataSet.setDrawCircles(false);
						forecastDataSet.setColor(colorPrimary);
						forecastDataSet.setDrawValues(false);
						forecastDataSet.setLineWidth(2f);
					}

					{
						LocalDate forecastDate = summary.forecastDate;

						List<Entry> values = new ArrayList<Entry>();
						values.add(new Entry(labels.indexOf(forecastDate), 0f,
								new MarkerEntryData(forecastDate, fragment
										.getString(R.string
												.planForecastPage_chartforecastDate))));
						// A single circled point at the forecast date carries the marker text; the
						// forecast line itself draws no circles.
						forecastEndDataSet = new LineDataSet(values, "");
						forecastEndDataSet.setDrawCircles(true);
						forecastEndDataSet.setColor(colorPrimary);
						forecastEndDataSet.setCircleColor(colorPrimary);
						forecastEndDataSet.setDrawValues(false);

						forecastDataSet = ChartHelper.nonEmptyDataSet(forecastDataSet);
						forecastEndDataSet = ChartHelper.nonEmptyDataSet(forecastEndDataSet);
					}
				} else {
					// Without a forecast date only the actual line is drawn; forecastEndDataSet is
					// still null here.
					forecastDataSet = null;
				}

				// Sets are drawn in this order: the actual line, the forecast line, then the end
				// point.
				List<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
				if (actualDataSet != null) {
					dataSets.add(actualDataSet);
				}
				if (forecastDataSet != null) {
					dataSets.add(forecastDataSet);
				}
				if (forecastEndDataSet != null) {
					dataSets.add(forecastEndDataSet);
				}

				LineData data =
						new LineData(dataSets
								.toArray(new LineDataSet[dataSets.size()]));

				chartData =
						new ChartData(
								labelLimitLines, labels, data, summary);
			}

			return chartData;
		}

		/**
		 * Runs instead of onPostExecute after a cancel; only the dialog is closed, and the content
		 * stays as onPreExecute left it.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();

			dismissDialog();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			dismissDialog();

			// A result that arrives after the fragment is gone is dropped.
			PlanForecast_ProgressAnalyzeFragment fragment = fragmentRef.get();
			if (fragment == null) {
				return;
			}
			fragmentRef.clear();

			fragment.content.setVisibility(View.VISIBLE);

			// Covers both Exception results and null; null, returned when the fragment was gone
			// during loading, shows a generic message.
			if (!(result instanceof ChartData)) {
				fragment.chart.setTag(null);

				if (result instanceof Exception) {
					String message = ((Exception) result).getMessage();
					fragment.chart.setNoDataText(message);
				} else {
					fragment.chart.setNoDataText(fragment
							.getString(R.string.unknowErrorMessage));
				}

				fragment.chart.setNoDataTextColor(0xFF000000);

				// Only the chart stays visible, so its no-data text carries the error.
				for (int i = 0, size = fragment.content.getChildCount(); i < size; i++) {
					View v = fragment.content.getChildAt(i);
					if (v != fragment.chart) {
						v.setVisibility(View.GONE);
					}
				}
				return;
			}

			ChartData chartData = (ChartData) result;

			// Shows again any rows that an earlier error result hid.
			for (int i = 0, size = fragment.content.getChildCount(); i < size; i++) {
				fragment.content.getChildAt(i).setVisibility(View.VISIBLE);
			}

			Context pActivity = fragment.getContext();

			int colorScheme =
					ThemeResolver.getThemeResId(viewModel
							.getPlan()
							.getColorStyle());
			Context themeContext =
					new ContextThemeWrapper(
							pActivity, colorScheme);

			// The forecast-date row's icons and text are tinted with the plan theme's
			// colorPrimaryDark.
			final int thisYearColor;
			{
				TypedValue colorvalue = new TypedValue();
				themeContext
						.getTheme()
						.resolveAttribute(
								R.attr.colorPrimaryDark,
								colorvalue, true);

				thisYearColor = colorvalue.data;
			}

			{
				ViewGroup forecastDateLayout = fragment.forecastDateLayout_group1;

				for (int i = 0; i < forecastDateLayout.getChildCount(); i++) {
					View child = forecastDateLayout.getChildAt(i);

					if (child instanceof ImageView) {
						((ImageView) child).setColorFilter(thisYearColor);
					} else if (child instanceof TextView) {
						((TextView) child).setTextColor(thisYearColor);
					}
				}
			}

			// Limit lines from an earlier load are removed first, since addLimitLine appends and
			// they would otherwise pile up on each reload.
			fragment.chart.getXAxis().removeAllLimitLines();
			if (chartData.limitLines != null) {
				for (LimitLine limitLine : chartData.limitLines) {
					fragment.chart.getXAxis().addLimitLine(limitLine);
				}
			}
			fragment.chart.setData(chartData.lineData);

			// X軸ラベルは表示しない
			fragment.chart.getXAxis().setValueFormatter(
					new IAxisValueFormatter() {

						@Override
						public String getFormattedValue(float value,
								AxisBase axis) {
							return "";
						}
					});

			// Redraws with the new data; moveViewTo then scrolls the viewport so its left side
			// sits at today's x index.
			fragment.chart.invalidate();

			// 今日付近をスクロールで表示させる
			fragment.chart.moveViewTo(chartData.labels.indexOf(LocalDate.now()),
					0,
					YAxis.AxisDependency.LEFT);

			{ // 値とユニットを設定
				// With a unit name the figures are shown with that unit, otherwise as item counts;
				// toPlainString keeps BigDecimal from using exponent notation.
				PlanViewModel.PlanState planState = viewModel.getPlan();

				String unitName = planState.getUnitName();
				if (unitName != null) {
					fragment.achieveValueText_group1.setText(pActivity
							.getString(
									R.string.taskUnit_customizeExpression,
									chartData.summary.achieved.toPlainString(),
									unitName));
					fragment.dayAchievementText_group1.setText(pActivity.getString(
							R.string.taskUnit_customizeExpression,
							chartData.summary.dailyRate.toPlainString(),
							unitName));
					fragment.remianValueText_group1.setText(pActivity.getString(
							R.string.taskUnit_customizeExpression,
							chartData.summary.remaining.toPlainString(),
							unitName));
				} else {
					fragment.achieveValueText_group1.setText(pActivity.getString(
							R.string.taskUnit_itemExpression,
							chartData.summary.achieved.toPlainString()));
					fragment.dayAchievementText_group1.setText(pActivity.getString(
							R.string.taskUnit_itemExpression,
							chartData.summary.dailyRate.toPlainString()));
					fragment.remianValueText_group1.setText(pActivity.getString(
							R.string.taskUnit_itemExpression,
							chartData.summary.remaining.toPlainString()));
				}
			}

			// Elapsed days since the plan start, today included.
			fragment.passDaysText_group1.setText(pActivity.getString(R.string.daysExpression,
					chartData.summary.totalDays.toPlainString()));

			{
				// A null value, from a daily rate that rounded to zero, hides the row through
				// TouchBounds.setVisible and sets "□" as its text.
				BigDecimal daysPerValue = chartData.summary.daysPerValue;
				if (daysPerValue != null) {
					TouchBounds.setVisible(fragment.daysPerValueLayout_group1, true);

					fragment.daysPerValueText_group1.setText(pActivity.getString(
					R.string.daysExpression,
					daysPerValue.toPlainString()));
				} else {
					TouchBounds.setVisible(fragment.daysPerValueLayout_group1, false);

					fragment.daysPerValueText_group1.setText("□");
				}
			}

			{
			BigDecimal estimateDays = chartData.summary.estimateDays;
			if (estimateDays != null) {
				TouchBounds.setVisible(fragment.estimateDaysLayout_group1, true);

				fragment.estimateDaysText_group1.setText(pActivity.getString(
						R.string.daysExpression,
						estimateDays.toPlainString()));
				} else {
					TouchBounds.setVisible(fragment.estimateDaysLayout_group1, false);

					fragment.estimateDaysText_group1.setText("□");
				}
			}

			{
				org.threeten.bp.format.DateTimeFormatter df = ChartHelper.dateFormat;

				PlanViewModel.PlanState plan = viewModel.getPlan();

				LocalDate[] planDateRange = plan.getDateRange();

				LocalDate lastPlanDate = null;

				// Uses the same exclusive range end as doInBackground, so the shown plan date is
				// the day before the stored end.
				if (planDateRange != null && planDateRange.length >= 2) {
					lastPlanDate = planDateRange[1];
				}

				fragment.todayText_group1.setText(df.format(LocalDate.now()));
				fragment.planDateText_group1.setText(lastPlanDate == null ? null
						: df.format(lastPlanDate.minusDays(1)));

				{
					LocalDate forecastDate = chartData.summary.forecastDate;

					if (forecastDate != null) {
						TouchBounds.setVisible(fragment.forecastDateLayout_group1, true);
						fragment.forecastDateText_group1.setText(df.format(forecastDate));
					} else {
						TouchBounds.setVisible(fragment.forecastDateLayout_group1, false);
						fragment.forecastDateText_group1.setText("□");
					}
				}
			}
		}

		/**
		 * Runs on the UI thread before doInBackground and hides the content until onPostExecute
		 * shows it again.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			PlanForecast_ProgressAnalyzeFragment fragment = fragmentRef.get();
			if (fragment == null) {
				return;
			}

			fragment.content.setVisibility(View.INVISIBLE);

			// Shown without a tag through the fragment's manager; dismissDialog closes it in both
			// onPostExecute and onCancelled.
			progressDialog = new LoadingDialog();

			progressDialog.show(fragment.getFragmentManager(), null);
		}
	}
}
