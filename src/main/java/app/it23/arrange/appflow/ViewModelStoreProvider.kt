/*
 * Calls the owner producer on each invocation and returns that owner's ViewModelStore; the cast
 * throws if the result is not a ViewModelStoreOwner.
 */
package app.it23.arrange.appflow

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProvider(private val ownerProducer: () -> Any?) : () -> ViewModelStore {
    override fun invoke() = (ownerProducer() as ViewModelStoreOwner).viewModelStore
}
