/*
 * Sets up the plan page once, when the first non-null `Plan` arrives. It detaches itself from
 * `planLiveData`, fills the name field and copies the plan into the fragment's editing state. It
 * then subscribes `ProgressColorObserver` to colour edits and calls `observeToday`. Null values
 * are ignored, so setup waits until a plan is loaded.
 */
package app.arrange.planlist

import androidx.lifecycle.Observer
import app.it23.arrange.appflow.PlanPageFragment
import app.it23.arrange.definitions.Plan

/*
 * observe unborn Plan object -> init
 */
internal class PlanInitObserver(val fragment: PlanPageFragment) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        val plan = value as Plan?
        if (plan != null) {
            // init fragment editing data

            // prevent double init
            fragment.planViewModel.planLiveData.removeObserver(this@PlanInitObserver)

            fragment.binding.edit.setText(plan.name) // plan name
            // The editing state gets its own `Plan` object built from the same field values.
            val plan = Plan(plan.id, plan.name, plan.colorStyle, plan.items, plan.dates, plan.weight, plan.unitWeights, plan.unit)
            // If `editing.plan` is already set, the `require` below throws
            // `IllegalArgumentException`.
            fragment.editing.let { editing ->
                // init editing data
                require(editing.plan == null) { "initial once only" }
                editing.plan = plan
                editing.name.value = plan.name
                editing.color.value = plan.colorStyle
                editing.dateRange.value = plan.dates
            }
            // subscribe to editing changes[ui]
            fragment.editing.color.observe(fragment.viewLifecycleOwner, ProgressColorObserver(this@PlanInitObserver))
            PlanPageFragment.observeToday(fragment)
        }
    }
}
