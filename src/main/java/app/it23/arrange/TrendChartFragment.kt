/*
 * Draws a combined chart of a plan's progress over days. Lines show remaining effort, the
 * projected finish dates and a schedule, and bars show hours worked and hours needed per day.
 * onCreateView turns dimension resources into a ChartSetting, inflates the binding and sets up the
 * axes and a marker bubble. onViewCreated then observes the subclass's getTrendData and, on each
 * emission, rebuilds every dataset, the right-axis maximum, the x-axis limit lines and the label
 * formatter. Every x value is a whole-day count from a beginDate computed per emission, so all
 * datasets, limit lines and dummyDates share one coordinate system. setting and binding are filled
 * in onCreateView, and everything else reads them, so nothing may run before that.
 */
package app.it23.arrange

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import app.arrange.dao.TaskSummary
import app.arrange.ui.DateAxisFormatter
import app.model.color.MaterialColor
import app.model.color.ProjectProgress
import app.it23.progressapp.R
import app.ui.binding.ChartBaseBinding as TrendPageChartBinding
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.Date
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

/**
 * Subclasses only supply the LiveData; all chart building happens here and reads the shared
 * setting and binding.
 */
abstract class TrendChartFragment : Fragment() {
    /**
     * Attached as Entry.data to chart points; the marker shows value as text and tints its bubble
     * with color.
     */
    class TaggedValue<T>(val value: T, val color: Int)

    /**
     * Built in onCreateView; styleLimitLine, styleLineDataSet and the marker read it, so calling
     * them earlier throws for an uninitialized lateinit.
     */
    private lateinit var setting: ChartSetting
    /**
     * Month/day without zero padding, e.g. March 7 prints as 3/7; used for LocalDate values in the
     * marker.
     */
    internal val dateFormat = SimpleDateFormat("M/d")

    /**
     * Observed in onViewCreated; the marker also reads its current value directly to pick the
     * bubble's first tint.
     */
    abstract fun getTrendData(): LiveData<ProjectProgress>

    open fun onChartDataReady() {}

    /**
     * Set in onCreateView; the marker and the observer reach the chart through binding.chart.
     */
    private lateinit var binding: TrendPageChartBinding

    /**
     * Widths, radii and markViewOffset hold pixel dimensions divided by screen density, while
     * dashEffect keeps raw pixels; dateAxisOffset is a day count of padding added before the
     * earliest date and after the last.
     */
    data class ChartSetting(
        val lineWidthPrimary: Float,
        val lineWidthSecondary: Float,
        val dashEffect: Pair<Float, Float>,
        val circleRadius: Float,
        val holeRadius: Float,
        val colorSecondary: Int,
        val circleRadiusHollow: Float,
        val holeRadiusHollow: Float,
        val dateAxisOffset: Long,
        val markViewOffset: Int
    )

    /**
     * Gives every x-axis limit line the primary width and the same dash pattern, then returns the
     * same instance so calls can chain.
     */
    fun styleLimitLine(limitLine: LimitLine): LimitLine = limitLine.apply {
        lineWidth = setting.lineWidthPrimary
        enableDashedLine(setting.dashEffect.first, setting.dashEffect.second, 0f)
    }

    /**
     * Shared dashed, secondary-colored look for the projection lines; circles get a hole filled
     * with the window background color, so they read as rings.
     */
    fun styleLineDataSet(line: LineDataSet): LineDataSet = line.apply {
        highLightColor = layoutInflater.context.getColor(R.color.colorAccent)
        color = setting.colorSecondary
        lineWidth = setting.lineWidthSecondary
        circleColors = listOf(this.color)
        // The background is read with plain let, so a null drawable reaches the else branch and
        // yields transparent, as does any drawable that is not a ColorDrawable or a
        // GradientDrawable with a color.
        setCircleHoleColor(activity?.window?.decorView?.background.let { drawable -> when (drawable) {
            is ColorDrawable -> drawable.color
            is GradientDrawable -> drawable.color?.defaultColor ?: Color.TRANSPARENT
            else -> Color.TRANSPARENT
        } })
        circleRadius = setting.circleRadius
        circleHoleRadius = setting.holeRadius
        setDrawValues(false)
        setDrawCircles(true)
        setDrawCircleHole(true)
        setDrawFilled(false)
        enableDashedLine(setting.dashEffect.first, setting.dashEffect.second, 0f)
        axisDependency = YAxis.AxisDependency.LEFT
    }

