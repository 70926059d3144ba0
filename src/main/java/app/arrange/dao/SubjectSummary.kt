package app.arrange.dao

import app.model.color.MaterialColor

/**
 * ID and createTime are fixed. Mutating any var field changes equals and hashCode.
 */
data class SubjectSummary(
    val ID: Long,

    /**
     * 名称
     */
    var name: String,

    /**
     * 颜色
     */
    var colorStyle: MaterialColor,

    /**
     * 创建时间
     */
    val createTime: Long,

    /**
     * 更新时间
     */
    var updateTime: Long
)
