/*
 * Holds one plan: its name, color, optional date span, weight totals, unit, optional milestone and
 * suggested task, and creation and update times.
 */
package app.arrange.dao

import app.model.color.MaterialColor

import java.time.LocalDate

/**
 * Only id and createTime are val; every other field can change in place. beginDate, endDate,
 * milestone and both suggested-task fields may be null.
 */
data class PlanSummary(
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
     * 开始日期
     */
    @JvmField var beginDate: LocalDate?,

    /**
     * 结束日期
     */
    @JvmField var endDate: LocalDate?,

    /**
     * 总权重
     */
    @JvmField var totalWeight: Double,

    /**
     * 已完成权重
     */
    @JvmField var doneWeight: Double,

    /**
     * 下次权重
     */
    @JvmField var nextWeight: Double,

    /**
     * 里程碑数值
     */
    @JvmField var milestone: Double?,

    /**
     * 单位
     */
    @JvmField var unit: String,

    /**
     * 推荐任务 ID
     */
    @JvmField var suggestTaskID: Long?,

    /**
     * 推荐任务权重
     */
    @JvmField var suggestTaskWeight: Double?,

    /**
     * 创建时间
     */
    @JvmField val createTime: Long,

    /**
     * 更新时间
     */
    @JvmField var updateTime: Long
)
