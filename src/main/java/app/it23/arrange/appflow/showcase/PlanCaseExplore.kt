package app.it23.arrange.appflow.showcase

import app.arrange.ui.showcase.PlanAccent
import app.it23.arrange.appflow.PlanPageFragment
import kotlin.jvm.internal.Ref

/**
 * Help on a plan page (menu action_help_explore): a prompt on the view that opens explore, in the
 * plan's colour.
 */
class PlanCaseExplore(val fragment: PlanPageFragment) {
    val color = PlanAccent(fragment).accentColor

    fun show() {
        fragment.lifecycle.addObserver(PlanCaseExploreShow1(this, Ref.ObjectRef(), fragment.requireContext()))
    }
}
