package app.it23.arrange.appflow

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.it23.progressapp.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 * A wrapper that syncs states of a [Lifecycle] and the page.
 * When the [Lifecycle.Event.ON_CREATE] event occurs, the pager is mediated with the [TabLayout];
 * on [Lifecycle.Event.ON_DESTROY] the mediation is detached.
 *
 * @param fragment a fragment that observes a lifecycle owner
 */
class TabMediatorObserver(fragment: SubjectPageFragment) : LifecycleEventObserver {
    /**
     * Built at construction, so fragment.binding must already be available when this observer is
     * created.
     */
    private val mediator = TabLayoutMediator(
        fragment.binding.tabLayout, fragment.binding.pager, this::setupTab)

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // Attaching fills the tabs from the adapter through setupTab. Detaching on destroy
            // stops the tabs following the pager.
            Lifecycle.Event.ON_CREATE -> mediator.attach()
            Lifecycle.Event.ON_DESTROY -> mediator.detach()
            else -> {}
        }
    }

    // sets up the "next" and "later" tabs
    private fun setupTab(tab: TabLayout.Tab, position: Int) {
        // Assumes "next" is at index 0 and "later" at 1 in pageNames. Any other position keeps a
        // default tab.
        when (position) {
            0 -> {
                tab.setCustomView(R.layout.tab_next)
                tab.setText(R.string.app_title_next)
                tab.setIcon(R.drawable.ic_next_todo_24dp_white)
            }
            1 -> {
                tab.setCustomView(R.layout.tab_later)
                tab.setText(R.string.app_title_later)
                tab.setIcon(R.drawable.ic_later_todo_24dp_white)
            }
        }
    }
}
