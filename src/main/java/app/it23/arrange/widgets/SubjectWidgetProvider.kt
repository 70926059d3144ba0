/*
 * Receives widget lifecycle broadcasts and forwards them to WidgetUpdateService as queued work.
 * Updates enqueue ACTION_UPDATE and deletions enqueue ACTION_DELETE, each carrying the affected
 * widget ids. The companion constants name the click actions and extra keys shared with the
 * factory service and the row intents.
 */
package app.it23.arrange.widgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.util.Log

class SubjectWidgetProvider : AppWidgetProvider() {
    override fun onDeleted(context: Context, widgetIds: IntArray) {
        super.onDeleted(context, widgetIds)
        Log.d("TAG", "onDeleted: $widgetIds")
        // An empty id array returns here, so no job is enqueued with nothing to process.
        if (widgetIds.isEmpty()) return // do nothing
        WidgetUpdateService.enqueueWork(
            context,
            WidgetUpdateService.buildUpdateIntent(context, ACTION_DELETE, *widgetIds)
        )
    }

    companion object {
        const val ACTION_SUBJECT_TASK = "action_subject_task"
        const val ACTION_PLAN_TASK = "action_plan_task"
        const val ACTION_UPDATE = "action_update"
        const val ACTION_DELETE = "action_delete"
        /**
         * SubjectWidgetFactoryService reads this key as a Long, defaulting to 0L.
         */
        const val EXTRA_SUBJECT = "subject"
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, widgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, widgetIds)
        Log.d("TAG", "onUpdate: $widgetIds")
        if (widgetIds.isEmpty()) return // do nothing
        WidgetUpdateService.enqueueWork(
            context,
            WidgetUpdateService.buildUpdateIntent(context, ACTION_UPDATE, *widgetIds)
        )
    }

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
    }

    override fun onRestored(context: Context?, oldWidgetIds: IntArray?, newWidgetIds: IntArray?) {
        super.onRestored(context, oldWidgetIds, newWidgetIds)
    }
}
