package app.arrange.dao

import app.model.color.MaterialColor

import java.time.LocalDate

/**
 * ID and createTime are read-only. Changing any var field changes this data class's equals and
 * hashCode, so an instance must not change while it is a key in a hash-based set or map.
 */
data class PlanSummary(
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
     * 开始日期
     */
    var beginDate: LocalDate?,

    /**
     * 结束日期
     */
    var endDate: LocalDate?,

    /**
     * 总权重
     */
    var totalWeight: Double,

    /**
     * 已完成权重
     */
    var doneWeight: Double,

    /**
     * 下次权重
     */
    var nextWeight: Double,

    /**
     * 里程碑数值
     */
    var milestone: Double?,

    /**
     * 单位
     */
    var unit: String,

    /**
     * 推荐任务 ID
     */
    var suggestTaskID: Long?,

    /**
     * 推荐任务权重
     */
    var suggestTaskWeight: Double?,

    /**
     * 创建时间
     */
    val createTime: Long,

    /**
     * 更新时间
     */
    var updateTime: Long
)
