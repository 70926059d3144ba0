/*
 * Shows a cancelable dialog that sums up a plan's dates as four day counts, each count shown in
 * its own row with color swatches beside them. newInstance packs a color and three LocalDate
 * values into the fragment arguments. onCreateDialog reads them back, binds the inflated layout's
 * views through ButterKnife and works out each count against today's date. If any argument is
 * missing, the whole layout is left invisible. onDestroyView releases the bindings that
 * onCreateDialog made, so the two must run in that order.
 */
package app.it23.plantodo.android;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.it23.plantodo.android.TouchBounds;

import app.it23.progressapp.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import org.threeten.bp.LocalDate;

import static org.threeten.bp.temporal.ChronoUnit.DAYS;

public class PlanDateProgressDialog extends DialogFragment {

    /**
     * The values go into the arguments Bundle rather than fields, so they come back when the
     * framework recreates the fragment. The keys written here must match the ones read in
     * onCreateDialog.
     */
    public static PlanDateProgressDialog newInstance(LocalDate cycleBeginDate,int color,LocalDate beginDate,LocalDate endDate){
        Bundle bundle = new Bundle();
        bundle.putInt("fff",color);
        bundle.putSerializable("aaa",beginDate);
        bundle.putSerializable("bbb",endDate);
        bundle.putSerializable("ccc",cycleBeginDate);
        PlanDateProgressDialog planDateProgressDialog = new PlanDateProgressDialog();
        planDateProgressDialog.setArguments(bundle);
        return planDateProgressDialog;
    }

    @BindView(R.id.dateProgressColor)
    ImageView dateProgressColor;
    @BindView(R.id.passDaysText)
    TextView passDaysText;

    @BindView(R.id.cycleProgressColor)
    ImageView cycleProgressColor;
    @BindView(R.id.cycleRemainDaysText)
    TextView cycleRemainDaysText;

    @BindView(R.id.otherProgressColor)
    ImageView otherProgressColor;
    @BindView(R.id.otherDaysText)
    TextView otherDaysText;

    @BindView(R.id.allRemainDaysText)
    TextView allRemainDaysText;

    /**
     * Holds the bindings made in onCreateDialog. It is null before binding and again after
     * onDestroyView clears it.
     */
    Unbinder unbinder;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView below.
        View layout = layoutInflater.inflate(R.layout.plan_date_progess_dialog,null);
        // Must run before any view field below is touched, since it is what assigns every
        // @BindView field.
        unbinder = ButterKnife.bind(this,layout);
        Bundle bundle = getArguments();
        int color;
        LocalDate beginDate;
        LocalDate endDate;
        LocalDate cycleBeginDate;
        // Without arguments every value falls back to its missing marker, so the check below
        // treats the dialog as empty.
        if (bundle != null){
            // -1 is the default returned when the key is absent, and it also serves as the missing
            // marker.
            color = bundle.getInt("fff",-1);
            beginDate = (LocalDate) bundle.getSerializable("aaa");
            endDate = (LocalDate) bundle.getSerializable("bbb");
            cycleBeginDate = (LocalDate) bundle.getSerializable("ccc");
        }else{
            color = -1;
            beginDate = null;
            endDate = null;
            cycleBeginDate = null;
        }
        // A missing value hides the layout, but the dialog itself is still built and returned.
        if (color == -1 || beginDate == null || endDate == null || cycleBeginDate == null){
            layout.setVisibility(View.INVISIBLE);
        }else{
            dateProgressColor.setColorFilter(color);
            cycleProgressColor.setColorFilter(getResources().getColor(R.color.progressbarSecond));
            otherProgressColor.setColorFilter(getResources().getColor(R.color.progressbarEmpty));
            LocalDate todayDate = LocalDate.now();
            // Today counts as a day. A plan that began two days ago gives between = 2 and shows 3,
            // while a future begin date gives a negative count and hides that row.
            long passDays = DAYS.between(beginDate,todayDate);
            if (passDays >= 0){
                TouchBounds.setVisible((ViewGroup) passDaysText.getParent(),true);
                passDaysText.setText(getString(R.string.daysExpression,String.valueOf(passDays + 1L)));
            }else{
                TouchBounds.setVisible((ViewGroup) passDaysText.getParent(),false);
                // While the row is hidden, the number is replaced with a placeholder character.
                passDaysText.setText("□");
            }
            // Days from today until the cycle begin date, not counting today. A cycle beginning in
            // five days shows 5, and one that has already begun gives a negative value and is
            // hidden.
            long cycleRemainDays = DAYS.between(todayDate,cycleBeginDate);
            if (cycleRemainDays >= 0){
                TouchBounds.setVisible((ViewGroup) cycleRemainDaysText.getParent(),true);
                cycleRemainDaysText.setText(getString(R.string.daysExpression,String.valueOf(cycleRemainDays)));
            }else{
                TouchBounds.setVisible((ViewGroup) cycleRemainDaysText.getParent(),false);
                cycleRemainDaysText.setText("□");
            }
            // Does not depend on today: it is the span from cycle begin to plan end, so it stays
            // fixed as days pass. An end date before the cycle begin hides the row.
            long otherDays = DAYS.between(cycleBeginDate,endDate);
            if (otherDays >= 0){
                TouchBounds.setVisible((ViewGroup) otherDaysText.getParent(),true);
                otherDaysText.setText(getString(R.string.daysExpression,String.valueOf(otherDays)));
            }else{
                TouchBounds.setVisible((ViewGroup) otherDaysText.getParent(),false);
                otherDaysText.setText("□");
            }
            // An end date of tomorrow shows 1 and an end date of today shows 0. A past end date is
            // negative and hidden.
            long allRemainDays = DAYS.between(todayDate,endDate);
            if (allRemainDays >= 0){
                TouchBounds.setVisible((ViewGroup) allRemainDaysText.getParent(),true);
                allRemainDaysText.setText(getString(R.string.daysExpression,String.valueOf(allRemainDays)));
            }else{
                TouchBounds.setVisible((ViewGroup) allRemainDaysText.getParent(),false);
                allRemainDaysText.setText("□");
            }
        }
        builder.setView(layout);
        builder.setCancelable(true);
        AlertDialog alertDialog = builder.create();
        // Lets a tap outside the dialog, as well as back, dismiss it.
        alertDialog.setCanceledOnTouchOutside(true);
        return alertDialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Checking and nulling here means a second call never reaches unbind, which throws once
        // its bindings are cleared.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
