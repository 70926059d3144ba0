/*
 * Builds and refreshes home-screen widgets whose stack view is filled by StackPlanWidgetService,
 * and forgets stored settings when widgets are removed. onUpdate pushes the RemoteViews from
 * buildViews to each widget id. onDeleted loads the list kept by
 * StackProgressWidgetSettingActivity, drops the matching entries and saves the list back.
 */
package app.it23.progressapp;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import app.it23.plantodo.android.widget.StackPlanWidgetClickReciever;
import app.it23.plantodo.android.widget.StackPlanWidgetService;

import java.util.Iterator;
import java.util.List;

/**
 * Widget that stacks one card per plan. The cards come from StackPlanWidgetService; a click on a
 * card goes to StackPlanWidgetClickReciever with the card's fill-in extras.
 */
public class StackProgressWidgetProvider extends AppWidgetProvider {
    public static RemoteViews buildViews(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stack_progress_widget);
        views.setRemoteAdapter(R.id.stackview, StackPlanWidgetService.createIntent(context, appWidgetId));
        // While the adapter has no items, the launcher shows the empty view in place of the stack.
        views.setEmptyView(R.id.stackview, R.id.empty);
        Intent template = new Intent(context, StackPlanWidgetClickReciever.class);
        // Using the widget id as the request code keeps one PendingIntent per widget. FLAG_MUTABLE
        // lets each card's fill-in intent be merged into this template, and FLAG_UPDATE_CURRENT
        // refreshes an existing one.
        views.setPendingIntentTemplate(R.id.stackview, PendingIntent.getBroadcast(context, appWidgetId, template,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
        return views;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (appWidgetIds == null) return;
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.updateAppWidget(appWidgetId, buildViews(context, appWidgetId));
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Drops the stored entries of the deleted widgets.
        List<StackProgressWidgetSettingActivity.WidgetModel> models = StackProgressWidgetSettingActivity.loadWidgets(context);
        // Removing through the iterator avoids a ConcurrentModificationException. Null entries are
        // kept, and the inner break stops at the first matching id.
        for (Iterator<StackProgressWidgetSettingActivity.WidgetModel> iterator = models.iterator(); iterator.hasNext(); ) {
            StackProgressWidgetSettingActivity.WidgetModel model = iterator.next();
            for (int appWidgetId : appWidgetIds) {
                if (model != null && model.appWidgetId == appWidgetId) {
                    iterator.remove();
                    break;
                }
            }
        }
        StackProgressWidgetSettingActivity.saveWidgets(context, models);
    }
}
