/*
 * Resets the floating button when the create dialog it watches is destroyed. The current color is
 * read first, the page is rebound as inactive with that color, and then the FAB state is cleared.
 */
package app.it23.arrange.appflow

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class FabLifecycleObserver(
    private val host: FabClickListener,
    private val target: FabManager.CreatorPage,
    index: Int
) : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            val state = host.hostPage.fabManager.currentState
            target.bind(state.color, false)
            host.hostPage.fabManager.updateState(null, false)
        }
    }
}
