package app.it23.plantodo.android;

import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;

import java.util.Calendar;
import java.util.Date;

/**
 * Between the older screens' Calendar/Date values and ThreeTenBP days, in the device's time zone.
 */
public class DateConverter {

    /** The start of the day. */
    public static Date toDate(LocalDate date) {
        return DateTimeUtils.toDate(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** The calendar's day; its time of day is dropped. */
    public static LocalDate toDayDate(Calendar calendar) {
        return LocalDate.of(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    public static LocalDate fromCalendar(Calendar calendar) {
        return toDayDate(calendar);
    }
}
