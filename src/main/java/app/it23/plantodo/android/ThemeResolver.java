package app.it23.plantodo.android;

import app.data.store.ColorStyle;
import app.model.color.MaterialColor;

/**
 * The theme style (R.style.ColorStyle*) of a colour style; the older screens wrap their
 * contexts in it. GRAY, which the newer colours lack, takes BLUE_GRAY's theme.
 */
public class ThemeResolver {

    public static int getThemeResId(ColorStyle style) {
        MaterialColor color = (style == null) ? MaterialColor.DEFAULT_PRIMARY
                : (style == ColorStyle.GRAY) ? MaterialColor.BLUE_GRAY : MaterialColor.valueOf(style.name());
        return MaterialColor.Companion.getStyleRes(color);
    }
}
