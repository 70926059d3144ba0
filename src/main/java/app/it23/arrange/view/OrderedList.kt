/*
 * Inserts e into toAdd so that toAdd keeps the order its elements have in list; an e missing from
 * list goes first.
 */
package app.it23.arrange.view

class OrderedList<T> {
    companion object {
        fun <T> insertOrdered(list: List<T>, toAdd: MutableList<T>, e: T): Unit {
            val i = list.indexOf(e)
            if (i == -1) {
                toAdd.add(0, e)
                return
            }
            var pos = -1
            for (j in toAdd.indices) {
                val indexE = toAdd[j]
                // For example, with list [a,b,c] and toAdd [a,c], b is placed at position 1.
                if (i <= list.indexOf(indexE)) {
                    pos = j
                    break
                }
            }
            if (pos == -1) toAdd.add(e) else toAdd.add(pos, e)
        }
    }
}
