package app.it23.arrange.appflow

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Represents an observer that observes the destruction of the create dialog.
 * It unbinds the creator page from the current color and resets the state of [FabManager].
 * @param listener a listener where this object is attached
 * @param creatorPage the creator page the dialog was summoned from
 */
class CreatorPageDestroyObserver(
    private val listener: CreateButtonClickListener,
    private val creatorPage: FabManager.CreatorPage,
): LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            // The current FAB color is read first and reused. The creator page is unbound with the
            // color in effect when the dialog closed, then the FAB state is reset.
            val fabState = listener.page.requireFabManager().currentState
            creatorPage.bind(fabState.color, false)
            listener.page.requireFabManager().updateState(null, false)
        }
    }
}
