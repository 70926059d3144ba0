package app.it23.plantodo.system;

import org.threeten.bp.format.DateTimeFormatter;

import java.text.SimpleDateFormat;

/**
 * Text formats of the data files and database rows: dates as yyyy-MM-dd, done times as
 * yyyy-MM-dd HH:mm:ss (the same patterns as app.data.store.DateFormats).
 */
public class Constants {
    public static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    public static final DateTimeFormatter DateFormatter = DATE_FORMAT;
    public static final DateTimeFormatter DateConverter = DATE_FORMAT;

    public static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat TimestampFormat = TIMESTAMP_FORMAT;
}
