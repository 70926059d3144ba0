package app.it23.arrange.appflow

import android.view.View
import android.view.ViewGroup
import com.google.android.material.tabs.TabLayout

/**
 * Specifies how the period section is displayed when a tab is selected.
 * On the "later" tab only a thin progress bar is shown; on any other tab the full period is shown.
 *
 * @param page the page that hosts the tabs and the period section
 */
class PeriodTabSelectedListener(private val page: SubjectPageFragment) :
        TabLayout.OnTabSelectedListener {
    /**
     * 8 dp in pixels, with toInt truncating. At density 2.625 this is 21.0, giving 21 px.
     */
    private val paddingPx =
            (8f * page.layoutInflater.context.resources.displayMetrics.density).toInt()

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // Uses the layout's selected position rather than the nullable tab argument.
        when (SubjectPageFragment.pageNames[page.binding.tabLayout.selectedTabPosition]) {
            "later" -> {
                with(page.binding) {
                    // only apply change if displayed
                    if (periodLayout.visibility == View.VISIBLE) {
                        periodBegin.visibility = View.GONE
                        periodEnd.visibility = View.GONE
                        // Shrinks the period bar to the fixed height and clears its label and
                        // value, leaving a thin bar.
                        period.setHeight(paddingPx)
                        period.setLabel(null)
                        period.setValue(null)
                    }
                }
            }
            else -> {
                with(page.binding) {
                    // Any hidden period section is left alone.
                    if (periodLayout.visibility == View.VISIBLE) {
                        periodBegin.visibility = View.VISIBLE
                        periodEnd.visibility = View.VISIBLE
                        period.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                        // The label and value were cleared on "later", so they are refilled from
                        // the page.
                        page.updatePeriodDisplay()
                    }
                }
            }
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {}

    override fun onTabReselected(tab: TabLayout.Tab?) {}
}
