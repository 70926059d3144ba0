/*
 * Shows a dialog that collects a task name, an optional decimal value and a start and end number,
 * then hands them to a caller-supplied listener. configure() must be called before the dialog is
 * created: its hint decides whether the value field appears, and its listener is the only receiver
 * of the result. While the user types, a text watcher counts how many numbers the range covers and
 * shows that count. Pressing OK parses the fields again and calls the listener only when the name
 * and both ends are present.
 */
package app.it23.progressapp;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.hanks.htextview.typer.TyperTextView;

import java.math.BigDecimal;

public class BatchTaskDialogFragment extends DialogFragment {
  @BindView(R.id.scrollview)
  ScrollView scrollview;
  @BindView(R.id.name)
  TextInputEditText name;
  @BindView(R.id.valueText)
  TextInputEditText value;
  @BindView(R.id.value_textinputlayout)
  TextInputLayout valueTextInputLayout;
  @BindView(R.id.begin_number)
  TextInputEditText beginNumber;
  @BindView(R.id.end_number)
  TextInputEditText endNumber;
  @BindView(R.id.info)
  TyperTextView info;

  /**
   * Both fields are set only by configure(). A null hint hides the value field, and a null
   * listener makes OK do nothing.
   */
  private String hint;
  private BatchTaskDialogFragment.ConfirmListener listener;
  Unbinder unbinder;

  public BatchTaskDialogFragment configure (String hint, BatchTaskDialogFragment.ConfirmListener listener) {
    this.hint = hint;
    this.listener = listener;
    return this;
  }

  @Override
  public Dialog onCreateDialog (Bundle savedInstanceState) {
    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
    builder.setTitle(R.string.batchAddTaskDialog_title);

    View v = LayoutInflater.from(getActivity()).inflate(R.layout.batchtask_dialog, null);
    // Must run before the fields below are used. The unbinder is released in onDestroyView().
    unbinder = ButterKnife.bind(this, v);

    if (hint != null) {
      valueTextInputLayout.setHint(hint);
    } else {
      valueTextInputLayout.setVisibility(View.GONE);
    }

    // Shows how many numbers the entered range covers
    TextWatcher textWatcher = new TextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        // Any parse failure leaves both ends null and hides the count. This covers an empty or
        // non-numeric field and a number outside the int range.
        Integer begin;
        Integer end;
        try {
          begin = Integer.parseInt(beginNumber.getText().toString());
          end = Integer.parseInt(endNumber.getText().toString());
        } catch (Exception e) {
          begin = null;
          end = null;
          e.printStackTrace();
        }

        if (begin != null && end != null) {
          // The count includes both ends and ignores direction: begin 3 with end 7, or begin 7
          // with end 3, both give 5.
          int range = Math.abs(end - begin) + 1;
          info.animateText(getString(R.string.batchAddTaskDialog_info, String.valueOf(range)));
          info.setVisibility(View.VISIBLE);
          // Scrolls to the bottom so that the newly shown count is in view.
          scrollview.fullScroll(View.FOCUS_DOWN);
        } else {
          info.setVisibility(View.GONE);
        }
      }

      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
    };

    info.setVisibility(View.GONE);
    beginNumber.addTextChangedListener(textWatcher);
    endNumber.addTextChangedListener(textWatcher);

    builder.setView(v);
    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
          Editable name = BatchTaskDialogFragment.this.name.getText();
          BigDecimal value;
          try {
            // An empty field fails to parse, as when the value field is hidden, so the listener
            // receives a null value rather than zero.
            value = new BigDecimal(BatchTaskDialogFragment.this.value.getText().toString());
          } catch (Exception e) {
            value = null;
            e.printStackTrace();
          }
          Integer begin = null;
          Integer end = null;
          try {
            begin = Integer.parseInt(beginNumber.getText().toString());
            end = Integer.parseInt(endNumber.getText().toString());
          } catch (Exception e) {
            e.printStackTrace();
          }

          // If only begin parsed, end is still null and the listener is not called. Begin and end
          // are passed in the order they were typed, not sorted.
          if (name != null && begin != null && end != null) {
            listener.onConfirm(name.toString(), value, begin, end);
          }
        }
      }
    });
    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {}
    });
    builder.setCancelable(true);
    Dialog dialog = builder.create();
    dialog.setCanceledOnTouchOutside(true);
    // Asks for the keyboard to show as soon as the dialog opens.
    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    return dialog;
  }

  @Override
  public void onDestroyView () {
    super.onDestroyView();
    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    // Runs before unbind(), which sets value to null. Its window token is needed to close the
    // keyboard the dialog opened.
    imm.hideSoftInputFromWindow(value.getWindowToken(), 0);

    if (unbinder != null) {
      unbinder.unbind();
      unbinder = null;
    }
  }

  public interface ConfirmListener {
    /**
     * value may be null, and begin may be greater than end.
     */
    void onConfirm (String name, BigDecimal value, int begin, int end);
  }
}
