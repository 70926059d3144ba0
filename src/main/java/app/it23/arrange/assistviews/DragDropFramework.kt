/*
 * Sets a RecyclerView up as a vertical list and ties the drag-and-drop library's managers to a
 * Lifecycle. On ON_CREATE the drag manager wraps the data adapter, the wrapper becomes the
 * RecyclerView's adapter, and only then are the touch guard and drag manager attached. ON_PAUSE
 * cancels any drag in progress. ON_DESTROY releases both managers and then the wrapper chain.
 */
package app.it23.arrange.assistviews

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils

/**
 * dataAdapter is not kept as a field; only the observer captures it, for wrapping on ON_CREATE.
 */
class DragDropFramework<T: AbstractDraggableItemViewHolder>(
    dataAdapter: DataAdapter<T>,

    private val lifecycle: Lifecycle,
    private val recyclerView: RecyclerView,
    private val touchGuardManager: RecyclerViewTouchActionGuardManager,
    private val dragDropManager: RecyclerViewDragDropManager,
) {

    init {
        with (recyclerView) {
            // The layout manager is set at construction, before any lifecycle event.
            val linearLayoutManager = LinearLayoutManager( context )
            linearLayoutManager.setOrientation( LinearLayoutManager.VERTICAL )
            layoutManager = linearLayoutManager
        }

        // With the androidx LifecycleRegistry, an observer added after ON_CREATE still receives it
        // during addObserver, so setup runs even when construction comes late.
        lifecycle.addObserver( object : LifecycleEventObserver {
            override fun onStateChanged( source: LifecycleOwner, event: Lifecycle.Event ) {
                when (event) {
                    Lifecycle.Event.ON_CREATE -> {
                        // Set up drag and drop
                        //
                        val wrappedAdapter = dragDropManager.createWrappedAdapter( dataAdapter )
                        // The RecyclerView gets the wrapped adapter, not dataAdapter itself.
                        recyclerView.adapter = wrappedAdapter

                        // Attach the touch guard to the RecyclerView
                        //
                        touchGuardManager.attachRecyclerView( recyclerView )

                        // Set the drag and drop event
                        //
                        dragDropManager.attachRecyclerView( recyclerView )
                    }

                    Lifecycle.Event.ON_PAUSE -> {
                        dragDropManager.cancelDrag( )
                    }

                    Lifecycle.Event.ON_DESTROY -> {
                        dragDropManager.release( )

                        // Detach the touch guard from its RecyclerView
                        //
                        // release removes its touch listener and drops the reference to the
                        // RecyclerView.
                        touchGuardManager.release( )

                        // recyclerView.adapter is still the wrapper installed on ON_CREATE, so
                        // releaseAll goes through that wrapper chain.
                        WrapperAdapterUtils.releaseAll( recyclerView.adapter )
                    }

                    else -> { }
                }
            }
        } )
    }

    /**
     * Subclasses still supply view binding and the remaining DraggableItemAdapter callbacks; only
     * the drop check is fixed here.
     */
    abstract class DataAdapter<T>: RecyclerView.Adapter<T>( ), DraggableItemAdapter<T>
            where T: RecyclerView.ViewHolder {
        // Every position accepts a drop.
        override fun onCheckCanDrop( draggingPosition: Int, dropPosition: Int ) = true
    }

}
