/*
 * Supplies one list page for each entry of PlanPageFragment.halfDay in the plan pager.
 */
package app.it23.arrange.appflow

import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.it23.arrange.appflow.PlanPageFragment.MyLaterListFragment
import app.it23.arrange.appflow.PlanPageFragment.MyNextListFragment

class PagerAdapter(
    fragment: Fragment,
    private val page: PlanPageFragment,
) : FragmentStateAdapter(fragment) {
    override fun getItemCount(): Int {
        return PlanPageFragment.halfDay.size
    }

    override fun createFragment(position: Int): Fragment {
        // The next list gets swipe 4 in left-to-right layouts and 2 otherwise; the later list gets
        // the reverse. The two values therefore swap when the pager's layout direction flips.
        // Positions are looked up by name, so reordering halfDay moves the pages with it.
        return if (position == PlanPageFragment.halfDay.indexOf("next")) {
            MyNextListFragment().apply {
                arguments = Bundle().apply {
                    putInt("swipe", if (ViewCompat.getLayoutDirection(page.binding.pager) == View.LAYOUT_DIRECTION_LTR) 4 else 2)
                }
            }
        } else if (position == PlanPageFragment.halfDay.indexOf("later")) {
            MyLaterListFragment().apply {
                arguments = Bundle().apply {
                    putInt("swipe", if (ViewCompat.getLayoutDirection(page.binding.pager) == View.LAYOUT_DIRECTION_LTR) 2 else 4)
                }
            }
        } else {
            // Reached only if halfDay holds a name other than these two.
            Fragment()
        }
    }

}
