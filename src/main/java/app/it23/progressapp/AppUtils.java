package app.it23.progressapp;

import com.google.gson.Gson;

/**
 * Helpers shared by the older version's screens.
 */
public class AppUtils {
    /** JSON for small values kept in shared preferences (list orders). */
    public static final Gson JsonHelper = new Gson();
}
