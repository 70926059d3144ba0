package app.billing

import kotlin.jvm.internal.Ref

class SessionIdListener<ResultT>(
    val holder: Ref.ObjectRef<Int?>,
) :
    l.c.a.e.a.g.c<ResultT> {
    override fun a(sessionId: ResultT) {
        // Throws unless the result is a non-null Int.
        holder.element = sessionId as Int
    }
}
