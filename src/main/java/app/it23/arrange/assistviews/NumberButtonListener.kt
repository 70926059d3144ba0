/*
 * Handles the number controls of TaskTemplateDialog, with each instance fixed to one action by its
 * index and working on the dialog's NumberFinder. Index 0 starts a search or moves to the next
 * number, 1 and 2 add or subtract one, and 3 sets the selected number to 1. Every edit goes
 * through the current Operator, so it acts only while the Operator's text still equals the field.
 */
package app.it23.arrange.assistviews

import android.content.res.ColorStateList
import android.view.View
import androidx.lifecycle.MutableLiveData
import app.it23.arrange.assistviews.TaskTemplateDialog.NumberFinder

class NumberButtonListener(private val index: Int, dialog: TaskTemplateDialog, colorStateList: ColorStateList?) : View.OnClickListener {
    private val dialog: TaskTemplateDialog
    private val colorStateList: ColorStateList?

    init {
        this.dialog = dialog
        this.colorStateList = colorStateList
    }

    override fun onClick(v: View?) {
        val finder: NumberFinder = dialog.myNumberFinder

        when(index) {
            0 -> {
                val operator: NumberFinder.Operator? = finder.operatorLiveData.value
                if (operator != null) {
                    // A stale Operator would select ranges taken from old text, so the button does
                    // nothing once the field has been edited.
                    if (!operator.isTextUnchanged()) return

                    val currentNumber: MatchResult? = operator.current
                    val nextNumber: MatchResult? = if (currentNumber != null) {
                        // Cycles through the matches: in "3 apples 12 pears" with current "12",
                        // currentIndex 1 gives nextIndex 2, which equals the size, so the
                        // selection wraps back to "3".
                        val currentIndex = operator.matches.indexOf(currentNumber)
                        val nextIndex = currentIndex + 1
                        if (nextIndex == operator.matches.size) {
                            operator.matches[0]
                        } else {
                            operator.matches[nextIndex]
                        }
                    } else {
                        null
                    }
                    operator.selectMatch(nextNumber!!)
                    operator.current = nextNumber
                    // The Operator object is the same one, so it is posted again to make the
                    // observer relabel the button with the new current number.
                    NumberFinder.notifyOperatorChanged(finder)
                } else {
                    val text = finder.inputField.text?.toString()
                    if (text != null) {
                        // The Operator constructor throws when the text holds no number; the
                        // exception is swallowed and the finder stays inactive.
                        try {
                            (finder.operatorLiveData as MutableLiveData<NumberFinder.Operator>).value = finder.Operator(text)
                        } catch (exception: Exception) {
                        }
                    }
                }
            }
            1 -> {
                val operator: NumberFinder.Operator = finder.operatorLiveData.value ?: return
                if (!operator.isTextUnchanged()) return
                val number: MatchResult? = operator.current ?: return
                // Match values are digit runs, so toIntOrNull fails only when they overflow Int,
                // and such numbers are left as they are.
                number?.value?.toIntOrNull()?.let { i ->
                    operator.replaceNumber(i + 1)
                }
            }
            2 -> {
                val operator: NumberFinder.Operator = finder.operatorLiveData.value ?: return
                if (!operator.isTextUnchanged()) return
                val number: MatchResult? = operator.current ?: return
                // Decrementing 1 asks replaceNumber for 0, which it rejects, so this button never
                // takes a number below 1.
                number?.value?.toIntOrNull()?.let { i ->
                    operator.replaceNumber(i - 1)
                }
            }
            3 -> {
                // There is no guard here because replaceNumber checks for stale text itself.
                finder.operatorLiveData.value?.replaceNumber(1)
            }
            else -> {
                throw NullPointerException()
            }
        }
    }
}
