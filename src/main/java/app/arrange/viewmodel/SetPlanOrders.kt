package app.arrange.viewmodel

import app.it23.arrange.definitions.Plan

/**
 * Runnable that hands the given task order for this plan's id to the user repository.
 */
internal class SetPlanOrders(
    private val viewModel: PlanViewModel,
    private val plan: Plan,
    private val orders: List<Long>,
) : Runnable {
    override fun run() {
        viewModel.requireUserRepo().reorderPlanItems(plan.id, orders)
    }
}
