package app.arrange.ui.showcase

import android.content.Context
import app.it23.arrange.appflow.PlanNextListFragment
import java.util.LinkedList
import kotlin.jvm.internal.Ref

internal class PlanNextPromptListener(
    holder: PlanNextListFragment.CardViewHolder,
    val pendingQueue: LinkedList<*>,
    val resultHolder: Ref.ObjectRef<Any?>,
    cache: PlanAccentCache,
    fragment: PlanNextListFragment,
    context: Context
) : q.a.a.a.i.f {
    /**
     * Each matching status takes one queued entry; on an empty queue poll returns null and
     * resultHolder stays unchanged.
     */
    override fun a(prompt: q.a.a.a.i, status: Int) {
        // on state 4 or 6, take the next queued prompt
        if (status == 4 ||
            status == 6
        ) {
            (pendingQueue.poll() as q.a.a.a.i.e?)
                ?.let { options -> resultHolder.element = options.c() }
        }
    }
}
