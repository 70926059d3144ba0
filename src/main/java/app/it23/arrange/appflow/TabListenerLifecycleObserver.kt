package app.it23.arrange.appflow

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * An observer that syncs the state of [PeriodTabSelectedListener] with the fragment.
 * @param tabListener the listener to observe
 * @param page a page to observe
 */
class TabListenerLifecycleObserver(
    private val tabListener: PeriodTabSelectedListener,
    private val page: SubjectPageFragment,
) : LifecycleEventObserver {
    /**
     * Each registration is paired with a removal, so the listener does not outlive the lifecycle
     * it was added in.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> page.binding.tabLayout.addOnTabSelectedListener(tabListener)
            Lifecycle.Event.ON_DESTROY -> page.binding.tabLayout.removeOnTabSelectedListener(tabListener)
            else -> {}
        }
    }
}
