/*
 * Hands deletion and update events for hourmeter widgets to WidgetUpdateService as queued work,
 * tagging each intent with "action_delete" or "action_update" and passing along every affected
 * widget id.
 */
package app.it23.arrange.widgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context

/**
 * Implementation of App Widget functionality.
 */
class HourmeterWidgetProvider : AppWidgetProvider() {

    override fun onDeleted(context: Context, widgetIds: IntArray) {
        super.onDeleted(context, widgetIds)
        // With no widget ids there is nothing to act on, so no work is queued.
        if (widgetIds.isEmpty()) return
        WidgetUpdateService.enqueueWork(
            context,
            WidgetUpdateService.buildUpdateIntent(context, "action_delete", *widgetIds)
        )
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, widgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, widgetIds)
        if (widgetIds.isEmpty()) return
        WidgetUpdateService.enqueueWork(
            context,
            WidgetUpdateService.buildUpdateIntent(context, "action_update", *widgetIds)
        )
    }

    companion object
}
