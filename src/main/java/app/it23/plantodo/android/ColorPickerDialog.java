package app.it23.plantodo.android;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import app.data.store.ColorStyle;

/**
 * Lists the colour styles by name; a tap hands the chosen style to the listener and closes.
 */
public class ColorPickerDialog extends DialogFragment {

    public interface ColorStyleListener {
        void onColorStyleSelected(ColorStyle colorStyle);
    }

    private ColorStyleListener listener;

    public ColorPickerDialog setListener(ColorStyleListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ColorStyle[] styles = ColorStyle.values();
        String[] names = new String[styles.length];
        for (int i = 0; i < styles.length; i++) names[i] = styles[i].name();
        return new AlertDialog.Builder(getContext()).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) listener.onColorStyleSelected(styles[which]);
            }
        }).create();
    }
}
