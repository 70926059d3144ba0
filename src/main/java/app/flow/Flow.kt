package app.flow

/**
 * A unit of work that [FlowManager] runs one at a time.
 */
interface Flow {

    /**
     * Call listener.onFinished with this same instance when done, or later flows never start.
     */
    fun begin(listener: Listener)

    interface Listener {
        fun onFinished(flow: Flow)
    }
}
