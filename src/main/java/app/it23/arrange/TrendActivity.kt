/*
 * Shows a trend chart for one plan and, when the layout has an info container, an info panel
 * beside it. Plan id and user come from the intent extras and are passed to PlanViewModel. The
 * plan observer sets the toolbar title. The items observer combines the current plan with its
 * loaded items into a ProjectProgress and posts it to chartData. Both nested fragments cast their
 * host to TrendActivity and observe that same chartData, so they must be attached to this
 * activity.
 */
package app.it23.arrange

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import app.model.color.ProjectProgress
import app.it23.arrange.view.SplitActivity
import app.arrange.viewmodel.PlanViewModel
import app.ui.binding.CollapsingToolbarBinding as ActivityTrendBinding
import androidx.lifecycle.MutableLiveData

class TrendActivity : SplitActivity() {

    private lateinit var binding: ActivityTrendBinding

    /**
     * The view model is scoped to this activity's store, so it outlives configuration changes
     * while the activity is recreated.
     */
    private val viewModel: PlanViewModel by ViewModelLazy(
        PlanViewModel::class,
        { viewModelStore },
        { defaultViewModelProviderFactory }
    )

    /**
     * Public so the nested fragments can read it through their host activity; it stays empty until
     * the item count matches the plan.
     */
    val chartData = MutableLiveData<ProjectProgress>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val b = ActivityTrendBinding.inflate(layoutInflater)
        setContentView(b.root)

        binding = b

        if (savedInstanceState == null) {

            /**
             * show chart
             */
            supportFragmentManager.beginTransaction().apply {

                replace(binding.chart.id, MyChartFragment())

            }.commit()

            // info is nullable because the container exists only in some layouts; without it only
            // the chart is added.
            binding.info?.also {

                /**
                 *  show info
                 */
                supportFragmentManager.beginTransaction().apply {

                    replace(it.id, MyInfoFragment())

                }.commit()
            }
        }

        binding.toolbar?.also {

            setSupportActionBar(it)

            supportActionBar?.also {

                // show home and title, clear the other display options
                it.setDisplayOptions(10, 31)
            }

            // A DrawerArrowDrawable at progress 1.0 draws fully as a back arrow.
            it.navigationIcon = DrawerArrowDrawable(it.context).apply {
                progress = 1.0f
            }

        }

        // Missing extras fall back to 0 and "init", the same defaults PlanActivity uses.
        val planId = intent.getLongExtra("plan", 0L)
        val userId = intent.getStringExtra("user") ?: "init"

        viewModel.setPlan(planId, userId)

        /**
         * Observe the plan of [viewModel]
         */
        viewModel.planLiveData.observe(this, Observer { plan ->

            if (plan == null) return@Observer

            /**
             * Responding to [plan] changes.
             */
            supportActionBar?.also {

                it.title = plan.name
                it.setDisplayShowTitleEnabled(true)
            }

            binding.toolbar?.title = plan.name

        })

        /**
         * Observe the tasks of [viewModel]
         */
        viewModel.itemsLiveData.observe(this, Observer { items ->

            /**
             * Responding to task changes.
             */
            viewModel.planLiveData.value?.also { plan ->

                if (plan.items.size == items.size) {

                    val data = ProjectProgress(plan, items)

                    // postValue delivers on the main thread; several posts before delivery leave
                    // only the latest.
                    chartData.postValue(data)
                }

            }

        })

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    class MyChartFragment : TrendChartFragment() {

        override fun getTrendData(): LiveData<ProjectProgress> {
            // Assumes the host is TrendActivity; the cast fails under any other activity.
            return (activity as TrendActivity).chartData
        }

        override fun onChartDataReady() {}

        override fun onDestroyView() {
            super.onDestroyView()
        }

    }

    class MyInfoFragment : TrendInfoFragment() {

        override fun getChartData(): LiveData<ProjectProgress> {
            // Shares the same LiveData as the chart, so both fragments show the same
            // ProjectProgress.
            return (activity as TrendActivity).chartData
        }

        override fun onViewReleased() {}

        override fun onDestroyView() {
            super.onDestroyView()
        }

    }

    companion object

}
