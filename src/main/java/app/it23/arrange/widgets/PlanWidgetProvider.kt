/*
 * Forwards widget callbacks to WidgetUpdateService as queued work: option changes and updates
 * enqueue an "action_update" intent, deletions an "action_delete" intent, each carrying the
 * affected widget ids.
 */
package app.it23.arrange.widgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.os.Bundle

class PlanWidgetProvider : AppWidgetProvider() {

    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        // An option change, such as a resize, redraws only this one widget.
        WidgetUpdateService.enqueueWork(context, WidgetUpdateService.buildUpdateIntent(context, "action_update", appWidgetId))
    }

    override fun onDeleted(context: Context, widgetIds: IntArray) {
        super.onDeleted(context, widgetIds)
        val message = "onDeleted: $widgetIds"
        // An empty id array enqueues no work.
        if (widgetIds.isEmpty()) {
            return
        }
        WidgetUpdateService.enqueueWork(context, WidgetUpdateService.buildUpdateIntent(context, "action_delete", *widgetIds))
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, widgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, widgetIds)
        val message = "onUpdate: $widgetIds"
        // As with deletion, an empty id array enqueues nothing.
        if (widgetIds.isEmpty()) {
            return
        }
        WidgetUpdateService.enqueueWork(context, WidgetUpdateService.buildUpdateIntent(context, "action_update", *widgetIds))
    }

    companion object
}
