package app.ui.binding;

import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;

/**
 * Holds an edit row: three icons, title and note inputs, start and end labels, a status icon and
 * the left and right layouts.
 */
public final class EditRowBinding {
    @NonNull
    public final ImageView iconFirst;

    @NonNull
    public final ImageView iconSecond;

    @NonNull
    public final ImageView iconThird;

    @NonNull
    public final TextInputEditText titleInput;

    @NonNull
    public final TextInputEditText noteInput;

    @NonNull
    public final MaterialTextView startLabel;

    @NonNull
    public final MaterialTextView endLabel;

    @NonNull
    public final ImageView statusIcon;

    @NonNull
    public final LinearLayout leftLayout;

    @NonNull
    public final LinearLayout rightLayout;

    public EditRowBinding(@NonNull LinearLayout rootView, @NonNull ImageView iconFirst,
            @NonNull ImageView iconSecond, @NonNull ImageView iconThird,
            @NonNull TextInputEditText titleInput, @NonNull TextInputEditText noteInput,
            @NonNull MaterialTextView startLabel, @NonNull MaterialTextView endLabel,
            @NonNull ImageView statusIcon, @NonNull LinearLayout leftLayout,
            @NonNull LinearLayout rightLayout) {
        this.iconFirst = iconFirst;
        this.iconSecond = iconSecond;
        this.iconThird = iconThird;
        this.titleInput = titleInput;
        this.noteInput = noteInput;
        this.startLabel = startLabel;
        this.endLabel = endLabel;
        this.statusIcon = statusIcon;
        this.leftLayout = leftLayout;
        this.rightLayout = rightLayout;
    }

}
