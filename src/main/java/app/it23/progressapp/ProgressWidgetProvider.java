/*
 * App widget provider for plan progress widgets. It relies on the list of widget-to-plan entries
 * that ProgressWidgetSettingActivity stores in shared preferences. Deleting widgets removes their
 * entries from that list and saves it back, and update requests are handed to
 * PlanWidgetUpdateReceiver.UpdateWork for the given ids.
 */
package app.it23.progressapp;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;

import app.it23.plantodo.android.widget.PlanWidgetUpdateReceiver;

import java.util.Iterator;
import java.util.List;

public class ProgressWidgetProvider extends AppWidgetProvider {

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        // loadWidgetModels returns an empty list rather than null on missing or unreadable data,
        // so the loop below needs no null check.
        List<ProgressWidgetSettingActivity.WidgetEntry> models = ProgressWidgetSettingActivity.loadWidgetModels(context);
        // Removes every stored entry whose widgetId is among the deleted ids. For example, stored
        // ids [5, 7, 9] and deleted [7] leave [5, 9]; null entries are kept.
        for (Iterator<ProgressWidgetSettingActivity.WidgetEntry> iterator = models.iterator(); iterator.hasNext(); ) {
            final ProgressWidgetSettingActivity.WidgetEntry model = iterator.next();
            if (model == null) {
                continue;
            }
            final int id = model.widgetId;
            for (int i = 0; i < appWidgetIds.length; i++) {
                if (id == appWidgetIds[i]) {
                    iterator.remove();
                    break;
                }
            }
        }
        // The list is written back even when nothing was removed.
        ProgressWidgetSettingActivity.saveWidgetModels(context, models);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // A null id array does nothing; an empty array is still passed on.
        if (appWidgetIds == null) {
            return;
        }
        PlanWidgetUpdateReceiver.UpdateWork.updateWidgets(context, appWidgetIds);
    }
}
