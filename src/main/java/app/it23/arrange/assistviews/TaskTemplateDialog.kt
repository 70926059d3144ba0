/*
 * Shows a dialog for editing a task's text, with tools to step through and change the numbers
 * inside that text. TaskViewModel supplies the starting content, color and optional number, and
 * the number or a postpone-dependent image is drawn into the header icon. NumberFinder tracks a
 * search over the edit field: its Operator takes a snapshot of the text, lists the numbers found
 * and marks one as current. operatorLiveData holds that Operator, or null once the user types, and
 * the observer here shows or hides the number controls to match. The positive button hands the
 * content and color to ConfirmListener without closing the dialog.
 */
package app.it23.arrange.assistviews

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.arrange.dao.TaskSummary
import app.it23.arrange.definitions.ColorStyle
import app.it23.progressapp.R
import app.ui.binding.EditRowBinding as TaskTemplateDialogBinding

class TaskTemplateDialog : DialogFragment() {
    /**
     * Called from the positive button only when the model, its content and its color are all
     * present.
     */
    interface ConfirmListener {
        fun onConfirm(content: String, color: ColorStyle)
    }

    /**
     * Seeds each LiveData once from the task. Only contentLiveData is updated later, by the edit
     * field's watcher.
     */
    class TaskViewModel(val task: TaskSummary, val number: Double?) {
        val contentLiveData: LiveData<String> = MutableLiveData()
        val colorLiveData: LiveData<ColorStyle> = MutableLiveData()
        val numberLiveData: LiveData<Double> = MutableLiveData()

        init {
            (contentLiveData as MutableLiveData<String>).value = task.content
            (colorLiveData as MutableLiveData<ColorStyle>).value = task.colorStyle
            (numberLiveData as MutableLiveData<Double>).value = number
        }
    }

    /**
     * Keeps the search state for one EditText. A null Operator in operatorLiveData means no search
     * is active.
     */
    class NumberFinder(val inputField: EditText) {
        inner class Operator(var text: String) {
            /**
             * Matches digit runs that start with 1 to 9, so "05" yields "5" and a lone "0" is
             * never found.
             */
            private val pattern: Regex = Regex("[1-9]+[0-9]*")
            var matches: List<MatchResult>
            var current: MatchResult? = null

            /**
             * Throws IllegalArgumentException when the text holds no number; otherwise it starts
             * on the first match and selects it in the field.
             */
            init {
                matches = (findMatches(text) ?: throw IllegalArgumentException()).toList()
                current = matches.first()
                selectMatch(current!!)
            }

            /**
             * Checks only whether a first element exists, so that callers can treat "no numbers"
             * as null instead of as an empty list.
             */
            private fun findMatches(text: String): Sequence<MatchResult>? {
                val result: Sequence<MatchResult> = pattern.findAll(text)
                val isMatch = result.iterator().hasNext()
                return if (isMatch) result else null
            }

            fun selectMatch(match: MatchResult) {
                inputField.requestFocus()
                // range.last is inclusive while setSelection takes an exclusive end, so "12" at
                // range 9..10 selects 9 to 11.
                inputField.setSelection(match.range.first, match.range.last + 1)
            }

            fun replaceNumber(number: Int) {
                if (!isTextUnchanged()) return
                val old = current ?: return
                // The pattern finds no 0, so writing one would lose this slot.
                if (number == 0) return
                // After the rescan, the slot at the same list position becomes current. Replacing
                // "12" with 13 in "3 apples 12 pears" gives matches "3" and "13", and index 1
                // stays on the edited number.
                val index = matches.indexOf(old)
                text = text.replaceRange(old.range, number.toString())
                matches = findMatches(text)!!.toList()
                current = matches[index]
                // text is updated before setText, so the NumberFinder watcher sees equal strings
                // and keeps this Operator instead of clearing it.
                inputField.setText(text)
                selectMatch(current!!)
                // Posted again so the find button shows the new value.
                notifyOperatorChanged(this@NumberFinder)
            }

            /**
             * False after any user edit, because matches and ranges would then point into old
             * text.
             */
            fun isTextUnchanged(): Boolean {
                return text == inputField.text.toString()
            }
        }

        /**
         * Set by the find button and set to null by the text watcher below.
         */
        val operatorLiveData: LiveData<Operator> = MutableLiveData()

        companion object {
            // LiveData dispatches on every value assignment, so writing the same Operator back
            // makes observers refresh. Nothing happens when no Operator is set.
            fun notifyOperatorChanged(finder: NumberFinder) {
                val operator: Operator = finder.operatorLiveData.value ?: return
                (finder.operatorLiveData as MutableLiveData<Operator>).value = operator
            }
        }

