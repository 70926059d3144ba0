/*
 * Serializable example item that pairs a plan with its example tasks, under the "plan" name.
 */
package app.it23.arrange.example

import app.it23.arrange.definitions.Plan
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("plan")
class PlanExample(
    val plan: Plan,
    val tasks: List<TaskExample>
) : SubjectItemExample()
