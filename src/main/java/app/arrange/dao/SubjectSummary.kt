/*
 * Holds one subject's name and color with creation and update times; id and createTime cannot be
 * reassigned.
 */
package app.arrange.dao

import app.model.color.MaterialColor

data class SubjectSummary(
    @JvmField val id: Long,

    /**
     * 名称
     */
    @JvmField var name: String,

    /**
     * 颜色
     */
    @JvmField var colorStyle: MaterialColor,

    /**
     * 创建时间
     */
    @JvmField val createTime: Long,

    /**
     * 更新时间
     */
    @JvmField var updateTime: Long
)
