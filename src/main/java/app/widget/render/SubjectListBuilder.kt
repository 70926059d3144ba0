/*
 * Turns the user's subjects into one map per subject, in repository order, for a list adapter.
 * Each map holds a fixed subject icon, the name, the colour style and the subject itself, stored
 * under caller-supplied keys.
 */
package app.widget.render

import app.it23.arrange.widgets.SubjectWidgetCreatorActivity
import app.it23.progressapp.R

internal class SubjectListBuilder(
    private val activity: SubjectWidgetCreatorActivity,
    private val iconKey: String,
    private val nameKey: String,
    private val colorKey: String,
    private val itemKey: String
) {

    fun build(): List<Map<String, Any>> {
        val result = mutableListOf<Map<String, Any>>()
        // Throws if the view model was not initialized.
        val subjects = activity.viewModel.userRepo.getUserSubjects()
        // No subjects yields an empty list rather than an error.
        for (subject in subjects) {
            val name = subject.name
            val color = subject.colorStyle
            result += mapOf(
                iconKey to R.drawable.ic_subject_24dp,
                nameKey to name,
                colorKey to color,
                itemKey to subject
            )
        }
        return result
    }
}
