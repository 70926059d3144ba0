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

    // The callers' other names for the same lookup.
    public static int resolveTheme(ColorStyle style) { return getThemeResId(style); }
    public static int resolve(ColorStyle style) { return getThemeResId(style); }
    public static int themeFor(ColorStyle style) { return getThemeResId(style); }
    public static int styleFor(ColorStyle style) { return getThemeResId(style); }
    public static int getThemeId(ColorStyle style) { return getThemeResId(style); }
    public static int getThemeRes(ColorStyle style) { return getThemeResId(style); }
    public static int getThemeForPriority(ColorStyle style) { return getThemeResId(style); }
    public static int getStyleRes(ColorStyle style) { return getThemeResId(style); }
}
