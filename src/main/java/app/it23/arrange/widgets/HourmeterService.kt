/*
 * Keeps at most one hourmeter timer for a widget, driven by intents carrying the actions in the
 * companion. A SETTING intent puts the controller into AlarmSchedule, which arms an exact RTC
 * alarm at the end time. HourmeterAlarmReceiver then sends ALARM_ACTION back, and the controller
 * switches to RingtoneAlarm. STOP clears the state, which drops the foreground notification and
 * stops the service. While a state is set, a time-tick receiver redraws the widget and
 * notification each minute. nm is set in onCreate, so every state change depends on onCreate
 * having run first.
 */
package app.it23.arrange.widgets

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.widget.Toast
import androidx.core.app.NotificationCompat
import app.model.color.MaterialColor
import app.widget.render.RemoteViewsFactory
import app.widget.render.WidgetViewFactory
import app.arrange.storage.UserRepository
import app.it23.arrange.definitions.HourmeterWidget
import app.it23.progressapp.R
import org.koin.android.ext.android.inject
import java.util.Date
import kotlin.math.max

class HourmeterService : Service() {
    private lateinit var nm: NotificationManager
    private val widgetRepository: UserRepository by inject()
    /**
     * Builds the RemoteViews for a widget; updateWidgetView passes it either null or a whole
     * number of minutes.
     */
    private var viewFactory: RemoteViewsFactory = WidgetViewFactory

