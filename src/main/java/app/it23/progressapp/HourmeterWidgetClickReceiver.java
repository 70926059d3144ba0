package app.it23.progressapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

/**
 * A click on the hourmeter widget toggles the hourmeter: it starts a session, or ends the running
 * one.
 */
public class HourmeterWidgetClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The service goes foreground at once, so it may be started from the background.
        ContextCompat.startForegroundService(context, HourmeterService.createToggleIntent(context));
    }
}
