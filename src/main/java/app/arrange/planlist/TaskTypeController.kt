/*
 * Drives a filter bar where the user types text, picks through a spinner whether to create a task
 * or a plan, and picks a color style. Construction applies the default teal style and wires the
 * toolbar menu and the spinner. The done action reads the input and passes it, with the current
 * style, to listener as onAddTask or onAddPlan, depending on the selected spinner entry. The
 * palette action opens a ColorStylePicker, and its choice comes back through colorPickerCallback
 * into applyStyle, which recolors the bar and reports onStyleChanged.
 */
package app.arrange.planlist

import android.content.res.ColorStateList
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.SimpleAdapter
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import app.it23.arrange.utility.ColorStylePicker
import app.it23.arrange.view.ViewHelpers
import app.it23.progressapp.R
import app.model.color.MaterialColor
import app.ui.binding.FilterBarBinding

class TaskTypeController(
        private val fragmentManager: FragmentManager,
        val binding: FilterBarBinding,
) {
    /**
     * Receives the bar's results: the text and style when the user confirms a task or a plan, and
     * every style change made through applyStyle.
     */
    interface ArrangeActionListener {
        fun onStyleChanged(style:MaterialColor)

        fun onAddTask(text: String, style:MaterialColor)

        fun onAddPlan(text: String, style:MaterialColor)
    }

    /** Receives a create-only dialog's result on the plan page. */
    interface PlanCreateCallback {
        fun onCreateConfirmed(content: String, color: MaterialColor)

        fun onStyleChanged(color: MaterialColor)

        fun onEditConfirmed(content: String, color: MaterialColor)
    }
    /**
     * Null until a caller sets it, so the style report made during construction reaches no one.
     */
    var listener: ArrangeActionListener? = null


    private var style: MaterialColor = MaterialColor.TEAL // default when first show up
    /**
     * Holds one of the companion's spinner maps; the done action compares it by map equality to
     * choose task or plan.
     */
    internal var selectedItem: Map<String, Int> = taskSpinnerItem

    /**
     * Returns an empty string when the field has no text.
     */
    fun getInput() = binding.edit.text?.toString() ?: ""

    /**
     * Stores the style for later done actions, then tints the palette icon in dark mode or the
     * whole app bar background otherwise, and finally notifies the listener.
     */
    internal fun applyStyle(style: MaterialColor) {
        this.style = style
        val context = binding.root.context
        val color = binding.appbarLayout.context.getColor(MaterialColor.getColorRes(style))
        if (ViewHelpers.isDarkMode(context)) {
            binding.toolbar.menu.findItem(R.id.action_palette)?.apply {
                iconTintList = ColorStateList.valueOf( color )
            }
        }
        else
            binding.appbarLayout.setBackgroundColor(color)
        listener?.onStyleChanged(style)
    }

    init {
        applyStyle(style)
        binding.run {
            // set create-to-do action menu
            toolbar.setOnMenuItemClickListener { menuItem: MenuItem ->
                when (menuItem.itemId) {
                    R.id.action_done -> {
                        when (selectedItem) {
                            taskSpinnerItem -> {
                                // create task
                                listener?.apply {
                                    onAddTask(getInput(), style)
                                }
                            }
                            planSpinnerItem -> {
                                // create plan
                                listener?.apply {
                                    onAddPlan(getInput(), style)
                                }
                            }
                        }
                    }
                    R.id.action_palette -> {
                        val picker = ColorStylePicker()
                        picker.listener = colorPickerCallback
                        picker.show(fragmentManager, null)
                    }
                }
                // Every menu click is reported as handled, including ids not matched above.
                return@setOnMenuItemClickListener true
            }

            // init spinner
            with (spinner) {
                val simpleAdapter = SimpleAdapter(
                        this.context,
                        spinnerItems,
                        R.layout._spinner_item,
                        arrayOf("text", "icon"), // same names in taskItem & PlanItem
                        intArrayOf(android.R.id.text1, android.R.id.icon)
                ).apply {
                    // Resolves string and drawable resource ids from the item maps; returning true
                    // tells SimpleAdapter the view is already bound, so its own binding never
                    // runs.
                    viewBinder = object : SimpleAdapter.ViewBinder{
                        override fun setViewValue(view: View, data: Any?, textRepresentation: String?): Boolean {
                            when {
                                view is TextView && data is Int ->
                                    view.text = binding.spinner.context.getString(data)
                                view is ImageView && data is Int ->
                                    view.setImageResource(data)
                            }

                            return true
                        }

                    }
                }

                adapter = simpleAdapter

                // Starts the spinner on the current selectedItem, which is the task entry unless
                // changed.
                setSelection(spinnerItems.indexOf(selectedItem))
                onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                            parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        this@TaskTypeController.selectedItem = spinnerItems[position]
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }
            }
        }
    }

    /**
     * init refers to this only inside the menu lambda, which runs on a later click, after
     * construction has assigned it.
     */
    internal val colorPickerCallback = object : ColorStylePicker.StyleListener {
        override fun onStyleSelected(style: MaterialColor) {
            applyStyle(style)
        }
    }

    /**
     * The keys text and icon match the adapter's from-array, and the order of spinnerItems sets
     * the spinner positions.
     */
    internal companion object {
        val taskSpinnerItem = mapOf("text" to R.string.new_todo_page_spinner_item_task,
                "icon" to R.drawable.ic_check_box_done_24dp_white)
        val planSpinnerItem = mapOf("text" to R.string.new_todo_page_spinner_item_plan,
                "icon" to R.drawable.ic_plan_24dp_white)
        val spinnerItems = arrayListOf(taskSpinnerItem, planSpinnerItem)
    }
}
