/*
 * Shows the time-consumption editor as a titleless AlertDialog whose layout holds a MyFragment,
 * found through FRAGMENT_TAG. Callers put the colour style, the entry to edit and the existing
 * list into the arguments with createArguments, and register a ResultCallback with setCallback.
 * When the dialog is shown, those arguments are pushed into the hosted fragment. On OK, the
 * fragment's list goes to the callback, with the edited entry put first when it spans at least one
 * minute. When the view is destroyed, the hosted fragment is removed from the fragment manager.
 */
package app.it23.plantodo.android;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.data.store.ColorStyle;
import app.it23.plantodo.system.Consumption;
import app.it23.progressapp.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimeConsumptionDialog extends DialogFragment {

    /**
     * The OK listener, the show listener and onDestroyView each look up the hosted fragment under
     * this tag through getFragmentManager().
     */
    private static final String FRAGMENT_TAG = "tasktimeconsumptiondialog$myfragment";

    /**
     * Held only in this field, not in the arguments bundle; while it is null, OK builds no result.
     */
    private ResultCallback callback;

    /**
     * Exists so the instanceof checks below can pick out the hosted editor fragment; both
     * overrides just defer to the superclass.
     */
    public static class MyFragment extends TimeConsumptionFragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }
    }

    /**
     * Writes the same keys that TimeConsumptionFragment reads. The list is copied into an
     * ArrayList so it can be stored as a Serializable, and a null list leaves the key absent. A
     * null entry is stored as null, and onShow later replaces it with a zero-length entry at the
     * current time.
     */
    public static Bundle createArguments(Bundle bundle, ColorStyle colorStyle, Consumption timeConsumption, List<Consumption> timeConsumptions) {
        bundle.putSerializable("colorstyle", colorStyle);
        bundle.putParcelable("edittimeconsumption", timeConsumption);
        if (timeConsumptions != null) {
            bundle.putSerializable("timeconsumptions", new ArrayList<>(timeConsumptions));
        }
        return bundle;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the time page screen name to Firebase Analytics on every resume, using the
        // application context.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getContext().getApplicationContext());
        firebaseAnalytics.setCurrentScreen(
                getActivity(),
                getString(R.string.firebaseScreenName_timePage),
                null);
    }

    /**
     * Returns this so it can be chained, e.g. new TimeConsumptionDialog().setCallback(cb).
     */
    public TimeConsumptionDialog setCallback(ResultCallback callback) {
        this.callback = callback;
        return this;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests no title; onCreateDialog also passes a null title to the builder.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Inflated with a null parent because the dialog, not a view group, takes the layout
        // through setView.
        final View layout = LayoutInflater.from(getContext()).inflate(R.layout.time_consumption_dialog, null);

        builder.setTitle((CharSequence) null);
        builder.setView(layout);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // getEditTimeConsumption returns null for spans under one minute, so such an entry
                // is never added. A kept entry goes to index 0 of a copy of the fragment's list,
                // e.g. an edited 10:00–10:30 span ahead of the older entries, which are sorted
                // newest first. The callback then receives yet another copy.
                Fragment k = getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
                if (k instanceof MyFragment) {
                    MyFragment fragment = (MyFragment) k;
                    Consumption timeConsumption = fragment.getEditTimeConsumption();
                    List<Consumption> timeConsumptions = fragment.getTimeConsumptions();
                    if (timeConsumption != null) {
                        if (timeConsumption.getBegin() < timeConsumption.getEnd()) {
                            timeConsumptions.add(0, timeConsumption);
                        }
                    }
                    if (callback != null) {
                        if (timeConsumptions != null) {
                            callback.onResult(new ArrayList<>(timeConsumptions));
                        }
                    }
                }
            }
        });
        // Cancel only closes the dialog; the callback is not called.
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setCancelable(true);
        final Dialog dialog = builder.create();
        // Back or a tap outside closes the dialog without a result, just like Cancel.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Arguments are applied when the dialog is shown, once the layout fragment can be
                // found. Without an edit entry, a zero-length one at the current time is supplied,
                // and getEditTimeConsumption keeps reporting it as null until the end is moved at
                // least a minute later.
                Fragment k = getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
                if (k instanceof MyFragment) {
                    MyFragment fragment = (MyFragment) k;
                    fragment.toolbar.setTitle(R.string.timeConsumptionDialog_title);
                    Bundle bundle = getArguments();
                    if (bundle != null) {
                        fragment.setColorStyle((ColorStyle) bundle.getSerializable("colorstyle"));
                        Consumption timeConsumption = bundle.getParcelable("edittimeconsumption");
                        if (timeConsumption == null) {
                            final Calendar currentTime = Calendar.getInstance();
                            timeConsumption = new Consumption(currentTime.getTimeInMillis(), currentTime.getTimeInMillis(), null);
                        }
                        fragment.setEditTimeConsumption(timeConsumption);
                        fragment.setTimeConsumptions(bundle.getParcelableArrayList("timeconsumptions"));
                    }
                }
            }
        });
        return dialog;
    }

    @Override
    public void onDestroyView() {
        // Clears whatever is stored under FRAGMENT_TAG before super.onDestroyView(). Nothing happens when the
        // lookup finds nothing.
        Fragment k = getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (k != null) {
            // commitAllowingStateLoss lets the removal go through even when it runs after state
            // has been saved, where a plain commit would throw.
            getFragmentManager().beginTransaction().remove(k).commitAllowingStateLoss();
        }
        super.onDestroyView();
    }

    /**
     * Receives the final list, with the edited entry first when one was kept.
     */
    public interface ResultCallback {

        void onResult(List<Consumption> timeConsumptions);
    }

}
