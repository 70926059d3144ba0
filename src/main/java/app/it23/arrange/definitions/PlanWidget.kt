/*
 * Serializable plan widget under the type name "plan", whose timestamp is its widgetID and whose
 * identity is userIdentify.
 */
package app.it23.arrange.definitions

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("plan")
class PlanWidget(
    val widgetID: Long,
    val userIdentify: String,
    val planID: Long,
) : Widget() {
    override val timestamp: Long
        get() = widgetID

    override val identity: String
        get() = userIdentify
}
