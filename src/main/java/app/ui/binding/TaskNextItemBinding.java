/*
 * Builds a holder for the card_task_next layout in one step. inflate creates the view tree,
 * optionally attaches it, and then looks up twelve required children with View.findViewById before
 * constructing the binding. There is no bind method for an existing view, so inflate and the
 * public constructor are the two ways to get one. A missing child aborts with a
 * NullPointerException that names its id, and the root must be a MaterialCardView.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.it23.progressapp.R;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textview.MaterialTextView;

public final class TaskNextItemBinding {
    @NonNull
    public final MaterialCardView root;

    @NonNull
    public final MaterialCheckBox checkbox;

    @NonNull
    public final ConstraintLayout click;

    @NonNull
    public final MaterialTextView content;

    @NonNull
    public final ImageView drag;

    @NonNull
    public final ImageView head;

    @NonNull
    public final FrameLayout headLayout;

    @NonNull
    public final FrameLayout highlight;

    @NonNull
    public final MaterialTextView hint;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final LinearLayout infoLayout;

    @NonNull
    public final MaterialTextView value;

    /**
     * Views arrive by position. hint, content and value are all MaterialTextViews, so a reordered
     * call would swap them without a compile error.
     */
    public TaskNextItemBinding(@NonNull MaterialCardView rootView,
            @NonNull MaterialCheckBox checkbox, @NonNull LinearLayout checkboxLayout,
            @NonNull ConstraintLayout click, @NonNull MaterialTextView content,
            @NonNull ImageView drag, @NonNull ImageView head, @NonNull FrameLayout headLayout,
            @NonNull FrameLayout highlight, @NonNull MaterialTextView hint,
            @NonNull ImageView icon, @NonNull LinearLayout infoLayout,
            @NonNull MaterialTextView value) {
        this.root = rootView;
        this.checkbox = checkbox;
        this.click = click;
        this.content = content;
        this.drag = drag;
        this.head = head;
        this.headLayout = headLayout;
        this.highlight = highlight;
        this.hint = hint;
        this.icon = icon;
        this.infoLayout = infoLayout;
        this.value = value;
    }

    @NonNull
    public static TaskNextItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false keeps rootView as the card itself, and passing parent
        // still shapes its layout params. attachToParent true with a null parent fails in addView.
        View rootView = inflater.inflate(R.layout.card_task_next, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        // id holds the view that was looked up last, so a missing one can be named
        int id;
        missingId: {
            // The platform ids from android.R (checkbox, content and icon) are mixed with the
            // app's own ids. The layout must declare them the same way for these lookups to
            // succeed.
            id = android.R.id.checkbox;
            // Unlike the ViewBindings helper, View.findViewById also checks rootView itself, so an
            // id on the card root would match here.
            MaterialCheckBox checkbox = rootView.findViewById(android.R.id.checkbox);
            if (checkbox == null) {
                break missingId;
            }
            id = R.id.checkbox_layout;
            LinearLayout checkboxLayout = rootView.findViewById(R.id.checkbox_layout);
            if (checkboxLayout == null) {
                break missingId;
            }
            id = R.id.click;
            ConstraintLayout click = rootView.findViewById(R.id.click);
            if (click == null) {
                break missingId;
            }
            id = android.R.id.content;
            MaterialTextView content = rootView.findViewById(android.R.id.content);
            if (content == null) {
                break missingId;
            }
            id = R.id.drag;
            ImageView drag = rootView.findViewById(R.id.drag);
            if (drag == null) {
                break missingId;
            }
            id = R.id.head;
            ImageView head = rootView.findViewById(R.id.head);
            if (head == null) {
                break missingId;
            }
            id = R.id.head_layout;
            FrameLayout headLayout = rootView.findViewById(R.id.head_layout);
            if (headLayout == null) {
                break missingId;
            }
            id = R.id.highlight;
            FrameLayout highlight = rootView.findViewById(R.id.highlight);
            if (highlight == null) {
                break missingId;
            }
            id = R.id.hint;
            MaterialTextView hint = rootView.findViewById(R.id.hint);
            if (hint == null) {
                break missingId;
            }
            id = android.R.id.icon;
            ImageView icon = rootView.findViewById(android.R.id.icon);
            if (icon == null) {
                break missingId;
            }
            id = R.id.info_layout;
            LinearLayout infoLayout = rootView.findViewById(R.id.info_layout);
            if (infoLayout == null) {
                break missingId;
            }
            id = R.id.value;
            MaterialTextView value = rootView.findViewById(R.id.value);
            if (value == null) {
                break missingId;
            }

            // The MaterialCardView cast comes after all twelve lookups. If the view was already
            // added to parent, a failure here or in any lookup above leaves it attached.
            return new TaskNextItemBinding((MaterialCardView) rootView, checkbox, checkboxLayout, click,
                    content, drag, head, headLayout, highlight, hint, icon, infoLayout, value);
        }
        // For example, with no R.id.hint, the first eight lookups pass, the break at hint skips
        // the return, and the message names hint's resource.
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
