/*
 * Implements an abstract bottom-sheet editor for one task. onCreate binds the view model to a user
 * session and a live task stream, and onViewCreated waits for the first loaded task, copies it
 * into the EditState LiveData holders and then wires the observers and the attachment grid.
 * Toolbar items, pickers, dialogs and text watchers all write into EditState rather than into the
 * loaded task. saveTask later copies EditState onto viewModel.selectedTask and saves it on an IO
 * coroutine. Attachments are shown by a draggable RecyclerView adapter whose first row is the
 * shared addSentinel, followed by the image attachments mirrored from attachmentsState.
 */
package app.it23.arrange

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Toast

import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import app.it23.arrange.definitions.Attachment
import app.it23.arrange.definitions.ImageUriAttachment
import app.it23.arrange.definitions.Task
import app.it23.arrange.definitions.TimeRange
import app.it23.arrange.utility.ColorStylePicker
import app.it23.arrange.utility.MyDateTimePickerDialog
import app.it23.arrange.utility.StaggeredGridLayoutManagerAutoFit
import app.it23.arrange.utility.TimeUsageDialog

import app.arrange.ui.BitmapThumbnailLoader
import app.arrange.ui.TimeUsageObserver
import app.model.color.MaterialColor
import app.it23.arrange.view.IdAssigner
import app.arrange.viewmodel.TaskViewModel
import app.ui.binding.TaskEditBaseBinding as TaskPageBinding
import app.ui.binding.CardFrameBinding as TaskPageItemAddBinding
import app.ui.binding.ImageCardBinding as TaskPageItemImageBinding
import unnamed.TaskObserver

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import java.time.LocalDate
import java.time.LocalTime
import java.util.Date

import app.it23.progressapp.R

abstract class TaskFragment : BottomSheetDialogFragment() {

    /**
     * Holds the edits in progress as LiveData, so the dialogs, the toolbar and the observers
     * registered in onViewCreated all share one copy. The task starts as the constructor argument,
     * which is null for the fragment's own instance. The lists start empty rather than null, so an
     * observer that runs before loading sees an empty attachment grid.
     */
    class EditState(task: Task?) {
        val taskState = MutableLiveData<Task?>().apply {
            value = task
        }
        val attachmentsState = MutableLiveData<MutableList<Attachment>?>().apply {
            value = ArrayList()
        }
        val timeRangeState = MutableLiveData<TimeRange?>()
        val timeRangesState = MutableLiveData<List<TimeRange>?>().apply {
            value = ArrayList()
        }
        /**
         * Pairs a numeric weight with its unit. The weight watcher below only replaces the number,
         * keeping the unit, and only when a pair already exists.
         */
        val weightState = MutableLiveData<Pair<Double, String>?>()
    }

    /**
     * Subclasses implement these two; the toolbar's delete and done items call them directly.
     */
    abstract fun onDeleteTask()
    abstract fun onDoneTask()

    /**
     * Hook called from onDestroyView after the superclass has torn down the view; the default does
     * nothing.
     */
    open fun onTaskReady() {}

