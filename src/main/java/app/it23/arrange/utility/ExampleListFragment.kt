/*
 * Shows a vertical list of numbered rows and appends one more row every six seconds. onCreateView
 * wires the adapter and three helpers to the same RecyclerView. ItemAdder reaches into
 * NumberAdapter's items list, so it works only while that adapter is installed. AttachListener
 * latches onto the first child attached to the window and keeps a view-tree scroll listener
 * registered on it while that child stays attached.
 */
package app.it23.arrange.utility

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.RecyclerViewBinding as AbcRecyclerviewBinding

class ExampleListFragment : Fragment() {
	override fun onCreateView(inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?) : View? {
		val binding = AbcRecyclerviewBinding.inflate(inflater, container, false)
		val recyclerView = binding.root
		recyclerView.layoutManager = LinearLayoutManager(requireContext())
		recyclerView.adapter = NumberAdapter()
		recyclerView.addOnScrollListener(ScrollListener())
		recyclerView.addOnChildAttachStateChangeListener(AttachListener(recyclerView))
		// ItemAdder reposts itself after each run, so once this first post fires a row is added
		// every 6000 ms for as long as the view keeps running it.
		recyclerView.postDelayed(ItemAdder(recyclerView), 6000)
		return recyclerView
	}
	
	override fun onViewCreated(view : View, savedInstanceState : Bundle?) {
	
	}
	
	override fun onDetach() {
		super.onDetach()
	}
	
	inner class NumberAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
		/**
		 * Starts with 11 entries, 0 to 10. Only the list's size matters, because rows display
		 * their position rather than the stored value.
		 */
		val items = mutableListOf(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10)
		
		inner class NumberViewHolder(textView : TextView, itemView : View) : RecyclerView.ViewHolder(itemView)
		
		override fun onCreateViewHolder(parent : ViewGroup, viewType : Int) : RecyclerView.ViewHolder {
			val textView = TextView(requireContext())
			textView.minHeight = 240
			// The same TextView is passed as both arguments, and onBindViewHolder depends on
			// itemView being that TextView for its cast.
			return NumberViewHolder(textView, textView)
		}
		
		override fun onBindViewHolder(holder : RecyclerView.ViewHolder, position : Int) {
			(holder.itemView as TextView).text = position.toString()
		}
		
		override fun getItemCount() : Int {
			return items.size
		}
		
		init {
			setHasStableIds(true)
		}
		
		/**
		 * Ids equal positions, so appending only ever adds a new highest id. For example, the
		 * first add creates id 11.
		 */
		override fun getItemId(position : Int) : Long {
			return position.toLong()
		}
	}
	
	class ScrollListener() : RecyclerView.OnScrollListener() {
		override fun onScrollStateChanged(recyclerView : RecyclerView, newState : Int) {
		
		}
		override fun onScrolled(recyclerView : RecyclerView, dx : Int, dy : Int) {
		
		}
	}
	
	class AttachListener(val recyclerView : RecyclerView) :
		RecyclerView.OnChildAttachStateChangeListener {
		var attachedView : View? = null
		val scrollListener = object : ViewTreeObserver.OnScrollChangedListener {
			// This listener is registered only after attachedView has been set, and attachedView
			// is never cleared, so it is non-null here.
			override fun onScrollChanged() {
				attachedView!!.top
				recyclerView.scrollState
			}
		}
		
		override fun onChildViewAttachedToWindow(view : View) {
			// Only the first child ever seen is tracked. If that view is recycled and reattached,
			// it registers the listener again, while other children are ignored.
			if(attachedView == null) attachedView = view
			if(attachedView == view) {
				view.viewTreeObserver.addOnScrollChangedListener(scrollListener)
				"onChildViewAttachedToWindow: ${attachedView} : ${(attachedView as TextView).text}"
			}
		}
		
		override fun onChildViewDetachedFromWindow(view : View) {
			if(attachedView == view) {
				view.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
				"onChildViewDetachedFromWindow: ${attachedView} : ${(attachedView as TextView).text}"
			}
		}
	}
	
	class ItemAdder(val recyclerView : RecyclerView) : Runnable {
		override fun run() {
			val items = (recyclerView.adapter as NumberAdapter).items
			// Appending the current size keeps each value equal to its index. With 11 items, 11 is
			// added.
			items.add(items.size)
			(recyclerView.adapter as NumberAdapter).notifyDataSetChanged()
			recyclerView.postDelayed(this, 6000)
		}
	}
}
