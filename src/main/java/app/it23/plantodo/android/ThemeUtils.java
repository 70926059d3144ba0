package app.it23.plantodo.android;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.RemoteViews;

import app.it23.progressapp.R;

/**
 * Helpers of the older screens, reached as ThemeUtils.X by some callers.
 */
public class ThemeUtils {

    /** The same lookup as the top-level ThemeResolver. */
    public static class ThemeResolver extends app.it23.plantodo.android.ThemeResolver {
    }

    /** The same dialog as the top-level LoadingDialog. */
    public static class LoadingDialog extends app.it23.plantodo.android.LoadingDialog {
    }

    /** The same conversions as the top-level DateConverter. */
    public static class DateConverter extends app.it23.plantodo.android.DateConverter {
    }

    public static class ProgressTinter {

        /**
         * Tints a widget's progress bar; RemoteViews can set a tint list from API 31 only, so
         * older systems answer false and the caller hides the bar.
         */
        public static boolean applyTint(RemoteViews views, int viewId, int color) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
                return false;
            views.setColorStateList(viewId, "setProgressTintList", ColorStateList.valueOf(color));
            return true;
        }

        /** Asks every widget of the provider to redraw (ACTION_APPWIDGET_UPDATE with their ids). */
        public static void updateWidgets(Context context, Class<?> provider) {
            int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, provider));
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(context, provider);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(intent);
        }

        public static void updateWidget(Context context, Class<?> provider) {
            updateWidgets(context, provider);
        }

        public static void refreshWidgets(Context context, Class<?> provider) {
            updateWidgets(context, provider);
        }
    }

    /**
     * Shows a fragment from the factory in the activity's page (R.id.pageContent) and hands it
     * to the factory once the transaction has run.
     */
    public static class FragmentGuideLauncher {
        private final AppCompatActivity activity;

        public FragmentGuideLauncher(AppCompatActivity activity) {
            this.activity = activity;
        }

        public void launch(FragmentFactory factory) {
            Fragment fragment = factory.create();
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.pageContent, fragment).commitNow();
            factory.onReady(fragment);
        }

        public interface FragmentFactory {
            Fragment create();

            void onReady(Fragment fragment);
        }
    }
}
