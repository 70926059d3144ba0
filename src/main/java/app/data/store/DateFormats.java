/*
 * Holds shared static helpers: one Gson instance, a yyyy-MM-dd DateTimeFormatter, and a
 * SimpleDateFormat that adds hours, minutes and seconds.
 */
package app.data.store;

import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;

import com.google.gson.Gson;

public class DateFormats {
   public static final Gson gson = new Gson();
   public static final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
   public static final SimpleDateFormat legacyDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

   static {
      new SimpleDateFormat("yyyy-MM-dd");
   }
}
