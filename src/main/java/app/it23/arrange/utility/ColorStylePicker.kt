/*
 * Builds a dialog showing one swatch item per MaterialColor value in a grid, each painted with
 * that color's light, normal and dark shades. Every item is tagged with its color and gets a
 * PickerClickListener bound to this dialog, and callers set the listener field to receive the
 * chosen color.
 */
package app.it23.arrange.utility

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.GridLayout
import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment
import app.it23.arrange.view.PickerClickListener
import app.it23.progressapp.R
import app.model.color.MaterialColor

class ColorStylePicker : DialogFragment() {

    interface StyleListener {
        fun onStyleSelected(color: MaterialColor)
    }

    /**
     * Set by the caller; it stays null unless assigned.
     */
    var listener : StyleListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.color_style_picker, container, false)

        // Fails fast with the resource name if the layout lacks the grid.
        val grid = view.findViewById<GridLayout>(R.id.grid_layout) ?: throw NullPointerException("Missing required view with ID: "+
                view.resources.getResourceName(R.id.grid_layout))
        // Assumes the inflated layout's root is a CardView, otherwise this cast throws.
        val root = view as CardView
        val context = root.context
        MaterialColor.values().forEach { color ->
            val colors = MaterialColor.getColorTriple(color)
            val item = inflater.inflate(R.layout.color_style_picker_item, grid, false)

            // Add to grid
            grid.addView(item)

            // All three swatches must exist before any of them is colored
            val dark = item.findViewById<View?>(R.id.dark)
                    ?: throw NullPointerException("Missing required view with ID: " +item.resources.getResourceName(R.id.dark))
            val light = item.findViewById<View?>(R.id.light)
                    ?: throw NullPointerException("Missing required view with ID: " +item.resources.getResourceName(R.id.light))
            val normal = item.findViewById<View?>(R.id.normal)
                    ?: throw NullPointerException("Missing required view with ID: " +item.resources.getResourceName(R.id.normal))
            // The item layout's root must be a FrameLayout for the tag and click setup.
            val itemRoot = item as FrameLayout

            light.setBackgroundColor(context.getColor(colors.first))
            normal.setBackgroundColor(context.getColor(colors.second))
            dark.setBackgroundColor(context.getColor(colors.third))

            // The tag carries the enum value, so the clicked view itself identifies which color it
            // shows.
            itemRoot.tag = color
            itemRoot.setOnClickListener(PickerClickListener(this))
        }

        return root
    }

    /**
     * Adds nothing beyond the default teardown.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }


}
