/*
 * Serializable widget linking a user identity to a subject, tagged "subject" in polymorphic
 * output.
 */
package app.it23.arrange.definitions

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("subject")
class SubjectWidget(
    @SerialName("widgetID") val widgetId: Long,
    val userIdentify: String,
    @SerialName("subjectID") val subjectId: Long
) : Widget() {
    override val identity: String
        get() = userIdentify
    /**
     * The widget ID is returned as the timestamp value.
     */
    override val timestamp: Long
        get() = widgetId
}
