package app.arrange.dao

data class Family(
    /**
     * 父项名称
     */
    val parent: String,
    /**
     * 父项 ID
     */
    val parentID: Long,
    /**
     * 子项名称
     */
    val child: String,
    /**
     * 子项 ID
     */
    val childID: Long
) {
    /**
     * The empty companion lets extension functions be declared on Family.Companion.
     */
    companion object {}
}
