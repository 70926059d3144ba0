package app.it23.arrange.appflow

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * A wrapper that force the fragment to save its view order once the onPause method is triggered.
 * @see SubjectPageFragment.saveListOrder
 */
class SaveOrderObserver(private val fragment: SubjectPageFragment) :
    LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Saving on every pause, not only on destroy, keeps the order when the page is left
        // without being destroyed.
        if (event == Lifecycle.Event.ON_PAUSE) {
            fragment.saveListOrder()
        }
    }
}
