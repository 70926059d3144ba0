package app.it23.arrange.appflow.showcase

import app.arrange.ui.showcase.PlanAccentState
import app.it23.arrange.appflow.PlanPageFragment
import kotlin.jvm.internal.Ref

/**
 * Help on a plan page (menu action_help_weighted): a prompt on the view that opens the weight
 * editor, in the plan's colour.
 */
class PlanCaseWeighted(val fragment: PlanPageFragment) {
    val color = PlanAccentState(fragment).accentColor

    fun show() {
        fragment.lifecycle.addObserver(PlanCaseWeightedShow1(this, Ref.ObjectRef(), fragment.requireContext()))
    }
}
