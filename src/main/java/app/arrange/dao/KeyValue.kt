package app.arrange.dao

/**
 * Key and value are both non-null strings.
 */
data class KeyValue(
    val key: String,
    val value: String
)
