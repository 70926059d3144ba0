package app.arrange.dao

data class Family(
    /**
     * 父项名称
     */
    @JvmField val parent: String,
    /**
     * 父项 ID
     */
    @JvmField val parentId: Long,
    /**
     * 子项名称
     */
    @JvmField val child: String,
    /**
     * 子项 ID
     */
    @JvmField val childID: Long
) {
    /**
     * The empty companion lets extension functions be declared on Family.Companion.
     */
    companion object {}
}
