/*
 * Freezes the current plan's color style and its resolved color int when created; later plan
 * changes are not seen.
 */
package app.arrange.ui.showcase

import app.it23.arrange.appflow.PlanPageFragment
import app.model.color.MaterialColor

internal class PlanAccentCache(
    val fragment: PlanPageFragment
) {
    private val plan = fragment.planViewModel.planLiveData.value

    val accent = plan?.colorStyle ?: MaterialColor.DEFAULT_PRIMARY

    /**
     * Falls back to the default primary color when no plan is loaded.
     */
    val accentColor = fragment.requireContext().getColor(
        MaterialColor.colorRes(accent)
    )

    companion object
}
