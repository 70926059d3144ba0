package app.it23.arrange.appflow

import android.os.Bundle
import android.view.View

/**
 * A listener that observes when a user clicks the create button in [FabManager]. It does two things:
 * * Updates the FAB accordingly.
 * * Creates [SubjectPageFragment.MyCreateArrangeDialog] with the appropriate responses from the dialog.
 *
 * @property page a fragment that observes this object
 * @see FabManager
 * @see CreatorPageDestroyObserver
 */
class CreateButtonClickListener(val page: SubjectPageFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // With no creator page or no target position, the click is ignored and the FAB state stays
        // untouched.
        val creatorPage = page.requireFabManager().creatorPage ?: return
        val position = creatorPage.target ?: return
        val fabState = page.requireFabManager().currentState
        page.requireFabManager().updateState(fabState.color, true)
        creatorPage.bind(fabState.color, true)
        SubjectPageFragment.MyCreateArrangeDialog().also {
            it.arguments = Bundle().apply {
                putSerializable("color", fabState.color)
            }
            it.setTargetFragment(page, 0)
            it.listener = ArrangeActionCallback(it, this, creatorPage, position)
            // Whenever the dialog is destroyed, however it was closed, this observer undoes the
            // bind and the FAB update made above.
            it.lifecycle.addObserver(CreatorPageDestroyObserver(this, creatorPage))
            page.saveListOrder()
            it.show(page.parentFragmentManager, null)
        }
    }

}