    /**
     * Resources are read through layoutInflater.context, not the inflater parameter, and must be
     * loaded into setting before the marker or the observer can use them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = layoutInflater.context
        val resources = context.resources
        val density = resources.displayMetrics.density
        val dashEffect = resources.getDimensionPixelSize(R.dimen.trend_chart_dash_effect).toFloat()
        // getDimension returns pixels, so dividing by density gives the dp-scale number the chart
        // expects; 3 px at density 2 gives 1.5.
        val lineWidthPrimary = resources.getDimension(R.dimen.trend_chart_line_width_primary) / density
        val lineWidthSecondary = resources.getDimension(R.dimen.trend_chart_line_width_secondary) / density
        val colorSecondary = context.getColor(R.color.trend_chart_color_secondary)

        // Arguments are positional and must follow the ChartSetting constructor order exactly; the
        // dash Pair uses one length for both dash and gap.
        setting = ChartSetting(
            lineWidthPrimary,
            lineWidthSecondary,
            Pair(dashEffect, dashEffect),
            resources.getDimension(R.dimen.trend_chart_circle_radius) / density,
            resources.getDimension(R.dimen.trend_chart_hole_radius) / density,
            colorSecondary,
            resources.getDimension(R.dimen.trend_chart_circle_radius_hollow) / density,
            resources.getDimension(R.dimen.trend_chart_hole_radius_hollow) / density,
            resources.getInteger(R.integer.trend_chart_date_axis_offset).toLong(),
            Math.round(resources.getDimension(R.dimen.trend_chart_mark_view_offset) / density)
        )

        // attachToRoot is false because the fragment framework adds the returned root to the
        // container itself.
        binding = TrendPageChartBinding.inflate(inflater, container, false)
        val chart = binding.chart.apply {
            setNoDataTextColor(layoutInflater.context.getColor(R.color.colorAccent))
            description.text = null
            description.isEnabled = false
            setDrawGridBackground(false)
            setDrawBarShadow(false)
            setHighlightFullBarEnabled(false)
            // Bars come first in the draw order, so the effort lines and their circles paint over
            // the hour bars.
            drawOrder = arrayOf(
                CombinedChart.DrawOrder.BAR,
                CombinedChart.DrawOrder.BUBBLE,
                CombinedChart.DrawOrder.CANDLE,
                CombinedChart.DrawOrder.LINE,
                CombinedChart.DrawOrder.SCATTER
            )
        }

        // A fresh TextView's default text color takes on the current theme, so axis labels match
        // ordinary text.
        val labelColor = TextView(context).currentTextColor

        chart.legend.isEnabled = false

        // The right axis carries both bar datasets (hours); its maximum is reset per emission in
        // onViewCreated.
        chart.axisRight.apply {
            setDrawLabels(true)
            setDrawGridLines(false)
            axisMinimum = 0f
            setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART)
            textColor = labelColor
        }

        // The left axis carries every line dataset (remaining effort); both axes start at 0, so
        // negative values are clipped.
        chart.axisLeft.apply {
            setDrawLabels(true)
            setDrawGridLines(false)
            axisMinimum = 0f
            setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART)
            textColor = labelColor
        }

        // Granularity 1 keeps labels on whole x values, which are whole days from beginDate.
        chart.xAxis.apply {
            setDrawGridLines(false)
            position = XAxis.XAxisPosition.BOTTOM_INSIDE
            axisMinimum = 0f
            granularity = 1f
            textColor = labelColor
        }

        // The bubble is a single-line text item drawn up and to the right of the touched point and
        // pushed back inside the chart near its right and bottom edges.
        chart.marker = object : MarkerView(binding.root.context, android.R.layout.simple_list_item_1) {
            private var textView: TextView? = null
            private var offsetCache: MPPointF? = null

            // xOffset moves the bubble right; yOffset lifts it by its own height plus the offset
            // so it sits above the point.
            private val xOffset: Int get() = setting.markViewOffset
            private val yOffset: Int get() = -height - setting.markViewOffset
            // Computed once and then reused, so the height read on the first call fixes the
            // vertical offset from then on.
            override fun getOffset(): MPPointF {
                if (offsetCache == null) {
                    offsetCache = MPPointF().apply {
                        x = xOffset.toFloat()
                        y = yOffset.toFloat()
                    }
                }
                return offsetCache!!
            }

            // One object is reused for every draw call, so each returned value is overwritten by
            // the next call.
            private val tmpOffset = MPPointF()
            // Starts from the cached offset and replaces a component only when the bubble would
            // cross an edge. Example: chart width 500, bubble width 100, xOffset 10 give leftMax
            // 390, and a point at x 420 gets offset -30, so the bubble's left edge lands at 390
            // and its right edge at 490.
            override fun getOffsetForDrawingAtPoint(posX: Float, posY: Float): MPPointF {
                val offset = offset
                tmpOffset.x = offset.x
                tmpOffset.y = offset.y
                val chart = binding.chart

                val leftMax = chart.width - measuredWidth - xOffset
                val leftMin = 0 - xOffset
                if (posX > leftMax) {
                    tmpOffset.x = -(posX - leftMax)
                }
                // When posX is below leftMin, the offset is set so the drawn x equals leftMin
                // exactly.
                if (posX < leftMin) {
                    tmpOffset.x = leftMin.toFloat() - posX
                }

                // yOffset is negative here, so topMax and topMin grow by the bubble height plus
                // markViewOffset; the vertical checks mirror the horizontal ones.
                val topMax = chart.height - measuredHeight - yOffset
                val topMin = 0 - yOffset
                if (posY > topMax) {
                    tmpOffset.y = -(posY - topMax)
                }
                if (posY < topMin) {
                    tmpOffset.y = topMin.toFloat() - posY
                }

                return tmpOffset
            }

            // The first call lazily styles the text view and tints it with the plan's color style,
            // or the default when no value has arrived yet. Each later entry with a TaggedValue
            // retints it with that entry's color. An entry without one gives a null value, which
            // hides the text and leaves the last tint in place.
            override fun refreshContent(e: Entry, highlight: Highlight?) {
                // The braces form a lambda that the trailing () invokes at once, so setup runs
                // only while textView is still null.
                val textView = textView ?: {
                    val it = findViewById<TextView>(android.R.id.text1)
                    it.setSingleLine()
                    it.ellipsize = TextUtils.TruncateAt.MIDDLE
                    it.maxEms = context.resources.getInteger(R.integer.trend_chart_mark_view_max_ems)
                    it.setTextColor(Color.WHITE)
                    val color = getTrendData().value?.plan?.colorStyle ?: MaterialColor.DEFAULT_PRIMARY
                    val scale = MaterialColor.colorRes(color)
                    it.setBackgroundResource(R.drawable.bg_card)
                    it.backgroundTintList = ColorStateList.valueOf(context.getColor(scale))
                    this.textView = it
                    it
                }()
                val value = (e.data as? TaggedValue<*>)?.let {
                    textView.backgroundTintList = ColorStateList.valueOf(it.color)
                    it.value
                }
                // The text depends on the payload type: TaskSummary shows its content, String
                // shows as is, and LocalDate is formatted. Anything else, including null, hides
                // the text view.
                when (value) {
                    is TaskSummary -> {
                        textView.visibility = View.VISIBLE
                        textView.text = value.content
                    }
                    is String -> {
                        textView.visibility = View.VISIBLE
                        textView.text = value
                    }
                    is LocalDate -> {
                        textView.visibility = View.VISIBLE
                        // SimpleDateFormat takes a Date, so the day is turned into an instant at
                        // local midnight in the system zone before formatting.
                        textView.text = dateFormat.format(Date.from(value.atStartOfDay(ZoneId.systemDefault()).toInstant()))
                    }
                    else -> {
                        textView.visibility = View.GONE
                        textView.text = null
                    }
                }
                // Runs after the text changes, so the measured size that
                // getOffsetForDrawingAtPoint uses matches the new text.
                super.refreshContent(e, highlight)
                textView.requestLayout()
                textView.invalidate()
            }
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Bound to the view lifecycle, so updates stop when the view is destroyed. Each emission
        // rebuilds every dataset from scratch rather than patching the previous ones.
        getTrendData().observe(viewLifecycleOwner) { trendData ->
            //region trendData
            val today = trendData.TODAY
            val plan = trendData.plan
            // The primary color comes from the triple's second id and the secondary from its
            // first; the third is resolved and discarded. This local colorSecondary shadows
            // setting.colorSecondary and is used only for the limit lines below.
            val (colorPrimary, colorSecondary, _) = MaterialColor.getColorTriple(plan.colorStyle).let {
                Triple(layoutInflater.context.getColor(it.second), layoutInflater.context.getColor(it.first), layoutInflater.context.getColor(it.third))
            }
            val series = trendData.trend
            val completion = trendData.startInfo
            val endInfo = trendData.endInfo
            //endregion

            //region dates
            val beginDate = listOfNotNull(
                today,
                plan.dates?.first,
                plan.dates?.second,
                series.firstDate,
                completion?.TODAY,
                completion?.begin,
                completion?.projectedEnd,
                endInfo?.TODAY,
                endInfo?.end
            ).reduce { acc, it -> if (acc <= it) acc else it }.minusDays(setting.dateAxisOffset)
            //endregion

            //region regression
            val regression = series.regression
            // Slope and intercept of the fit. The result is NaN when there is
            // no regression, which suppresses the regression line below.
            val (slope, b) = if (regression != null) Pair(regression.slope, regression.intercept) else Pair(Double.NaN, Double.NaN)
            //endregion

            //region regressionDataSet
            var regressionDataSet: LineDataSet? = null
            // The regression line needs a first date and a finite, nonzero slope, because the zero
            // crossing divides by the slope.
            series.firstDate?.also { firstDate ->
                if (!slope.isNaN() && !b.isNaN() && slope != 0.0) {
                    // beginDate is the earliest of all collected dates minus dateAxisOffset days,
                    // so this offset and the other day counts below are non-negative for those
                    // dates.
                    val firstDateX = ChronoUnit.DAYS.between(beginDate, firstDate)
                    // The fit's x is taken as days since firstDate. Its root, -b/slope, is shifted
                    // into chart days and rounded up to a whole day. Example: slope -2, intercept
                    // 20 and firstDateX 5 give a root 10 days after firstDate, so zeroX is 15.
                    val zeroX = ceil((-1 * b / slope) + firstDateX)
                    val regressionSlope = regression!!.slope
                    // Two points span the line: chart x 0, where the same example gives y = -2 ×
                    // -5 + 20 = 30, and the zero crossing. Only the crossing carries a date, so
                    // only it shows a bubble.
                    val entries = arrayOf(
                        Entry(0f, (regressionSlope * (-1 * firstDateX) + regression.intercept).toFloat()),
                        Entry(
                            zeroX.toFloat(),
                            0f,
                            TaggedValue(beginDate.plusDays(zeroX.toLong()), setting.colorSecondary)
                        ))
                    // filterNotNull just turns the array into the list LineDataSet takes. Circles
                    // are off for the line, and its end point is circled by the dataset built
                    // next.
                    regressionDataSet = styleLineDataSet(LineDataSet(entries.filterNotNull(), null)).apply {
                        setDrawCircles(false)
                    }
                }
            }
            //endregion

            //region reregressionDataSet
            val reregressionDataSet = regressionDataSet?.let { dataSet ->
                styleLineDataSet(LineDataSet(listOf(dataSet.getEntryForIndex(dataSet.entryCount - 1).copy()), null)).apply {
                    // A single copy of the regression's last entry gives the projected finish a
                    // hollow circle. With one entry there is no segment, so its width is 0.
                    lineWidth = 0f
                }
            }
            //endregion

            //region trendDataSet
            val entries = mutableListOf<Entry>()
            // Starts at the total effort and subtracts each finished task, so each point is the
            // effort still left once that task was done.
            var amount = trendData.totalEffort
            // Points follow the order of doneTasks, and doneTime must be non-null or the !!
            // throws.
            trendData.doneTasks.forEach { task ->
                val endDate = task.doneTime!!.toInstant().atZone(ZoneId.systemDefault()).toLocalDate()
                // With no unitWeights map each task weighs 1. With a map, a task missing from it
                // weighs 0, so it adds a point without lowering the line.
                val weight = plan.unitWeights?.let { it[task.id]?.toDouble() ?: 0.0 } ?: 1.0
                val x = ChronoUnit.DAYS.between(beginDate, endDate).toFloat()
                amount -= weight
                entries += Entry(x, amount.toFloat(), TaggedValue(task, colorPrimary))
            }
            // The actual progress is solid, in the primary color, with filled circles. It is the
            // only line dataset given a label, the plan name.
            val trendDataSet = LineDataSet(entries, plan.name).also { dataSet ->
                dataSet.highLightColor = layoutInflater.context.getColor(R.color.colorAccent)
                dataSet.color = colorPrimary
                dataSet.lineWidth = setting.lineWidthPrimary
                dataSet.circleColors = listOf(dataSet.color)
                dataSet.circleRadius = setting.circleRadius
                dataSet.setDrawValues(false)
                dataSet.setDrawFilled(false)
                dataSet.setDrawCircles(true)
                dataSet.setDrawCircleHole(false)
                dataSet.axisDependency = YAxis.AxisDependency.LEFT
            }
            //endregion

            //region expectedDataSet
            val expectedDataSet = completion?.let { completion ->
                val tmpEntries = mutableListOf<Entry>()
                // The expected line runs from the completion point down to zero effort at
                // completion.projectedEnd.
                tmpEntries += Entry(
                    ChronoUnit.DAYS.between(beginDate, completion.TODAY).toFloat(),
                    (completion.target - completion.totalEffort).toFloat(),
                    TaggedValue(completion.TODAY, setting.colorSecondary)
                )
                // The second point is tagged with its date, so touching it shows the projected
                // end.
                tmpEntries += Entry(
                    ChronoUnit.DAYS.between(beginDate, completion.projectedEnd).toFloat(),
                    0f,
                    TaggedValue(completion.projectedEnd, setting.colorSecondary)
                )
                // Shares the dashed secondary style with the other projection lines.
                val scheduleDataSet = LineDataSet(tmpEntries, null)
                styleLineDataSet(scheduleDataSet)
            }
            //endregion

            //region schedule2DataSet
            val schedule2DataSet = endInfo?.let { endInfo ->
                val tmpEntries = mutableListOf<Entry>()
                // The schedule line runs from the effort still left at endInfo.TODAY down to zero
                // at endInfo.end; both points show their date.
                tmpEntries += Entry(
                    ChronoUnit.DAYS.between(beginDate, endInfo.TODAY).toFloat(),
                    (endInfo.totalEffort - endInfo.doneEffort).toFloat(),
                    TaggedValue(endInfo.TODAY, setting.colorSecondary)
                )
                tmpEntries += Entry(
                    ChronoUnit.DAYS.between(beginDate, endInfo.end).toFloat(),
                    0f,
                    TaggedValue(endInfo.end, setting.colorSecondary)
                )
                val scheduleDataSet = LineDataSet(tmpEntries, null)
                styleLineDataSet(scheduleDataSet)
            }
            //endregion

            //region validTraceSize
            var traceSize = ChronoUnit.DAYS.between(beginDate, today).coerceAtLeast(0L)
            // traceSize becomes the largest day index among today, the plan's dates and the last
            // point of each line, and is never below 0.
            plan.dates?.first?.also { date ->
                traceSize = ChronoUnit.DAYS.between(beginDate, date).coerceAtLeast(traceSize)
            }
            plan.dates?.second?.also { date ->
                traceSize = ChronoUnit.DAYS.between(beginDate, date).coerceAtLeast(traceSize)
            }
            // The last entry of each projection is its zero or end point, the furthest date that
            // line reaches.
            regressionDataSet?.also { dataSet ->
                val lastDate = dataSet.getEntryForIndex(dataSet.entryCount - 1).x.toLong()
                traceSize = traceSize.coerceAtLeast(lastDate)
            }
            if (trendDataSet.entryCount > 0) {
                val endDate = trendDataSet.getEntryForIndex(trendDataSet.entryCount - 1).x.toLong()
                traceSize = traceSize.coerceAtLeast(endDate)
            }
            expectedDataSet?.also { dataSet ->
                val lastDate = dataSet.getEntryForIndex(dataSet.entryCount - 1).x.toLong()
                traceSize = traceSize.coerceAtLeast(lastDate)
            }
            schedule2DataSet?.also { dataSet ->
                val lastDate = dataSet.getEntryForIndex(dataSet.entryCount - 1).x.toLong()
                traceSize = traceSize.coerceAtLeast(lastDate)
            }
            //endregion

            //region dummyDates
            val dummyDates = mutableListOf<LocalDate>().apply {
                // Holds one date per day from beginDate through traceSize plus the padding.
                // Example: traceSize 30 and offset 3 give 34 dates at indices 0 to 33, one for
                // every x label.
                for (x in 0..(traceSize + setting.dateAxisOffset)) {
                    add(beginDate.plusDays(x))
                }
            }
            //endregion

            //region invisibleDataSet
            val invisibleDataSet = LineDataSet(listOf(
                    Entry(0f, 0f),
                    Entry(dummyDates.size - 1f, 0f)
                ).filterNotNull(), null)
                .also {
                    // A transparent line from 0 to the last dummy index fixes the x range, so the
                    // axis covers every dummy date even when the real data is short.
                    it.color = Color.TRANSPARENT
                    it.fillColor = Color.TRANSPARENT
                    it.lineWidth = 0f
                    it.setDrawValues(false)
                    it.setDrawCircles(false)
                    it.setDrawFilled(false)
                }
            //endregion

            //region rightDataSet
            val barDataSet = trendData.completion.let { workTime ->
                val expectedEndX = listOf(
                    regressionDataSet?.let { regressionDataSet ->
                        regressionDataSet.getEntryForIndex(regressionDataSet.entryCount - 1).x
                    } ?: Float.MAX_VALUE,
                    expectedDataSet?.let { expectedDataSet ->
                        expectedDataSet.getEntryForIndex(expectedDataSet.entryCount - 1).x
                    } ?: Float.MAX_VALUE,
                    schedule2DataSet?.let { schedule2DataSet ->
                        schedule2DataSet.getEntryForIndex(schedule2DataSet.entryCount - 1).x
                    } ?: Float.MAX_VALUE
                ).fold(Float.MAX_VALUE) { acc, it -> min(it, acc) }
                // expectedEndX is the earliest end among the three projections; Float.MAX_VALUE
                // means none exists, so no bars are built.
                if (expectedEndX != Float.MAX_VALUE) {
                    val expectedEndX = expectedEndX.toLong()
                    val restX = ChronoUnit.DAYS.between(beginDate, today)
                    val entries = mutableListOf<BarEntry>()
                    // remaining time in milliseconds, spread over the days left, in hours per day
                    val y = workTime.remainingEffort / 3.6E6f / (expectedEndX - restX)
                    // Remaining milliseconds are turned into hours and spread over the days after
                    // today. Example: 36,000,000 ms is 10 h, which over 5 days gives 2 h per day,
                    // one bar per day. At or below 0.1 h per day, and for a non-positive y when
                    // the end lies before today, no dataset is built.
                    if (y > 0.1f) { // ignore dataSet if it's too small
                        for (x in restX + 1..expectedEndX) {
                            entries += BarEntry(x.toFloat(), y, TaggedValue(
                                getString(R.string.duration_hour_decimal, y),
                                setting.colorSecondary
                            ))
                        }
                        BarDataSet(entries, null)
                    } else {
                        null
                    }
                } else {
                    null
                }
            }
            // Half-transparent secondary bars on the right axis; their tag text is the formatted
            // hour value.
            barDataSet?.also {
                it.setDrawValues(false)
                it.setDrawIcons(false)
                it.highLightColor = setting.colorSecondary
                it.setColor(setting.colorSecondary, 128)
                it.axisDependency = YAxis.AxisDependency.RIGHT
            }
            //endregion

            //region redBarDataSet
            val redEntries = mutableListOf<BarEntry>()
            // Each daily total in milliseconds becomes one primary-colored bar in hours at that
            // day's index; several entries for one day would stack at the same x.
            trendData.completion.dailyCounts.forEach { (date, spent) ->
                val x = ChronoUnit.DAYS.between(beginDate, date)
                val y = spent.toFloat() / 3.6E6f
                redEntries += BarEntry(x.toFloat(), y, TaggedValue(getString(R.string.duration_hour_decimal, y), colorPrimary))
            }
            // Always added, even when empty, so the right-axis scaling below can rely on it.
            val redBarDataSet = BarDataSet(redEntries, null).also { barDataSet ->
                barDataSet.setDrawValues(false)
                barDataSet.setDrawIcons(false)
                barDataSet.highLightColor = colorPrimary
                barDataSet.setColor(colorPrimary, 128)
                barDataSet.axisDependency = YAxis.AxisDependency.RIGHT
            }
            //endregion

            val chartData = CombinedData().apply {
                this.setData(LineData().also { lineData ->
                    lineData.addDataSet(invisibleDataSet)
                    if (regressionDataSet != null) lineData.addDataSet(regressionDataSet)
                    if (reregressionDataSet != null) lineData.addDataSet(reregressionDataSet)
                    if (expectedDataSet != null) lineData.addDataSet(expectedDataSet)
                    if (schedule2DataSet != null) lineData.addDataSet(schedule2DataSet)
                    lineData.addDataSet(trendDataSet)
                })
                this.setData(BarData().also { barData ->
                    if (barDataSet != null) barData.addDataSet(barDataSet)
                    barData.addDataSet(redBarDataSet)
                })
            }

            // The maximum is derived from both the bar heights and the line values, so bars stay
            // under the line circles.
            binding.chart.axisRight.also { axisRight ->
                val barMax = (barDataSet?.let { barDataSet ->
                    (0 until barDataSet.entryCount)
                        .fold(Float.MIN_VALUE) { acc, it ->
                            val it = barDataSet.getEntryForIndex(it)
                            max(acc, it.y)
                        }
                } ?: Float.MIN_VALUE).let { barMax ->
                    val redMax = (0 until redBarDataSet.entryCount)
                        .fold(Float.MIN_VALUE) { acc, it ->
                            val it = redBarDataSet.getEntryForIndex(it)
                            max(acc, it.y)
                        }
                    // barMax is the tallest bar across both bar sets. Float.MIN_VALUE is the
                    // smallest positive float, so with no bars the axis top becomes tiny rather
                    // than negative.
                    max(barMax, redMax)
                }
                // first points of the projection lines and every point of the trend line
                val circleMin = listOfNotNull(regressionDataSet, expectedDataSet, schedule2DataSet)
                    .map { dataSet -> dataSet.getEntryForIndex(0).y }
                    .plus((0 until trendDataSet.entryCount).map { idx -> trendDataSet.getEntryForIndex(idx).y })
                    .fold(Pair(Float.MAX_VALUE, Float.MIN_VALUE)) { acc, y ->
                        Pair(min(acc.first, y), max(acc.second, y))
                    }.let { (circleMin, circleMax) ->
                        circleMin / circleMax
                    }
                // Sets the right-axis top so bars rise to at most min(0.2, lowest/highest line
                // value) of the chart height. Example: barMax 3 h and line values 10..40 give a
                // ratio of 0.25, so the top is 3 / 0.2 = 15. Bars then fill a fifth of the height
                // and stay under the lowest circle. A ratio that is not positive falls back to 0.2.
                val unit = barMax / (if (circleMin > 0f) min(.2f, circleMin) else .2f)
                axisRight.axisMaximum = unit
            }

            val chart = binding.chart
            // Same theme-based label color as in onCreateView, applied to the limit-line text.
            val labelColor = TextView(chart.context).currentTextColor
            // Data is assigned before the limit lines and formatter, and invalidate at the end
            // redraws it all at once.
            chart.data = chartData

            // Existing limit lines are removed first, so repeated emissions do not stack
            // duplicates.
            chart.xAxis.also { xAxis ->
                xAxis.removeAllLimitLines()
                // New lines are added straight to the list the axis returns, with no setter call.
                val limitLines = xAxis.limitLines
                limitLines.add(styleLimitLine(LimitLine(
                    ChronoUnit.DAYS.between(beginDate, trendData.TODAY).toFloat(),
                    chart.context.getString(R.string.today)
                )).apply {
                    lineColor = colorSecondary
                    textColor = labelColor
                })
                plan.dates?.first?.also { date ->
                    limitLines.add(styleLimitLine(LimitLine(
                        ChronoUnit.DAYS.between(beginDate, date).toFloat(),
                        chart.context.getString(R.string.trend_chart_coordinate_plan_date_begin)
                    )).apply {
                        lineColor = colorSecondary
                        textColor = labelColor
                    })
                }
                plan.dates?.second?.also { date ->
                    limitLines.add(styleLimitLine(LimitLine(
                        ChronoUnit.DAYS.between(beginDate, date).toFloat(),
                        chart.context.getString(R.string.trend_chart_coordinate_plan_date_end)
                    )).apply {
                        lineColor = colorSecondary
                        textColor = labelColor
                    })
                }
                // Marks the same day where the expected line reaches zero.
                trendData.startInfo?.also { completion ->
                    limitLines.add(styleLimitLine(LimitLine(
                        ChronoUnit.DAYS.between(beginDate, completion.projectedEnd).toFloat(),
                        chart.context.getString(R.string.trend_chart_coordinate_finish_date_by_avg)
                    )).apply {
                        lineColor = colorSecondary
                        textColor = labelColor
                    })
                }
                // Marks the regression's zero crossing, the same x as the circled copy above.
                regressionDataSet?.also { dataSet ->
                    limitLines.add(styleLimitLine(LimitLine(
                        dataSet.getEntryForIndex(dataSet.entryCount - 1).x,
                        chart.context.getString(R.string.trend_chart_coordinate_finish_date_by_reg)
                    )).apply {
                        lineColor = colorSecondary
                        textColor = labelColor
                    })
                }
                // The formatter receives the chart data, beginDate and dummyDates, so it works
                // with the same day indices used here.
                xAxis.valueFormatter = DateAxisFormatter(this@TrendChartFragment, chartData, beginDate, trendData, colorSecondary, plan, regressionDataSet, dummyDates)
            }
            // Redraws with the new data, right-axis maximum, limit lines and formatter.
            chart.invalidate()
        }
    }

    companion object
}
