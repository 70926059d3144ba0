/*
 * Stores a successful task's result, cast to Int, in a shared IntRef holder.
 */
package app.billing

import kotlin.jvm.internal.Ref

class SessionIdListener<ResultT>(
    val holder: Ref.IntRef,
) :
    com.google.android.gms.tasks.OnSuccessListener<ResultT> {
    override fun onSuccess(sessionId: ResultT) {
        holder.element = sessionId as Int
    }
}
