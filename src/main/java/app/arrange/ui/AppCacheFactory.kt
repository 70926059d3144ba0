/*
 * Builds the single UserRepository for the Koin container. It resolves the Android Context from
 * the scope, then returns the process-wide UserRepository.instance, creating it under a lock the
 * first time. Any failure to resolve the Context is rethrown as MissingAndroidContextException.
 */
package app.arrange.ui

import android.content.Context
import app.arrange.storage.UserRepository
import org.koin.android.error.MissingAndroidContextException
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object AppCacheFactory : Function2<Scope, DefinitionParameters, UserRepository> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): UserRepository {
        // The Context is resolved before the instance check, so a missing androidContext() fails
        // every call, even once the repository exists.
        val context: Context = try {
            scope.get<Context>(Context::class, null, null)
        } catch (ex: Exception) {
            throw MissingAndroidContextException("Can't resolve Context instance. Please use androidContext() function in your KoinApplication configuration.")
        }
        val instance = UserRepository.instance
        if (instance == null) {
            // double-checked creation of the shared repository, locked on its companion
            synchronized(UserRepository.Companion) {
                var current = UserRepository.instance
                if (current == null) {
                    // The repository is built with the application context, not the Context
                    // resolved from the scope.
                    val appContext = context.applicationContext
                    current = UserRepository(appContext)
                    UserRepository.instance = current
                }
                return current
            }
        }
        return instance
    }
}
