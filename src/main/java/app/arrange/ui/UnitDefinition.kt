/*
 * Koin definition that ignores its scope and parameters and yields Unit; KoinModuleRegistrar's
 * factory uses it.
 */
package app.arrange.ui

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object UnitDefinition : Function2<Scope, DefinitionParameters, Unit> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): Unit = Unit
}
