/*
 * Function object that resolves a UserRepository from Koin through the given component callbacks
 * on each call.
 */
package app.it23.arrange.appflow

import android.content.ComponentCallbacks
import app.arrange.storage.UserRepository
import org.koin.android.ext.android.get

class UserRepositoryProvider (private val callbacks: ComponentCallbacks) : () -> UserRepository {
    override fun invoke() = callbacks.get<UserRepository>()
}