    // the add button first, then the image attachments
    inner class AttachmentAdapter(context: Context) :
        RecyclerView.Adapter<AbstractDraggableItemViewHolder>(),
        DraggableItemAdapter<AbstractDraggableItemViewHolder> {

        /**
         * Holds addSentinel at index 0 followed by the attachments. It is typed Any so that the
         * sentinel and the Attachment objects can share one list.
         */
        val items = mutableListOf<Any>()
        /**
         * Resolves to the enclosing fragment's layoutInflater, because this is an inner class.
         */
        val inflater = layoutInflater
        /**
         * Supplies getItemId with a Long for each item object, which the stable ids below depend
         * on.
         */
        private val idProvider = IdAssigner()
        /**
         * Rebuilds items from attachmentsState with the sentinel first, then the list's elements.
         * A state list of two images gives [addSentinel, img0, img1], which is three rows. The
         * whole list is replaced, so the whole data set is announced as changed.
         */
        val attachmentsObserver = Observer<List<Attachment>?> { list ->
            items.clear()
            items.add(addSentinel)
            if (!list.isNullOrEmpty()) items.addAll(list.toMutableList())
            items.size
            notifyDataSetChanged()
        }
        /**
         * Marks the attachment whose frame overlay is shown. The icon click in
         * ImageAttachmentHolder sets it, and onBindViewHolder compares each item against it by
         * equality.
         */
        var draggedItem: Any? = null

        init {
            // Stable ids from getItemId keep each row tied to its item while items are moved and
            // the whole set is redrawn.
            setHasStableIds(true)
        }

        /**
         * Every row is wrapped in a card frame layout. The content is inflated with that frame as
         * parent but not attached, and the holder's init adds it to the frame. View type 0 is the
         * sentinel and 1 is an image attachment, matching getItemViewType.
         */
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): AbstractDraggableItemViewHolder {
            val recyclerCardFrame = inflater.inflate(
                R.layout._abc_recyclerview_item, viewGroup, false
            ) as ViewGroup
            val raw: View
            val holder: AbstractDraggableItemViewHolder
            when (viewType) {
                1 -> {
                    raw = inflater.inflate(
                        R.layout.task_page_item_image, recyclerCardFrame, false
                    )
                    val binding = TaskPageItemImageBinding.bind(raw)
                    holder = ImageAttachmentHolder(recyclerCardFrame, binding)
                }
                0 -> {
                    raw = inflater.inflate(
                        R.layout.task_page_item_add, recyclerCardFrame, false
                    )
                    val binding = TaskPageItemAddBinding.bind(raw)
                    holder = AddAttachmentHolder(recyclerCardFrame, binding)
                }
                else -> throw IllegalArgumentException("unknown view type")
            }
            return holder
        }

