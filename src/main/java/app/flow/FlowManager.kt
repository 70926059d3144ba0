/*
 * Runs queued flows one at a time, first in first out. enqueue adds to the tail and starts a flow
 * if none is running. The running flow must call onFinished with itself, which clears it and
 * starts the next.
 */
package app.flow

class FlowManager : Flow.Listener {

    private val queue = ArrayDeque<Flow>()

    private var current: Flow? = null

    override fun onFinished(flow: Flow) {
        // Identity check: a finish from a flow that is not running throws.
        if (current !== flow) {
            throw IllegalStateException("A flow [$flow] onFinished but is not running one [$current]")
        }
        val message = "flow[$flow] onFinished"
        current = null
        startNext()
    }

    fun startNext() {
        if (current != null) {
            return
        }
        if (queue.isNotEmpty()) {
            current = queue.removeFirstOrNull()
            current?.let {
                val message = "flow[$it] begin"
                it.begin(this)
            }
            return
        }
    }

    fun enqueue(flow: Flow) {
        queue.addLast(flow)
        startNext()
    }
}
