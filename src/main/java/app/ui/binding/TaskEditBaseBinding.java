/*
 * Base data-binding holder for the task_page layout. It holds a toolbar with its app bar, a
 * checkbox with a done time, an edit field, a weight input with its layout, reminder and time
 * usage rows, and an optional attachments binding. Subclasses locate these views and pass them to
 * the constructor in parameter order. inflate delegates inflation to
 * ViewDataBinding.inflateInternal with the default binding component.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.databinding.DataBindingUtil;
import app.it23.progressapp.R;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

public abstract class TaskEditBaseBinding extends ViewDataBinding {
    public static final int NO_ID;

    static {
        NO_ID = 0;
    }

    @NonNull
    public final AppBarLayout appBar;

    @Nullable
    public final RecyclerViewBinding attachments;

    @NonNull
    public final MaterialCheckBox checkbox;

    @NonNull
    public final MaterialTextView doneTime;

    @NonNull
    public final TextInputEditText edit;

    @NonNull
    public final LinearLayout reminderLayout;

    @NonNull
    public final MaterialTextView reminderTime;

    @NonNull
    public final LinearLayout timeUsageLayout;

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final MaterialTextView usageTime;

    @NonNull
    public final TextInputEditText weight;

    @NonNull
    public final TextInputLayout weightLayout;

    public TaskEditBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AppBarLayout appBar, RecyclerViewBinding attachments, MaterialCheckBox checkbox,
            MaterialTextView doneTime, TextInputEditText edit, LinearLayout reminderLayout,
            MaterialTextView reminderTime, LinearLayout timeUsageLayout, MaterialToolbar toolbar,
            MaterialTextView usageTime, TextInputEditText weight, TextInputLayout weightLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appBar = appBar;
        this.attachments = attachments;
        this.checkbox = checkbox;
        this.doneTime = doneTime;
        this.edit = edit;
        this.reminderLayout = reminderLayout;
        this.reminderTime = reminderTime;
        this.timeUsageLayout = timeUsageLayout;
        this.toolbar = toolbar;
        this.usageTime = usageTime;
        this.weight = weight;
        this.weightLayout = weightLayout;
    }

  public static TaskEditBaseBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    // The returned object is the binding that inflateInternal builds for task_page, typed as this
    // base class. With attachToRoot true, the layout is also added to root.
    return ViewDataBinding.inflateInternal(inflater, R.layout.task_page, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }
}
