/*
 * load reads two booleans from a private preferences file: whether new next (regular) tasks and
 * new later tasks go to the top. Absent keys give false and true. The dialog shows the two
 * booleans as checkboxes, collects toggles in a local array, writes both values only on OK, then
 * reads them back and hands them to the listener. Cancel discards the toggles.
 */
package app.it23.plantodo.android;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import app.it23.progressapp.R;

/**
 * Where new and moved tasks go in the plan editor's lists: the top or the bottom of the next
 * (regular) list and of the later list. Kept in shared preferences; the dialog edits both.
 */
public class PreferenceDialog extends DialogFragment {
    /**
     * load and the OK handler both use this file name and the keys "regulartop" and "latertop".
     * Renaming any of them loses the stored choices.
     */
    private static final String PREFS = "planeditorpreference";

    public interface PreferenceListener {
        void onPreferenceChanged(PreferenceValues prefs);
    }

    /**
     * true means an item is added at the top of that list; false means at the bottom.
     */
    public static class PreferenceValues {
        public boolean addRegularToTop;
        public boolean addLaterToTop;
    }

    public static PreferenceValues load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        PreferenceValues values = new PreferenceValues();
        // On a first run, with nothing stored yet, next tasks go to the bottom and later tasks to
        // the top.
        values.addRegularToTop = prefs.getBoolean("regulartop", false);
        values.addLaterToTop = prefs.getBoolean("latertop", true);
        return values;
    }

    private PreferenceListener listener;

    public void setListener(PreferenceListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final PreferenceValues values = load(getContext());
        // Index 0 is the regular list and index 1 the later list, matching the label order and the
        // keys written on OK.
        final boolean[] checked = {values.addRegularToTop, values.addLaterToTop};
        String[] labels = {getString(R.string.nextTaskTitle), getString(R.string.laterTaskTitle)};
        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.planEditorPage_preferenceTitle)
                .setMultiChoiceItems(labels, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Only the local array changes here; nothing is stored until OK is
                        // pressed.
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // apply() writes to disk in the background, but the in-memory preferences
                        // update at once, so the load just below already sees the new values.
                        getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                                .putBoolean("regulartop", checked[0]).putBoolean("latertop", checked[1]).apply();
                        // The listener gets a fresh object read back from preferences, not the
                        // dialog's array.
                        if (listener != null) listener.onPreferenceChanged(load(getContext()));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
