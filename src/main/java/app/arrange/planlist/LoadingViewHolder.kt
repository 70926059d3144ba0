/*
 * Draggable list row that shows either a tinted progress indicator or a divider, depending on a
 * creator item state. The binding's root is attached to the item view once, at construction, and
 * bindState then recolors both parts and toggles them on each bind.
 */
package app.arrange.planlist

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import app.it23.arrange.appflow.FabManager
import app.ui.binding.ProgressFrameBinding
import app.model.color.MaterialColor
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder

internal class LoadingViewHolder(itemView: ViewGroup, private val binding: ProgressFrameBinding): AbstractDraggableItemViewHolder(itemView) {

    init {
        itemView.addView(binding.root)
    }

    fun bindState(state: FabManager.CreatorPage.CreatorItemState) {
        // The same single-color list tints both the determinate and the indeterminate drawables,
        // so the color holds in either mode.
        val color = ColorStateList.valueOf(
                itemView.context.getColor(MaterialColor.getColorRes(state.color)) )

        with(binding) {
            loading.progressTintList = color
            loading.indeterminateTintList = color

            // show progress
            if (state.visible) {
                // Exactly one of loading and divider is shown: a visible state shows the indicator
                // and hides the divider.
                loading.visibility = View.VISIBLE
                divider.visibility = View.GONE
            }
            else {
                loading.visibility = View.GONE
                divider.visibility = View.VISIBLE
            }
        }
    }
}
