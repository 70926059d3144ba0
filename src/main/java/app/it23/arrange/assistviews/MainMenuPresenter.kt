/*
 * Builds and runs a navigation menu: a header that shows the app version, an exit button, and a
 * RecyclerView that lists subjects followed by fixed menu entries. MainMenuPresenter owns a
 * MenuAdapter whose one item list mixes SubjectSummary rows, Triple option rows, String dividers
 * and a Pair button, each mapped to its own view type and view holder. DragDropFramework ties the
 * drag-drop manager to the activity lifecycle: it wraps the adapter when creation is reported and
 * releases both on destroy. Clicks, long clicks and the subject order after a drag go out through
 * Listener, while applyTheme, setSelection and setSubjects come in from the caller.
 */
package app.it23.arrange.assistviews

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.forEach
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.it23.progressapp.R

import app.model.color.MaterialColor
import app.arrange.storage.UserRepository
import app.arrange.dao.SubjectSummary
import app.it23.arrange.view.IdAssigner
import app.ui.binding.MainMenuBinding
import app.ui.binding.ButtonRowBinding as MainMenuPresenterItemButtonBinding
import app.ui.binding.OptionItemBinding
import app.ui.binding.TitleRowBinding as OptionItemDividerBinding

import androidx.appcompat.app.AppCompatActivity as e
import androidx.lifecycle.LifecycleEventObserver as n_2
import androidx.lifecycle.LifecycleOwner as p_2

import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange as k_2
import androidx.lifecycle.Lifecycle
import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils

/**
 * All wiring happens in the constructor; the activity is used only for its lifecycle, which
 * decides when the adapter is attached to the RecyclerView and when it is released.
 */
