/*
 * Supplies the pager with one fragment per entry in SubjectPageFragment.pageNames, picking the
 * fragment class by matching the position against the indices of "next" and "later". Each fragment
 * gets a "swipe" argument chosen from the pager's layout direction, and the two pages receive
 * opposite values. A position that matches neither name throws.
 */
package app.it23.arrange.appflow

import android.os.Bundle
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * An adapter component that hosts "next" and "later" fragments.
 * @param page the fragment that owns the pager
 * @see SubjectPageFragment.pageNames
 * @see SubjectPageFragment.MyNextListFragment
 * @see SubjectPageFragment.MyLaterListFragment
 */
class SubjectPageAdapter(
    fragment: Fragment,
    private val page: SubjectPageFragment
) :
    FragmentStateAdapter(fragment) {

    override fun getItemCount() = SubjectPageFragment.pageNames.size

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            // Positions are looked up with indexOf on every call, so reordering pageNames moves
            // the pages without touching this code; a missing name gives -1, which no position
            // matches.
            SubjectPageFragment.pageNames.indexOf("next") -> SubjectPageFragment.MyNextListFragment()
                .apply {
                    // swipe direction flag depends on the layout direction of the pager
                    val swipeDirection = if (ViewCompat.getLayoutDirection(page.binding.pager) != ViewCompat.LAYOUT_DIRECTION_LTR) {
                        // A non-LTR pager gives 2 and an LTR pager gives 4; the later page below
                        // uses the reverse pair.
                        2
                    } else {
                        4
                    }
                    arguments = Bundle().apply {
                        putInt("swipe", swipeDirection)
                    }
                }
            SubjectPageFragment.pageNames.indexOf("later") -> SubjectPageFragment.MyLaterListFragment()
                .apply {
                    val swipeDirection = if (ViewCompat.getLayoutDirection(page.binding.pager) != ViewCompat.LAYOUT_DIRECTION_LTR) {
                        4
                    } else {
                        2
                    }
                    arguments = Bundle().apply {
                        putInt("swipe", swipeDirection)
                    }
                }
            else -> throw RuntimeException()
        }
    }

}
