package app.it23.plantodo.android;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ProgressBar;

/**
 * A spinner shown while the older screens load; neither back nor a tap outside closes it, the
 * caller dismisses it.
 */
public class LoadingDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getContext());
        ProgressBar progress = new ProgressBar(getContext());
        progress.setIndeterminate(true);
        dialog.setContentView(progress);
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
