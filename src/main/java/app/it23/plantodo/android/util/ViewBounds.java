package app.it23.plantodo.android.util;

import android.graphics.Rect;
import android.view.View;

import app.it23.plantodo.android.TouchBounds;

/**
 * A view's rectangle in an ancestor's coordinates.
 */
public class ViewBounds {

    public static Rect inParent(View child, View parent) {
        return TouchBounds.getViewBounds(child, parent);
    }
}
