/*
 * Implements ViewBinding for the task_template_dialog layout, whose LinearLayout root has ten
 * required children that bind looks up. Each child id fills a field by argument position.
 * icon_first, icon_second and icon_third become icon, buttonPlusOne and buttonMinusOne;
 * title_input and note_input become edit and editNumber; start_label and end_label become the two
 * findNumber text views; status_icon becomes buttonJustOne; left_layout and right_layout become
 * the two side layouts. getRoot exposes the private root, as the ViewBinding interface requires.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import app.it23.progressapp.R;

import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;

public final class EditRowBinding implements ViewBinding {
    /**
     * This field is private, unlike the others, so callers reach the root only through getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final ImageView buttonPlusOne;

    @NonNull
    public final ImageView buttonMinusOne;

    @NonNull
    public final TextInputEditText edit;

    @NonNull
    public final TextInputEditText editNumber;

    @NonNull
    public final MaterialTextView findNumberButton;

    @NonNull
    public final MaterialTextView findNumberInfo;

    @NonNull
    public final ImageView buttonJustOne;

    @NonNull
    public final LinearLayout operatorLayout;

    @NonNull
    public final LinearLayout rightLayout;

    /**
     * The constructor copies views by position without checking them; bind is the path that
     * ensures each one is non-null.
     */
    public EditRowBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon,
            @NonNull ImageView buttonPlusOne, @NonNull ImageView buttonMinusOne,
            @NonNull TextInputEditText edit, @NonNull TextInputEditText editNumber,
            @NonNull MaterialTextView findNumberButton, @NonNull MaterialTextView findNumberInfo,
            @NonNull ImageView buttonJustOne, @NonNull LinearLayout operatorLayout,
            @NonNull LinearLayout rightLayout) {
        this.rootView = rootView;
        this.icon = icon;
        this.buttonPlusOne = buttonPlusOne;
        this.buttonMinusOne = buttonMinusOne;
        this.edit = edit;
        this.editNumber = editNumber;
        this.findNumberButton = findNumberButton;
        this.findNumberInfo = findNumberInfo;
        this.buttonJustOne = buttonJustOne;
        this.operatorLayout = operatorLayout;
        this.rightLayout = rightLayout;
    }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly, so bind receives the new root and not parent.
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.task_template_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditRowBinding bind(@NonNull View rootView) {
    // Lookups run in a fixed order and stop at the first absent id. A layout missing both
    // icon_second and end_label therefore reports icon_second.
    int id;
    missingId: {
      id = R.id.icon_first;
      ImageView iconFirst = ViewBindings.findChildViewById(rootView, id);
      if (iconFirst == null) {
        break missingId;
      }
      id = R.id.icon_second;
      ImageView iconSecond = ViewBindings.findChildViewById(rootView, id);
      if (iconSecond == null) {
        break missingId;
      }
      id = R.id.icon_third;
      ImageView iconThird = ViewBindings.findChildViewById(rootView, id);
      if (iconThird == null) {
        break missingId;
      }
      id = R.id.title_input;
      TextInputEditText titleInput = ViewBindings.findChildViewById(rootView, id);
      if (titleInput == null) {
        break missingId;
      }
      id = R.id.note_input;
      TextInputEditText noteInput = ViewBindings.findChildViewById(rootView, id);
      if (noteInput == null) {
        break missingId;
      }
      id = R.id.start_label;
      MaterialTextView startLabel = ViewBindings.findChildViewById(rootView, id);
      if (startLabel == null) {
        break missingId;
      }
      id = R.id.end_label;
      MaterialTextView endLabel = ViewBindings.findChildViewById(rootView, id);
      if (endLabel == null) {
        break missingId;
      }
      id = R.id.status_icon;
      ImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon == null) {
        break missingId;
      }
      id = R.id.left_layout;
      LinearLayout leftLayout = ViewBindings.findChildViewById(rootView, id);
      if (leftLayout == null) {
        break missingId;
      }
      id = R.id.right_layout;
      LinearLayout rightLayout = ViewBindings.findChildViewById(rootView, id);
      if (rightLayout == null) {
        break missingId;
      }

      // The LinearLayout cast is applied to rootView only after all ten children are found.
      // Another root type throws ClassCastException instead of the missing-view error.
      return new EditRowBinding((LinearLayout) rootView, iconFirst, iconSecond, iconThird, titleInput, noteInput, startLabel, endLabel, statusIcon, leftLayout, rightLayout);
    }
    // getResourceName turns the int id back into its package:type/entry name, so the message names
    // the layout id rather than the field.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
