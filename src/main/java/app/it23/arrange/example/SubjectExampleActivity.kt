/*
 * Shows an example subject under the "exp" user. On a fresh start it switches to or creates that
 * user, decodes a FullExample from the string resource whose id comes in the intent, imports it on
 * an IO coroutine and shows the new subject in a page fragment. The subject's id is kept across
 * recreation and deleted under the same user once the activity is really destroyed. selectUser
 * must succeed before cache.session is read.
 */
package app.it23.arrange.example

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.commit
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.arrange.storage.UserRepository
import app.it23.arrange.view.SplitActivity
import app.ui.binding.NavHostBinding as SimpleNavhostActivityBinding
import app.it23.arrange.appflow.SubjectPageFragment
import app.it23.arrange.assistviews.SubjectActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import org.koin.android.ext.android.inject

class SubjectExampleActivity : SplitActivity() {
    val cache by inject<UserRepository>()
    lateinit var binding: SimpleNavhostActivityBinding
    // The imported subject's id, deleted again on destroy. A recreation carries it over, since the
    // restored fragment still shows the subject.
    private var subject: Long? = null

    companion object {
        /**
         * "example" is a string resource id whose text is FullExample JSON.
         */
        fun createIntent(context: Context, example: Int): Intent {
            val intent = Intent(context, SubjectExampleActivity::class.java)
            intent.putExtra("example", example)
            return intent
        }

        /**
         * Returns true without changes when the user is already current. A missing user is created
         * with the identity as both arguments. Returns false only if creation fails or the new
         * user can't be found afterwards.
         */
        fun selectUser(activity: SubjectExampleActivity, userIdentity: String): Boolean
        {
            if(activity.cache.currentUser()?.identity != userIdentity) {
                val user = activity.findUser(userIdentity)
                if(user == null) {
                    if (activity.cache.createUser(userIdentity, userIdentity)) {
                        val createdUser = activity.findUser(userIdentity)
                        if(createdUser != null) activity.cache.switchUser(createdUser)
                        else return false
                    } else return false
                }
                else activity.cache.switchUser(user);
            }
            return true
        }
    }

    /** Creates the activity. */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SimpleNavhostActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Lets this new instance delete the subject imported by the previous one.
        savedInstanceState?.let {
            if (it.containsKey("subject")) subject = it.getLong("subject")
        }
        // A restored instance keeps its restored fragment, so a second copy is not imported.
        if(savedInstanceState == null) {
            // Imports the example subject on create.
            lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    when (event) {
                        Lifecycle.Event.ON_CREATE -> {
                            // If the user can't be selected, nothing is imported and the activity
                            // stays empty.
                            if(!selectUser(this@SubjectExampleActivity, "exp"))
                                return
                            // The !! throws if no session is set after a successful selectUser.
                            val repository = cache.session!!
                            val example = Json.decodeFromString<FullExample>(getString(intent.getIntExtra("example", 0)))
                            lifecycleScope.launch(Dispatchers.IO) {
                                val subjectId = FullExample.IdResolver(repository).importExample(example)
                                // Fragment transactions and the subject field are handled back on
                                // the main thread.
                                lifecycleScope.launch(Dispatchers.Main) {
                                    // Set before the fragment is shown, so the save and destroy
                                    // steps can see it.
                                    subject = subjectId
                                    supportFragmentManager.commit {
                                        replace(binding.root.id, SubjectActivity.MySubjectPageFragment().apply { arguments = SubjectPageFragment.createArguments(subjectId, "exp") } )
                                    }
                                }
                            }
                        }
                        else -> {}
                    }
                }
            })
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        subject?.let { outState.putLong("subject", it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The subject is kept while the activity is recreated: the new instance deletes it.
        if(isChangingConfigurations)
            return
        // The current user may have changed meanwhile, so "exp" is selected again before deleting
        // from its session.
        if(!selectUser(this, "exp"))
            return
        val repository = cache.session!!
        // The id is null if the import never finished, and then nothing is deleted. GlobalScope
        // lets the delete run after this activity's lifecycleScope is cancelled.
        subject?.let { subjectId ->
            GlobalScope.launch(Dispatchers.IO) {
                repository.getSubject(subjectId)?.let {
                    repository.deleteSubject(it)
                }
            }
        }
    }

    /**
     * Returns the first user with this identity, or null.
     */
    fun findUser(userIdentity: String) = cache.listUsers().find { u -> u.identity == userIdentity }

    /**
     * Returning true shows the menu, though no items are inflated.
     */
    override fun onCreateOptionsMenu(menu: Menu) = true

    /** Handles selected options menu. */
    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        // Closing here reaches onDestroy, which removes the imported subject.
        android.R.id.home -> {
            finish()
            true
        }
        else ->super.onOptionsItemSelected(item)
    }
}
