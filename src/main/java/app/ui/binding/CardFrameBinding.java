package app.ui.binding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

/**
 * Holds a CardView root and one FrameLayout.
 */
public final class CardFrameBinding {
    @NonNull
    public final CardView root;

    @NonNull
    public final FrameLayout frame;

    /**
     * Both views are stored as given and must be non-null.
     */
    public CardFrameBinding(@NonNull CardView rootView, @NonNull FrameLayout frame) {
        this.root = rootView;
        this.frame = frame;
    }

}
