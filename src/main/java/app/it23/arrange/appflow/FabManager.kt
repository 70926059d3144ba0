/*
 * Keeps a draggable button lined up with an offset reported by a list page, or with a list item,
 * by animating the button's top margin and scrolling the page's list. A `CreatorPage` passed to
 * `attach` reports the offset through `OffsetObserver` and idle changes through
 * `ScrollIdleCallback`, and both defer work until the list stops scrolling. Touch drags move the
 * margin directly and call `alignToItem` so the list follows the button. Color and visibility live
 * in one mutable `CreatorItemState` held by `stateLiveData`, whose observer redraws the background
 * and rebinds the page. `pendingAlign` limits queued alignments to one, and `suspended` stops
 * touch handling and alignment.
 */
package app.it23.arrange.appflow

import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.graphics.PointF
import android.graphics.Rect
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup.MarginLayoutParams
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model.color.MaterialColor
import app.arrange.planlist.FabHideRunnable
import app.it23.arrange.view.Callback
import com.google.android.material.button.MaterialButton
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.google.android.material.shape.MarkerEdgeTreatment
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.RoundedCornerTreatment
import com.google.android.material.shape.ShapeAppearanceModel
import kotlin.math.abs
import kotlin.math.min

class FabManager(
	private val fab: MaterialButton,
	private val fragment: Fragment,
	color: MaterialColor,
) {
	companion object {
		/**
		 * Moves the button's vertical center onto the page offset by animating its top margin, or
		 * falls back to `alignToItem` when there is no offset or it lies outside the list's
		 * visible height.
		 */
		fun alignFab(manager: FabManager, page: CreatorPage) {
			// The last offset pushed through `OffsetObserver` wins over the page's own `offset`.
			val offset = manager.scrollOffset ?: page.offset
			when {
				offset == null -> manager.alignToItem(page)
				// y: fab geometric center
				else -> {
					val group = page.recycler
					val fr = Rect()
					manager.fab.getGlobalVisibleRect(fr)
					val rr = Rect()
					group.getGlobalVisibleRect(rr)
					val y = (fr.top - rr.top) + (fr.height() / 2)
					val buffer = (manager.fab.layoutParams as MarginLayoutParams).topMargin
					// Example: topMargin 100, button center 250 px below the list's top, offset
					// 180 gives 100 - (250 - 180) = 30, raising the center by 70 to 180.
					val targetYMargin = buffer - (y - offset)
					when {
						// An empty visible rect for either view ends in a RuntimeException, so
						// both views must be laid out and on screen before this runs.
						fr.isEmpty || rr.isEmpty -> throw RuntimeException()
						offset < 0 || offset > rr.height() -> manager.alignToItem(page)
						else -> manager.animateMargin(buffer, targetYMargin)
					}
				}
			}
		}

		/**
		 * At most one alignment is queued: while `pendingAlign` is non-null, further calls post
		 * nothing.
		 */
		fun scheduleAlign(manager: FabManager, page: CreatorPage) {
			if (manager.pendingAlign == null) {
				val group = page.recycler
				val task = FabHideRunnable(manager, page)
				group.post(task)
				manager.pendingAlign = task
			}
		}
	}
	interface CreatorPage {
		val viewLifecycle: Lifecycle
		val recycler: RecyclerView
		fun scrollTo(position: Int)
		fun bind(color: MaterialColor, visible: Boolean)
		val offset: Int?
		val target: Int?
		fun setOffsetListener(listener: Callback<Int>?)
		fun setIdleListener(listener: Callback<Boolean>?)

		/**
		 * Mutable state shared by reference: `updateState` edits this instance in place and
		 * re-sets it on the LiveData.
		 */
		class CreatorItemState(color: MaterialColor, visible: Boolean) {
			var color: MaterialColor = color

			var visible: Boolean = visible

			override fun equals(other: Any?): Boolean {
				if (this === other) return true
				if (javaClass != other?.javaClass) return false
				other as CreatorItemState
				// Color is compared by identity, not with `equals`.
				if (color !== other.color) return false
				if (visible != other.visible) return false
				return true
			}

			override fun hashCode(): Int {
				var result = color.hashCode()
				result = 31 * result + visible.hashCode()
				return result
			}
		}
	}
	/**
	 * Set by `scheduleAlign` to the posted task and cleared only by code outside this class.
	 */
	var pendingAlign: Runnable? = null
	var creatorPage: CreatorPage? = null
		private set
	/**
	 * Non-null only between an `OffsetObserver` update and a reset by idle-false, `attach` or
	 * suspension; it also picks the marker edge shape and the tap behavior.
	 */
	private var scrollOffset: Int? = null
	private val stateLiveData = MutableLiveData<CreatorPage.CreatorItemState>()
	private var suspended = false
	/**
	 * The same object first stored in `stateLiveData`, so later `updateState` edits show through
	 * it.
	 */
	val currentState: CreatorPage.CreatorItemState

	/**
	 * Drags move the button's top margin with the finger and scroll the list after each slop-sized
	 * step, then align on release.
	 */
	private val touchListener = object : View.OnTouchListener {
		private val touchSlop: Int
		private val gestureDetector: GestureDetector
		private var marginRect: Rect? = null
		private var downPoint: PointF? = null
		private var lastPoint: PointF? = null

		init {
			val configuration = ViewConfiguration.get(fab.context)
			touchSlop = configuration.scaledTouchSlop
			gestureDetector = GestureDetector(fab.context, object : GestureDetector.SimpleOnGestureListener() {
				override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
					// With no offset, a tap queues an alignment instead of a click; with one, it
					// fires the button's normal click.
					if (scrollOffset == null) {
						creatorPage?.let { scheduleAlign(this@FabManager, it) }
					} else {
						fab.performClick()
					}
					return true
				}
			})
			(fab.layoutParams as MarginLayoutParams)
		}

		override fun onTouch(v: View, event: MotionEvent): Boolean {
			// While suspended, returning false leaves the event to the view's default handling.
			if (suspended) return false
			if (gestureDetector.onTouchEvent(event)) return true
			when (event.action) {
				MotionEvent.ACTION_DOWN -> {
					v.isPressed = true
					// Raw screen coordinates are used because the view itself moves under the
					// finger.
					downPoint = PointF(event.rawX, event.rawY)
					lastPoint = downPoint
					(v.layoutParams as MarginLayoutParams).let {
						marginRect = Rect(
							it.leftMargin,
							it.topMargin,
							it.rightMargin,
							it.bottomMargin
						)
					}
				}
				MotionEvent.ACTION_MOVE -> {
					if (downPoint == null || marginRect == null) return false
					// The new margin is the margin at press plus the total finger travel, so drift
					// does not build up across move events.
					val newTopMargin = marginRect!!.top + (event.rawY - downPoint!!.y).toInt()
					(v.layoutParams as MarginLayoutParams).setMargins(
						marginRect!!.left,
						newTopMargin,
						marginRect!!.right,
						marginRect!!.bottom
					)
					v.requestLayout()
					val diff = event.rawY - lastPoint!!.y
					// Example: with slop 8, a 10 px move since the last checkpoint resets the
					// checkpoint and realigns the list; a 5 px move does not.
					if (abs(diff) > touchSlop) {
						lastPoint = PointF(event.rawX, event.rawY)
						creatorPage?.let { alignToItem(it) }
					}
				}
				MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
					v.isPressed = false
					creatorPage?.let { alignFab(this@FabManager, it) }
				}
			}
			return true
		}
	}

	init {
		fab.setOnTouchListener(touchListener)
		// Needs the fragment's view to exist, since `viewLifecycleOwner` throws otherwise; each
		// state change redraws the background and rebinds the attached page.
		stateLiveData.observe(fragment.viewLifecycleOwner, Observer<CreatorPage.CreatorItemState> { state ->
			updateBackground()
			creatorPage?.bind(state.color, state.visible)
		})
		currentState = CreatorPage.CreatorItemState(color, false)
		stateLiveData.value = currentState
	}

	private var marginAnimator: ValueAnimator? = null
	private var lifecycleObserver: LifecycleEventObserver? = null

	/**
	 * Receives offsets from the page and moves the button to them, waiting for scroll idle when
	 * the list is moving or the offset is off screen.
	 */
	class OffsetObserver(
		private val manager: FabManager,
		private val view: RecyclerView,
		private val creatorPage: CreatorPage
	) : Callback<Int> {
		private val listener = OffsetScrollListener(this)

		override fun accept(it: Int) {
			// Only the first offset after a null one triggers a redraw, which adds the marker
			// edge.
			val prevNull = manager.scrollOffset == null
			manager.scrollOffset = it
			if (!manager.suspended) {
				if (prevNull) manager.updateBackground()
				// While the button is pressed the drag owns the margin, so only the offset is
				// stored.
				if (!manager.fab.isPressed) {
					val fr = Rect()
					manager.fab.getGlobalVisibleRect(fr)
					val rr = Rect()
					view.getGlobalVisibleRect(rr)
					val y = (fr.top - rr.top) + (fr.height() / 2)
					val buffer = (manager.fab.layoutParams as MarginLayoutParams).topMargin
					val newMargin = buffer - (y - it)
					when {
						fr.isEmpty || rr.isEmpty -> {}
						it < 0 || it > rr.height() -> {
							// Remove-then-add keeps exactly one registration of the same listener.
							view.removeOnScrollListener(listener)
							view.addOnScrollListener(listener)
						}
						else -> {
							when (view.scrollState) {
								RecyclerView.SCROLL_STATE_IDLE -> {
									view.removeOnScrollListener(listener)
									manager.animateMargin(buffer, newMargin)
								}
								else -> {
									// wait for the scroll to end before moving the FAB
									view.removeOnScrollListener(listener)
									view.addOnScrollListener(listener)
								}
							}
						}
					}
				}
			}
		}

		/**
		 * On idle, unregisters itself and uses the newest stored offset, so offsets received
		 * during the scroll collapse into one move.
		 */
		class OffsetScrollListener(private val parent: OffsetObserver) : RecyclerView.OnScrollListener() {
			override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
				when (newState) {
					RecyclerView.SCROLL_STATE_IDLE -> {
						parent.view.removeOnScrollListener(this)
						when (val offset = parent.manager.scrollOffset) {
							null -> {}
							else -> {
								val fr = Rect()
								parent.manager.fab.getGlobalVisibleRect(fr)
								val rr = Rect()
								parent.view.getGlobalVisibleRect(rr)
								val y = (fr.top - rr.top) + (fr.height() / 2)
								val buffer = (parent.manager.fab.layoutParams as MarginLayoutParams)
									.topMargin
								val newMargin = buffer - (y - offset)
								when {
									fr.isEmpty || rr.isEmpty -> {}
									offset < 0 || offset > rr.height() -> scheduleAlign(
										parent.manager,
										parent.creatorPage
									)
									else -> {
										// Scrolls the list to the item under the button, then
										// animates the button to the offset.
										parent.manager.alignToItem(parent.creatorPage)
										parent.manager.animateMargin(buffer, newMargin)
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Reacts to the page's idle flag: false clears the stored offset, and every call queues an
	 * alignment now or after the current scroll ends.
	 */
	class ScrollIdleCallback(
		private val manager: FabManager,
		private val view: RecyclerView,
		private val creatorPage: CreatorPage
	) : Callback<Boolean> {
		private val listener = ScrollIdleListener(this)

		override fun accept(it: Boolean) {
			if (!it) manager.scrollOffset = null
			if (!manager.suspended) {
				when (view.scrollState) {
					RecyclerView.SCROLL_STATE_DRAGGING, RecyclerView.SCROLL_STATE_SETTLING -> {
						view.removeOnScrollListener(listener)
						view.addOnScrollListener(listener)
					}
					else -> scheduleAlign(manager, creatorPage)
				}
			}
		}

		class ScrollIdleListener(private val parent: ScrollIdleCallback) : RecyclerView.OnScrollListener() {
			override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
				when (newState) {
					RecyclerView.SCROLL_STATE_IDLE -> {
						parent.view.removeOnScrollListener(this)
						scheduleAlign(parent.manager, parent.creatorPage)
					}
				}
			}
		}
	}

	/**
	 * The parameters are the start and end top margins; other margins are left as they are.
	 */
	fun animateMargin(newMargin: Int, newYMargin: Int) {
		// Cancelling first stops an older animation from writing margins at the same time.
		marginAnimator?.cancel()
		val animator = ValueAnimator.ofInt(newMargin, newYMargin).apply {
			duration = 300
			addUpdateListener {
				val params = fab.layoutParams as MarginLayoutParams
				params.setMargins(
					params.leftMargin,
					it.animatedValue as Int,
					params.rightMargin,
					params.bottomMargin
				)
				fab.requestLayout()
			}
		}
		animator.start()
		marginAnimator = animator
	}

	/**
	 * Picks a list position from the item at the button's height and asks the page to scroll
	 * there; with no children it scrolls to 0.
	 */
	fun alignToItem(page: CreatorPage) {
		val containerView = page.recycler
		if (containerView.childCount == 0) {
			page.scrollTo(0)
		} else {
			val fr = Rect()
			fab.getGlobalVisibleRect(fr)
			val rr = Rect()
			containerView.getGlobalVisibleRect(rr)
			val y = (fr.top - rr.top) + (fr.height() / 2)
			when {
				fr.isEmpty || rr.isEmpty -> throw RuntimeException()
				else -> {
					val x = containerView.width / 2f
					// topmost child under the list's horizontal center at the fab's height
					var anchor: View? = null
					// Walks children from last to first, including translations, so the topmost
					// drawn child at the list's horizontal center wins.
					for (i in containerView.childCount - 1 downTo 0) {
						val child = containerView.getChildAt(i)
						val tX = child.translationX
						val tY = child.translationY
						if (x >= child.left + tX && x <= child.right + tX
							&& y >= child.top + tY && y <= child.bottom + tY) {
							anchor = child
							break
						}
					}
					when (anchor) {
						null -> {
							// otherwise the first child whose bottom lies below the fab
							val count = containerView.childCount
							for (i in 0 until count) {
								val child = containerView.getChildAt(i)
								if (child.bottom + containerView.translationY > y) {
									anchor = child
									break
								}
								if (child.top + containerView.translationY > y && i - 1 >= 0) {
									containerView.getChildAt(i - 1)
								}
							}
						}
					}
					val layoutManager = containerView.layoutManager as LinearLayoutManager
					val first = layoutManager.findFirstVisibleItemPosition()
					val lowerBound = layoutManager.findFirstCompletelyVisibleItemPosition()
					val last = layoutManager.findLastVisibleItemPosition()
					val upperBound = layoutManager.findLastCompletelyVisibleItemPosition()
					// Example: first visible 3, first fully visible 4, last visible 9, last fully
					// visible 8 gives start 4 and end 9 with no offset, and start 4 and end 9 with
					// one.
					val startScroll = when {
						scrollOffset == null -> first + 1
						else -> lowerBound
					}
					val endScroll = when {
						scrollOffset == null -> last
						else -> upperBound + 1
					}
					val newScroll = when (anchor) {
						null -> {
							val bottom = min(
								rr.height(),
								containerView.getChildAt(containerView.childCount - 1).bottom
							)
							when {
								// With no anchor, the button's distance to the list top is
								// compared with its distance to the last child's clipped bottom to
								// choose start or end.
								abs(y + 0) < abs(y - bottom) -> startScroll
								else -> endScroll
							}
						}
						else -> {
							val anchorScroll = containerView.findContainingViewHolder(anchor)!!.layoutPosition
							when {
								// Anchors at or beyond the fully visible bounds map to the range
								// ends; a clipped anchor maps to the side still inside, and
								// otherwise the nearer edge decides.
								anchorScroll <= lowerBound -> startScroll
								anchorScroll >= upperBound -> endScroll
								anchor.top <= 0 -> anchorScroll + 1
								anchor.bottom >= rr.height() -> anchorScroll
								abs(y - anchor.top) < abs(y - anchor.bottom) -> anchorScroll
								else -> anchorScroll + 1
							}
						}
					}
					// With no item fully visible yet (list not laid out) the bounds are -1.
					page.scrollTo(newScroll.coerceAtLeast(0))
				}
			}
		}
	}

	/**
	 * Detaches listeners and the lifecycle observer from any previous page and clears its offset
	 * before wiring the new page.
	 */
	fun attach(page: CreatorPage) {
		creatorPage?.also {
			scrollOffset = null
			it.setIdleListener(null)
			it.setOffsetListener(null)
			lifecycleObserver?.let { o -> it.viewLifecycle.removeObserver(o) }
		}
		creatorPage = page
		stateLiveData.value?.let {
			page.bind(it.color, it.visible)
		}
		val view = page.recycler
		page.setIdleListener(ScrollIdleCallback(this, view, page))
		page.setOffsetListener(OffsetObserver(this, view, page))
		val observer = object : LifecycleEventObserver {
			override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
				if (event == Lifecycle.Event.ON_START) {
					// A Lifecycle observer added late gets catch-up events, so a page that has
					// already started aligns right away.
					scheduleAlign(this@FabManager, page)
				}
			}
		}
		lifecycleObserver = observer
		page.viewLifecycle.addObserver(observer)
	}

	/**
	 * Posting waits for layout so `fab.height` is known when sizing the marker edge.
	 */
	fun updateBackground() {
		stateLiveData.value?.let {
			fab.post {
				val button = fab
				// update corner shape
				val builder = ShapeAppearanceModel.builder()
				builder.setAllCorners(RoundedCornerTreatment())
				builder.setAllCornerSizes(ShapeAppearanceModel.PILL)
				if (scrollOffset != null) {
					// The left edge becomes a marker point only while an offset is held.
					builder.setLeftEdge(MarkerEdgeTreatment(fab.height / 2f))
				}
				// update color
				val shapeModel = builder.build()
				val shapeDrawable = MaterialShapeDrawable(shapeModel)
				shapeDrawable.fillColor = (
					ColorStateList.valueOf(
						fab.context.getColor(MaterialColor.colorRes(it.color))
					)
				)
				button.background = shapeDrawable
			}
		}
	}

	fun updateState(color: MaterialColor?, visible: Boolean?) {
		// Does nothing before any state is set; a null argument leaves that field unchanged.
		stateLiveData.value = (stateLiveData.value?.also { state ->
			color?.let { state.color = it }
			visible?.let { state.visible = it }
		})
	}

	/**
	 * Suspending drops the offset and redraws the plain shape; resuming redraws and queues an
	 * alignment unless one is already pending.
	 */
	fun setSuspended(value: Boolean) {
		suspended = value
		when (value) {
			true -> {
				scrollOffset = null
				updateBackground()
			}
			else -> {
				updateBackground()
				creatorPage?.let { if (pendingAlign == null) scheduleAlign(this, it) }
			}
		}
	}

}
