/*
 * Receives the exact alarm set by HourmeterService, takes a partial wake lock and forwards the
 * alarm to the service as ALARM_ACTION. The service releases the lock when it handles that action.
 * The companion keeps one lazily created wake lock that is shared across calls.
 */
package app.it23.arrange.widgets

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import java.util.Date

class HourmeterAlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val text = "onReceive: ${Date(System.currentTimeMillis())}"
        setWakeLock(context, true)
        Intent(context, HourmeterService::class.java).apply {
            action = HourmeterService.ALARM_ACTION
        }.also { newIntent ->
            context.startService(newIntent)
        }
    }

    companion object {
        private var heldWakeLock: PowerManager.WakeLock? = null

        fun setWakeLock(context: Context, requestWakeLock: Boolean) {
            val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            val wakeLock = heldWakeLock
                ?: pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "arrange::countdown").also { heldWakeLock = it }

            if (requestWakeLock) {
                // The 15 second timeout frees the lock on its own if setWakeLock is never called
                // with false.
                wakeLock.acquire(15 * 1000L)
            } else if (wakeLock.isHeld) {
                wakeLock.release()
            }
        }
    }
}
