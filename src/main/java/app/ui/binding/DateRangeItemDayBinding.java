/*
 * Abstract data-binding holder for one day row: a TextInputEditText inside its TextInputLayout.
 * bind attaches an existing view to it through ViewDataBinding.bind with the
 * dialog_date_range_item_day layout id.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import app.it23.progressapp.R;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public abstract class DateRangeItemDayBinding extends ViewDataBinding {
    @NonNull
    public final TextInputEditText input;

    @NonNull
    public final TextInputLayout inputLayout;

    public DateRangeItemDayBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextInputEditText input, TextInputLayout inputLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.input = input;
        this.inputLayout = inputLayout;
    }

    @NonNull
    public static DateRangeItemDayBinding bind(@NonNull View view) {
        // binds through the default component, as DataBindingUtil.bind does
        androidx.databinding.DataBindingComponent instance = androidx.databinding.DataBindingUtil.getDefaultComponent();
        // The cast assumes that the binding data binding builds for this layout is a
        // DateRangeItemDayBinding subclass.
        return (DateRangeItemDayBinding) ViewDataBinding.bind(instance, view,
                R.layout.dialog_date_range_item_day);
    }
}
