package app.it23.arrange.appflow

import app.it23.arrange.view.SimulationManager
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar

/**
 * A simulation listener that is triggered when a snackbar is dismissed.
 * The simulation is cancelled when the snackbar action is clicked and finished otherwise.
 */
class SimulationSnackbarCallback(private val simulation: SimulationManager.Simulation) : BaseTransientBottomBar.BaseCallback<Snackbar>() {

    /**
     * Only a click on the snackbar action cancels. A timeout, swipe, replacement or manual
     * dismissal finishes the simulation.
     */
    override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
        if (event != DISMISS_EVENT_ACTION) simulation.finish()
        else simulation.cancel()
    }

    override fun onShown(transientBottomBar: Snackbar?) {
    }
}
