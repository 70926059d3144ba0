/*
 * Fills the dialog's text field with suggestions built from the three most recent task contents,
 * keeping only the first line of each. The database read runs while holding a lock on the session
 * object, and the adapter is swapped on the main thread through runBlocking, so load() returns
 * only after the UI update finishes.
 */
package app.arrange.planlist

import android.widget.ArrayAdapter
import app.it23.arrange.appflow.CreateArrangeDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

internal class EmptyFilterLoader(private val dialog: CreateArrangeDialog) {

    suspend fun load() {
        dialog.run {
            val session = service.session
            // show recent histories
            val result = if (session != null) synchronized(session) {
                checkNotNull(session.getProfile()).database.taskDao().findRecentContents(3)
            } else null

            // A null result, which means there is no session, or an empty list leaves the current
            // adapter untouched.
            if (result?.isNotEmpty() == true) {
                // keep the first line of each content
                val template = result
                        .map {
                            it.split("\n")
                        }
                        .filter {
                            it.isNotEmpty()
                        }
                        .map {
                            it[0]
                        }

                runBlocking(Dispatchers.Main) {
                    presenter.binding.edit.apply {
                        setAdapter(ArrayAdapter(context,
                                android.R.layout.simple_list_item_1, template))
                    }
                }

            }
        }
    }
}
