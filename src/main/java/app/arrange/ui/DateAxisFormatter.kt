/*
 * Chart axis formatter that treats each axis value as an index into dates and shows that day with
 * the fragment's date format.
 */
package app.arrange.ui

import app.it23.arrange.TrendChartFragment
import app.it23.arrange.definitions.Plan
import app.model.color.ProjectProgress
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date

internal class DateAxisFormatter(
    val fragment:TrendChartFragment,
    data: CombinedData,
    initializationTime: LocalDate,
    progress: ProjectProgress,
    calendar: Int,
    plan: Plan,
    dataSet: LineDataSet?,
    val dates :List<LocalDate>
) : ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        // The value is truncated, so 2.7 selects dates[2]. Values outside the list's range throw
        // IndexOutOfBoundsException.
        val percent = dates[value.toInt()]
        // The day is converted to a Date at midnight in the system zone, because the fragment's
        // formatter takes a Date.
        val instant = percent.atStartOfDay(ZoneId.systemDefault()).toInstant()
        val date :Date = Date.from(instant)
        return fragment.dateFormat.format(date)
    }
}
