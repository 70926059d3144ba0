package app.it23.progressapp;

import android.content.Context;

import com.google.gson.Gson;

/**
 * Helpers shared by the older version's screens.
 */
public class AppUtils {
    /** JSON for small values kept in shared preferences (list orders). */
    public static final Gson JsonHelper = new Gson();

    /** The name shown for a plan that has none: built from its id. */
    public static String getDefaultName(Context context, String id) {
        return context.getString(R.string.defaultPlanNameFormat, id);
    }
}
