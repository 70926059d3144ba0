/*
 * Wraps a Runnable as a function. invoke blocks the calling thread while the Runnable runs inside
 * a coroutine on the main dispatcher.
 */
package app.arrange.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

internal class RunnableAction(val runnable: Runnable) : () -> Unit {

    override fun invoke() {
        runBlocking(Dispatchers.Main) {
            val coroutine = CallbackRunCoroutine(this@RunnableAction)
            coroutine.run(this)
        }
    }
}
