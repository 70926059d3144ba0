/*
 * Pairs a value with a key, and pairs are ordered by key alone.
 */
package app.it23.arrange.view

class KeyedPair<S, F : Comparable<F>> internal constructor(val value: S, val key: F) :
    Comparable<Any?> {
    override fun compareTo(other: Any?): Int {
        return key.compareTo((other as KeyedPair<S, F>).key)
    }
}
