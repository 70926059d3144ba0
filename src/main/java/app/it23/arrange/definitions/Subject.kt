/*
 * Serializable subject record whose id is stored under the key "ID"; createTime and updateTime
 * fall back to 0 when missing.
 */
package app.it23.arrange.definitions

import app.model.color.MaterialColor
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Subject(
    @SerialName("ID") val id: Long,
    var name: String,
    var colorStyle: MaterialColor,
    var period: DayPeriod?,
    var items: MutableList<SubjectItem>,
    val createTime: Long = 0L,
    val updateTime: Long = 0L
)
