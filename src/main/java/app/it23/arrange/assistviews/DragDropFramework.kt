package app.it23.arrange.assistviews

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import l.d.a.a.a.c.m_2

/**
 * Sets up a vertical list and ties the adapter setup and teardown to the given lifecycle.
 */
class DragDropFramework<T: l.d.a.a.a.e.a>(
    dataAdapter: DataAdapter<T>,

    private val lifecycle: Lifecycle,
    private val recyclerView: RecyclerView,
    private val touchGuardManager: l.d.a.a.a.d.a,
    private val dragDropManager: m_2,
) {

    init {
        with (recyclerView) {
            // The layout manager is set at construction, before ON_CREATE installs the adapter.
            val linearLayoutManager = LinearLayoutManager( context )
            linearLayoutManager.setOrientation( LinearLayoutManager.VERTICAL )
            layoutManager = linearLayoutManager
        }

        // If the lifecycle is already past CREATED, adding the observer replays ON_CREATE, so
        // setup still runs.
        lifecycle.addObserver( object : LifecycleEventObserver {
            override fun onStateChanged( source: LifecycleOwner, event: Lifecycle.Event ) {
                when (event) {
                    Lifecycle.Event.ON_CREATE -> {
                        // Set up drag and drop
                        //
                        val wrappedAdapter = dragDropManager.f( dataAdapter )
                        // The RecyclerView gets the adapter returned by f, not dataAdapter itself.
                        recyclerView.adapter = wrappedAdapter

                        // Attach the touch guard to the RecyclerView
                        //
                        touchGuardManager.a( recyclerView )

                        // Set the drag and drop event
                        //
                        dragDropManager.a( recyclerView )
                    }

                    Lifecycle.Event.ON_PAUSE -> {
                        dragDropManager.c( false )
                    }

                    Lifecycle.Event.ON_DESTROY -> {
                        dragDropManager.p( )

                        // Detach the touch guard from its RecyclerView
                        //
                        val guardedRecyclerView = touchGuardManager.b
                        // The listener is removed only when both the view and the listener are
                        // set. Both fields are cleared either way, which drops the references to
                        // the RecyclerView.
                        if (guardedRecyclerView != null) {
                            val touchListener = touchGuardManager.a
                            if (touchListener != null) {
                                guardedRecyclerView.removeOnItemTouchListener( touchListener )
                            }
                        }
                        touchGuardManager.a = null
                        touchGuardManager.b = null

                        l.c.a.d.a.J3( recyclerView.adapter )
                    }

                    else -> { }
                }
            }
        } )
    }

    abstract class DataAdapter<T>: RecyclerView.Adapter<T>( ), l.d.a.a.a.c.d<T>
            where T: RecyclerView.ViewHolder

}
