/*
 * Edits a plan's weighting settings in a dialog: whether weights are used, a unit text, an
 * optional goal number and one weight per task. EditState holds these as LiveData. The text fields
 * and check boxes write into it, and observers feed changes back into the goal field, the task
 * list and the total shown in nameInput. The caller sets state and callback before the view is
 * created and passes a "color" ColorStyle argument. Only the Done menu item hands the values to
 * callback.save.
 */
package app.it23.arrange.assistviews

import android.app.Dialog
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.arrange.dao.TaskSummary
import app.it23.arrange.definitions.ColorStyle
import app.it23.arrange.view.ViewHelpers
import app.it23.progressapp.R
import app.ui.binding.WeightEditorBaseBinding as PlanWeightEditorBinding
import app.ui.binding.InputRowBinding as PlanWeightEditorItemBinding
import com.google.android.material.divider.MaterialDividerItemDecoration
import java.math.BigDecimal
import kotlin.math.min

class PlanWeightEditor : DialogFragment() {

  lateinit var binding: PlanWeightEditorBinding
  var callback: EditCallback? = null
  /**
   * onCreateView binds this instance and every listener writes into it, so any replacement must
   * happen before the view is created.
   */
  var state: EditState = EditState()

  /**
   * Back and outside touches dismiss the dialog without calling callback.save, so they discard the
   * edits.
   */
  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val d = super.onCreateDialog(savedInstanceState)
    d.setCancelable(true)
    d.setCanceledOnTouchOutside(true)
    return d
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    binding = DataBindingUtil.inflate(inflater, R.layout.plan_weight_editor, container, false)
    binding.setWeightData(state)

    // The cast has no null fallback, so the fragment needs a ColorStyle under "color" in its
    // arguments.
    val color = arguments?.getSerializable("color") as ColorStyle
    val colorResId = ColorStyle.colorRes(color)
    val title = binding.appBarLayout.context.getColor(colorResId)
    binding.appBarLayout.setBackgroundColor(title)

    binding.toolbar.setOnMenuItemClickListener { menuItem ->
      if (menuItem.itemId == R.id.action_done) {
        // Null weightable and unit become false and "", while goal and weights pass as they are;
        // weights is the same list that row edits change in place.
        callback?.save(
          state.weightable.value ?: false,
          state.unit.value ?: "",
          state.goal.value,
          state.weights.value
        )
        dismiss()
      }
      true
    }
    binding.descriptionInput.addTextChangedListener(object : TextWatcher {
      var lastText: String? = null
      override fun beforeTextChanged(
        p0: CharSequence?,
        start: Int,
        count: Int,
        after: Int
      ) {
      }

      override fun onTextChanged(
        p0: CharSequence?,
        start: Int,
        before: Int,
        count: Int
      ) {
      }

      override fun afterTextChanged(editable: Editable?) {
        val s = editable?.toString()?.trim()
        // Input that trims to the same string, such as an added trailing space, does not repost
        // unit.
        if (lastText == s) return
        lastText = s
        state.unit.value = s ?: ""
      }
    })
    binding.valueInput.addTextChangedListener(object : TextWatcher {
      var lastText: String? = null
      override fun beforeTextChanged(
        p0: CharSequence?,
        p1: Int,
        p2: Int,
        p3: Int
      ) {
      }

      override fun onTextChanged(
        p0: CharSequence?,
        p1: Int,
        p2: Int,
        p3: Int
      ) {
      }

      override fun afterTextChanged(editable: Editable?) {
        val s = editable?.toString()?.trim() ?: ""
        if (lastText == s) return
        lastText = s

        // Index of the first dot: ".5" gives 0 and "12." gives 2, which equals length - 1, so both
        // return. An empty string gives -1 on both sides, so clearing the field also returns here
        // and leaves goal as it was.
        val trailing0 = s?.indexOf(".")
        // don't update when string is like: .123
        if (trailing0 == 0) return
        // don't update when string is likeL 123.
        if (trailing0 == s.length - 1) return
        // Text with a valid dot that still does not parse, such as "1.2.3", sets goal to null.
        state.goal.value = s.toDoubleOrNull()
      }
    })
    // weightable is observed by totalObserver, so toggling rebuilds the list and switches the
    // total between summed weights and task count.
    binding.flagCheckBox.setOnCheckedChangeListener { _, isChecked ->
      state.weightable.value = isChecked
    }
    val checkBox = binding.checkBox
    // Switches goal between 0.0 and null; the goal observer then rewrites valueInput to match.
    checkBox.setOnClickListener {
      if (checkBox.isChecked) {
        state.goal.value = 0.0
      } else {
        state.goal.value = null
      }
    }
    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    // Lets the data-bound layout follow the LiveData in state only while the view exists.
    binding.lifecycleOwner = viewLifecycleOwner

