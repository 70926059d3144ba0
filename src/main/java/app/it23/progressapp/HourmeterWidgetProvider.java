/*
 * Builds the hourmeter widget's remote views from the elapsed minutes the service publishes, and
 * pushes them to each widget on update. A non-null count fills a 60-step minute ring and a 12-step
 * hour ring and shows the numbers. Null instead shows a full minute ring with an icon in place of
 * the numbers. In both cases, a tap on the widget goes to the widget click receiver.
 */
package app.it23.progressapp;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

public class HourmeterWidgetProvider extends AppWidgetProvider {
  public static RemoteViews buildViews (Context context, Integer elapsedMinutes) {
    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.hourmeter_widget);

    if (elapsedMinutes != null) {
      // Negative counts are clamped to zero.
      elapsedMinutes = Math.max(0, elapsedMinutes);
      // Hours wrap at 12 to fit the ring: 785 minutes gives hours 1 and minutes 5.
      int elapsedHours = (elapsedMinutes / 60) % 12;
      int elapsedMinutesPart = elapsedMinutes % 60;
      String elapsedMinutesPartString = String.valueOf(elapsedMinutesPart);

      // Handle the minutes
      views.setProgressBar(R.id.minuteProgress, 60, elapsedMinutesPart, false);
      views.setViewVisibility(R.id.minuteProgress, View.VISIBLE);

      // Handle the hours
      views.setProgressBar(R.id.hourProgress, 12, elapsedHours, false);
      views.setViewVisibility(R.id.hourProgress, View.VISIBLE);

      // Hour text is shown only from one hour up, so 45 minutes displays just 45 with no hour
      // part.
      if (elapsedHours > 0) {
        views.setViewVisibility(R.id.hourUnitText, View.VISIBLE);
        views.setViewVisibility(R.id.hourText, View.VISIBLE);
        views.setTextViewText(R.id.hourText, String.valueOf(elapsedHours));
      } else {
        views.setViewVisibility(R.id.hourUnitText, View.GONE);
        views.setViewVisibility(R.id.hourText, View.GONE);
      }

      // Minutes are zero-padded only when hours are shown, so 125 minutes reads as 2 and 05.
      if (elapsedHours != 0 && elapsedMinutesPart < 10) {
        elapsedMinutesPartString = "0" + String.valueOf(elapsedMinutesPart);
      }
      views.setViewVisibility(R.id.minuteUnitText, View.VISIBLE);
      views.setViewVisibility(R.id.minuteText, View.VISIBLE);
      views.setTextViewText(R.id.minuteText, elapsedMinutesPartString);

      views.setViewVisibility(android.R.id.icon, View.GONE);

    } else {
      // The idle state draws the minute ring full and hides the hour ring, showing the icon in
      // place of the numbers.
      views.setProgressBar(R.id.minuteProgress, 60, 60, false);
      views.setViewVisibility(R.id.minuteProgress, View.VISIBLE);
      views.setProgressBar(R.id.hourProgress, 12, 0, false);
      views.setViewVisibility(R.id.hourProgress, View.GONE);
      views.setViewVisibility(android.R.id.icon, View.VISIBLE);

      views.setViewVisibility(R.id.hourUnitText, View.GONE);
      views.setViewVisibility(R.id.hourText, View.GONE);
      views.setTextViewText(R.id.hourText, "");

      views.setViewVisibility(R.id.minuteUnitText, View.GONE);
      views.setViewVisibility(R.id.minuteText, View.GONE);
      views.setTextViewText(R.id.minuteText, "");
    }

    // FLAG_UPDATE_CURRENT with the same request code reuses a single PendingIntent for every
    // widget.
    views.setOnClickPendingIntent(R.id.click, PendingIntent.getBroadcast(context,
      0,
      new Intent(context, HourmeterWidgetClickReceiver.class),
      PendingIntent.FLAG_UPDATE_CURRENT));

    return views;
  }

  @Override
  public void onUpdate (Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    if (appWidgetIds == null) return;
    // Read once, so every widget in this update shows the same value.
    Integer elapsedMinutes = HourmeterService.getElapsedMinutes();

    for (int i = 0; i < appWidgetIds.length; i++) {
      int appWidgetId = appWidgetIds[i];
      RemoteViews views = HourmeterWidgetProvider.buildViews(context, elapsedMinutes);
      if (views != null) {
        appWidgetManager.updateAppWidget(appWidgetId, views);
      }
    }
  }

  @Override
  public void onDeleted (Context context, int[] appWidgetIds) {
    super.onDeleted(context, appWidgetIds);
  }
}
