/*
 * Shows one task in its own activity. The status bar takes the color passed with the intent, and
 * on first creation a MyTaskFragment is placed in the root container with the task id and user
 * identity from the intent. The fragment installs its toolbar as the activity's action bar with a
 * back arrow, strips the done and delete actions, and calls saveTask when its view is destroyed.
 * The home button finishes the activity.
 */
package app.it23.arrange.assistviews

import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.fragment.app.commit
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.transition.Slide
import app.it23.arrange.TaskFragment
import app.it23.arrange.view.SplitActivity
import app.it23.progressapp.R
import app.model.color.MaterialColor
import app.ui.binding.NavHostBinding

@Suppress("unused")
class TaskActivity : SplitActivity() {
    private lateinit var binding: NavHostBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing color extra yields null and falls back to DEFAULT_PRIMARY. The status bar is
        // colored before the layout is inflated.
        val material = intent.getSerializableExtra("color") as MaterialColor? ?: MaterialColor.DEFAULT_PRIMARY
        val colors = MaterialColor.getColorTriple(material)
        window.statusBarColor = getColor(colors.third)

        binding = NavHostBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Missing extras default to task 0 and user "init". They are read on every creation but
        // used only when there is no saved state, since otherwise the fragment manager restores
        // the fragment.
        val taskId = intent.getLongExtra("task", 0)
        val userIdentity = intent.getStringExtra("user") ?: "init"
        if (savedInstanceState == null) {
            supportFragmentManager.commit {
                replace(binding.root.id, MyTaskFragment().apply {
                    arguments = TaskFragment.createArguments(taskId, userIdentity)
                })
            }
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

    class MyTaskFragment : TaskFragment() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // The view slides out toward the bottom edge when this fragment is replaced or
            // removed.
            exitTransition = Slide().apply { slideEdge = Gravity.BOTTOM }
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            val binding = requireBinding()
            setHasOptionsMenu(true)
            (activity as AppCompatActivity).run {
                // The host must be an AppCompatActivity or the cast throws. Making the toolbar the
                // support action bar routes its navigation click to the activity as
                // android.R.id.home.
                setSupportActionBar(binding.toolbar)
                supportActionBar?.apply {
                    // The mask covers logo, show-home, home-as-up, title and custom view; of
                    // these, only show-home is left on and the other four are cleared.
                    setDisplayOptions(
                        ActionBar.DISPLAY_SHOW_HOME,
                        ActionBar.DISPLAY_USE_LOGO or ActionBar.DISPLAY_SHOW_HOME or ActionBar.DISPLAY_HOME_AS_UP or ActionBar.DISPLAY_SHOW_TITLE or ActionBar.DISPLAY_SHOW_CUSTOM
                    )
                }
            }
            binding.toolbar.navigationIcon =
                DrawerArrowDrawable(binding.toolbar.context).apply { progress = 1f }
            // Done and delete are removed entirely from this screen's toolbar menu.
            binding.toolbar.menu.run {
                removeItem(R.id.action_done)
                removeItem(R.id.action_delete)
            }

            viewLifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    when (event) {
                        // saveTask runs whenever the view is torn down, including after the home
                        // button finishes the activity.
                        Lifecycle.Event.ON_DESTROY -> {
                            saveTask()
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
    }

    companion object
}
