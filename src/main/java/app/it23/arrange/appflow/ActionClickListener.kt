/*
 * Routes clicks from three controls on a plan page to an action chosen by the kind given at
 * construction. Kind 0 opens the trend screen, kind 1 opens an explore dialog for the plan, and
 * kind 2 opens the weight editor filled with the plan's tasks. Every branch casts the owner to
 * PlanPageFragment, so the owner must be one. Any other kind does nothing.
 */
package app.it23.arrange.appflow

import android.os.Bundle
import android.view.View
import app.it23.arrange.ExploreFragment
import app.it23.arrange.assistviews.PlanWeightEditor
import app.arrange.dao.TaskSummary
import app.arrange.planlist.PlanWeightCallback

class ActionClickListener(
    private val kind: Int,
    private val owner: Any
): View.OnClickListener {

    override fun onClick(view: View) {
        when(kind) {
            0 -> (owner as PlanPageFragment).apply {
                openTrend()
            }
            1 -> (owner as PlanPageFragment).run {
                val data = planViewModel.summaryLiveData
                // If no summary is loaded yet, the click is ignored.
                val data2 = data?.value ?: return
                val page = this
                PlanPageFragment.MyExploreFragment().run {
                    // This plan's id is passed as the only id, together with the page's user
                    // identity.
                    arguments = ExploreFragment.buildArgs(false, null, longArrayOf(data2.id), null, null, null, true, page.myUserIdentity)
                    show(page.requireFragmentManager(), null)
                }
            }
            2 -> (owner as PlanPageFragment).run {
                val plan = planViewModel.itsLiveData.value ?: return
                // The pairs follow the order of plan.items. Ids with no loaded task are skipped,
                // and the list stays empty when the task list is not loaded. A weight is null when
                // the plan keeps no per-task weights; otherwise it is the stored weight, or 0.0 if
                // the task has none.
                val list = mutableListOf<Pair<TaskSummary, Double?>>()
                val items = planViewModel.itemsLiveData.value
                if (items != null) {
                    plan.items.forEach { id ->
                        items
                            .find { it.id == id }
                            ?.let { task -> task to plan.unitWeights?.getOrDefault(task.id, 0.0) }
                            ?.let { list.add(it) }
                    }
                }
                val editor = PlanWeightEditor().apply {
                    arguments = Bundle().apply {
                        putSerializable("color", plan.colorStyle)
                    }
                }
                // Weights can only be edited when the plan already has a per-task weight map.
                val useLegendFlag = plan.unitWeights != null
                val unit = plan.unit
                val total = plan.weight
                val callback = PlanWeightCallback(this)
                val page = this
                editor.run {
                    state.weightable.value = useLegendFlag
                    state.unit.value = unit
                    state.goal.value = total
                    state.weights.value = list
                    this.callback = callback
                    show(page.requireFragmentManager(), null)
                }
            }

        }
    }
}
