/*
 * Keeps the task page's views in step with observed values. For kind 1 it shows or hides the
 * weight field from a (number, suffix) pair. For kind 0 it redraws the done time, checkbox,
 * reminder time, app bar colour and the postpone and close menu checks from a Task. Every view is
 * reached through the binding of owner's fragment, so onChanged() needs that binding to be
 * available whenever a value arrives.
 */
package unnamed;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.it23.arrange.TaskFragment;
import app.it23.arrange.definitions.Task;
import app.it23.progressapp.R;

import app.model.color.MaterialColor;
import app.it23.arrange.view.ViewHelpers;

import com.google.android.material.textfield.TextInputLayout;

import kotlin.Triple;
import kotlin.jvm.internal.Intrinsics;

import java.util.Date;

import androidx.lifecycle.Observer;

/**
 * One observer class for two sources chosen by kind. Kind 0 expects a Task and kind 1 a kotlin.Pair
 * or null. owner must be a TaskFragment.ObserverOwner.
 */
public final class TaskObserver<T> implements Observer<T> {
    public final int kind;
    public final Object owner;

    @Override // androidx.lifecycle.Observer
    public final void onChanged(T t) {
        int kind = this.kind;
        // z starts true and is cleared only when the task has no done time, which gives the
        // checkbox state.
        boolean z = true;
        if (kind != 0) {
            if (kind != 1) {
                throw null;
            }
            kotlin.Pair pair = (kotlin.Pair) t;
            // A null pair hides the weight field (8 is View.GONE) and clears its text, so no stale
            // number is left behind.
            if (pair == null) {
                TextInputLayout textInputLayout = ((TaskFragment.ObserverOwner) this.owner).fragment.getBinding().weightLayout;
                Intrinsics.checkNotNullExpressionValue(textInputLayout, "binding.weightLayout");
                textInputLayout.setVisibility(8);
                EditText editText = ((TaskFragment.ObserverOwner) this.owner).fragment.getBinding().weight;
                Intrinsics.checkNotNullExpressionValue(editText, "binding.weight");
                editText.setText((CharSequence) null);
            } else {
                TextInputLayout textInputLayout2 = ((TaskFragment.ObserverOwner) this.owner).fragment.getBinding().weightLayout;
                Intrinsics.checkNotNullExpressionValue(textInputLayout2, "binding.weightLayout");
                // 0 is View.VISIBLE, undoing the hiding done for a null pair.
                textInputLayout2.setVisibility(0);
                EditText editText2 = ((TaskFragment.ObserverOwner) this.owner).fragment.getBinding().weight;
                // The cursor position is saved because setText() resets it, then clamped to the
                // new length: with the cursor at 5 and new text "2.5", it lands at 3.
                int selectionStart = editText2.getSelectionStart();
                editText2.setText(String.valueOf(ViewHelpers.Companion.formatNumber((Double) pair.getFirst())));
                editText2.setSelection(Integer.min(selectionStart, editText2.length()));
                TextInputLayout textInputLayout3 = ((TaskFragment.ObserverOwner) this.owner).fragment.getBinding().weightLayout;
                Intrinsics.checkNotNullExpressionValue(textInputLayout3, "binding.weightLayout");
                // Two leading spaces keep the suffix text apart from the typed number.
                textInputLayout3.setSuffixText("  " + (String) pair.getSecond());
            }
        } else {
            Task task = (Task) t;
            Date date = task.getDoneTime();
            // Without a done time, the field shows the title string in place of a time.
            if (date == null) {
                TextView textView = ((TaskFragment.ObserverOwner) this.owner).fragment.getBinding().doneTime;
                Intrinsics.checkNotNullExpressionValue(textView, "binding.doneTime");
                textView.setText(((TaskFragment.ObserverOwner) this.owner).fragment.getString(R.string.task_page_title_done));
            } else {
                TextView textView2 = ((TaskFragment.ObserverOwner) this.owner).fragment.getBinding().doneTime;
                Intrinsics.checkNotNullExpressionValue(textView2, "binding.doneTime");
                // formatSameDayTime shows only the time for a moment on the current day and only
                // the date otherwise; both 3s select DateFormat.SHORT.
                textView2.setText(DateUtils.formatSameDayTime(date.getTime(), System.currentTimeMillis(), 3, 3));
            }
            CheckBox checkBox = ((TaskFragment.ObserverOwner) this.owner).fragment.getBinding().checkbox;
            Intrinsics.checkNotNullExpressionValue(checkBox, "binding.checkbox");
            // The done time is read again here rather than reusing date, which gives the same
            // answer.
            if (task.getDoneTime() == null) {
                z = false;
            }
            checkBox.setChecked(z);
            if (task.getReminderTime() == null) {
                TextView textView3 = ((TaskFragment.ObserverOwner) this.owner).fragment.getBinding().reminderTime;
                Intrinsics.checkNotNullExpressionValue(textView3, "binding.reminderTime");
                textView3.setText(((TaskFragment.ObserverOwner) this.owner).fragment.getString(R.string.task_page_title_reminder));
            } else {
                TextView textView4 = ((TaskFragment.ObserverOwner) this.owner).fragment.getBinding().reminderTime;
                Intrinsics.checkNotNullExpressionValue(textView4, "binding.reminderTime");
                View view = ((TaskFragment.ObserverOwner) this.owner).fragment.getBinding().getRoot();
                Intrinsics.checkNotNullExpressionValue(view, "binding.root");
                // The root view's context supplies the locale and time-format settings used by
                // formatDateTime.
                textView4.setText(DateUtils.formatDateTime(view.getContext(), task.getReminderTime().getTime(), 524305));
            }
            TaskFragment.ObserverOwner observerOwner = (TaskFragment.ObserverOwner) this.owner;
            MaterialColor materialColor = task.getColorStyle();
            ViewHelpers.Companion util = ViewHelpers.Companion;
            LayoutInflater layoutInflater = observerOwner.fragment.getLayoutInflater();
            Intrinsics.checkNotNullExpressionValue(layoutInflater, "layoutInflater");
            Context context = layoutInflater.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "layoutInflater.context");
            // In dark mode the app bar background is left as it is.
            if (!util.isDarkMode(context)) {
                Triple colors = MaterialColor.Companion.getColorTriple(materialColor);
                // colors.getSecond() holds a colour resource id, resolved through the context below.
                int intValue = ((Number) colors.getSecond()).intValue();
                LinearLayout linearLayout = ((TaskFragment.ObserverOwner) this.owner).fragment.getBinding().appBar;
                linearLayout.setBackgroundColor(linearLayout.getContext().getColor(intValue));
                Intrinsics.checkNotNullExpressionValue(linearLayout, "binding.appbarLayout.app\u2026                        }");
            }
            Toolbar toolbar = ((TaskFragment.ObserverOwner) this.owner).fragment.getBinding().toolbar;
            Intrinsics.checkNotNullExpressionValue(toolbar, "binding.toolbar");
            // findItem returns null when the menu has no such item, and then the check state is
            // skipped rather than failing.
            MenuItem findItem = toolbar.getMenu().findItem(R.id.action_postpone);
            if (findItem != null) {
                findItem.setChecked(task.isPostpone());
            }
            Toolbar toolbar2 = ((TaskFragment.ObserverOwner) this.owner).fragment.getBinding().toolbar;
            Intrinsics.checkNotNullExpressionValue(toolbar2, "binding.toolbar");
            // The close item is handled like the postpone item and mirrors isClosed() in the same
            // way.
            MenuItem findItem2 = toolbar2.getMenu().findItem(R.id.action_close);
            if (findItem2 != null) {
                findItem2.setChecked(task.isClosed());
            }
        }
    }

    public TaskObserver(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }
}
