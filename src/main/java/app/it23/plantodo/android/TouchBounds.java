package app.it23.plantodo.android;

import android.view.View;
import android.view.ViewGroup;

/**
 * View helpers of the older screens.
 */
public class TouchBounds {

    /**
     * Shows or hides a row (a layout and all it holds): VISIBLE or GONE.
     */
    public static void setVisible(ViewGroup group, boolean visible) {
        group.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