    // After the list is set up, weights and weightable both go to totalObserver, and goal goes to
    // the observer below.
    binding.listView.let { listView ->
      listView.layoutManager = LinearLayoutManager(layoutInflater.context)
      listView.adapter = adapter
      val builder = MaterialDividerItemDecoration(listView.context, LinearLayoutManager.VERTICAL)
      builder.dividerColor = 0xFFDDDDDD.toInt()
      listView.addItemDecoration(builder)
    }

    // 任务变化, task 的设置也需要更新
    state.weights.observe(viewLifecycleOwner, totalObserver)
    // TaskList 可见性
    state.weightable.observe(viewLifecycleOwner, totalObserver)
    // 更新文本域
    val observer = object : Observer<Double?> {
      override fun onChanged(d: Double?) {
        binding.valueInput.apply {
          // Comparing parsed numbers means text such as "1.50" is kept when goal is 1.5. It also
          // stops the loop with the valueInput watcher, which would otherwise post the value back.
          val s = text?.toString()?.toDoubleOrNull()
          if (s == d) return
          val to = d?.toString()?.trim()
          val selectionStart = selectionStart
          // A null goal clears the field; the cursor is then limited to the new length.
          setText(to)
          // 必须设置，否则 input view 的 cursor 会移动到开头
          setSelection(min(selectionStart, length()))
        }
      }
    }
    state.goal.observe(viewLifecycleOwner, observer)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  /**
   * Rows come from items, which totalObserver refills from state.weights on each change; ids are
   * task ids.
   */
  inner class WeightAdapter() : RecyclerView.Adapter<WeightHolder>() {
    init {
      setHasStableIds(true)
    }

    val items: MutableList<Pair<TaskSummary, Double?>> = ArrayList()

    override fun onCreateViewHolder(
      parent: ViewGroup,
      viewType: Int
    ) = WeightHolder(
      PlanWeightEditorItemBinding.inflate(
        layoutInflater, parent, false
      )
    )

    /**
     * Rows are shown or hidden by reading flagCheckBox directly, not state.weightable.
     */
    override fun onBindViewHolder(
      holder: WeightHolder,
      position: Int
    ) {
      val pair = items[position]
      holder.pair = pair
      val task = pair.first
      holder.binding.titleView.text = task.content
      when {
        task.postpone     -> holder.binding.icon.setImageResource(R.drawable.ic_later_todo_24dp_white)
        task.doneTime != null -> if (task.closed) holder.binding.icon.setImageResource(R.drawable.ic_close_todo_24dp_white) else holder.binding.icon.setImageResource(
          R.drawable.ic_done_white_24dp
        )
        else              -> holder.binding.icon.setImageResource(R.drawable.ic_next_todo_24dp_white)
      }
      holder.binding.icon.background.setTintList(
        ColorStateList.valueOf(
          holder.itemView.context.getColor(
            ColorStyle.colorRes(
              task.colorStyle
            )
          )
        )
      )
      // input view 的文字
      holder.binding.inputEdit.apply {
        val s = text?.toString()?.trim()?.toDoubleOrNull()
        // As with the goal field, equal numbers leave the text and cursor alone, so a rebind
        // caused by this row's own edit does not change what the user is typing.
        if (s == pair.second) return@apply
        val to = ViewHelpers.formatNumber(pair.second)
        val selectionStart = selectionStart
        setText(to)
        // 必须设置，否则 input view 的 cursor 会移动到开头
        setSelection(min(selectionStart, length()))
      }
      // 输入是否可见
      holder.binding.inputLayout.visibility = if (binding.flagCheckBox.isChecked) View.VISIBLE else View.GONE
    }

    override fun getItemCount() = items.size
    override fun getItemViewType(position: Int) = 0
    /**
     * Stable ids require each task id to appear once in items.
     */
    override fun getItemId(position: Int): Long {
      return items[position].first.id
    }
  }

