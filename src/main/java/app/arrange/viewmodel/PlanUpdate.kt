/*
 * Copies a new name, color style and date pair onto a freshly fetched plan, saves it under the
 * repository lock, then refreshes the plan widget.
 */
package app.arrange.viewmodel

import app.model.color.MaterialColor
import app.it23.arrange.definitions.Plan
import java.time.LocalDate

internal class PlanUpdate(
    private val viewModel: PlanViewModel,
    private val plan: Plan,
    private val name: String,
    private val style: MaterialColor,
    private val planKey: Pair<LocalDate?, LocalDate?>?,
) : Runnable {
    override fun run() {
        // This local shadows the constructor's plan, whose id alone is read; the run stops if the
        // repository has no such plan.
        val plan = viewModel.requireUserRepo().getPlan(plan.id) ?: return
        plan.name = name
        plan.colorStyle = style
        plan.dates = planKey
        val repo = viewModel.requireUserRepo()
        synchronized(repo) {
            checkNotNull(repo.getProfile())
            check(plan.id != 0L)

            repo.savePlan(plan)
        }
        repo.refreshPlanWidget()
    }
}
