/*
 * Overwrites the stored subject's name, color style and period and saves it, doing nothing when no
 * subject has that id.
 */
package app.arrange.viewmodel

import app.model.color.MaterialColor
import app.it23.arrange.definitions.DayPeriod
import app.it23.arrange.definitions.Subject

internal class SubjectUpdate(
    private val viewModel: SubjectViewModel,
    private val subject: Subject,
    private val name: String,
    private val style: MaterialColor,
    private val period: DayPeriod?,
) : Runnable {
    override fun run() {
        val repo = viewModel.getUserRepo()
        // Only the id of the constructor's subject is read; the edits go onto the repository's
        // copy.
        val updating = repo.getSubject(subject.id)
        if (updating != null) {
            val message = StringBuilder("update name[").append(name)
                .append("], style[").append(style)
                .append("], period[").append(period).append(']').toString()

            updating.name = name
            updating.colorStyle = style
            updating.period = period
            repo.saveSubject(updating)
        }
    }
}
