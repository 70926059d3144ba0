/*
 * newInstance stores the start date, the dateOnly flag, the remove label and the theme in the
 * fragment's arguments. onCreateDialog reads them back to build a themed vertical layout with a
 * DatePicker above a TimePicker, both set from that date or from the current moment. On OK, a
 * fresh Calendar is built from the pickers' fields, with the time zeroed when the time picker is
 * hidden. The listener comes from setListener; when it is null, every button only closes the
 * dialog.
 */
package app.it23.plantodo.android;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks a date and (unless dateOnly) a time of day, starting at the given date. OK hands the
 * picked moment to the listener; the optional remove button calls onRemove, cancel onCancel.
 */
public class DateTimePicker extends DialogFragment {

    /**
     * onRemove and onCancel default to doing nothing, so a caller needs to implement only
     * onDateSet.
     */
    public interface DateTimePickerListener {
        void onDateSet(Date date);

        default void onRemove() {
        }

        default void onCancel() {
        }
    }

    private DateTimePickerListener listener;

    /**
     * date may be null, and the pickers then start at the current moment. removeLabel may be null,
     * and then no remove button is added. themeResId styles both pickers and the dialog.
     */
    public static DateTimePicker newInstance(Date date, boolean dateOnly, String removeLabel, int themeResId) {
        Bundle args = new Bundle();
        args.putSerializable("date", date);
        args.putBoolean("dateOnly", dateOnly);
        args.putString("removeLabel", removeLabel);
        args.putInt("theme", themeResId);
        DateTimePicker picker = new DateTimePicker();
        picker.setArguments(args);
        return picker;
    }

    public DateTimePicker setListener(DateTimePickerListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        ContextThemeWrapper context = new ContextThemeWrapper(getContext(), args.getInt("theme"));
        Calendar calendar = Calendar.getInstance();
        // instanceof is false for a missing or null date, so the calendar keeps the current time
        // from Calendar.getInstance().
        if (args.getSerializable("date") instanceof Date) {
            calendar.setTime((Date) args.getSerializable("date"));
        }
        final DatePicker datePicker = new DatePicker(context);
        // Calendar.MONTH is zero-based, as is DatePicker's month, so the value passes through
        // unchanged.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        final TimePicker timePicker = new TimePicker(context);
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));
        // The OK handler reads this visibility back to decide whether the picked time counts, so
        // dateOnly is reflected there too.
        timePicker.setVisibility(args.getBoolean("dateOnly") ? View.GONE : View.VISIBLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(timePicker);

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar picked = Calendar.getInstance();
                        // clear() drops every field, so the result has zero seconds and
                        // milliseconds. For example, a pick of 14:30 gives 14:30:00.000 rather
                        // than keeping the current seconds.
                        picked.clear();
                        // When the time picker is hidden, hour and minute are 0, so a date-only
                        // pick yields midnight of the chosen day in the device's time zone.
                        picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getVisibility() == View.VISIBLE ? timePicker.getHour() : 0,
                                timePicker.getVisibility() == View.VISIBLE ? timePicker.getMinute() : 0);
                        if (listener != null) listener.onDateSet(picked.getTime());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onCancel();
                    }
                });
        // The neutral button is added only for a non-null label, and its click goes to onRemove.
        if (args.getString("removeLabel") != null) {
            builder.setNeutralButton(args.getString("removeLabel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) listener.onRemove();
                }
            });
        }
        return builder.create();
    }
}
