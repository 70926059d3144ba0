/*
 * Models a task whose done time, reminder time, closed flag and postpone flag constrain one
 * another. A task can be closed only once it is done, and postponed only while it is not done and
 * its reminder is absent or not yet past. The time setters clear any flag that their new value
 * breaks. The flag getters clear a stored flag that no longer holds, and the flag setters throw
 * IllegalStateException when the rule fails. Equality and hashing use only the id.
 */
package app.it23.arrange.definitions

import app.model.color.DateSerializer
import app.model.color.MaterialColor
import java.util.Date
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Suppress("MemberVisibilityCanBePrivate", "CanBeParameter", "PropertyName")
@Serializable
class Task private constructor(@SerialName(value = "ID") val id: Long,
           @SerialName(value = "content") var content: String,
           @SerialName(value = "colorStyle") var colorStyle: MaterialColor,
           @SerialName(value = "createTime") val createTime: Long = 0,
           @SerialName(value = "updateTime") val updateTime: Long = 0)
{
    /**
     * Sets the times before the flags because the flag setters check the current times. Passing
     * closed without a done time, or postpone on a done task or past reminder, throws
     * IllegalStateException.
     */
    constructor(id: Long,
           content: String,
           colorStyle: MaterialColor,
           doneTime: Date?,
           closed: Boolean,
           reminderTime: Date?,
           postpone: Boolean,
           attachments : List<Attachment>? = null,
           timeUsages : List<TimeRange>? = null,
           createTime: Long = 0,
           updateTime: Long = 0) : this(id, content, colorStyle, createTime, updateTime)
    {
        this.doneTime = doneTime
        this.reminderTime = reminderTime

        this.isClosed = closed
        this.isPostpone = postpone

        // The attachments getter supplies an empty list on first read, so the given items are
        // copied into that list and the passed list itself is not kept.
        attachments?.let { this.attachments?.addAll(it) }
        timeUsages?.let  { this.timeUsages?.addAll(it) }
    }

    companion object  {
        fun isDone(doneTime: Date?): Boolean = doneTime != null

        fun isPostponable(doneTime: Date?, reminderTime: Date?): Boolean
                = when
        {
            doneTime != null         -> false
            // A reminder equal to or later than now keeps the task postponable; a reminder one
            // minute ago gives a negative compareTo and so false.
            reminderTime != null     -> reminderTime.compareTo( Date(System.currentTimeMillis()) ) >= 0
            else                     -> true
        }
    }

    @SerialName(value = "doneTime")
    @Serializable(DateSerializer::class)
    var doneTime: Date? = null
        set(value) {
            // Both flags are checked before the field changes, so their getters still see the old
            // done time. Setting null on a closed task clears closed, and setting a date on a
            // postponed task clears postpone.
            if ( isClosed     && !isDone(value) )
                isClosed = false

            if ( isPostpone   && !isPostponable(doneTime = value, reminderTime = reminderTime) )
                isPostpone = false

            field = value
        }

    @SerialName(value = "reminderTime")
    @Serializable(DateSerializer::class)
    var reminderTime: Date? = null
        set(value) {
            // The field is assigned first so the check sees the new reminder; moving it to a past
            // date clears postpone.
            field = value

            if ( isPostpone  && !isPostponable(doneTime = doneTime, reminderTime = field) )
                isPostpone = false
        }

    // A closed flag only holds while the task is done
    @SerialName(value = "closed")
    var isClosed: Boolean = false
        get()
        {
            if ( field && !isDone(doneTime))
                field = false

            return field
        }
        @Throws(IllegalStateException::class)
        set( closed )
        {
            when
            {
                closed
                    -> if ( isDone(doneTime) )
                       {
                            // Closing drops the reminder, and its setter may then clear postpone,
                            // which a done task cannot keep anyway.
                            reminderTime = null
                            field = true
                       }
                       else
                            throw IllegalStateException("Only a done task can be closed")
                else -> field = false
            }

        }

    // A postpone flag only holds while the task is not done and its reminder is not past
    @SerialName(value = "postpone")
    var isPostpone: Boolean = false
        get()
        {
            // Re-evaluated against the clock on every read, so the flag lapses once the reminder
            // passes, with no setter call needed.
            if (field && !isPostponable(doneTime = doneTime, reminderTime = reminderTime))
                field = false

            return field
        }
        @Throws(IllegalStateException::class)
        set( postpone )
        {
            if ( postpone )
                if ( isPostponable(doneTime, reminderTime) )
                    field = true
                else
                    throw IllegalStateException("A done task, or a past reminder task can't be postpone")
            else
                field = false
        }

    @SerialName(value = "attachments")
    var attachments : MutableList<Attachment>? = null
        get()
        {
            // A null list is replaced by an empty one on first read, so this getter never returns
            // null.
            if ( field == null)
                field = mutableListOf()

            return field
        }

    @SerialName(value = "timeUsages")
    var timeUsages : MutableList<TimeRange>? = null
        get()
        {
            if ( field == null)
                field = mutableListOf()

            return field
        }


    override fun equals(other: Any?): Boolean
    {
        if (this === other)
            return true
        // Requires the exact class, so a subclass instance never equals a Task.
        if (other?.javaClass != Task::class.java)
            return false

        other as Task

        return id == other.id
    }

    override fun hashCode() = id.hashCode()
    override fun toString() = super.toString()
}
