package app.it23.plantodo.android;

import android.graphics.Rect;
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

    /**
     * The child's rectangle in the parent's coordinates (the child may sit several levels deep);
     * a touch at (x, y) in the parent hits the child when the rectangle contains it.
     */
    public static Rect getViewBounds(View child, View parent) {
        Rect rect = new Rect(0, 0, child.getWidth(), child.getHeight());
        for (View v = child; v != parent && v != null; v = (View) v.getParent()) {
            rect.offset(v.getLeft() - v.getScrollX(), v.getTop() - v.getScrollY());
            if (!(v.getParent() instanceof View)) break;
        }
        return rect;
    }
}
