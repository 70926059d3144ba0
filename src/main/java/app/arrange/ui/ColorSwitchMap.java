/*
 * Holds lookup tables that turn a ChronoUnit or ColorStyle constant into a small case number, read
 * as table[value.ordinal()]. Both arrays are sized from values().length and filled once in the
 * static initializer before any code can read them. A slot never assigned stays 0, which matches
 * no listed case.
 */
package app.arrange.ui;

import app.data.store.ColorStyle;

import java.time.temporal.ChronoUnit;

// Ordinal lookup tables used by switches over ChronoUnit and Palette values.
public final class ColorSwitchMap {
    /**
     * DAYS, WEEKS and MONTHS map to 1, 2 and 3; any other ChronoUnit, such as HOURS, reads 0.
     */
    public static final int[] $SwitchMap$java$time$temporal$ChronoUnit = new int[ChronoUnit.values().length];
    /**
     * Filled in the static block below; RED's slot holds 2, so a switch using this table takes its
     * second case for RED.
     */
    public static final int[] $SwitchMap$b$a$b$c$a;

    static {
        $SwitchMap$java$time$temporal$ChronoUnit[ChronoUnit.DAYS.ordinal()] = 1;
        $SwitchMap$java$time$temporal$ChronoUnit[ChronoUnit.WEEKS.ordinal()] = 2;
        $SwitchMap$java$time$temporal$ChronoUnit[ChronoUnit.MONTHS.ordinal()] = 3;
        // Indexed by ColorStyle ordinal. The 19 colours listed get cases 1 to 19, and any other
        // ColorStyle constant reads 0.
        $SwitchMap$b$a$b$c$a = new int[ColorStyle.values().length];
        $SwitchMap$b$a$b$c$a[ColorStyle.AMBER.ordinal()] = 1;
        $SwitchMap$b$a$b$c$a[ColorStyle.RED.ordinal()] = 2;
        $SwitchMap$b$a$b$c$a[ColorStyle.PINK.ordinal()] = 3;
        $SwitchMap$b$a$b$c$a[ColorStyle.PURPLE.ordinal()] = 4;
        $SwitchMap$b$a$b$c$a[ColorStyle.DEEP_PURPLE.ordinal()] = 5;
        $SwitchMap$b$a$b$c$a[ColorStyle.INDIGO.ordinal()] = 6;
        $SwitchMap$b$a$b$c$a[ColorStyle.BLUE.ordinal()] = 7;
        $SwitchMap$b$a$b$c$a[ColorStyle.LIGHT_BLUE.ordinal()] = 8;
        $SwitchMap$b$a$b$c$a[ColorStyle.CYAN.ordinal()] = 9;
        $SwitchMap$b$a$b$c$a[ColorStyle.TEAL.ordinal()] = 10;
        $SwitchMap$b$a$b$c$a[ColorStyle.GREEN.ordinal()] = 11;
        $SwitchMap$b$a$b$c$a[ColorStyle.LIGHT_GREEN.ordinal()] = 12;
        $SwitchMap$b$a$b$c$a[ColorStyle.LIME.ordinal()] = 13;
        $SwitchMap$b$a$b$c$a[ColorStyle.YELLOW.ordinal()] = 14;
        $SwitchMap$b$a$b$c$a[ColorStyle.ORANGE.ordinal()] = 15;
        $SwitchMap$b$a$b$c$a[ColorStyle.DEEP_ORANGE.ordinal()] = 16;
        $SwitchMap$b$a$b$c$a[ColorStyle.BROWN.ordinal()] = 17;
        $SwitchMap$b$a$b$c$a[ColorStyle.GRAY.ordinal()] = 18;
        $SwitchMap$b$a$b$c$a[ColorStyle.BLUE_GRAY.ordinal()] = 19;
    }
}
