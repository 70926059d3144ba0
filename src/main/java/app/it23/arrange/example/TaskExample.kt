/*
 * A task item, tagged "task" in JSON, with an optional weight that defaults to null.
 */
package app.it23.arrange.example

import app.it23.arrange.definitions.Task
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable @SerialName("task") class TaskExample(val task: Task, val weight: Double? = null) : SubjectItemExample()
