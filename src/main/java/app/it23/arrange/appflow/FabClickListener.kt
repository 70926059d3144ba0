/*
 * Opens the create-task dialog from the floating button for the list page that currently owns it.
 * Nothing happens unless both that page and its index are set. Before the dialog shows, the FAB
 * state and the page are marked active with the current color, the dialog is wired to
 * FabDialogCallback and FabLifecycleObserver, and the list order is saved.
 */
package app.it23.arrange.appflow

import android.os.Bundle
import android.view.View

class FabClickListener(
    val hostPage: PlanPageFragment
) : View.OnClickListener {

    override fun onClick(v: View) {
        val target = hostPage.fabManager.creatorPage ?: return
        val index = target.target ?: return
        val state = hostPage.fabManager.currentState
        hostPage.fabManager.updateState(state.color, true)
        target.bind(state.color, true)
        PlanPageFragment.MyCreateArrangeDialog().run {
            arguments = Bundle().apply { putSerializable("color", state.color) }
            setTargetFragment(hostPage, 0)
            arrangeCallback = FabDialogCallback(this, this@FabClickListener, target, index)
            lifecycle.addObserver(FabLifecycleObserver(this@FabClickListener, target, index))
            PlanPageFragment.saveListOrder(hostPage)
            show(hostPage.requireFragmentManager(), null)
        }
    }
}
