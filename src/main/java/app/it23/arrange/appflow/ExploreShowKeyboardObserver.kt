package app.it23.arrange.appflow

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * An observer for [SubjectPageFragment.MyExploreFragment]. It requests focus of the **editor** once
 * [Lifecycle.Event.ON_CREATE] is reached and clears it on [Lifecycle.Event.ON_DESTROY].
 *
 * @param fragment a fragment that this observer operates on
 */
class ExploreShowKeyboardObserver(
    private val fragment: SubjectPageFragment.MyExploreFragment
) :
        LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> {
                // Posted so the focus request runs on a later turn of the message loop, after the
                // editor has been laid out, not during ON_CREATE itself.
                fragment.binding.search.post { fragment.binding.search.requestFocus() }
            }
            Lifecycle.Event.ON_DESTROY -> {
                fragment.binding.search.clearFocus()
            }
            else -> {}
        }
    }
}
