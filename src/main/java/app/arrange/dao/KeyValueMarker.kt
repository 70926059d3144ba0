/*
 * Inserts any number of key–value pairs in one call.
 */
package app.arrange.dao

/**
 * 键值对
 */
interface KeyValueMarker {
    fun insertAll(vararg keyValues: KeyValue)
}
