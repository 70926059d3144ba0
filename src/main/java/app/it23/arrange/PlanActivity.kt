/*
 * Shows one plan's page in a fragment that fills this activity's root view. The plan id and user
 * identity travel from the intent extras written by createIntent into the fragment's arguments.
 * The nested fragment colors the status bar from the style's color triple. When deleteSelected is
 * called, it closes the activity with result code 9.
 */
package app.it23.arrange

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import app.it23.arrange.appflow.PlanPageFragment
import app.model.color.MaterialColor
import app.it23.arrange.view.SplitActivity
import app.ui.binding.NavHostBinding as SimpleNavhostActivityBinding

class PlanActivity : SplitActivity() {

    private lateinit var binding: SimpleNavhostActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        /**
         * Inflate the layout for this activity
         */
        val b = SimpleNavhostActivityBinding.inflate(layoutInflater)
        setContentView( b.root )

        binding = b

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, so it is not replaced a second time.
        if (savedInstanceState == null) {

            // These keys must match the ones createIntent writes; a missing plan gives 0 and a
            // missing user gives "init".
            val idPlan = intent.getLongExtra("plan", 0L)
            val userId = intent.getStringExtra("user") ?: "init"

            supportFragmentManager.beginTransaction().apply {

                replace(
                    binding.root.id,
                    MyPlanPageFragment().apply {
                        // The fragment receives the plan id under "id", not the "plan" key used on
                        // the intent.
                        arguments = (Bundle().apply {
                            putLong("id", idPlan)
                            putString("user", userId)
                        })
                    }
                )

            }.commit()

        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Up navigation simply finishes this activity instead of navigating within a back
            // stack.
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
        // Returning true lets the options menu be shown even though nothing is inflated into it
        // here.
        return true
    }

    class MyPlanPageFragment : PlanPageFragment() {

        override fun releaseViews() {}

        override fun applyStyle(style: MaterialColor) {
            // Only the third color of the resolved triple is used, for the status bar.
            val resolvedColor = MaterialColor.getColorTriple(style)

            // When the fragment is detached, activity is null and the status bar is left
            // unchanged.
            activity?.also { activity ->
                activity.window.statusBarColor = activity.getColor(
                    resolvedColor.third
                )
            }
        }

        override fun deleteSelected() {
            activity?.also { activity ->
                activity.setResult(9, activity.intent)
                activity.finish()
            }
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }

    }

    companion object {

        /**
         * Builds the launch intent whose "plan" and "user" extras onCreate reads back.
         */
        fun createIntent(context: Context, plan: Long, userIdentity: String): Intent {

            return Intent(context, PlanActivity::class.java).apply {

                putExtra("plan", plan)
                putExtra("user", userIdentity)

            }

        }

    }

}
