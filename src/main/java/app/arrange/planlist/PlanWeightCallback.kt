/*
 * Forwards weight edits to `planViewModel.setWeights`. Without `drop`, only the unit and the plan
 * weight are passed, with null task updates. With `drop`, each task becomes an (id, weight) pair.
 */
package app.arrange.planlist

import app.arrange.dao.TaskSummary
import app.it23.arrange.appflow.PlanPageFragment
import app.it23.arrange.assistviews.PlanWeightEditor

class PlanWeightCallback(val fragment: PlanPageFragment) : PlanWeightEditor.EditCallback {

    override fun save(drop: Boolean, unit: String, weight: Double?, taskWeight: List<Pair<TaskSummary, Double?>>?) {
        if (!drop) {
            fragment.planViewModel.setWeights(null, unit, weight)
        } else {
            // A null `taskWeight` sends an empty list, not null. A task with a null weight is
            // stored as 0.0, so (7, null) becomes (7, 0.0).
            val updates = ArrayList<Pair<Long, Double>>()
            if (taskWeight != null) {
                for ((first, second) in taskWeight) {
                    updates.add(Pair(first.id, second ?: 0.0))
                }
            }
            fragment.planViewModel.setWeights(updates, unit, weight)
        }
    }
}
