package app.it23.arrange

import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import app.arrange.storage.UserRepository
import app.arrange.ui.CheckUserInitializeCoroutine
import app.flow.Flow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Makes sure the default user "init" exists with a subject (importing the older version's data on
 * the first start), then finishes on the main thread.
 */
class DataInitializeFlow(private val activity: ComponentActivity, private val repository: UserRepository) : Flow {

    override fun begin(listener: Flow.Listener) {
        activity.lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                CheckUserInitializeCoroutine(DataInitializeService(activity, repository)) {}.run(this)
            }
            listener.onFinished(this@DataInitializeFlow)
        }
    }
}