        init {
            inputField.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    val operator: Operator = operatorLiveData.value ?: return
                    val text: String = s?.toString() ?: ""
                    // Equal text means the change came from replaceNumber, so only a differing
                    // edit ends the search.
                    if (operator.text == text) return
                    (operatorLiveData as MutableLiveData<Operator>).value = null
                }
            })
        }
    }

    private lateinit var binding: TaskTemplateDialogBinding
    /**
     * Internal so that NumberButtonListener can reach it. It is assigned in onCreateDialog, before
     * any listener that uses it is attached.
     */
    internal lateinit var myNumberFinder: NumberFinder
    /**
     * Read only in onCreateDialog and on confirm, so both fields must be set before the dialog is
     * created. With a null model the field starts empty and confirm does nothing.
     */
    var model: TaskViewModel? = null
    var listener: ConfirmListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // DialogFragment applies the style only if setStyle runs before the dialog is created,
        // which is why it is set here.
        val style = DialogFragment.STYLE_NORMAL
        val theme = R.style.Theme_MaterialComponents_BottomSheetDialog_KeyboardBug
        setStyle(style, theme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // inflate view
        binding = TaskTemplateDialogBinding.inflate(layoutInflater, null, false)

        // read model
        val colorStateList: ColorStateList? = model?.task?.colorStyle?.let {
            val colorInt = requireContext().getColor(ColorStyle.getColorRes(it))
            ColorStateList.valueOf(colorInt)
        }
        // colorStateList is null when there is no model or color style, and the icon tint and
        // button colors then stay untinted.
        model?.let { m ->
            binding.edit.setText(m.contentLiveData.value)
            binding.icon.background.setTintList(colorStateList)
            val number: Double? = m.numberLiveData.value
            // Renders the number as white text into a bitmap sized to fit it. Double.toString
            // shows 3 as "3.0".
            if (number != null) {
                val s = number.toString()
                val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
                textPaint.textSize = 24f
                textPaint.color = Color.WHITE
                textPaint.textAlign = Paint.Align.LEFT
                // If ascent() is -22 and descent() is 6, the baseline is 22 and the height is
                // 28.5, which toInt truncates to 28.
                val baseline = -textPaint.ascent() // ascent() is negative
                val i_width = (textPaint.measureText(s) + 0.5f) // round
                val i_height = (baseline + textPaint.descent() + 0.5f)
                val bitmap = Bitmap.createBitmap(i_width.toInt(), i_height.toInt(), Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                canvas.drawText(s, 0f, baseline, textPaint)
                binding.icon.setImageBitmap(bitmap)
            } else {
                // Without a number, the icon reflects the task's postpone flag.
                if (m.task.postpone) {
                    binding.icon.setImageResource(R.drawable.ic_later_todo_24dp_white)
                } else {
                    binding.icon.setImageResource(R.drawable.ic_next_todo_24dp_white)
                }
            }
        }

        // init finder
        myNumberFinder = NumberFinder(binding.edit)
        myNumberFinder.operatorLiveData.observe(this, object : Observer<NumberFinder.Operator?> {
            override fun onChanged(value: NumberFinder.Operator?) {
                // Null ends the search and resets the button label. Otherwise the button shows the
                // current match and the operator controls appear.
                if (value == null) {
                    binding.findNumberButton.setText(R.string.task_template_dialog_button_find_number)
                    binding.findNumberInfo.visibility = View.GONE
                    binding.operatorLayout.visibility = View.GONE
                } else {
                    val number: String? = value.current?.value
                    binding.findNumberButton.setText(number)
                    binding.findNumberInfo.visibility = View.VISIBLE
                    binding.operatorLayout.visibility = View.VISIBLE
                }
            }
        })
        // A LiveData that was never set does not call its observer, so the controls are hidden
        // here by hand.
        binding.findNumberInfo.visibility = View.GONE
        binding.operatorLayout.visibility = View.GONE

        // setup view
        binding.edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Keeps the model content in step with every edit. This is the text that confirm sends
            // out.
            override fun afterTextChanged(s: Editable?) {
                (model?.contentLiveData as MutableLiveData<String>?)?.value = s?.toString() ?: ""
            }
        })
        binding.findNumberButton.compoundDrawableTintList = colorStateList
        colorStateList?.let { binding.findNumberButton.setTextColor(it) }
        // The indexes select NumberButtonListener actions: 0 finds or cycles, 1 adds one, 2
        // subtracts one and 3 sets the number to 1.
        binding.findNumberButton.setOnClickListener(NumberButtonListener(0, this@TaskTemplateDialog, colorStateList))
        binding.buttonPlusOne.imageTintList = colorStateList
        binding.buttonPlusOne.setOnClickListener(NumberButtonListener(1, this@TaskTemplateDialog, colorStateList))
        binding.buttonMinusOne.imageTintList = colorStateList
        binding.buttonMinusOne.setOnClickListener(NumberButtonListener(2, this@TaskTemplateDialog, colorStateList))
        binding.buttonJustOne.imageTintList = colorStateList
        binding.buttonJustOne.setOnClickListener(NumberButtonListener(3, this@TaskTemplateDialog, colorStateList))
        binding.editNumber.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, event: Int, e: KeyEvent?): Boolean {
                val raw: String? = v.text?.toString()
                // The typed integer replaces the selected number rather than adding to it. Text
                // that is not an integer is ignored, and the field is cleared either way.
                raw?.toIntOrNull()?.let { inc ->
                    myNumberFinder.operatorLiveData.value?.replaceNumber(inc)
                }
                v.text = null
                return true
            }
        })

        // setup button
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(null)
        builder.setView(binding.root)
        // The confirm listener does nothing, and the real click handler is installed in onShow
        // below.
        builder.setPositiveButton(R.string.action_copy_task, DialogButtonListener.confirm)
        builder.setNegativeButton(android.R.string.cancel, DialogButtonListener.cancel)
        // AlertDialog creates its buttons only when shown, so getButton is used inside the show
        // listener.
        val dialog: Dialog = builder.create()
        (dialog as AlertDialog).setOnShowListener(object : DialogInterface.OnShowListener {
            override fun onShow(v: DialogInterface?) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).also { b ->
                    colorStateList?.let { b.setTextColor(it) }
                    // Replacing the button's click listener bypasses the dialog's own dismiss, so
                    // confirming keeps the dialog open.
                    b.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            val m: TaskViewModel = model ?: return
                            val t: String = m.contentLiveData.value ?: return
                            val c: ColorStyle = m.colorLiveData.value ?: return
                            listener?.onConfirm(t, c)
                        }
                    })
                }
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).also { b ->
                    colorStateList?.let { b.setTextColor(it) }
                }
            }
        })

        // Back and touches outside close the dialog, just as the cancel button does through
        // DialogButtonListener.cancel.
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
