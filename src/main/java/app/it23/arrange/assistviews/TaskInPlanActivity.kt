/*
 * Opens one task that belongs to a plan, carries the plan's weight for it into the editor, and
 * writes back a changed weight. createIntent packs the color, plan, task and user extras. onCreate
 * colors the status bar, loads the plan into PlanViewModel and waits for its first value. It then
 * either places a MyTaskFragment holding the task's weight and unit, or finishes when the plan
 * does not list the task. The fragment reaches the activity's public planViewModel to update the
 * weight when its view is destroyed.
 */
package app.it23.arrange.assistviews

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.fragment.app.commit
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.transition.Slide
import app.arrange.viewmodel.PlanViewModel
import app.arrange.viewmodel.UserViewModel
import app.it23.arrange.TaskFragment
import app.it23.arrange.definitions.Plan
import app.it23.arrange.view.SplitActivity
import app.it23.progressapp.R
import app.model.color.MaterialColor
import app.ui.binding.NavHostBinding

@Suppress("unused")
class TaskInPlanActivity : SplitActivity() {

    private lateinit var binding: NavHostBinding
    private val taskViewModel: UserViewModel by viewModels()
    /**
     * Public so the hosted MyTaskFragment can call setWeights on it through its activity.
     */
    val planViewModel: PlanViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on every creation, including recreations.
        taskViewModel.initialize()

        val material = intent.getSerializableExtra("color") as MaterialColor? ?: MaterialColor.DEFAULT_PRIMARY
        val colors = MaterialColor.getColorTriple(material)
        window.statusBarColor = getColor(colors.third)

        binding = NavHostBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Plan loading starts only on first creation. After a recreation, the activity-scoped view
        // model still holds the plan and the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            val planId = intent.getLongExtra("plan", 0)
            val taskId = intent.getLongExtra("task", 0)
            val userIdentity = intent.getStringExtra("user") ?: "init"
            planViewModel.setPlan(planId, userIdentity)
            planViewModel.planLiveData.observe(this, object : Observer<Plan> {
                override fun onChanged(plan: Plan) {
                    // Removing the observer on the first value makes this a one-shot check, so
                    // later plan updates, such as those from setWeights, do not replace the
                    // fragment again.
                    planViewModel.planLiveData.removeObserver(this)
                    // If the plan's items do not contain this task id, the activity finishes
                    // instead.
                    if (plan.items.contains(taskId)) {
                        supportFragmentManager.commit {
                            val unit = plan.unit
                            // Null when the plan holds no weight for this task; in that case
                            // neither unit nor weight is added and the fragment starts without a
                            // weight.
                            val weight = plan.getWeight(taskId)
                            replace(
                                binding.root.id,
                                MyTaskFragment().apply {
                                    arguments = TaskFragment.createArguments(taskId, userIdentity)
                                        .apply {
                                            if (weight != null) {
                                                putString("unit", unit)
                                                putDouble("weight", weight)
                                            }
                                        }
                                }
                            )
                        }
                    } else finish()
                }
            })
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * The keys written here are the ones onCreate reads, and userIdentity defaults to "init"
         * just like the fallback there.
         */
        fun createIntent(
            context: Context,
            planId: Long,
            color: MaterialColor,
            taskId: Long,
            userIdentity: String = "init",
        ): Intent {
            return Intent(context, TaskInPlanActivity::class.java).apply {
                putExtra("color", color)
                putExtra("plan", planId)
                putExtra("task", taskId)
                putExtra("user", userIdentity)
            }
        }
    }

    class MyTaskFragment : TaskFragment() {
        /**
         * The weight the editor started with, kept so teardown can tell whether it changed; null
         * when the plan gave none.
         */
        private var weight: Double? = null
        /**
         * The unit from the arguments, sent back with any changed weight; empty when none was
         * passed.
         */
        private var unit: String = ""

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            exitTransition = Slide().apply { slideEdge = Gravity.BOTTOM }
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            val binding = requireBinding()
            setHasOptionsMenu(true)
            (activity as AppCompatActivity).run {
                setSupportActionBar(binding.toolbar)
                supportActionBar?.apply {
                    // Of the masked display bits, only show-home is left on.
                    setDisplayOptions(
                        ActionBar.DISPLAY_SHOW_HOME,
                        ActionBar.DISPLAY_USE_LOGO or ActionBar.DISPLAY_SHOW_HOME or ActionBar.DISPLAY_HOME_AS_UP or ActionBar.DISPLAY_SHOW_TITLE or ActionBar.DISPLAY_SHOW_CUSTOM
                    )
                }
            }
            binding.toolbar.navigationIcon =
                DrawerArrowDrawable(binding.toolbar.context).apply { progress = 1f }
            binding.toolbar.menu.run {
                removeItem(R.id.action_done)
                findItem(R.id.action_delete).isVisible = false
            }
            // containsKey is checked because getDouble returns 0.0 for a missing key, which would
            // look like a real weight.
            val args = arguments
            val initialWeight =
                if (args != null && args.containsKey("weight")) arguments?.getDouble("weight") else null
            // When no unit was passed, the current unit, empty at this point, is used.
            val initialUnit = arguments?.getString("unit", unit) ?: unit
            // For arguments weight 2.5 and unit "kg", weightState becomes (2.5, "kg") and both
            // fields take those values. Without a weight, the fields stay null and empty.
            if (initialWeight != null) {
                editState.weightState.value = initialWeight to initialUnit
                weight = initialWeight
                unit = initialUnit
            }

            viewLifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    when (event) {
                        Lifecycle.Event.ON_DESTROY -> {
                            saveTask()
                            val taskId = editState.taskState.value?.id
                            val newWeight = editState.weightState.value?.first
                            // The update runs only when the edited weight differs from the
                            // starting one. Starting at 2.5 and ending at 3.0 sends [(taskId,
                            // 3.0)] with unit "kg" and the plan's current weight value. With no
                            // starting weight, any non-null edited weight is sent. The stored unit
                            // is sent, not the second part of weightState. A fragment with no
                            // activity skips the update.
                            if (taskId != null && newWeight != null && newWeight != weight) {
                                (activity as TaskInPlanActivity?)?.planViewModel?.let { planViewModel ->
                                    planViewModel.setWeights(
                                        listOf(
                                            taskId to newWeight
                                        ),
                                        unit,
                                        planViewModel.planLiveData.value?.weight
                                    )
                                }
                            }
                        }
                        else -> {}
                    }
                }
            })
        }

        override fun onTaskReady() {

        }

        override fun onDoneTask() {

        }

        override fun onDeleteTask() {

        }

        companion object
    }
}
