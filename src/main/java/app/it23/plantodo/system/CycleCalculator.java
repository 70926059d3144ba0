package app.it23.plantodo.system;

import android.util.Pair;

import org.threeten.bp.LocalDate;
import org.threeten.bp.temporal.ChronoUnit;

/**
 * Cycles of a category: back-to-back periods of cycleValue units starting at beginDate.
 */
public class CycleCalculator {
    private final LocalDate beginDate;
    private final ChronoUnit cycleUnit;
    private final int cycleValue;

    public CycleCalculator(LocalDate beginDate, ChronoUnit cycleUnit, int cycleValue) {
        this.beginDate = beginDate;
        this.cycleUnit = cycleUnit;
        this.cycleValue = cycleValue;
    }

    /**
     * The cycle holding date: first is its first day, second the first day of the next cycle.
     */
    public Pair<LocalDate, LocalDate> findCycle(LocalDate date) {
        long index = cycleUnit.between(beginDate, date) / cycleValue;
        if (beginDate.plus(index * cycleValue, cycleUnit).isAfter(date))
            index--;
        return new Pair<>(beginDate.plus(index * cycleValue, cycleUnit), beginDate.plus((index + 1) * cycleValue, cycleUnit));
    }

    public Pair<LocalDate, LocalDate> getCycle(LocalDate date) {
        return findCycle(date);
    }
}
