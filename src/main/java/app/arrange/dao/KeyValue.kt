/*
 * Holds one string key paired with one string value.
 */
package app.arrange.dao

data class KeyValue(
    @JvmField val key: String,
    @JvmField val value: String
)
