/*
 * Adds two definitions to a Koin module: a single UserRepository built by AppCacheFactory and a
 * Unit factory from UnitDefinition.
 */
package app.arrange.ui

import app.arrange.storage.UserRepository
import org.koin.core.module.Module

object KoinModuleRegistrar : Function1<Module, Unit> {
    override fun invoke(module: Module) {
        module.single<UserRepository>(definition = AppCacheFactory)
        module.factory<Unit>(definition = UnitDefinition)
    }
}
