/*
 * Binds the seven views of the batch task dialog layout into a BatchTaskDialogFragment and clears
 * them again on unbind(). Each lookup throws if its id is missing or the view has another type, so
 * the layout must contain all seven. No click listeners are attached here, so unbinding only nulls
 * fields.
 */
package app.it23.progressapp;

import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hanks.htextview.typer.TyperTextView;

public class BatchTaskDialogFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind(), which makes a second call throw.
   */
  private BatchTaskDialogFragment target;

  public BatchTaskDialogFragment_ViewBinding(BatchTaskDialogFragment target, View source) {
    this.target = target;

    // The fragment must not use these fields before this constructor runs. ButterKnife.bind
    // triggers it in onCreateDialog.
    target.scrollview = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollview'", ScrollView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextInputEditText.class);
    target.value = Utils.findRequiredViewAsType(source, R.id.valueText, "field 'value'", TextInputEditText.class);
    target.valueTextInputLayout = Utils.findRequiredViewAsType(source, R.id.value_textinputlayout, "field 'valueTextInputLayout'", TextInputLayout.class);
    target.beginNumber = Utils.findRequiredViewAsType(source, R.id.begin_number, "field 'beginNumber'", TextInputEditText.class);
    target.endNumber = Utils.findRequiredViewAsType(source, R.id.end_number, "field 'endNumber'", TextInputEditText.class);
    target.info = Utils.findRequiredViewAsType(source, R.id.info, "field 'info'", TyperTextView.class);
  }

  @Override
  public void unbind() {
    BatchTaskDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scrollview = null;
    target.name = null;
    target.value = null;
    target.valueTextInputLayout = null;
    target.beginNumber = null;
    target.endNumber = null;
    target.info = null;
  }
}
