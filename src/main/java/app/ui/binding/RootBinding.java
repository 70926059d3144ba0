/*
 * Provides a bind entry point that rejects a null root view with a NullPointerException and
 * otherwise returns a new holder.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class RootBinding {
    public RootBinding(@NonNull View rootView) {
    }

    @NonNull
    public static RootBinding bind(@NonNull View rootView) {
        Objects.requireNonNull(rootView, "rootView");

        return new RootBinding(rootView);
    }
}
