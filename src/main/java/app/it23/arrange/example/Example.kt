/*
 * A serializable tree of example entries, each a subject, plan or task, with text, children and an
 * optional date.
 */
package app.it23.arrange.example

import app.model.color.LocalDateSerializer
import kotlinx.serialization.Serializable
import java.time.LocalDate

@Serializable
class Example
(val type: Type,
 val content: String,
 val children: List<Example>,
 @Serializable(with = LocalDateSerializer::class)
 val today: LocalDate? = null)
{
    enum class Type
    {
        SUBJECT, PLAN, TASK
    }
}
