/*
 * Redraws the app's widgets after the device boots or after this app is updated, by asking
 * ThemeUtils.ProgressTinter to refresh each of three widget provider classes in turn.
 */
package app.it23.progressapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.it23.plantodo.android.ThemeUtils;

public class RebootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        final String action = intent.getAction();

        // A broadcast without an action is ignored.
        if (action == null) {
            return;
        }

        switch (action) {
            case Intent.ACTION_MY_PACKAGE_REPLACED:
            // Both actions fall through to the same refresh; any other action is ignored.
            case Intent.ACTION_BOOT_COMPLETED: {
                ThemeUtils.ProgressTinter.refreshWidgets(context, ProgressWidgetProvider.class);
                ThemeUtils.ProgressTinter.refreshWidgets(context, StackProgressWidgetProvider.class);
                ThemeUtils.ProgressTinter.refreshWidgets(context, HourmeterWidgetProvider.class);
            }
            break;
        }
    }
}
