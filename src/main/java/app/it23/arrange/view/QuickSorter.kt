/*
 * Sorts arrays of Comparable elements in place by quicksort, choosing each pivot at the first,
 * middle or a random position. sort chooses the first pivot, and sortRange partitions a range and
 * then recurses on each side with a new pivot offset.
 */
package app.it23.arrange.view

import java.util.Random

class QuickSorter<T : Comparable<T>?>
/**
 * @param pivotType implements different pivot picking strategies.
 */
@JvmOverloads constructor(private val pivotType: PivotType = PivotType.RANDOM) {
    enum class PivotType {
        FIRST, MIDDLE, RANDOM
    }

    private val random: Random
    private fun pivotIndex(size: Int): Int {
        // Returns an offset into a range of this size: random in [0, size) for RANDOM, 0 for
        // FIRST, otherwise size / 2.
        return if (pivotType == PivotType.RANDOM && size > 0) random.nextInt(size) else (if (pivotType == PivotType.FIRST && size > 0) 0 else size / 2)
    }

    fun <T : Comparable<T>?> sort(unsorted: Array<T>): Array<T> {
        if (unsorted.isEmpty()) return unsorted
        val firstIndex = 0
        val lastIndex = unsorted.size - 1
        val pivotIndex =
            if (pivotType == PivotType.MIDDLE) unsorted.size / 2 else if (pivotType == PivotType.RANDOM) pivotIndex(
                unsorted.size
            ) else 0
        sortRange(pivotIndex, firstIndex, lastIndex, unsorted)
        return unsorted
    }

    fun <T : Comparable<T>?> sortRange(
        pivotIndexP: Int,
        firstIndex: Int,
        lastIndex: Int,
        unsorted: Array<T>
    ) {
        // pivotIndexP is relative to firstIndex. The pivot value is held here, so later swaps do
        // not change it.
        val pivot = unsorted[pivotIndexP + firstIndex]
        var i = firstIndex
        var j = lastIndex
        // Elements must be non-null because of the !! calls. When the loop ends j < i,
        // [firstIndex, j] holds nothing above the pivot and [i, lastIndex] holds nothing below it.
        while (i <= j) {
            while (unsorted[i]!!.compareTo(pivot) < 0) i++
            while (unsorted[j]!!.compareTo(pivot) > 0) j--
            if (i <= j) {
                val tmp = unsorted[i]
                unsorted[i] = unsorted[j]
                unsorted[j] = tmp
                i++
                j--
            }
        }
        if (firstIndex < j) {
            val pivotInRange = pivotIndex(j - firstIndex + 1)
            sortRange<T>(pivotInRange, firstIndex, j, unsorted)
        }
        if (i < lastIndex) {
            val pivotInRange = pivotIndex(lastIndex - i + 1)
            sortRange<T>(pivotInRange, i, lastIndex, unsorted)
        }
    }

    init {
        random = Random()
    }
}
