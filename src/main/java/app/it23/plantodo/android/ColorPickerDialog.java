/*
 * Builds a dialog whose content is inflated from a layout and whose grid gets one swatch view for
 * each ColorStyle value, in enum order. Each swatch is coloured through the style's MaterialColor
 * resource. The caller sets the listener with the chained setListener; with no listener, a tap
 * only closes the dialog.
 */
package app.it23.plantodo.android;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;

import app.data.store.ColorStyle;
import app.it23.arrange.DataInitializeService;
import app.it23.progressapp.R;
import app.model.color.MaterialColor;

/**
 * A grid of the colour styles' swatches; a tap hands the style to the listener and closes the
 * dialog. GRAY shows BLUE_GRAY's colour, as ThemeResolver does.
 */
public class ColorPickerDialog extends DialogFragment {

    /**
     * Stays null until setListener is called. Clicks still dismiss the dialog without it.
     */
    private ColorStyleListener listener;

    /**
     * Returns this so the call can be chained onto construction before the dialog is shown.
     */
    public ColorPickerDialog setListener(ColorStyleListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View root = inflater.inflate(R.layout.color_style_picker, null);
        GridLayout grid = root.findViewById(R.id.grid_layout);
        for (final ColorStyle style : ColorStyle.values()) {
            MaterialColor color = DataInitializeService.Companion.mapColorStyle(style);
            // The grid is passed only so the item gets that parent's layout params; attachToRoot
            // is false because the item is added at the end of the loop.
            View item = inflater.inflate(R.layout.color_style_picker_item, grid, false);
            item.setBackgroundColor(getContext().getColor(MaterialColor.Companion.getColorRes(color)));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onColorStyleSelected(style);
                    }
                    // Runs whether or not a listener is set, so every tap closes the picker.
                    dismiss();
                }
            });
            grid.addView(item);
        }
        return new AlertDialog.Builder(getContext()).setView(root).create();
    }

    public interface ColorStyleListener {
        void onColorStyleSelected(ColorStyle colorStyle);
    }
}