  /**
   * Starts with weightable true, an empty weights list, and unit and goal null.
   */
  class EditState {
    val weightable = MutableLiveData<Boolean>().apply { value = true }
    val unit = MutableLiveData<String>()
    val goal = MutableLiveData<Double?>()
    val weights = MutableLiveData<MutableList<Pair<TaskSummary, Double?>>>().apply {
      value = ArrayList()
    }
  }

  inner class WeightHolder(val binding: PlanWeightEditorItemBinding) :
    RecyclerView.ViewHolder(binding.root) {
    /**
     * Set on each bind; until then the watcher ignores input.
     */
    var pair: Pair<TaskSummary, Double?>? = null
    var lastText: String? = null

    init {
      binding.inputEdit.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(
          p0: CharSequence?,
          p1: Int,
          p2: Int,
          p3: Int
        ) {
        }

        override fun onTextChanged(
          p0: CharSequence?,
          p1: Int,
          p2: Int,
          p3: Int
        ) {
        }

        override fun afterTextChanged(editable: Editable?) {
          val p = pair ?: return
          val s = editable?.toString()?.trim() ?: ""
          if (lastText == s) return
          lastText = s

          val trailing0 = s.indexOf(".")
          // don't update when string is like: .123
          if (trailing0 == 0) return
          // don't update when string is likeL 123.
          if (trailing0 == s.length - 1) return
          // Unparseable text leaves the stored weight unchanged, unlike the goal field, which
          // becomes null.
          val d = s.toDoubleOrNull() ?: return
          val weights = state.weights.value ?: return
          // Linear search by task id; only the first match is updated.
          for (i in 0 until weights.size) {
            val item = weights[i]
            if (p.first.id == item.first.id) {
              if (d != item.second) {
                StringBuilder("task: ").append(item.first.content)
                  .append(" weight changed from: ").append(item.second)
                  .append(" to: ").append(d)
                  .toString()
                // The list is changed in place and then reposted, so totalObserver runs again and
                // redraws the rows and total. stripTrailingZeros normalises the BigDecimal before
                // it becomes a Double again.
                weights[i] = item.first to d.toBigDecimal().stripTrailingZeros().toDouble()
                state.weights.value = weights
              }
              break
            }
          }
        }
      })
    }
  }

  /**
   * Runs on each change to weights or weightable. When flagCheckBox is checked, the total is the
   * sum of weights, with null counted as 0; otherwise each task counts 1. Example: weights 2, null
   * and 3.5 give 5.5 when checked and 3 when unchecked.
   */
  val totalObserver = object : Observer<Any?> {
    override fun onChanged(d: Any?) {
      // recycler view list
      val checked = binding.flagCheckBox.isChecked
      adapter.items.clear()
      val weights = state.weights.value ?: emptyList()
      adapter.items.addAll(weights)
      adapter.notifyDataSetChanged()
      // title weight value
      var total = BigDecimal.ZERO
      for (p in weights) {
        // BigDecimal addition avoids binary rounding in the sum, for example 0.1 + 0.2 summing to
        // exactly 0.3.
        val w = if (checked) p.second?.toBigDecimal() ?: BigDecimal.ZERO else BigDecimal.ONE
        total += w
      }
      binding.nameInput.setText(ViewHelpers.formatNumber(total.toDouble()))
    }
  }
  /**
   * Initialised after totalObserver, which only reads it once onViewCreated has registered the
   * observer.
   */
  var adapter = WeightAdapter()

  /**
   * Receives the edited values once, when Done is pressed.
   */
  interface EditCallback {
    fun save(
      weightable: Boolean,
      unit: String,
      goal: Double?,
      weights: List<Pair<TaskSummary, Double?>>?
    )
  }

  companion object
}
