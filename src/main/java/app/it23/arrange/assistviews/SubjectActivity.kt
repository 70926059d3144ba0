/*
 * Hosts a single subject page in an activity. On first creation it reads the subject id and user
 * identity from the launching intent and places a MySubjectPageFragment in the root container; on
 * later recreations the fragment manager restores that fragment instead. The nested fragment
 * colors the status bar from its style and puts a back arrow on its toolbar. When its view is
 * destroyed, it puts the earlier status bar color back. The home item closes the activity.
 */
package app.it23.arrange.assistviews

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.fragment.app.commit
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.arrange.storage.UserRepository
import app.it23.arrange.appflow.SubjectPageFragment
import app.it23.arrange.view.SplitActivity
import app.model.color.MaterialColor
import app.ui.binding.NavHostBinding
import org.koin.android.ext.android.inject

@Suppress("unused")
class SubjectActivity : SplitActivity() {
    private lateinit var binding: NavHostBinding
    private val userService: UserRepository by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = NavHostBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Runs only on first creation, because after a configuration change the fragment manager
        // already restores the fragment and replacing it would discard its state. Missing extras
        // become subject 0 and user "init".
        if (savedInstanceState == null) {
            val subjectId = intent.getLongExtra("subject", 0)
            val userIdentity = intent.getStringExtra("user") ?: "init"
            supportFragmentManager.commit {
                replace(binding.root.id, MySubjectPageFragment().apply {
                    arguments = SubjectPageFragment.createArguments(subjectId, userIdentity)
                })
            }
        }
    }

    /**
     * Returning true lets the menu show without the activity inflating any items of its own.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home item is the toolbar's navigation button, and here it ends the activity.
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }

    class MySubjectPageFragment : SubjectPageFragment() {
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // Restore the status bar color that was in place when the view was created.
            viewLifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
                // Stays null until ON_CREATE is seen; if it is still null at ON_DESTROY, nothing
                // is restored.
                var savedStatusBarColor: Int? = null
                // A lifecycle replays the events it has already passed to a newly added observer,
                // so ON_CREATE is delivered even if the view lifecycle reached it before this
                // observer was added.
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    when (event) {
                        Lifecycle.Event.ON_CREATE -> {
                            activity?.let {
                                savedStatusBarColor = it.window.statusBarColor
                            }
                        }
                        Lifecycle.Event.ON_DESTROY -> {
                            val hostActivity = activity
                            savedStatusBarColor?.let { color ->
                                val window = hostActivity?.window
                                // Writes only when the color actually differs and the fragment is
                                // still attached; once detached, activity is null and the write is
                                // skipped.
                                if (color != window?.statusBarColor
                                    && hostActivity != null
                                ) {
                                    hostActivity.window?.statusBarColor = color
                                }
                            }
                        }
                        else -> {}
                    }
                }
            })
            binding.toolbar.let {
                // Progress 1 draws the drawer icon fully in its arrow form, giving a back arrow.
                it.navigationIcon =
                    DrawerArrowDrawable(it.context).apply { progress = 1f }
            }
        }

        override fun applyStyle(style: MaterialColor) {
            // Only the third color of the triple is used, resolved as a color resource by the host
            // activity; with no activity attached nothing changes.
            val colorPair = MaterialColor.getColorTriple(style)
            activity?.let {
                val window = it.window
                window.statusBarColor = it.getColor(colorPair.third)
            }
        }

        override fun onSetupPages() {
        }
    }

    companion object
}
