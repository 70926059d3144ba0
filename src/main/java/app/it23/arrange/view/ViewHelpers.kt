/*
 * Static helpers for views: formatting numbers, splitting milliseconds into hours and minutes,
 * detecting dark mode, enabling whole view trees and broadcasting widget updates.
 */
package app.it23.arrange.view

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import androidx.core.view.iterator
import java.math.BigDecimal

class ViewHelpers {
    companion object {
        fun formatNumber(f: Double?): String? {
            return f?.let {
                // Whole values print with no decimal part, so 3.0 gives 3. Other values use
                // BigDecimal's text for the double, so 2.5 gives 2.5, and null gives null.
                if (it - it.toLong() == 0.0) String.format("%d", it.toLong()) else String.format(
                    "%s",
                    BigDecimal.valueOf(it)
                )
            }
        }


        fun splitMillis(millis: Long): Pair<Long, Long> {
            // Minutes are what remains after whole hours and seconds are dropped, so 5,400,000 ms
            // gives (1, 30).
            val h = millis / 3600000
            val min = (millis % 3600000) / 60000
            return Pair(h, min)
        }


        fun isDarkMode(context: Context): Boolean {
            val resources = context.resources
            val currentNightMode =
                resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            return currentNightMode == Configuration.UI_MODE_NIGHT_YES
        }


        fun setAllEnabled(v: View, isEnabled: Boolean) {
            v.isEnabled = isEnabled
            v.isClickable = isEnabled
            // Recurses into every descendant, so the whole subtree gets the same enabled and
            // clickable state.
            if (v is ViewGroup) {
                for (child in v) setAllEnabled(
                    child,
                    isEnabled
                )
            }
        }


        fun sendWidgetUpdate(
            context: Context,
            widgetClass: Class<*>?
        ) {
            val intent = Intent(context, widgetClass)
            intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            // Collects the ids of every widget of widgetClass and sends them in one update
            // broadcast; widgetClass must not be null.
            val ids = AppWidgetManager.getInstance(context)
                .getAppWidgetIds(ComponentName(context, widgetClass!!))
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
            context.sendBroadcast(intent)
        }
    }
}
