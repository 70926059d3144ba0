package app.it23.arrange.appflow

import app.it23.arrange.view.SimulationManager
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar

/**
 * A nullable simulation listener that is able to handle both when a simulation is present or absent.
 * The simulation is cancelled when the snackbar action is clicked and finished otherwise.
 */
class NullableSimulationSnackbarCallback(private val simulation: SimulationManager.Simulation?) : BaseTransientBottomBar.BaseCallback<Snackbar>() {

    /**
     * Only an action click cancels. A timeout, swipe or other dismissal finishes. With a null
     * simulation, both branches do nothing.
     */
    override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
        if (event != DISMISS_EVENT_ACTION) simulation?.finish()
        else simulation?.cancel()
    }

    override fun onShown(transientBottomBar: Snackbar?) {
    }
}
