/*
 * Serializable subject item for a plan, encoded under the type name "plan" with its id as
 * "planID". Equality, hashing and text use only planId.
 */
package app.it23.arrange.definitions

import app.arrange.dao.PlanSummary
import app.arrange.dao.TaskSummary
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
@SerialName("plan")
class PlanSubItem(@SerialName("planID") val planId: Long)
    : SubjectItem() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PlanSubItem) return false
        return planId == other.planId
    }

    override fun hashCode(): Int {
        return planId.hashCode()
    }

    override fun toString(): String {
        return StringBuilder("PlanSubItem(planID=")
            .append(planId).append(")").toString()
    }
    /**
     * Transient fields are skipped when encoding, so they are null after decoding.
     */
    @Transient
    var plan: PlanSummary? = null

    @Transient
    var suggestTask: TaskSummary? = null
}
