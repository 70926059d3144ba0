/*
 * Selects the "exp" user, creating it when missing, then decodes an example from a string resource
 * named by the "example" intent extra, imports it on an IO coroutine and shows a fragment for the
 * first plan item of the imported subject. The imported subject id lives in a volatile field and
 * passes through the saved instance state. On a destroy that is not a configuration change, the
 * subject is deleted on that user's data. Only a fresh start imports; a restored instance keeps
 * the fragment the fragment manager brings back.
 */
package app.it23.arrange.example

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.commit
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.it23.arrange.PlanActivity
import app.it23.arrange.definitions.PlanSubItem
import app.it23.arrange.definitions.User
import app.arrange.storage.UserRepository
import app.it23.arrange.view.SplitActivity
import app.ui.binding.NavHostBinding as SimpleNavhostActivityBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import org.koin.android.ext.android.inject

class PlanExampleActivity : SplitActivity() {
    private lateinit var binding: SimpleNavhostActivityBinding
    /**
     * The Koin lazy resolves on the first read of userManager, and every later access returns that
     * same instance.
     */
    private val userManagerLazy = inject<UserRepository>()
    private val userManager get() = userManagerLazy.value
    // The imported subject's id, deleted again on destroy. A recreation carries it over, since the
    // restored fragment still shows its plan.
    @Volatile
    private var importedSubject: Long? = null

    companion object {
        /**
         * Returns true when the session already has this identity or has been switched to a found
         * or newly created user; callers read userManager.session!! only after a true result.
         */
        fun selectUserByIdentity(activity: PlanExampleActivity, userIdentity: String): Boolean {
            val currentUser = activity.userManager.currentUser()
            if (currentUser == null || currentUser.identity != userIdentity) {
                val exampleUser = activity.findUserByIdentity(userIdentity)
                if (exampleUser == null) {
                    if (activity.userManager.createUser(userIdentity, userIdentity)) {
                        // createUser yields only a Boolean, so the new user is looked up again by
                        // identity.
                        val newExampleUser = activity.findUserByIdentity(userIdentity)
                        if (newExampleUser != null) {
                            activity.userManager.switchUser(newExampleUser)
                        } else {
                            return false
                        }
                    } else return false
                } else {
                    activity.userManager.switchUser(exampleUser)
                }
            }
            return true
        }
    }

    /**
     * Scans the list and returns the first user with a matching identity, or null when none
     * matches or the list is empty.
     */
    fun findUserByIdentity(userIdentity: String): User? {
        val users = userManager.listUsers()
        return users.find { it.identity == userIdentity }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The home item closes the activity.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }





    /**
     * No items are added here; returning true still lets the menu be shown.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SimpleNavhostActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        savedInstanceState?.let {
            // The restored id lets this instance delete the subject in onDestroy.
            if (it.containsKey("importedSubject")) importedSubject = it.getLong("importedSubject")
        }

        // Importing again on recreation would add a second copy of the example.
        if (savedInstanceState == null) {
            lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    when (event) {
                        Lifecycle.Event.ON_CREATE -> {
                            // Switch to the example user, creating it if needed.
                            if (!selectUserByIdentity(this@PlanExampleActivity, "exp")) {
                                // When no user can be selected, nothing is imported and no
                                // fragment is shown.
                                return
                            }
                            val user = userManager.session!!

                            // Import the example into the user's data, then show its first plan.
                            val example = Json.decodeFromString<FullExample>(
                                getString(intent.getIntExtra("example", 0))
                            )
                            // Import and subject lookup run off the main thread, in a scope
                            // cancelled with the activity.
                            lifecycleScope.launch(Dispatchers.IO) {
                                val subjectID = FullExample.IdResolver(user).importExample(example)
                                // Set before the subject lookup so onDestroy can delete it even
                                // when no fragment is shown; the field is volatile because this IO
                                // thread writes it and the main thread reads it.
                                importedSubject = subjectID
                                // An unreadable subject leaves the screen empty.
                                val subject = user.getSubject(subjectID) ?: return@launch
                                for (item in subject.items) {
                                    // Only the first PlanSubItem is shown; the break stops the
                                    // loop after that one launch.
                                    if (item is PlanSubItem) {
                                        // Fragment transactions are committed on the main
                                        // dispatcher.
                                        lifecycleScope.launch(Dispatchers.Main) {
                                            val id = item.planId
                                            supportFragmentManager.commit {
                                                val leftFragment = PlanActivity.MyPlanPageFragment().apply {
                                                    arguments = Bundle().apply {
                                                        putLong("id", id)
                                                        // The fragment is told the same "exp" identity that
                                                        // was selected above.
                                                        putString("user", "exp")
                                                    }
                                                }
                                                replace(binding.root.id, leftFragment)
                                            }
                                        }
                                        break
                                    }
                                }

                            }
                        }
                        else -> Unit
                    }
                }
            })
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Nothing is written while no import has finished, so a restored instance keeps null.
        importedSubject?.let { outState.putLong("importedSubject", it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The subject is kept while the activity is recreated: the new instance deletes it.
        if (isChangingConfigurations) {
            return
        }
        // The session is set to "exp" again so the deletion works on that user's data.
        if (!selectUserByIdentity(this, "exp")) {
            return
        }
        val user = userManager.session!!
        importedSubject?.let { subjectId ->
            GlobalScope.launch(Dispatchers.IO) {
                // A subject that no longer exists is skipped.
                user.getSubject(subjectId)?.let { user.deleteSubject(it) }
            }
        }
    }
}
