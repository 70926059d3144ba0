/*
 * Applies a `MaterialColor` to the plan page. The triple's second colour becomes the foreground
 * for the total bar, total text and icon tint. The first colour goes to the date bar. In dark mode
 * the tab indicator takes the foreground too, and `applyStyle` runs last.
 */
package app.arrange.planlist

import android.content.res.ColorStateList
import androidx.lifecycle.Observer
import app.model.color.MaterialColor
import app.it23.arrange.view.ViewHelpers

internal class ProgressColorObserver<T>(private val owner: PlanInitObserver) : Observer<T> {

    override fun onChanged(value: T) {
        // A null value fails this cast.
        val mcolor = value as MaterialColor
        val triple = MaterialColor.getColorTriple(mcolor)
        val colorFg = owner.fragment.layoutInflater.context.getColor(triple.second)
        owner.fragment.binding.totalTimeBar.setProgressColor(colorFg)
        owner.fragment.binding.bar.setProgressColor(owner.fragment.layoutInflater.context.getColor(triple.first))
        owner.fragment.binding.totalTime.setTextColor(colorFg)
        owner.fragment.binding.totalTime.setCompoundDrawableTintList(ColorStateList.valueOf(colorFg))

        val context = owner.fragment.requireContext()
        if (ViewHelpers.isDarkMode(context)) {
            owner.fragment.binding.tabs.setSelectedTabIndicatorColor(colorFg)
        }

        owner.fragment.applyStyle(mcolor)
    }
}
