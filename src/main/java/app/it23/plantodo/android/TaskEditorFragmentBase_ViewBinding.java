/*
 * Connects the fragment's view fields to the inflated layout for ButterKnife, without reflection.
 * The constructor looks up each required view by id in the source view and assigns it to the
 * matching field. unbind later sets those same fields back to null. The fields are package-private
 * or protected, which lets this same-package class assign them directly.
 */
package app.it23.plantodo.android;

import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import app.it23.progressapp.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TaskEditorFragmentBase_ViewBinding implements Unbinder {
  private TaskEditorFragmentBase target;

  public TaskEditorFragmentBase_ViewBinding(TaskEditorFragmentBase target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception naming the field when the id is missing from
    // the layout or the view is of another type.
    target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", Toolbar.class);
    target.dateText = Utils.findRequiredViewAsType(source, R.id.dateText, "field 'dateText'", TextView.class);
    target.footer = Utils.findRequiredViewAsType(source, R.id.footer, "field 'footer'", Toolbar.class);
    target.checkboxDone = Utils.findRequiredViewAsType(source, R.id.checkboxDone, "field 'checkboxDone'", CheckBox.class);
    target.valueEditText = Utils.findRequiredViewAsType(source, R.id.valueEdittext, "field 'valueEditText'", TextInputEditText.class);
    target.valueEdittextLayout = Utils.findRequiredViewAsType(source, R.id.valueEdittextLayout, "field 'valueEdittextLayout'", TextInputLayout.class);
    target.descriptionEditLayout = Utils.findRequiredViewAsType(source, R.id.descriptionEditLayout, "field 'descriptionEditLayout'", TextInputLayout.class);
    target.descriptionEditText = Utils.findRequiredViewAsType(source, R.id.descriptionEditText, "field 'descriptionEditText'", TextInputEditText.class);
    target.doneTimeText = Utils.findRequiredViewAsType(source, R.id.doneTimeText, "field 'doneTimeText'", TextView.class);
    target.consumptionsText = Utils.findRequiredViewAsType(source, R.id.consumptionsText, "field 'consumptionsText'", TextView.class);
    target.imageViewPager = Utils.findRequiredViewAsType(source, R.id.imageViewPager, "field 'imageViewPager'", ViewPager.class);
    target.card = Utils.findRequiredViewAsType(source, R.id.card, "field 'card'", ViewGroup.class);
    target.scrollview = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollview'", NestedScrollView.class);
  }

  @Override
  public void unbind() {
    TaskEditorFragmentBase target = this.target;
    // A second unbind call throws, because the target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.header = null;
    target.dateText = null;
    target.footer = null;
    target.checkboxDone = null;
    target.valueEditText = null;
    target.valueEdittextLayout = null;
    target.descriptionEditLayout = null;
    target.descriptionEditText = null;
    target.doneTimeText = null;
    target.consumptionsText = null;
    target.imageViewPager = null;
    target.card = null;
    target.scrollview = null;
  }
}
