/*
 * Runs a start/stop timer as a foreground service and keeps three displays in step with it: its
 * ongoing notification, the home-screen widget and any in-app listener of the local time
 * broadcast. A toggle intent starts a session at the current whole minute. If a session is already
 * running, the toggle ends it at the current minute and opens the hourmeter screen with both
 * times. A cancel intent drops the session without opening anything. While a session runs, a
 * receiver for the system minute tick recomputes the elapsed minutes, stores them in a static
 * field the widget provider reads, rebuilds the notification and broadcasts the change.
 */
package app.it23.progressapp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import app.it23.plantodo.system.Consumption;

import java.util.Calendar;

public class HourmeterService extends Service {
  // Time consumption
  private static Integer elapsedMinutes = null;

  private static final String ACTION_TOGGLE_SERVICE = "actionToggleService";
  private static final String ACTION_CANCEL_SERVICE = "actionCancelService";

  public static final String ACTION_TIME_CHANGED = "actionTimeChanged";

  private static final String NOTIFICATION_CHANNEL_ID_HOURMETER = "hourmeter";

  private NotificationManager notificationManager;

  // Active consumption
  private Consumption session = null;

  @Override
  public void onCreate () {
    super.onCreate();
    notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
  }

  public static Intent createToggleIntent (Context context) {
    Intent intent = new Intent(context, HourmeterService.class);
    intent.setAction(ACTION_TOGGLE_SERVICE);
    return intent;
  }

