/*
 * Runs the wrapped action's Runnable once run has stored the scope, and exposes that scope's
 * context as its own. Reading coroutineContext before run throws NullPointerException.
 */
package app.arrange.ui

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.CoroutineContext

internal class CallbackRunCoroutine(private val action: RunnableAction) : CoroutineScope {
    private var scope: CoroutineScope? = null

    fun run(scope: CoroutineScope) {
        this.scope = scope
        action.runnable.run()
    }

    override val coroutineContext: CoroutineContext
        get() = scope!!.coroutineContext
}