class MainMenuPresenter(
    private val activity: e,
    val viewBinding: MainMenuBinding,
    appRepository: UserRepository
) {
    /**
     * The adapter is an inner class, so its holders read this presenter's listener and theme when
     * an event fires. It is never set on the RecyclerView directly; DragDropFramework installs a
     * wrapped version of it instead.
     */
    val adapter = MenuAdapter(viewBinding.root.context)
    var listener: Listener? = null
    /**
     * A copy of the header's original background, taken before any theme replaces it, so that
     * applyTheme(null) can restore it. It is null if the drawable has no constant state.
     */
    private var headerBackground: Drawable?
    var theme: MaterialColor? = null

    /**
     * Holds the list last passed to setSubjects. Dragging reorders only the adapter's items and
     * reports the new order through onSubjectsReordered, so this value keeps the old order until
     * the caller sets it again.
     */
    var subjects = listOf<SubjectSummary>()
        private set

    /**
     * onItemClick and onItemLongClick receive a SubjectSummary or one of the option Triples;
     * onItemClick also receives the create Pair from the button row.
     */
    interface Listener {
        fun onActionClick()
        fun onItemClick(item: Any)
        fun onItemLongClick(item: Any)
        fun onSubjectsReordered(subjects: List<SubjectSummary>)
    }

    init{
        viewBinding.root.context.apply {
            try {
                val appInfo = packageManager.getPackageInfo(packageName, 0)
                // On a failed lookup the stack trace is printed and the info text keeps whatever
                // the layout set.
                viewBinding.info.text = appInfo.versionName
            } catch (exception: PackageManager.NameNotFoundException) {
                exception.printStackTrace()
            }
        }
        headerBackground = viewBinding.header.background.constantState?.newDrawable()

        viewBinding.exitButton.setOnClickListener {
            listener?.onActionClick()
        }

        with(viewBinding.recyclerView) {
            itemAnimator = DraggableItemAnimator()
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false).apply {
                // With this set, rows are handed back to the recycled view pool when the
                // RecyclerView detaches from its window.
                recycleChildrenOnDetach = true
            }
        }

        // The instance is not kept in a field; the lifecycle observer it registers keeps it
        // reachable. A drag may begin on long press, move or touch, but only where
        // onCheckCanStartDrag agrees.
        DragDropFramework(activity.lifecycle, adapter, viewBinding.recyclerView, RecyclerViewDragDropManager().apply {
            setInitiateOnLongPress(true)
            setInitiateOnMove(true)
            setInitiateOnTouch(true)
        })
    }

    /**
     * A null theme restores the saved header background and leaves the buttons as they are. A
     * non-null theme paints the header and every ButtonViewHolder attached right now; holders
     * created later take the presenter theme in their own init.
     */
    fun applyTheme(theme: MaterialColor?){
        this.theme = theme
        viewBinding.header.apply {
            when(theme){
                null -> {
                    background = headerBackground
                }
                else -> {
                    setBackgroundColor(context.getColor(MaterialColor.colorRes(theme)))
                }
            }
        }

        (viewBinding.recyclerView).also { view->
            when(theme){
                null -> Unit
                else -> {
                    view.forEach { child ->
                        (view.getChildViewHolder(child) as? MenuAdapter.ButtonViewHolder)
                            ?.binding?.button?.setBackgroundColor(view.context.getColor(MaterialColor.colorRes(theme)))
                    }
                }
            }
        }
    }

    /**
     * Null clears the selection. A non-null item that equals no entry in adapter.items returns
     * early and keeps the old selection. Matching uses equals, so a Triple with the same three
     * values counts as present. Every row is then rebound so the highlight moves.
     */
    fun setSelection(item: Any?) {
        when (item) {
            null -> Unit
            else -> {
                if(adapter.items.indexOf(item) < 0){
                    val message = "setSelection: found no menu[$item]"
                    return
                }
            }
        }
        adapter.selection = item
        adapter.notifyDataSetChanged()
    }

    /**
     * The whole adapter list is rebuilt from value, and the fixed entries are appended again each
     * time.
     */
    fun setSubjects(value: List<SubjectSummary>) {
        subjects = value
        adapter.setItems(value)
    }

    class DragDropFramework(
        lifecycle: Lifecycle,
        dataAdapter: MenuAdapter,
        val recyclerView: RecyclerView,
        val dragDropManager: RecyclerViewDragDropManager
    ) {
        init {
            lifecycle.addObserver(object : n_2 {
                override fun onStateChanged(source: p_2, event: Lifecycle.Event) {
                    // lifecycle events are matched by ordinal
                    when (event.ordinal) {
                        // Lifecycle.Event ordinals follow the enum order: 0 is ON_CREATE, 3 is
                        // ON_PAUSE and 5 is ON_DESTROY.
                        0 -> {
                            // The RecyclerView holds the wrapper, not MenuAdapter itself, so
                            // recyclerView.adapter refers to the wrapper from here on, including
                            // at release.
                            recyclerView.adapter = dragDropManager.createWrappedAdapter(dataAdapter)
                            dragDropManager.attachRecyclerView(recyclerView)
                        }
                        3 -> {
                            // Any drag still in progress is cancelled when the activity pauses.
                            dragDropManager.cancelDrag()
                        }
                        // The manager is released first, then the wrapped adapter still held by
                        // the RecyclerView is passed to releaseAll.
                        5 -> {
                            dragDropManager.release()
                            WrapperAdapterUtils.releaseAll(recyclerView.adapter)
                        }
                        else -> Unit
                    }
                }
            })
        }
    }

    inner class MenuAdapter(context: Context) : RecyclerView.Adapter<AbstractDraggableItemViewHolder>(), DraggableItemAdapter<AbstractDraggableItemViewHolder> {
        /**
         * Row ids come from idProvider keyed on the item objects. setHasStableIds(true) below
         * makes RecyclerView use them to match rows across notifyDataSetChanged calls and moves.
         */
        private val idProvider = IdAssigner()
        private val inflater = LayoutInflater.from(context)
        var items : MutableList<Any> = mutableListOf()
            private set
        var selection: Any? = null

        init {
            setHasStableIds(true)
            // Starting with no subjects gives the list [createItem, "", useCaseItem,
            // appOptionItem].
            setItems(mutableListOf())
        }

        /**
         * View types: 0 for a SubjectSummary, 2 for any String, 1 for a Triple equal to a
         * companion option entry, and 3 for createItem. Any other item throws. With the empty
         * start list, positions 0 to 3 map to types 3, 2, 1 and 1.
         */
        override fun getItemViewType(position: Int): Int {
            @Suppress("KotlinConstantConditions")
            return when(val item = items[position]){
                is SubjectSummary -> 0
                is String -> 2
                else -> {
                    when(item){
                        useCaseItem, appOptionItem, shareItem -> 1
                        createItem -> 3
                        else -> throw IllegalArgumentException()
                    }
                }
            }

        }

        /**
         * Types 0 and 1 inflate the same option layout but get different holders, so subject rows
         * and option rows keep separate state and click handling.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractDraggableItemViewHolder {
            return when(viewType){
                0 -> {
                    OptionViewHolder(OptionItemBinding.inflate(inflater, parent, false))
                }
                1 -> {
                    TripleViewHolder(OptionItemBinding.inflate(inflater, parent, false))
                }
                2 -> {
                    DividerViewHolder(OptionItemDividerBinding.inflate(inflater, parent, false))
                }
                3 -> {
                    ButtonViewHolder(MainMenuPresenterItemButtonBinding.inflate(inflater, parent, false))
                }
                else -> throw IllegalArgumentException("unknown view type")
            }
        }

        override fun onBindViewHolder(holder: AbstractDraggableItemViewHolder, position: Int) {
            val item = items[position]
            // Each holder binds only an item of the shape it expects; a mismatched item leaves the
            // row as it was last bound.
            when(holder){
                is OptionViewHolder -> {
                    when(item){
                        is SubjectSummary -> {
                            holder.subject = item
                            holder.binding.icon.setImageResource(R.drawable.ic_subject_24dp)
                            holder.binding.title.text = item.name
                            // Subject rows set the value text to "0" and hide it, so only the icon
                            // and name show.
                            holder.binding.value.text = 0.toString()
                            holder.binding.value.visibility = View.GONE
                            holder.applyTheme(item.colorStyle)
                            // drag state flags: highest bit, then bit 2
                            val handled = when((holder.dragState.flags and Int.MIN_VALUE) != 0){
                                true -> {
                                    // When both tested bits are set, the row gets a solid
                                    // background in the subject's theme color and its icon tint is
                                    // removed. handled is true even when theme is null, and in
                                    // that case the background is left untouched.
                                    when((holder.dragState.flags and 2) != 0){
                                        true -> {
                                            holder.theme?.let{ theme ->
                                                holder.binding.icon.colorFilter = null
                                                holder.binding.root.setBackgroundColor(
                                                    holder.itemView.context.getColor(MaterialColor.colorRes(theme))
                                                )
                                            }
                                            true
                                        }
                                        // With only the high bit set, the icon tint is put back,
                                        // and the selection background below applies as usual.
                                        false -> {
                                            holder.applyTheme(holder.theme)
                                            false
                                        }
                                    }
                                }
                                false -> false
                            }
                            if(!handled) {
                                // A row is highlighted only when its subject equals the current
                                // selection; otherwise the background captured when the holder was
                                // created comes back.
                                if (holder.subject != null && holder.subject == selection) {
                                    holder.binding.root.setBackgroundResource(R.drawable.focused_background)
                                } else {
                                    holder.binding.root.background = holder.defaultBackground
                                }
                            }
                        }
                    }
                }
                is TripleViewHolder -> {
                    when(item){
                        is Triple<*, *, *> -> {
                            // All three elements must be Int: an icon resource, a title string
                            // resource and a count. The count is shown only if it is nonzero, and
                            // every companion entry carries 0, so it stays hidden.
                            if(listOf(item.first is Int, item.second is Int, item.third is Int).all { it }){
                                @Suppress("UNCHECKED_CAST")
                                val value = (item as Triple<Int, Int, Int>)
                                holder.triple = value
                                holder.binding.icon.setImageResource(value.first)
                                holder.binding.title.setText(value.second)
                                holder.binding.value.text = value.third.toString()
                                holder.binding.value.visibility = if (value.third == 0) View.GONE else View.VISIBLE

                                if (holder.triple != null && holder.triple == selection) {
                                    holder.binding.root.setBackgroundResource(R.drawable.focused_background)
                                } else {
                                    holder.binding.root.background = holder.defaultBackground
                                }
                            }
                        }
                    }
                }
                is DividerViewHolder -> {
                    when(item){
                        is String -> {
                            holder.binding.text.text = item
                            // A blank string hides the divider's text, so the "" that setItems
                            // inserts renders as an empty separator row.
                            holder.binding.text.visibility = if (item.trim() == "") View.GONE else View.VISIBLE
                        }
                    }
                }
                is ButtonViewHolder -> {
                    when(item){
                        is Pair<*, *> -> {
                            // first is the icon resource and second is the text resource. The
                            // button color is not set here; it comes from the holder's init or
                            // from applyTheme.
                            if(listOf(item.first is Int, item.second is Int).all { it }){
                                @Suppress("UNCHECKED_CAST")
                                val value = item as Pair<Int, Int>
                                holder.pair = value

                                holder.binding.button.setIconResource(value.first)
                                holder.binding.button.setText(value.second)
                            }
                        }
                    }
                }
                else -> throw IllegalArgumentException("unknown view holder")
            }
        }

        override fun getItemId(position: Int): Long {
            // The id depends only on the item object, so it follows the item when drags move it to
            // another position.
            return idProvider.assignId(items[position])
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * For subjects A and B the result is [A, B, createItem, "", useCaseItem, appOptionItem],
         * and only positions 0 and 1 can be dragged. shareItem is never placed by this method.
         */
        fun setItems(subjects: List<SubjectSummary>){
            val menu = mutableListOf<Any>().also { items ->
                items.addAll(subjects)
                items.add(createItem)

                if(items.size > 0) {
                    items.add("")
                }
                items.add(useCaseItem)
                items.add(appOptionItem)
            }

            items = menu
            notifyDataSetChanged()
        }

        /**
         * For a subject row, the range runs from the index of the first SubjectSummary to that of
         * the last, for example (0, 1) for two subjects. Drops are therefore confined to the
         * subject block. Other rows return null.
         */
        override fun onGetItemDraggableRange(holder: AbstractDraggableItemViewHolder, position: Int): k_2? {
            if(items[position] is SubjectSummary){
                var from = -1
                var to = -1
                items.forEach { item ->
                    if(item is SubjectSummary){
                        to = items.indexOf(item)
                        if(from == -1){
                            from = to
                        }
                    }
                }
                return when(from >= 0){
                    true -> k_2(from, to)
                    false -> null
                }
            }
            return null
        }

        override fun onMoveItem(fromPosition: Int, toPosition: Int) {
            // The item is removed first and then inserted at the target. For example, moving 0 to
            // 1 in [A, B] removes A, leaving [B], and then inserts it at 1, giving [B, A].
            items.add(
                toPosition,
                items.removeAt(fromPosition)
            )
        }

        /**
         * Every drop is accepted, since the draggable range already keeps drops among subject
         * rows.
         */
        override fun onCheckCanDrop(draggingPosition: Int, dropPosition: Int) = true

        override fun onItemDragStarted(state: Int) {
            // Every row is rebound when a drag starts so that onBindViewHolder can apply the drag
            // state flags.
            notifyDataSetChanged()
        }

        override fun onCheckCanStartDrag(holder: AbstractDraggableItemViewHolder, draggingPosition: Int, x: Int, y: Int): Boolean {
            // A drag can start only on a subject row, and only when the touch point lies inside
            // the icon's hit rectangle. Touches elsewhere on the row are left for clicks.
            if(items[draggingPosition] is SubjectSummary){
                when(holder){
                    is OptionViewHolder -> {
                        val iconRect = Rect()
                        holder.binding.icon.getHitRect(iconRect)
                        return iconRect.contains(x, y)
                    }
                    else -> Unit
                }
            }
            return false
        }

        override fun onItemDragFinished(fromPosition: Int, toPosition: Int, result: Boolean) {
            // After any drag, whether result is true or false, the rows are rebound and the
            // listener receives the subjects in their current order. An empty list is not
            // reported.
            notifyDataSetChanged()

            val list = mutableListOf<SubjectSummary>()
            items.forEach { item->
                if(item is SubjectSummary){
                    list.add(item)
                }
            }
            if(list.isNotEmpty()){
                listener?.onSubjectsReordered(list)
            }
        }

        /**
         * Public so that the presenter's applyTheme can cast to it. The button color is set once
         * at creation, from the presenter theme or DEFAULT_PRIMARY when that is null.
         */
        inner class ButtonViewHolder(val binding: MainMenuPresenterItemButtonBinding) : AbstractDraggableItemViewHolder(binding.root){
            var pair: Pair<Int, Int>? = null

            init{
                binding.button.apply{
                    setBackgroundColor(context.getColor(MaterialColor.colorRes(theme ?: MaterialColor.DEFAULT_PRIMARY)))
                    setOnClickListener {
                        // Before the first bind pair is null, so a click does nothing.
                        when(val choice = pair){
                            null -> Unit
                            else -> {
                                listener?.onItemClick(choice)
                            }
                        }
                    }
                }
            }

        }

        private inner class DividerViewHolder(val binding: OptionItemDividerBinding) : AbstractDraggableItemViewHolder(binding.root)

        private inner class TripleViewHolder(val binding: OptionItemBinding) : AbstractDraggableItemViewHolder(binding.root){
            /**
             * Captured at creation, before any highlight, so that rows which are not selected can
             * have their original background restored.
             */
            val defaultBackground: Drawable? = binding.root.background
            var triple: Triple<Int, Int, Int>? = null

            init{
                binding.root.apply {
                    setOnClickListener{
                        when(val option = triple){
                            null -> {
                                Unit
                            }
                            else -> {
                                listener?.onItemClick(option)
                            }
                        }
                    }
                    setOnLongClickListener{
                        when(val option = triple){
                            null -> {
                                Unit
                            }
                            else -> {
                                listener?.onItemLongClick(option)
                            }
                        }
                        // Returning true consumes the long press even when triple is null, so no
                        // normal click follows it.
                        true
                    }
                }
            }
        }

        private inner class OptionViewHolder(val binding: OptionItemBinding) : AbstractDraggableItemViewHolder(binding.root){
            /**
             * Captured at creation and restored whenever the subject is not selected and the row's
             * drag state does not take over the background.
             */
            val defaultBackground: Drawable? = binding.root.background
            /**
             * Holds the subject's colorStyle so that drag-state rebinding can repaint with it.
             */
            var theme: MaterialColor? = null
            var subject : SubjectSummary? = null

            init{
                binding.root.apply {
                    setOnClickListener{
                        when(val subject = subject){
                            null -> {
                                Unit
                            }
                            else -> {
                                listener?.onItemClick(subject)
                            }
                        }
                    }
                    setOnLongClickListener {
                        when(val subject = subject){
                            null -> {
                                Unit
                            }
                            else -> {
                                listener?.onItemLongClick(subject)
                            }
                        }
                        true
                    }
                }
            }

            /**
             * A null theme clears the icon tint; otherwise the icon is tinted with the theme color
             * in SRC_ATOP mode, which keeps the icon's shape.
             */
            fun applyTheme(theme: MaterialColor?) {
                this.theme = theme
                when(theme){
                    null -> {
                        binding.icon.apply{
                            colorFilter = null
                        }
                    }
                    else -> {
                        val color = itemView.context.getColor(MaterialColor.colorRes(theme))
                        binding.icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
                    }
                }
            }
        }
    }

    /**
     * Fixed menu entries, compared by value in getItemViewType, setSelection and onBindViewHolder.
     * shareItem would map to view type 1 if it were ever placed in the list.
     */
    companion object{
        val shareItem = Triple(R.drawable.ic_share_24dp, R.string.action_send, 0)
        val useCaseItem = Triple(R.drawable.ic_article_24dp, R.string.main_menu_title_use_case, 0)
        val appOptionItem = Triple(R.drawable.ic_settings_24dp, R.string.main_menu_title_app_option, 0)
        val createItem = Pair(R.drawable.ic_subject_24dp, R.string.action_create)
    }
}
