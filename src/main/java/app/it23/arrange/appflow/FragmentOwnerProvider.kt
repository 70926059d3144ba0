/*
 * Function object that returns the fragment it was constructed with.
 */
package app.it23.arrange.appflow

import androidx.fragment.app.Fragment

class FragmentOwnerProvider(private val fragment: Fragment): () -> Fragment {
    override fun invoke() = fragment
}
