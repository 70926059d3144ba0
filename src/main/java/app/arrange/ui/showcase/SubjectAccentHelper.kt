/*
 * Snapshots the current subject's accent and its resolved color int; a subject loaded later does
 * not change them.
 */
package app.arrange.ui.showcase

import app.it23.arrange.appflow.SubjectPageFragment
import app.model.color.MaterialColor

internal class SubjectAccentHelper(
    val fragment: SubjectPageFragment
) {
    private val subject = fragment.viewModel.subject.value

    /**
     * A null subject gives the default primary color.
     */
    val accent = subject?.colorStyle ?: MaterialColor.DEFAULT_PRIMARY

    val accentColor = fragment.requireContext().getColor(
        MaterialColor.colorRes(accent)
    )

    companion object
}
