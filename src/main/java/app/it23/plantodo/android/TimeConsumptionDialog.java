package app.it23.plantodo.android;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.j;
import android.support.v4.app.k;
import android.support.v7.app.b_2;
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

/**
 * Dialog around the MyFragment found under FRAGMENT_TAG. OK hands the fragment's list plus the
 * edited entry to the callback; Cancel returns nothing.
 */
public class TimeConsumptionDialog extends j {

    private static final String FRAGMENT_TAG = "tasktimeconsumptiondialog$myfragment";

    private ResultCallback callback;

    public static class MyFragment extends TimeConsumptionFragment {

        @Override
        public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return super.a(inflater, container, savedInstanceState);
        }

        @Override
        public void a(Bundle savedInstanceState) {
            super.a(savedInstanceState);
        }
    }

    /**
     * These keys must match the ones read in the show listener and in TimeConsumptionFragment. A
     * null list leaves "timeconsumptions" unset, so the fragment starts with an empty list.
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
    public void E() {
        super.E();
        // Each call reports the time page as the current screen to Firebase Analytics.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(p().getApplicationContext());
        firebaseAnalytics.setCurrentScreen(
                r(),
                a(R.string.firebaseScreenName_timePage),
                null);
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public TimeConsumptionDialog setCallback(ResultCallback callback) {
        this.callback = callback;
        return this;
    }


    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        a(STYLE_NO_TITLE, 0);
    }

    @Override
    public Dialog d(Bundle savedInstanceState) {
        final b_2.a_2 builder = new b_2.a_2(p());
        final View layout = LayoutInflater.from(p()).inflate(R.layout.time_consumption_dialog, null);

        builder.a((CharSequence) null);
        builder.b(layout);
        builder.a(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                k k = u().a(FRAGMENT_TAG);
                if (k instanceof MyFragment) {
                    MyFragment fragment = (MyFragment) k;
                    Consumption timeConsumption = fragment.getEditTimeConsumption();
                    List<Consumption> timeConsumptions = fragment.getTimeConsumptions();
                    // The edited entry goes first, and only if it spans at least one minute
                    // (getEditTimeConsumption returns null otherwise) with begin before end.
                    // getTimeConsumptions returns a copy, so this add leaves the fragment's own
                    // list unchanged.
                    if (timeConsumption != null) {
                        if (timeConsumption.getBegin() < timeConsumption.getEnd()) {
                            timeConsumptions.add(0, timeConsumption);
                        }
                    }
                    // With no callback set, OK gives no result. The callback is held only in a
                    // field, not in the arguments bundle.
                    if (callback != null) {
                        if (timeConsumptions != null) {
                            callback.onResult(new ArrayList<>(timeConsumptions));
                        }
                    }
                }
            }
        });
        builder.b(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.a(true);
        final Dialog dialog = builder.b();
        // A tap outside cancels, just like Cancel, and the edits are discarded.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The arguments are pushed into the fragment every time the dialog is shown. If
                // nothing is found under the tag, none of them is applied.
                k k = u().a(FRAGMENT_TAG);
                if (k instanceof MyFragment) {
                    MyFragment fragment = (MyFragment) k;
                    fragment.toolbar.setTitle(R.string.timeConsumptionDialog_title);
                    Bundle bundle = m();
                    if (bundle != null) {
                        fragment.setColorStyle((ColorStyle) bundle.getSerializable("colorstyle"));
                        Consumption timeConsumption = bundle.getParcelable("edittimeconsumption");
                        // With nothing to edit, begin and end are both now. The duration shows
                        // "---" and OK adds nothing until a range of at least one minute is
                        // picked.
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
    public void j() {
        // Clears whatever is stored under FRAGMENT_TAG before super.j(). Nothing happens when the
        // lookup finds nothing.
        k k = u().a(FRAGMENT_TAG);
        if (k != null) {
            u().a().a(k).c();
        }
        super.j();
    }

    public interface ResultCallback {

        void onResult(List<Consumption> timeConsumptions);
    }

}