        override fun onBindViewHolder(
            holder: AbstractDraggableItemViewHolder, position: Int
        ) {
            // Only image attachments need binding; the sentinel row has no per-item content.
            when (val item = items[position]) {
                is ImageUriAttachment -> {
                    if (holder !is ImageAttachmentHolder) return
                    // The overlay follows draggedItem on every bind, before the early return
                    // below. This way marking another item also updates rows whose image is
                    // already loaded.
                    if (item == draggedItem) {
                        holder.binding.frame.visibility = View.VISIBLE
                    } else {
                        holder.binding.frame.visibility = View.GONE
                    }
                    // Skips reloading when the holder already shows this attachment.
                    // notifyDataSetChanged rebinds every row after drags and clicks, and this
                    // check keeps those rebinds from reopening the stream. boundAttachment is set
                    // before decoding, so an unreadable uri is not retried on later binds of the
                    // same holder.
                    if (holder.boundAttachment == item) return
                    holder.boundAttachment = item
                    try {
                        // This first pass decodes only the bounds, so no pixel data is allocated.
                        // The options then carry the image's dimensions to BitmapThumbnailLoader,
                        // which is queued on the row's message queue instead of running inside
                        // onBindViewHolder.
                        val bitmapOptions = BitmapFactory.Options()
                        bitmapOptions.inJustDecodeBounds = true
                        layoutInflater.context.contentResolver.run {
                            // use closes the stream once the bounds are read, and also when
                            // decoding throws.
                            openInputStream(item.uri).use {
                                BitmapFactory.decodeStream(
                                    it,
                                    null,
                                    bitmapOptions
                                )
                            }
                        }
                        holder.root.post(
                            BitmapThumbnailLoader(holder, bitmapOptions, item)
                        )
                    } catch (exception: Exception) {
                        // unreadable images keep the current thumbnail
                    }
                }

                addSentinel -> {}
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Any Attachment subtype other than ImageUriAttachment that reaches attachmentsState falls
         * through to the throw below.
         */
        override fun getItemViewType(position: Int): Int {
            when (items[position]) {
                addSentinel -> return 0
                is ImageUriAttachment -> return 1
            }
            throw IllegalArgumentException("unknown view type")
        }

        override fun getItemId(position: Int): Long = idProvider.assignId(items[position])

        /**
         * The sentinel row. Clicking its frame opens the system document picker for any image type
         * with request code 1, which onActivityResult matches.
         */
        inner class AddAttachmentHolder(
            root: ViewGroup,
            binding: TaskPageItemAddBinding
        ) : AbstractDraggableItemViewHolder(root) {
            val binding: TaskPageItemAddBinding
            val root: ViewGroup
            init {
                this.root = root
                this.binding = binding
                root.addView(binding.root)
                binding.frame.setOnClickListener(View.OnClickListener {
                    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                    intent.addCategory(Intent.CATEGORY_OPENABLE)
                    intent.type = "image/*"
                    // This is the fragment's startActivityForResult, reached through the inner
                    // classes, so the result comes back to this fragment's onActivityResult.
                    startActivityForResult(intent, 1)
                })
            }
        }

        /**
         * Moves the object within items, then mirrors the move into attachmentsState's list
         * without posting a new value, so the observer does not rebuild items during the drag. The
         * moved attachment is removed and reinserted before the first remaining attachment whose
         * adapter index is at or after its own. Example: items [S,a,b,c] moved from 3 to 1 become
         * [S,c,a,b]. c's adapter index is 1 and the state list becomes [a,b]. a has index 2, which
         * is at least 1, so c goes in at 0, giving [c,a,b].
         */
        override fun onMoveItem(fromPosition: Int, toPosition: Int) {
            val list: MutableList<Any> = items
            val movedObject = list.removeAt(fromPosition)
            list.add(toPosition, movedObject)
            val value = editState.attachmentsState.value
            if (value != null) {
                // modify the model according to what has happened in the adaptor
                val indexInAdaptor = list.indexOf(movedObject)
                (movedObject as Attachment).let {
                    value.remove(it)
                    if (indexInAdaptor == -1) {
                        value.add(0, it)
                        return
                    }
                    val index = value.indexOfFirst { d ->
                        indexInAdaptor <= list.indexOf(d)
                    }
                    // Returns -1 when no remaining attachment sits after the moved one in the
                    // adapter, so it is appended at the end.
                    if (index == -1) value.add(it) else value.add(index, it)
                }
            }
        }

        /**
         * Both ends of a drag rebind every row. Because of the boundAttachment check, rows with an
         * unchanged image only refresh their overlay.
         */
        override fun onItemDragStarted(position: Int) { notifyDataSetChanged() }
        override fun onCheckCanDrop(draggingPosition: Int, dropPosition: Int) = true
        override fun onItemDragFinished(fromPosition: Int, toPosition: Int, result: Boolean) {
            notifyDataSetChanged()
        }
        /**
         * Restricts dragging and dropping to the rows after the sentinel. With [S,a,b] the range
         * is 1..2, so nothing can be dropped at position 0.
         */
        override fun onGetItemDraggableRange(holder: AbstractDraggableItemViewHolder, position: Int) =
            ItemDraggableRange(
                items.indexOf(addSentinel) + 1,
                items.size - 1
            )

        /**
         * Reused on every drag check rather than allocated per touch.
         */
        val hitRect: Rect = Rect()
        /**
         * A drag can start only from an image row and only when the touch falls inside image4's
         * hit rectangle, which getHitRect fills in the coordinates of image4's parent.
         */
        override fun onCheckCanStartDrag(holder: AbstractDraggableItemViewHolder, position: Int, x: Int, y: Int): Boolean {
            if (holder !is ImageAttachmentHolder || items[position] !is ImageUriAttachment) return false
            holder.binding.image4.getHitRect(hitRect)
            return hitRect.contains(x, y)
        }
        /**
         * boundAttachment is the attachment last loaded into this row by onBindViewHolder. All
         * three click actions work on it, so they do nothing until a bind has happened.
         */
        inner class ImageAttachmentHolder(
            root: ViewGroup,
            binding: TaskPageItemImageBinding
        ) : AbstractDraggableItemViewHolder(root) {
            val binding: TaskPageItemImageBinding
            var boundAttachment: ImageUriAttachment? = null
            val root: ViewGroup
            init {
                this.root = root
                this.binding = binding
                root.addView(binding.root)
                binding.icon.setOnClickListener(
                    View.OnClickListener {
                        // Marks this row's attachment as dragged, then rebinds every row so that
                        // only its frame overlay is visible.
                        this@AttachmentAdapter.draggedItem = boundAttachment
                        this@AttachmentAdapter.notifyDataSetChanged()
                    }
                )
                binding.image2.setOnClickListener(
                    View.OnClickListener {
                        boundAttachment?.run {
                            // Opens the image in another app and grants it temporary read access
                            // to the uri.
                            val intent = Intent(Intent.ACTION_VIEW, uri)
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            this@TaskFragment.startActivity(intent)
                        }
                    }
                )
                // Removes the attachment from the state list and posts the same list back, so the
                // observer rebuilds items. Nothing is posted when the item is not in the list.
                binding.image3.setOnClickListener(
                    View.OnClickListener {
                        boundAttachment?.let {item->
                            editState.attachmentsState.value?.let {list ->
                                if (list.remove(item))
                                    editState.attachmentsState.value = list
                            }
                        }
                    }
                )
            }
        }
    }

    /**
     * Ties the adapter, the drag-drop manager and the RecyclerView to a lifecycle. Its init
     * installs an auto-fit staggered grid whose minimum column width is itemWidth, then registers
     * an observer for three events. ON_CREATE wraps the adapter and attaches the manager, ON_PAUSE
     * cancels any drag, and ON_DESTROY releases the manager and the wrapped adapters. The
     * observer's lambda captures what it needs, so callers do not have to keep the instance.
     */
    class DragDropFramework(
        dataAdapter: AttachmentAdapter,
        lifecycle: Lifecycle,
        val recyclerView: RecyclerView,
        itemWidth: Int,
        dragDropManager: RecyclerViewDragDropManager
    ) {

        val lifecycleRef = lifecycle
        val cols = itemWidth
        val manager = dragDropManager

        init {
            val layoutManagerFit = StaggeredGridLayoutManagerAutoFit(2, RecyclerView.VERTICAL)
            // Only a positive width that differs from the layout manager's current minimum
            // replaces it, and pendingRecalc is set along with the change.
            if (itemWidth  > 0 && itemWidth != layoutManagerFit.minColumnWidth) {
                layoutManagerFit.minColumnWidth = itemWidth
                layoutManagerFit.pendingRecalc = true
            }
            recyclerView.layoutManager = layoutManagerFit
            // A new lifecycle observer receives the events up to the current state. ON_CREATE
            // therefore still arrives, even though this runs after the view lifecycle has been
            // created.
            lifecycleRef.addObserver(
                LifecycleEventObserver { localLifecycleOwner, localEvent ->
                    when (localEvent) {
                        Lifecycle.Event.ON_CREATE -> {
                            recyclerView.adapter = manager.createWrappedAdapter(dataAdapter)
                            manager.attachRecyclerView(recyclerView)
                        }
                        Lifecycle.Event.ON_PAUSE -> manager.cancelDrag()
                        Lifecycle.Event.ON_DESTROY -> {
                            // The manager is released first, then the chain of wrappers that
                            // createWrappedAdapter built.
                            manager.release()
                            WrapperAdapterUtils.releaseAll(recyclerView.adapter)
                        }
                        else -> {}
                    }
                }
            )
        }
    }

    /**
     * Assigned in onCreateView; reading it earlier throws.
     */
    lateinit var binding: TaskPageBinding
    /**
     * Read from a dimension in onCreateView and passed as the grid's column width once the task
     * loads.
     */
    private var attachmentItemWidth: Int? = null
    private lateinit var adapter: AttachmentAdapter


    /**
     * Scoped to this fragment. Its taskData, myUserRepo and selectedTask survive configuration
     * changes that recreate the fragment.
     */
    protected val viewModel: TaskViewModel by viewModels()//viewModels 是扩展函数，替代 ViewModelProvider
    /**
     * The task stays null until the first loaded value arrives in onViewCreated, and every handler
     * that reads it does nothing before then.
     */
    val editState = EditState(null)

    fun requireBinding(): TaskPageBinding {
        return binding
    }

    /**
     * Hands the fragment to the observers kept outside this class.
     */
    class ObserverOwner(@JvmField val fragment: TaskFragment)

    companion object {
        /**
         * A single object shared by every adapter. Any compares by identity, so no attachment can
         * be equal to it.
         */
        val addSentinel = Any()

        /**
         * Builds the arguments that onCreate reads: "id" selects the task and "user" the identity
         * to switch to.
         */
        fun createArguments(id: Long, userIdentity: String): Bundle {
            val arguments = Bundle()
            arguments.putLong("id", id)
            arguments.putString("user", userIdentity)
            return arguments
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Read before inflating and kept for onViewCreated, which builds the grid once the task
        // has loaded.
        attachmentItemWidth = layoutInflater.context.resources.getDimensionPixelSize(R.dimen.task_page_attachment_item_width)
        binding = TaskPageBinding.inflate(inflater, container, false)

        // Every branch falls through to return true, so every menu click is consumed.
        binding.toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                // Toggles the item's checked state and uses it as the requested closed value. When
                // it already matches the task, nothing changes. Only closing checks the done time;
                // reopening does not.
                R.id.action_close -> {
                    item.isChecked = ! item.isChecked
                    val switch = item.isChecked
                    editState.taskState.value?.let { task : Task ->
                        if (task.isClosed == switch) return@let
                        if (switch) {
                            // closing needs a done time
                            var reset = 0
                            // Closing requires a done time that Task.isDone accepts. An
                            // unacceptable one is replaced by now and the user is told.
                            if (!Task.isDone(task.doneTime)) {
                                // The reset flag only decides whether the toast below is shown.
                                task.doneTime = Date()
                                reset = 1
                            }
                            if (reset == 1) {
                                Toast.makeText(layoutInflater.context, R.string.task_page_toast_done_and_close, Toast.LENGTH_SHORT).show()
                            }
                            if (!Task.isDone(task.doneTime)) throw Exception()
                        }
                        task.isClosed = switch
                        // Posting the same task object back still notifies taskState's observers,
                        // because setValue dispatches on every call.
                        editState.taskState.value = task
                    }
                }

                R.id.action_delete -> {
                    onDeleteTask()
                }

                R.id.action_done -> {
                    onDoneTask()
                }

                // The picker writes the chosen style into the task and reposts it. It is shown on
                // the parent fragment manager.
                R.id.action_palette -> {
                    ColorStylePicker().run {
                        listener = object : ColorStylePicker.StyleListener {
                            override fun onStyleSelected(style: MaterialColor) {
                                editState.taskState.value?.let { task: Task ->
                                    task.colorStyle = style
                                    editState.taskState.value = task
                                }
                            }
                        }
                        show(this@TaskFragment.parentFragmentManager, null)
                    }
                }

                // Turning postpone on clears conflicting times one at a time: first the done time,
                // then the reminder, but only if they still conflict. reset is a bit mask, 1 for
                // the done time and 2 for the reminder, so 3 means both were cleared and selects
                // the combined message. Turning postpone off clears nothing.
                R.id.action_postpone -> {
                    item.isChecked = ! item.isChecked
                    val switch = item.isChecked
                    editState.taskState.value?.let { task : Task ->
                        if (task.isPostpone == switch) return@let
                        if (switch) {
                            // reset the done time first, then the reminder, while they conflict with postponing
                            var reset = 0
                            if (!Task.isPostponable(task.doneTime, task.reminderTime)) {
                                task.doneTime = null
                                reset = 1
                            }
                            if (!Task.isPostponable(task.doneTime, task.reminderTime)) {
                                task.reminderTime = null
                                reset += 2
                            }
                            when (reset) {
                                1 -> Toast.makeText(
                                    layoutInflater.context,
                                    R.string.task_page_toast_reset_done,
                                    Toast.LENGTH_SHORT
                                ).show()
                                2 -> Toast.makeText(
                                    layoutInflater.context,
                                    R.string.task_page_toast_reset_reminder,
                                    Toast.LENGTH_SHORT
                                ).show()
                                3 -> Toast.makeText(
                                    layoutInflater.context,
                                    R.string.task_page_toast_reset_done_and_reminder,
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                            if (!Task.isPostponable(task.doneTime, task.reminderTime)) throw Exception()
                        }
                        task.isPostpone = switch
                        editState.taskState.value = task
                    }
                }
            }
            true
        }

        binding.checkbox.setOnClickListener(
            View.OnClickListener setOnClickListener@{ view2 ->
                var startTime: Date? = null
                // Checking sets the done time to now, and unchecking clears it; both go through
                // setStartDate.
                if ((view2 as CheckBox).isChecked) startTime = Date()
                setStartDate(startTime)
            }
        )
        // Opens the picker preset to the current done time in the task's colour theme, with no
        // negative button. Only a full date-and-time pick changes the value.
        binding.doneTime.setOnClickListener(
            View.OnClickListener setOnClickListener@{
                editState.taskState.value?.run {
                    val hasStartDate = doneTime
                    val dateTimePickerDialog = MyDateTimePickerDialog()
                    dateTimePickerDialog.arguments = MyDateTimePickerDialog.buildArgs(
                        date = hasStartDate,
                        theme =  MaterialColor.getStyleRes(colorStyle),
                        negative = null
                    )
                    dateTimePickerDialog.listener = object : MyDateTimePickerDialog.PickListener {
                        override fun onTimePicked(time: LocalTime) { }

                        override fun onDatePicked(date: LocalDate) { }

                        override fun onDateTimePicked(time: Date) { setStartDate(time) }

                        override fun onNegative() {  }
                    }
                    dateTimePickerDialog.show(parentFragmentManager,  null)
                }
            }
        )

        // Same picker as for the done time, but its negative button, labelled delete, clears the
        // reminder.
        binding.reminderTime.setOnClickListener(
            View.OnClickListener setOnClickListener@{
                editState.taskState.value?.run {
                    val hasDueDate = reminderTime
                    val dateTimePickerDialog = MyDateTimePickerDialog()
                    dateTimePickerDialog.arguments = MyDateTimePickerDialog.buildArgs(
                        date = hasDueDate,
                        theme = MaterialColor.getStyleRes(colorStyle),
                        negative = getString(R.string.action_delete)
                    )
                    dateTimePickerDialog.listener = object : MyDateTimePickerDialog.PickListener {
                        override fun onTimePicked(time: LocalTime) { }

                        override fun onDatePicked(date: LocalDate) { }

                        override fun onDateTimePicked(time: Date) {
                            setDueDate(time)
                        }

                        override fun onNegative() {
                            setDueDate(null)
                        }
                    }
                    dateTimePickerDialog.show(parentFragmentManager, null)
                }
            }
        )

        // The dialog gets a mutable copy of the ranges, so changes made in it reach editState only
        // through onConfirm, which replaces both the selected range and the list.
        binding.timeUsageLayout.setOnClickListener {
            editState.taskState.value?.let {
                val timeUsageDialog = TimeUsageDialog()
                timeUsageDialog.arguments = Bundle().apply {
                    putSerializable("color", it.colorStyle)
                }
                timeUsageDialog.selectedRange.value = editState.timeRangeState.value
                timeUsageDialog.ranges.value = editState.timeRangesState.value?.toMutableList() ?: mutableListOf()
                timeUsageDialog.listener = object : TimeUsageDialog.OnConfirmListener {
                    override fun onConfirm(range: TimeRange?, timeRanges: List<TimeRange>) {
                        editState.timeRangeState.value = range
                        editState.timeRangesState.value = timeRanges
                    }
                }
                timeUsageDialog.show(parentFragmentManager,null)
            }
        }

        // Writes the text into the task in place without posting taskState, so typing notifies no
        // observer. saveTask reads the text from the field in any case.
        binding.edit.addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    editState.taskState.value?.let { task: Task ->
                        val content = editable?.toString() ?: ""
                        task.content = content
                    }
                }

                override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                }

                override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                }
            }
        )

        // input remembers the last trimmed text, so the setText from the weightState observer,
        // which fires this watcher again, stops early when the text is unchanged.
        binding.weight.addTextChangedListener(
            object : TextWatcher {

                override fun afterTextChanged(p0: Editable?) {
                    val newInput = p0?.toString()?.trim() ?: ""
                    if (input == newInput) return
                    input = newInput
                    val state = editState.weightState.value
                    val unit = state?.second
                    // The single-pass loop is a block that break can leave. Input that starts or
                    // ends with a dot, does not parse, or meets no pair or no unit is ignored.
                    // Empty input breaks at the dot check, because indexOf and length-1 are both
                    // -1. "2.5" with (1.0,"kg") gives (2.5,"kg").
                    for (i in 0 until 1) {
                        val dotIndex = newInput.indexOf(".")
                        if (dotIndex == 0 || dotIndex == newInput.length - 1) break
                        val weight = newInput.toDoubleOrNull()
                        if (state == null || weight == null) break
                        editState.weightState.value = Pair(weight, unit ?: break)
                    }
                }

                var input: String? = null

                override fun beforeTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
                ) {}

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            }
        )

        return binding.root
    }

    /**
     * Both setters change the field in place and repost the same task so that observers redraw.
     * Before the task has loaded, they do nothing.
     */
    fun setStartDate(date: Date?) {
        editState.taskState.value?.run {
            doneTime = date
            editState.taskState.value = this
        }
    }

    fun setDueDate(date: Date?) {
        editState.taskState.value?.run {
            reminderTime = date
            editState.taskState.value = this
        }
    }

    /**
     * The observer below removes itself on the first non-null task, so later updates from the
     * repository never overwrite the edits in progress. Null values are skipped and leave it
     * registered.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // fills the editing state once, as soon as the task has been loaded
        viewModel.taskResult.observe(
            viewLifecycleOwner,
            object : Observer<Task?> {
                override fun onChanged(value: Task?) {
                    val task: Task = value ?: return
                    viewModel.taskResult.removeObserver(this)
                    requireBinding().edit.setText(task.content)
                    // The weight field is hidden and cleared before the weight observer is
                    // attached. That observer then shows the layout only while weightState holds a
                    // pair.
                    requireBinding().weightLayout.visibility = View.GONE
                    requireBinding().weight.setText(null)
                    editState.weightState.observe(
                        viewLifecycleOwner,
                        Observer<Pair<Double, String>?> { weight ->
                            requireBinding().weight.setText(weight?.first?.toString() ?: "")
                            requireBinding().weightLayout.visibility =
                                if (weight == null) View.GONE else View.VISIBLE
                        }
                    )

                    // The edit copy is a new Task, so edits never touch the loaded object. Two
                    // constructor arguments are passed as null; attachments and time ranges are
                    // copied into their own states below.
                    editState.taskState.value = Task(
                        task.id,
                        task.content,
                        task.colorStyle,
                        task.doneTime,
                        task.isClosed,
                        task.reminderTime,
                        task.isPostpone,
                        null,
                        null,
                        task.createTime,
                        task.updateTime
                    )

                    // Fresh ArrayLists mean that removing or moving attachments and ranges in the
                    // editor does not alter the loaded task's lists.
                    val attachmentList = ArrayList<Attachment>()
                    val taskAttachments = task.attachments
                    if (!taskAttachments.isNullOrEmpty()) attachmentList.addAll(taskAttachments.toMutableList())
                    editState.attachmentsState.value = attachmentList

                    val timeRangeList = ArrayList<TimeRange>()
                    val taskTimeRanges = task.timeUsages
                    if (!taskTimeRanges.isNullOrEmpty()) timeRangeList.addAll(taskTimeRanges.toMutableList())
                    editState.timeRangesState.value = timeRangeList

                    // Registered after the states are filled, so its first callback already sees
                    // the edit copy.
                    editState.taskState.observe(
                        viewLifecycleOwner,
                        TaskObserver<Task?>(0, ObserverOwner(this@TaskFragment))
                    )

                    // The grid is built only once a task exists. Drags start on long press only,
                    // not on touch or move.
                    adapter = AttachmentAdapter(view.context)
                    DragDropFramework(
                        adapter,
                        viewLifecycleOwner.lifecycle,
                        requireBinding().attachments!!.root,
                        attachmentItemWidth!!,
                        RecyclerViewDragDropManager().apply {
                            setInitiateOnMove(false)
                            setInitiateOnLongPress(true)
                            setInitiateOnTouch(false)
                        }
                    )
                    // Observing now delivers the filled list at once, which gives the adapter its
                    // first items.
                    editState.attachmentsState.observe(
                        viewLifecycleOwner,
                        adapter.attachmentsObserver
                    )
                    // One observer instance is shared by both the selected range and the range
                    // list.
                    val observer = TimeUsageObserver<Any?>(ObserverOwner(this@TaskFragment))
                    editState.timeRangeState.observe(viewLifecycleOwner, observer)
                    editState.timeRangesState.observe(viewLifecycleOwner, observer)
                }
            }
        )
    }
    override fun onDestroyView() {
        super.onDestroyView()
        onTaskReady()
    }

    /**
     * Does nothing before the task loads. Content comes from the text field, and the other fields
     * come from the edit copy. Time usages are saved with the selected range first: selected r0
     * and ranges [r1,r2] give [r0,r1,r2]. Values are copied onto viewModel.selectedTask, which
     * must be set or this throws. The save runs in GlobalScope on the IO dispatcher, so it is not
     * tied to the fragment's lifecycle.
     */
    fun saveTask() {
        val taskState = editState.taskState.value ?: return
        val content = binding.edit.text?.toString() ?: ""
        val taskUpdate = viewModel

        val style = taskState.colorStyle
        val startTime = taskState.doneTime
        val closed = taskState.isClosed
        val reminderTime = taskState.reminderTime
        val postponed = taskState.isPostpone
        val attachments = editState.attachmentsState.value
        val timeRanges = mutableListOf<TimeRange>()
        val selectedRange = editState.timeRangeState.value
        selectedRange?.run{ timeRanges.add(this) }
        editState.timeRangesState.value?.run{ timeRanges.addAll(this) }
        val task = taskUpdate.selectedTask
        task ?: throw IllegalStateException("illegal state or null task to update")
        try {
            task.content = content
            task.colorStyle = style
            task.doneTime = startTime
            task.reminderTime = reminderTime
            task.isClosed = closed
            task.isPostpone = postponed
            task.attachments = attachments
            task.timeUsages = timeRanges
            GlobalScope.launch (Dispatchers.IO) {
                taskUpdate.myUserRepo?.saveTask(task)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Handles only the image pick with request code 1 and RESULT_OK. A cancelled pick or a missing
     * uri returns without any change.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int,  resultData: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                val uri: Uri?
                // Obtain the URI of the selected image
                if (resultData != null) {
                    uri = resultData.getData()
                    if (uri == null) return
                } else return
                // Kept readable after a restart, as the task stores the uri.
                requireContext().contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // Starts a new list if the state holds none. The image goes to the front, right
                // after the sentinel, and the list is reposted so the grid rebuilds.
                val attachments = editState.attachmentsState.value ?: ArrayList()
                attachments.add(0, ImageUriAttachment(uri))
                editState.attachmentsState.value = attachments
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, nothing is bound. A missing "id" reads as 0, and a missing user falls
        // back to "init".
        val taskId = arguments?.getLong("id") ?: return
        val user = arguments?.getString("user", "init") ?: "init"
        // a task is bound once; later calls must name the same task
        val currentData = viewModel.taskData
        // The view model can outlive this fragment. A task already bound and loaded must have the
        // same id, otherwise this throws. A bound task is not reloaded.
        if (currentData != null) {
            val summary = currentData.value
            if (summary != null && summary.id != taskId) {
                throw IllegalArgumentException("setTask once only")
            }
            return
        }
        // The session is built only once per view model. If the current user has a different
        // identity, an existing user with the requested one is switched to. Otherwise a user is
        // created with the identity as both arguments and then looked up. Failing to find or
        // create the user throws.
        if (viewModel.myUserRepo == null) {
            val currentUser = viewModel.userManager.currentUser()
            var found = true
            if (currentUser == null || currentUser.identity != user) {
                val existingUser = viewModel.findUser(user)
                if (existingUser != null) {
                    viewModel.userManager.switchUser(existingUser)
                } else if (viewModel.userManager.createUser(user, user)) {
                    val createdUser = viewModel.findUser(user)
                    if (createdUser != null) {
                        viewModel.userManager.switchUser(createdUser)
                    } else {
                        found = false
                    }
                } else {
                    found = false
                }
            }
            if (!found) throw RuntimeException("setSubject: user not found")
            viewModel.myUserRepo = viewModel.userManager.session!!
        }
        val repo = viewModel.myUserRepo
            ?: throw UninitializedPropertyAccessException("lateinit property myUserRepo has not been initialized")
        // The view model's own observer is moved onto the new task stream. observeForever keeps it
        // subscribed without a lifecycle, so the task keeps loading even while no view exists.
        val data = repo.observeTask(taskId)
        viewModel.taskData?.removeObserver(viewModel.taskObserver)
        viewModel.taskData = data
        data.observeForever(viewModel.taskObserver)
        viewModel.taskData = data
    }
}
