/*
 * A subject item that points to a task by id, serialized as task with the id under taskID. The
 * loaded summary is transient, and equality compares only taskId on the exact class.
 */
package app.it23.arrange.definitions

import app.arrange.dao.TaskSummary
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
@SerialName("task")
class TaskSubItem (
    @SerialName("taskID")
    val taskId: Long)
        : SubjectItem()
{
    @Transient  var task: TaskSummary?  = null

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other?.javaClass != TaskSubItem::class.java)
            return false

        other as TaskSubItem

        return taskId == other.taskId
    }

    override fun hashCode() = taskId.hashCode()
    override fun toString() = "TaskSubItem(taskID=$taskId)"
}
