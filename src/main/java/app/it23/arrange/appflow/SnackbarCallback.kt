/*
 * Ends a pending simulation when its snackbar goes away. Tapping the action cancels the
 * simulation, and any other dismissal, such as a timeout or being replaced, finishes it. A null
 * simulation makes both cases do nothing.
 */
package app.it23.arrange.appflow

import app.it23.arrange.view.SimulationManager
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar

class SnackbarCallback(
    private val simulation: SimulationManager.Simulation?
) : BaseTransientBottomBar.BaseCallback<Snackbar>() {
    override fun onDismissed(transientBottomBar: Snackbar, event: Int) {
        when(event) {
            DISMISS_EVENT_ACTION -> simulation?.cancel()
            else -> simulation?.finish()
        }
    }

    override fun onShown(transientBottomBar: Snackbar?) {

    }
}
