/*
 * Holds one task: its text, color, done and reminder times, closed and postpone flags, optional
 * image, time used, and creation and update times.
 */
package app.arrange.dao

import app.it23.arrange.definitions.ImageUriAttachment
import app.model.color.MaterialColor

import java.util.Date

/**
 * doneTime, reminderTime and imageUri may be null; only id and createTime are val, so every other
 * field can change in place.
 */
data class TaskSummary(

    @JvmField val id: Long,

    /**
     * 内容
     */
    @JvmField var content: String,

    /**
     * 颜色
     */
    @JvmField var colorStyle: MaterialColor,

    /**
     * 完成时间
     */
    @JvmField var doneTime: Date?,

    /**
     * 是否关闭
     */
    @JvmField var closed: Boolean,

    /**
     * 提醒时间
     */
    @JvmField var reminderTime: Date?,

    /**
     * 是否顺延
     */
    @JvmField var postpone: Boolean,

    /**
     * 图片 URI
     */
    @JvmField var imageUri: ImageUriAttachment?,

    /**
     * 时间消耗
     */
    @JvmField var timeUsage: Long,

    /**
     * 创建时间
     */
    @JvmField val createTime: Long,

    /**
     * 更新时间
     */
    @JvmField var updateTime: Long
)