  private Notification buildNotification (Consumption consumption) {
    // Notification channels are only available since O
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Create channel
      String title = getString(R.string.hourmeterService_notificationChannelTitle);
      String description = getString(R.string.hourmeterService_notificationChannelDescription);
      // Creating a channel with an id that already exists does not duplicate it, so this can run
      // on every rebuild.
      NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID_HOURMETER, title, NotificationManager.IMPORTANCE_HIGH);
      channel.setDescription(description);
      channel.enableLights(false);
      channel.enableVibration(false);
      channel.setShowBadge(false);
      notificationManager.createNotificationChannel(channel);
    }

    // Both use request code 0, but their intents carry different actions, so the system keeps them
    // as two separate PendingIntents.
    PendingIntent donePI = PendingIntent.getService(this, 0, createToggleIntent(this), PendingIntent.FLAG_ONE_SHOT);
    PendingIntent cancelPI = PendingIntent.getService(this, 0, createCancelIntent(this), PendingIntent.FLAG_ONE_SHOT);

    android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID_HOURMETER)
      .setSmallIcon(R.drawable.time_selector_white_18dp)
      .setColor(getResources().getColor(R.color.colorAccentDark))
      .addAction(new android.support.v4.app.NotificationCompat.Action(R.drawable.baseline_done_black_18dp, getString(android.R.string.ok), donePI))
      .addAction(new android.support.v4.app.NotificationCompat.Action(R.drawable.baseline_clear_black_18dp, getString(android.R.string.cancel), cancelPI));

    // Elapsed time is clamped at zero if the clock moved back. With no consumption, the text shows
    // zeros.
    long consumptionInMillis = consumption != null ? Math.max(0, Calendar.getInstance().getTimeInMillis() - consumption.getStartTime()) : 0;
    int consumptionInMinutes = (int) (consumptionInMillis / 1000l / 60);
    int hours = (consumptionInMinutes / 60);
    int minutes = consumptionInMinutes % 60;
    // Pads each part to two digits: 125 minutes gives hours 2 and minutes 5, shown as 02 and 05 on
    // either side of the separator. Hours are not capped, so 100 hours or more shows three digits.
    String hoursStr = hours < 10 ? "0" + hours : String.valueOf(hours);
    String minutesStr = minutes < 10 ? "0" + minutes : String.valueOf(minutes);
    builder.setContentTitle((CharSequence) getString(R.string.hourmeter_service_notification_info));
    builder.setContentText(hoursStr + "\uff1a" + minutesStr);

    Notification notification = builder.build();
    // Uses the same id as startForeground, so each call replaces the foreground notification
    // instead of adding another.
    notificationManager.notify(1203, notification);

    return notification;
  }

  public static Intent createCancelIntent (Context context) {
    Intent intent = new Intent(context, HourmeterService.class);
    intent.setAction(ACTION_CANCEL_SERVICE);
    return intent;
  }

  private void sendWidgetUpdate () {
    Intent update = new Intent(this, HourmeterWidgetProvider.class);
    update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
    update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, HourmeterWidgetProvider.class)));
    sendBroadcast(update);
  }

  // Shared with the widget provider
  public static synchronized Integer getElapsedMinutes () {
    // Holds both this class's lock, taken by the synchronized modifier, and the provider class's
    // lock while reading.
    synchronized (HourmeterWidgetProvider.class) {
      return HourmeterService.elapsedMinutes;
    }
  }

  private static synchronized void setElapsedMinutes (Integer elapsedMinutes) {
    synchronized (HourmeterWidgetProvider.class) {
      HourmeterService.elapsedMinutes = elapsedMinutes;
    }
  }

  private void updateElapsedMinutes (Consumption consumption) {
    Integer minutes = null;
    if (consumption != null) {
      long consumptionInMillis = Math.max(0, Calendar.getInstance().getTimeInMillis() - consumption.getStartTime());
      // Integer division already drops the seconds: 150000 ms gives 150 s, then 2 minutes, then
      // 2.5, which the cast turns back into 2.
      minutes = (int) (consumptionInMillis / 1000l / 60 + 0.5);
    }
    setElapsedMinutes(minutes);
  }

  private boolean isRunning () {
    return session != null;
  }

  private void showHourmeterActivity () {
    // Ends the session at the current minute
    Calendar truncatedDoneCalendar = Calendar.getInstance();
    truncatedDoneCalendar.set(Calendar.SECOND, 0);
    truncatedDoneCalendar.set(Calendar.MILLISECOND, 0);
    // The session start was also truncated to the minute, so the activity receives whole-minute
    // start and end times.
    session.setEndTime(truncatedDoneCalendar.getTimeInMillis());

    Intent intent = HourmeterActivity.newIntent(getApplicationContext(), session.getStartTime(), session.getEndTime());
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
  }

  private void broadcastTimeChanged () {
    Intent intent = new Intent(ACTION_TIME_CHANGED);
    android.support.v4.content.LocalBroadcastManager.getInstance(HourmeterService.this).sendBroadcast(intent);
  }

  private void reset () {
    updateElapsedMinutes(null);
    setElapsedMinutes(null);

    // The ticker is not registered if no session was started, or if reset() already ran, as when
    // onDestroy follows a stop. unregisterReceiver then throws, and the exception is only logged.
    try {
      unregisterReceiver(ticker);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public int onStartCommand (Intent intent, int flags, int startId) {
    final String action = intent.getAction();
    if (action == null) {
      stopSelf();
      return Service.START_NOT_STICKY;
    }

    switch (action) {
      case ACTION_TOGGLE_SERVICE:
        if (!isRunning()) {
          Calendar truncatedStartCalendar = Calendar.getInstance();
          truncatedStartCalendar.set(Calendar.SECOND, 0);
          truncatedStartCalendar.set(Calendar.MILLISECOND, 0);
          // Start and end both hold the truncated start time until the session is ended.
          session = new Consumption(truncatedStartCalendar.getTimeInMillis(), truncatedStartCalendar.getTimeInMillis(), null);
          updateElapsedMinutes(session);

          startForeground(1203, buildNotification(session));

          // We register the ticker
          IntentFilter timeFilter = new IntentFilter();
          timeFilter.addAction(Intent.ACTION_TIME_TICK);
          timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
          timeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
          // ACTION_TIME_TICK arrives once per minute and reaches only receivers registered in
          // code. Time and time zone changes also trigger a refresh.
          registerReceiver(ticker, timeFilter);

          sendWidgetUpdate();
          broadcastTimeChanged();
        } else {
          // showHourmeterActivity() must run first, because it reads session to set the end time.
          showHourmeterActivity();
          sendWidgetUpdate();
          broadcastTimeChanged();
          reset();
          stopForeground(true);
          stopSelf();
        }
        break;

      case ACTION_CANCEL_SERVICE:
        sendWidgetUpdate();
        broadcastTimeChanged();
        reset();
        stopForeground(true);
        stopSelf();
        break;
    }

    return Service.START_NOT_STICKY;
  }

  private final BroadcastReceiver ticker = new BroadcastReceiver() {
    @Override
    public void onReceive (Context context, Intent intent) {
      // A tick that arrives after the session is gone stops the service instead of refreshing it.
      if (!isRunning()) {
        reset();
        stopForeground(true);
        stopSelf();
      } else {
        // The shared minutes are updated before the widget broadcast, so the provider reads the
        // new value.
        updateElapsedMinutes(session);
        sendWidgetUpdate();
        buildNotification(session);
        broadcastTimeChanged();
      }
    }
  };

  @Override
  public IBinder onBind (Intent intent) {
    return null;
  }

  @Override
  public void onDestroy () {
    super.onDestroy();
    // Makes sure the shared minutes are cleared and the ticker unregistered, however the service
    // stops.
    reset();
  }
}
