/*
 * Lifecycle observer that throws a NullPointerException on ON_CREATE, ON_PAUSE or ON_DESTROY and
 * ignores every other event, so the exception surfaces from whatever code dispatches those events
 * to it.
 */
package app.it23.arrange.assistviews

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class DragDropSwipeFrameworkObserver : LifecycleEventObserver {

    // Create, pause and destroy events are not supported and fail
    override fun onStateChanged( source: LifecycleOwner, event: Lifecycle.Event ) {
        if (event == Lifecycle.Event.ON_CREATE) {
            throw NullPointerException( )
        }
        if (event == Lifecycle.Event.ON_PAUSE) {
            throw NullPointerException( )
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            throw NullPointerException( )
        }
    }
}
