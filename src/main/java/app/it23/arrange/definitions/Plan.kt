/*
 * Defines a serializable plan: an id, name, color, a mutable list of task IDs, and an optional
 * date range, weight and per-task weights. LocalDate values use LocalDateSerializer for the whole
 * file. Equality and hashing depend on id alone, so plans with the same id match in sets and maps
 * even if their other fields differ.
 */
@file:UseSerializers(LocalDateSerializer::class)

package app.it23.arrange.definitions

import app.model.color.LocalDateSerializer
import app.model.color.MaterialColor
import java.time.LocalDate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.UseSerializers

@Serializable
class Plan(
    @SerialName("ID") val id: Long,
    var name: String,
    var colorStyle: MaterialColor,
    var items: MutableList<Long>,
    val createTime: Long = 0L,
    val updateTime: Long = 0L
) {
    var dates: Pair<LocalDate?, LocalDate?>? = null
    var weight: Double? = null
    var unit: String = ""
    /**
     * Maps task IDs to their weights; null means the plan has no weights.
     */
    var unitWeights: MutableMap<Long, Double>? = null

    /**
     * Delegates to the primary constructor first, then fills the body fields that the primary
     * constructor leaves at their defaults.
     */
    constructor(
        id: Long,
        name: String,
        colorStyle: MaterialColor,
        taskIDs: MutableList<Long>,
        dateRange: Pair<LocalDate?, LocalDate?>? = null,
        milestone: Double?,
        weightByTaskID: MutableMap<Long, Double>? = null,
        weightItemName: String = "",
        createTime: Long = 0L,
        updateTime: Long = 0L
    ) : this(id, name, colorStyle, taskIDs, createTime, updateTime) {
        this.dates = dateRange
        this.weight = milestone
        this.unit = weightItemName
        // Without weights there is no weight item name
        if (weightByTaskID == null) {
            this.unit = ""
        }
        this.unitWeights = weightByTaskID
    }

    fun resetWeights(value: MutableMap<Long, Double>?) {
        unit = ""
        unitWeights = null
    }

    fun getWeight(taskID: Long) : Double?{
        // Throws IllegalArgumentException for a task ID that is not in items, before the weight
        // map is read.
        require(items.contains(taskID)) {"the task is not in plan"};
        // Returns null when no map is set; a listed task missing from the map yields 0.0, e.g. map
        // {1 to 2.5} and task 3 gives 0.0.
        return unitWeights?.getOrDefault(taskID, 0.0)
    }

    /**
     * The javaClass check makes subclass instances unequal to a Plan.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as Plan
        if (id != other.id) return false
        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun toString(): String {
        return super.toString()
    }
}
