package app.arrange.dao

import app.it23.arrange.definitions.ImageUriAttachment
import app.model.color.MaterialColor

import java.util.Date

/**
 * ID and createTime are fixed. Mutating any var field changes equals and hashCode, which breaks
 * lookups in hash-based collections.
 */
data class TaskSummary(

    val ID: Long,

    /**
     * 内容
     */
    var content: String,

    /**
     * 颜色
     */
    var colorStyle: MaterialColor,

    /**
     * 完成时间
     */
    var doneTime: Date?,

    /**
     * 是否关闭
     */
    var closed: Boolean,

    /**
     * 提醒时间
     */
    var reminderTime: Date?,

    /**
     * 是否顺延
     */
    var postpone: Boolean,

    /**
     * 图片 URI
     */
    var imguri: ImageUriAttachment?,

    /**
     * 时间消耗
     */
    var timeUsage: Long,

    /**
     * 创建时间
     */
    val createTime: Long,

    /**
     * 更新时间
     */
    var updateTime: Long
)