    /**
     * Fires on minute ticks and on clock or time zone changes so the shown minutes and
     * notification stay current; it does nothing while no timer state is set.
     */
    private val timeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            controller.current?.hourmeter?.let {
                updateWidgetView(it.first, it.second, it.third)
                nm.notify(NOTIFICATION_ID, controller.current!!.createNotification())
            }
        }
    }

    /**
     * Its current state is the one timer the service may run; the time receiver and every action
     * branch read it.
     */
    val controller = TimerController()

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val action = intent?.action
        // A restart with no intent or action has nothing to act on, so the service stops itself.
        if (intent == null || action == null) {
            stopSelf()
            return Service.START_NOT_STICKY
        }

        when (action) {
            SETTING_ACTION -> {
                // Missing extras fall back to 0, and a widget id of 0 is treated as no widget.
                val widget = intent.extras?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0) ?: 0
                val begin = intent.extras?.getLong("begin", 0) ?: 0
                val end = intent.extras?.getLong("end", 0) ?: 0

                if (widget == 0) return START_NOT_STICKY
                widgetRepository.widgetStore?.loadWidget(widget)?.let {
                    if (it !is HourmeterWidget) return START_NOT_STICKY
                    // With no timer running, any hourmeter widget may start one. A different
                    // widget (compared with !=) only gets a toast while a timer runs. The same
                    // widget replaces its own timer, and setState stops the old state first, which
                    // disarms its alarm.
                    if (controller.current == null) {
                        val newTimer = Triple(it, begin, end)
                        controller.setState(AlarmSchedule(newTimer))
                        updateWidgetView(newTimer.first, newTimer.second, newTimer.third)
                    } else if (controller.current!!.hourmeter.first != it) {
                        Toast.makeText(this, R.string.hourmeter_toast_timer_running, Toast.LENGTH_SHORT).show()
                    } else {
                        val newTimer = Triple(it, begin, end)
                        controller.setState(AlarmSchedule(newTimer))
                        updateWidgetView(newTimer.first, newTimer.second, newTimer.third)
                    }
                }

            }
            ALARM_ACTION -> {
                // The receiver took a wake lock before starting the service, and it is released
                // here. If the timer was stopped in the meantime, the alarm changes nothing.
                HourmeterAlarmReceiver.setWakeLock(applicationContext, false)
                controller.current?.let {
                    controller.setState(RingtoneAlarm(it.hourmeter))
                }
            }
            STOP_ACTION -> {
                // Begin and end default to 0, so the widget returns to its idle view before the
                // state is cleared; clearing it also silences any ringtone and stops the service.
                controller.current?.let {
                    updateWidgetView(it.hourmeter.first)
                }

                controller.setState(null)
            }
            CLICK_ACTION -> {
                val widget = intent.extras?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0) ?: 0

                if (widget == 0) return START_NOT_STICKY
                widgetRepository.widgetStore?.loadWidget(widget)?.let {
                    if (it !is HourmeterWidget) return START_NOT_STICKY

                    // Tapping an idle widget opens HourmeterActivity in a fresh task to set a
                    // timer; tapping the widget that owns the running timer does nothing here.
                    if (controller.current == null) {
                        HourmeterActivity.newIntent(this, widget, it.colorStyle).also { intent ->
                            intent.addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            )
                            startActivity(intent)
                        }

                    // curr != this 이고, running 일 때
                    } else if (controller.current!!.hourmeter.first != it) {
                        Toast.makeText(this, R.string.hourmeter_toast_timer_running, Toast.LENGTH_SHORT).show()
                    }

                }
            }
            UPDATE_VIEW_ACTION -> {
                // Redraws each listed hourmeter widget, passing the running timer's times only to
                // the widget that owns it. Ids of other widget types are skipped, but a null load
                // returns from onStartCommand and leaves the remaining ids undrawn.
                val ids = intent.extras?.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS) ?: intArrayOf()

                if (ids.isEmpty()) return START_NOT_STICKY
                ids.forEach { widget ->
                    val loaded = widgetRepository.widgetStore?.loadWidget(widget) ?: return START_NOT_STICKY
                    if (loaded is HourmeterWidget) {
                        val timer = controller.current?.hourmeter
                        if (timer != null && timer.first == loaded) {
                            updateWidgetView(loaded, timer.second, timer.third)
                        } else {
                            updateWidgetView(loaded)
                        }
                    }
                }
            }
            else -> {}
        }

        return Service.START_NOT_STICKY
    }

    /**
     * hourmeter holds the widget, the begin time and the end time in epoch milliseconds; an end of
     * 0 makes the notification count up from begin.
     */
    abstract class TimerState(val hourmeter: Triple<HourmeterWidget, Long, Long>) {
        abstract fun start()
        abstract fun stop()
        abstract fun createNotification(): Notification
    }

    inner class TimerController {
        var current: TimerState? = null

        /**
         * The old state is always stopped before the new one is installed, so every switch cancels
         * an armed alarm or silences a ringing tone.
         */
        fun setState(state: TimerState?) {
            current?.stop()
            current = state

            if (current == null) {
                // Passing true also removes the notification, so none lingers after the service
                // stops.
                stopForeground(true)
                stopSelf()
            } else {
                current!!.start()

                // The notification is built after start(), and the same id is used for notify and
                // startForeground so only one entry is shown.
                val notification = current!!.createNotification()
                nm.notify(NOTIFICATION_ID, notification)
                startForeground(NOTIFICATION_ID, notification)
            }
        }
    }

    inner class AlarmSchedule(hourmeter: Triple<HourmeterWidget, Long, Long>) : TimerState(hourmeter) {
        override fun start() {
            val alarmManager = applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            val intent = Intent(applicationContext, HourmeterAlarmReceiver::class.java)
            val pendingIntent = PendingIntent.getBroadcast(applicationContext, ALARM_REQUEST_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)

            val end = hourmeter.third
            // An end time that has already passed arms no alarm. For example, a count-up timer has
            // end 0, which is never later than now, so it always takes the cancel branch.
            if (end > System.currentTimeMillis()) {
                val text = "begin: AlarmManager.setExact: ${Date(end)}"
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, end, pendingIntent)
            } else {
                val text = "begin: AlarmManager.cancel by ${Date(end)} is pass"
                alarmManager.cancel(pendingIntent)
            }
        }

        override fun stop() {
            val alarmManager = applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            val intent = Intent(applicationContext, HourmeterAlarmReceiver::class.java)
            val pendingIntent = PendingIntent.getBroadcast(applicationContext, ALARM_REQUEST_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)

            alarmManager.cancel(pendingIntent)

        }

        override fun createNotification(): Notification {
            val builder = getHourmeterNoticeBuilder(this@HourmeterService, hourmeter)

            // A positive end shows a chronometer counting down to end; otherwise the chronometer
            // counts up from begin.
            if (hourmeter.third > 0) {
                builder.setWhen(hourmeter.third)
                builder.setUsesChronometer(true)
                builder.addExtras(Bundle())
                builder.extras.putBoolean(NotificationCompat.EXTRA_CHRONOMETER_COUNT_DOWN, true)
            } else {
                builder.setWhen(hourmeter.second)
                builder.setUsesChronometer(true)
                builder.addExtras(Bundle())
                builder.extras.putBoolean(NotificationCompat.EXTRA_CHRONOMETER_COUNT_DOWN, false)
            }

            return builder.build()
        }
    }

    inner class RingtoneAlarm(hourmeter: Triple<HourmeterWidget, Long, Long>) : TimerState(hourmeter) {
        var ringtone: Ringtone? = null

        override fun start() {
            // Falls back to the default alarm sound when no default ringtone is set. With neither,
            // nothing plays, but the alarm notification is still shown.
            var ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
            if (ringtoneUri == null) {
                ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
            }

            ringtoneUri?.let { uri ->
                val newRingtone = RingtoneManager.getRingtone(applicationContext, uri)
                playRingtone(newRingtone)
            }
        }

        override fun stop() {
            playRingtone(null)
        }

        override fun createNotification(): Notification {
            val builder = getHourmeterNoticeBuilder(this@HourmeterService, hourmeter)

            builder.setCategory(NotificationCompat.CATEGORY_ALARM)
            builder.setColorized(true)

            return builder.build()
        }

        /**
         * Stops any tone still playing before the new one starts, so this state plays at most one
         * tone; passing null only silences it.
         */
        private fun playRingtone(newRingtone: Ringtone?) {
            if (ringtone?.isPlaying == true) {
                ringtone?.stop()
            }
            ringtone = null
            newRingtone?.play()
            ringtone = newRingtone
        }
    }

    /**
     * Hands a bound client the service instance itself, so it can read controller directly.
     */
    inner class LocalBinder : Binder() { val service: HourmeterService get() = this@HourmeterService }

    override fun onCreate() {
        super.onCreate()
        nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Registering here and unregistering in onDestroy ties the receiver to the service's
        // lifetime.
        registerTimeReceiver(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        registerTimeReceiver(false)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return binder
    }

    private fun registerTimeReceiver(bool: Boolean) {
        if (bool) {
            val filter = IntentFilter().apply {
                addAction(Intent.ACTION_TIME_TICK)
                addAction(Intent.ACTION_TIME_CHANGED)
                addAction(Intent.ACTION_TIMEZONE_CHANGED)
            }
            this.registerReceiver(timeReceiver, filter)
        } else {
            unregisterReceiver(timeReceiver)
        }
    }

    private val binder = LocalBinder()

    /**
     * Picks the number the widget shows. If begin and end are both 0 or less, no number is shown.
     * An end of 0 shows the whole minutes elapsed since begin. Otherwise it shows the minutes
     * left, plus one.
     */
    private fun updateWidgetView(widget: HourmeterWidget, begin: Long = 0, end: Long = 0) {
        val now = System.currentTimeMillis()
        val views = when {
            begin <= 0 && end <= 0 -> {
                viewFactory.createColorViews(this, widget.widgetId.toInt(), widget.colorStyle, null)
            }
            end == 0L -> {
                // For example, a begin 150 seconds ago gives 150000 / 60000 = 2. A begin in the
                // future gives a negative value, which shows no number.
                val duration = (now - begin) / (60 * 1000)
                if (duration >= 0) {
                    viewFactory.createColorViews(this, widget.widgetId.toInt(), widget.colorStyle, duration.toInt())
                } else {
                    viewFactory.createColorViews(this, widget.widgetId.toInt(), widget.colorStyle, null)
                }
            }
            else -> {
                var remaining = end - now
                if (remaining > 0) {
                    remaining = max(0L, remaining)
                    // For example, an end 90 seconds away gives 90000 / 60000 + 1 = 2. An end
                    // exactly 60 seconds away also shows 2, and an end that has passed shows 0.
                    remaining = remaining / (60 * 1000) + 1
                } else {
                    remaining = 0
                }
                viewFactory.createColorViews(this, widget.widgetId.toInt(), widget.colorStyle, remaining.toInt())
            }
        }

        AppWidgetManager.getInstance(applicationContext).updateAppWidget(widget.widgetId.toInt(), views)
    }

    companion object {
        /**
         * A fixed id means each state change replaces the same notification instead of adding
         * another.
         */
        const val NOTIFICATION_ID = 7
        const val ALARM_REQUEST_CODE = 11
        const val WIDGET_NOTIFICATION_CHANNEL_ID = "hourmeter"

        private const val SETTING_ACTION = "action_hourmeter_setting"
        private const val UPDATE_VIEW_ACTION = "action_update"
        const val CLICK_ACTION = "action_click"
        const val ALARM_ACTION = "action_hourmeter_alarm"
        const val STOP_ACTION = "action_hourmeter_stop"

        /**
         * Builds the SETTING_ACTION intent that starts or replaces a timer; an end of 0 gives a
         * count-up timer.
         */
        fun timerIntent(context: Context, widget: Int, begin: Long, end: Long) =
            Intent(context, HourmeterService::class.java).apply {
                action = SETTING_ACTION
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget)
                putExtra("begin", begin)
                putExtra("end", end)
            }

        fun stopIntent(context: Context) =
            Intent(context, HourmeterService::class.java).apply {
                action = STOP_ACTION
            }

        /**
         * Creates the low-importance channel on first use, with no lights, vibration or badge. It
         * then builds the part shared by both states' notifications: tapping or pressing OK opens
         * HourmeterActivity for the widget, and Cancel sends stopIntent to the service.
         */
        private fun getHourmeterNoticeBuilder(service: HourmeterService, timer: Triple<HourmeterWidget, Long, Long>): NotificationCompat.Builder {
            val channelId =
                service.nm.getNotificationChannel(WIDGET_NOTIFICATION_CHANNEL_ID)?.id
                // Reuse the existing channel, else create it
                    ?: run {
                        val channelName = service.getString(R.string.notification_channel_widget)

                        NotificationChannel(WIDGET_NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW).run {
                            enableLights(false)
                            enableVibration(false)
                            setShowBadge(false)
                            service.nm.createNotificationChannel(this)
                            id
                        }
                    }
            val builder = NotificationCompat.Builder(service, channelId)

            builder.setContentTitle(service.getString(R.string.widget_foreground_notification_title_running))
            builder.setSmallIcon(R.drawable.ic_timer_24dp)
            builder.color = service.getColor(MaterialColor.getColorRes(timer.first.colorStyle))

            // Request code 0 with FLAG_ONE_SHOT means each of these PendingIntents can be sent
            // only once.
            val clickIntent = PendingIntent.getActivity(service.applicationContext, 0, HourmeterActivity.newIntent(service.applicationContext, timer.first.widgetId.toInt(), timer.first.colorStyle), PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
            builder.setContentIntent(clickIntent)
            builder.addAction(R.drawable.ic_done_24dp, service.getString(android.R.string.ok), clickIntent)

            val actionDelete = PendingIntent.getService(service.applicationContext, 0, stopIntent(service.applicationContext), PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
            builder.addAction(R.drawable.ic_delete_24dp, service.getString(android.R.string.cancel), actionDelete)

            return builder
        }

    }

}
