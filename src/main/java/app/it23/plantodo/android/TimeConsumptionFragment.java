/*
 * Edits one time entry (begin, end and info text) and lists existing entries below it, newest
 * first. Arguments or the public setters supply the colour style, the entry being edited and the
 * list. The fragment keeps its state in editTimeConsumption and in an ObservableArrayList that the
 * RecyclerView adapter watches, so every change to the list redraws the rows. Tapping the begin or
 * end row opens a DateTimePicker that replaces the edit entry, and deleting a row removes it from
 * the list; a host reads the outcome back through getEditTimeConsumption and getTimeConsumptions.
 */
package app.it23.plantodo.android;

import android.content.Context;
import androidx.databinding.ObservableArrayList;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.data.store.ColorStyle;
import app.it23.plantodo.system.Consumption;
import app.it23.progressapp.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TimeConsumptionFragment extends Fragment {

    /**
     * Uses the same keys as TimeConsumptionDialog.createArguments and as onCreate reads. The list
     * is copied, so later changes to the caller's list do not reach the bundle.
     */
    public static Bundle createArguments(Bundle bundle, ColorStyle colorStyle, Consumption timeConsumption, List<Consumption> timeConsumptionList) {
        bundle.putSerializable("colorstyle", colorStyle);
        bundle.putParcelable("edittimeconsumption", timeConsumption);
        if (timeConsumptionList != null) {
            bundle.putSerializable("timeconsumptions", new ArrayList<>(timeConsumptionList));
        }
        return bundle;
    }

    /**
     * Both protected bars take the theme colour in applyTheme; the dialog sets the toolbar's
     * title.
     */
    @BindView(R.id.toolbar)
    protected Toolbar toolbar;
    @BindView(R.id.appBarLayout)
    protected AppBarLayout appBarLayout;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerview;
    @BindView(android.R.id.edit)
    EditText infoEditText;
    @BindView(R.id.beginTimeText)
    TextView beginTimeText;
    @BindView(R.id.endTimeText)
    TextView endTimeText;
    @BindView(R.id.hourText)
    TextView hourText;
    @BindView(R.id.hourUnitText)
    TextView hourUnitText;
    @BindView(R.id.minuteText)
    TextView minuteText;
    @BindView(R.id.minuteUnitText)
    TextView minuteUnitText;

    @BindView(R.id.beginTimeLayout)
    ViewGroup beginTimeLayout;
    @BindView(R.id.endTimeLayout)
    ViewGroup endTimeLayout;
    @BindView(R.id.editLayout)
    ViewGroup editLayout;

    /**
     * Set in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;

    private ColorStyle colorStyle;
    /**
     * A picker replaces this entry with a new Consumption whenever it sets a time, but the text
     * watcher changes its info in place.
     */
    private Consumption editTimeConsumption;
    /**
     * Final so the adapter's change callback keeps watching the same list; setTimeConsumptions
     * clears and refills it instead of replacing it.
     */
    private final ObservableArrayList<Consumption> timeConsumptions = new ObservableArrayList<>();

    /**
     * Kept so onDestroyView can remove the divider it added.
     */
    private RecyclerView.ItemDecoration itemDecoration;

    private void applyTheme() {
        // Resolves colorPrimary from the theme mapped to colorStyle and paints the toolbar and app
        // bar with it, skipping either bar if it is not bound.
        int themeId = ThemeUtils.ThemeResolver.getThemeResId(colorStyle);
        Context context = new ContextThemeWrapper(getContext(), themeId);

        TypedValue color = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimary, color, true);

        if (toolbar != null) {
            toolbar.setBackgroundColor(color.data);
        }
        if (appBarLayout != null) {
            appBarLayout.setBackgroundColor(color.data);
        }
    }

    private void setupRecyclerView() {

        // An existing TimeConsumptionAdapter is only refreshed. Otherwise a new one is created
        // whose delete listener removes the row's entry from timeConsumptions, and the list
        // callback turns that removal into a redraw.
        RecyclerView.Adapter adapter = recyclerview.getAdapter();
        if (adapter instanceof TimeConsumptionAdapter) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new TimeConsumptionAdapter(getContext(), new MyViewHolder.DeleteListener() {
                @Override
                public void onDelete(Consumption timeConsumption) {
                    if (timeConsumptions != null) {
                        // remove(Object) drops the first equal entry; if none matches, the list is
                        // unchanged and no redraw follows.
                        timeConsumptions.remove(timeConsumption);
                    }
                }
            });
            recyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerview.setAdapter(adapter);
        }
    }

    private void updateTimeViews() {

        if (editTimeConsumption != null) {
            Calendar calendar = Calendar.getInstance();
            DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);

            calendar.setTimeInMillis(editTimeConsumption.getBegin());
            beginTimeText.setText(dateFormat.format(calendar.getTime()));
            calendar.setTimeInMillis(editTimeConsumption.getEnd());
            endTimeText.setText(dateFormat.format(calendar.getTime()));

            // Integer division truncates, so 59,999 ms gives 0 minutes and counts as no duration.
            long minutes = (editTimeConsumption.getEnd() - editTimeConsumption.getBegin()) / 1000 / 60;
            if (minutes >= 1) {
                long hours = minutes / 60;

                minutes = minutes % 60;

                if (hours > 0) {
                    hourUnitText.setVisibility(View.VISIBLE);
                    hourText.setVisibility(View.VISIBLE);
                    hourText.setText(String.valueOf(hours));
                } else {
                    hourUnitText.setVisibility(View.GONE);
                    hourText.setVisibility(View.GONE);
                }

                String s = "";
                // Minutes get a leading zero only when hours are shown, e.g. 1 h 7 min shows "07",
                // but 7 min alone shows "7".
                if (hours != 0 && minutes < 10) {
                    s = "0";
                }
                s += String.valueOf(minutes);
                minuteUnitText.setVisibility(View.VISIBLE);
                minuteText.setVisibility(View.VISIBLE);
                minuteText.setText(s);

                return;
            }
        } else {
            beginTimeText.setText("...");
            endTimeText.setText("...");
        }

        hourUnitText.setVisibility(View.GONE);
        hourText.setVisibility(View.GONE);
        minuteUnitText.setVisibility(View.GONE);
        minuteText.setVisibility(View.VISIBLE);
        minuteText.setText("---");
    }

    /**
     * Inflates and binds the layout, applies the theme, wires the two time pickers and the info
     * watcher, then fills the time views and the list.
     */
    @android.support.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, @android.support.annotation.Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.time_consumption_fragment, container, false);
        // Binding must come first, because applyTheme and the listeners below use the bound views.
        unbinder = ButterKnife.bind(this, layout);

        applyTheme();

        // The begin picker opens at the current begin, or at the current time when nothing is
        // being edited.
        beginTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                if (editTimeConsumption != null) {
                    calendar.setTimeInMillis(editTimeConsumption.getBegin());
                }
                DateTimePicker.newInstance(
                        calendar.getTime(),
                        false,
                        null,
                        ThemeUtils.ThemeResolver.getThemeResId(colorStyle)
                )
                        .setListener(new DateTimePicker.DateTimePickerListener() {
                            @Override
                            public void onDateSet(Date date) {
                                try {
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.setTime(date);
                                    // The new Consumption keeps the current end and info. Without
                                    // an edit entry, both ends take the picked time and the info
                                    // comes from the text field, giving a zero-length entry that
                                    // getEditTimeConsumption still reports as null. If building
                                    // the entry throws, the old entry stays and a toast reports an
                                    // illegal time range; the views are refreshed either way.
                                    Consumption timeConsumption = editTimeConsumption;
                                    if (timeConsumption == null) {
                                        Editable text = infoEditText.getText();
                                        String info = text != null ? text.toString() : null;
                                        timeConsumption = new Consumption(
                                                calendar.getTimeInMillis(),
                                                calendar.getTimeInMillis(),
                                                info);
                                    } else {
                                        timeConsumption = new Consumption(
                                                calendar.getTimeInMillis(),
                                                timeConsumption.getEnd(),
                                                timeConsumption.getInfo());
                                    }
                                    editTimeConsumption = timeConsumption;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    Toast.makeText(getContext(), R.string.timeConsumptionPage_toastIllegalTimeRange, Toast.LENGTH_SHORT).show();
                                }
                                updateTimeViews();
                            }

                            @Override
                            public void onCancel() {
                            }
                        })
                        .show(getFragmentManager(), null);
            }
        });
        // The end picker mirrors the begin one: it opens at the current end and keeps the current
        // begin.
        endTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                if (editTimeConsumption != null) {
                    calendar.setTimeInMillis(editTimeConsumption.getEnd());
                }
                DateTimePicker.newInstance(
                        calendar.getTime(),
                        false,
                        null,
                        ThemeUtils.ThemeResolver.getThemeResId(colorStyle)
                )
                        .setListener(new DateTimePicker.DateTimePickerListener() {
                            @Override
                            public void onDateSet(Date date) {
                                try {
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.setTime(date);
                                    Consumption timeConsumption = editTimeConsumption;
                                    if (timeConsumption == null) {
                                        Editable text = infoEditText.getText();
                                        String info = text != null ? text.toString() : null;
                                        timeConsumption = new Consumption(
                                                calendar.getTimeInMillis(),
                                                calendar.getTimeInMillis(),
                                                info);
                                    } else {
                                        // Only the end changes, e.g. a 9:00 begin with 9:40 picked
                                        // gives a 40-minute span.
                                        timeConsumption = new Consumption(
                                                timeConsumption.getBegin(),
                                                calendar.getTimeInMillis(),
                                                timeConsumption.getInfo());
                                    }
                                    editTimeConsumption = timeConsumption;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    Toast.makeText(getContext(), R.string.timeConsumptionPage_toastIllegalTimeRange, Toast.LENGTH_SHORT).show();
                                }
                                updateTimeViews();
                            }

                            @Override
                            public void onCancel() {
                            }
                        })
                        .show(getFragmentManager(), null);
            }
        });

        infoEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Info is written into the existing entry in place. While no entry exists, the
                // typed text stays only in the field until a picker creates the first entry from
                // it.
                if (editTimeConsumption != null) {
                    Editable text = infoEditText.getText();
                    editTimeConsumption.setInfo(text != null ? text.toString() : null);
                }
            }
        });

        // Adds one vertical divider; onDestroyView removes this same instance.
        itemDecoration = new android.support.v7.widget.DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
        recyclerview.addItemDecoration(itemDecoration);

        // Fills the time fields from any entry read in onCreate, then attaches or refreshes the
        // adapter.
        updateTimeViews();
        setupRecyclerView();

        return layout;
    }

    @Override
    public void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads what createArguments wrote, and sorts the list newest first before adding it to
        // the observed list.
        Bundle bundle = getArguments();
        if (bundle != null) {
            colorStyle = (ColorStyle) bundle.getSerializable("colorstyle");
            editTimeConsumption = bundle.getParcelable("edittimeconsumption");
            ArrayList<Consumption> list = bundle.getParcelableArrayList("timeconsumptions");
            if (list != null) {
                sortDescending(list);
                timeConsumptions.addAll(list);
            }
        }
    }

    /**
     * Before the view exists, only the style is stored, and onCreateView applies it later.
     */
    public void setColorStyle(ColorStyle colorStyle) {
        this.colorStyle = colorStyle;
        if (getView() != null) {
            applyTheme();
        }
    }

    /**
     * Refreshes the time views at once, so the views must already be bound.
     */
    public void setEditTimeConsumption(Consumption editTimeConsumption) {
        this.editTimeConsumption = editTimeConsumption;
        updateTimeViews();
    }

    /**
     * Sorts the caller's list in place before copying it in; clear and addAll each notify the
     * list's listeners, so any attached adapter redraws.
     */
    public void setTimeConsumptions(List<Consumption> list) {
        this.timeConsumptions.clear();
        if (list != null) {
            sortDescending(list);
            this.timeConsumptions.addAll(list);
        }
    }

    /**
     * Returns the entry only when it spans at least one whole minute; e.g. 10:00:00 to 10:00:59
     * gives 0 minutes and null. The returned object is the fragment's own entry, not a copy.
     */
    public Consumption getEditTimeConsumption() {
        if (editTimeConsumption == null) {
            return null;
        }
        long minutes = (editTimeConsumption.getEnd() - editTimeConsumption.getBegin()) / 1000 / 60;
        if (minutes >= 1) {
            return editTimeConsumption;
        }
        return null;
    }

    /**
     * Returns a copy, so callers can add to it, as the dialog does, without touching the observed
     * list.
     */
    public List<Consumption> getTimeConsumptions() {
        return new ArrayList<>(timeConsumptions);
    }

    @Override
    public void onDestroyView() {
        // The divider is removed before unbind, because unbind clears the recyclerview field.
        super.onDestroyView();

        if (itemDecoration != null) {
            recyclerview.removeItemDecoration(itemDecoration);
        }

        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * Row holder for one entry: shows the begin date and time, the info and the duration, plus a
     * delete icon that tapping the row toggles.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Shared by every holder; both formats use the default locale in effect when the class is
         * loaded.
         */
        private static final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        private static final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

        @BindView(R.id.begin_date)
        TextView beginDate;
        @BindView(R.id.begin_time)
        TextView beginTime;
        @BindView(R.id.info)
        TextView info;
        @BindView(R.id.hourText)
        TextView hourText;
        @BindView(R.id.hourUnitText)
        TextView hourUnitText;
        @BindView(R.id.minuteText)
        TextView minuteText;
        @BindView(R.id.minuteUnitText)
        TextView minuteUnitText;
        @BindView(R.id.delete)
        ImageView delete;

        private Consumption timeConsumption;

        private DeleteListener listener;

        interface DeleteListener {

            void onDelete(Consumption timeConsumption);
        }

        public MyViewHolder(View itemView, DeleteListener listener) {
            super(itemView);
            this.listener = listener;
            ButterKnife.bind(this, itemView);
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the row toggles the delete icon between shown and gone.
                    delete.setVisibility(delete.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Passes the entry bound last, or null when the row was bound to nothing.
                        listener.onDelete(timeConsumption);
                    }
                }
            });
        }

        private void bindTimeConsumption(Consumption timeConsumption) {

            // A null entry, which getItem returns for an out-of-range position, keeps the row's
            // space but hides it.
            if (timeConsumption == null) {
                this.timeConsumption = null;
                itemView.setVisibility(View.INVISIBLE);
                return;
            } else {
                itemView.setVisibility(View.VISIBLE);
            }

            // Compares by identity: a recycled holder bound to a different entry hides a delete
            // icon left open, while rebinding the same entry keeps the icon as it was.
            if (timeConsumption != this.timeConsumption) {
                delete.setVisibility(View.GONE);
            }

            this.timeConsumption = timeConsumption;

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeConsumption.getBegin());
            beginDate.setText(dateFormat.format(calendar.getTime()));
            beginTime.setText(timeFormat.format(calendar.getTime()));
            info.setText(timeConsumption.getInfo());

            // Follows the same duration rule as updateTimeViews: e.g. 90 minutes shows 1 and "30",
            // and under one minute shows "---".
            long minutes = (timeConsumption.getEnd() - timeConsumption.getBegin()) / 1000 / 60;
            if (minutes >= 1) {
                long hours = minutes / 60;

                minutes = minutes % 60;

                if (hours > 0) {
                    hourUnitText.setVisibility(View.VISIBLE);
                    hourText.setVisibility(View.VISIBLE);
                    hourText.setText(String.valueOf(hours));
                } else {
                    hourUnitText.setVisibility(View.GONE);
                    hourText.setVisibility(View.GONE);
                }

                String s = "";
                if (hours != 0 && minutes < 10) {
                    s = "0";
                }
                s += String.valueOf(minutes);
                minuteUnitText.setVisibility(View.VISIBLE);
                minuteText.setVisibility(View.VISIBLE);
                minuteText.setText(s);
            } else {
                hourUnitText.setVisibility(View.GONE);
                hourText.setVisibility(View.GONE);
                minuteUnitText.setVisibility(View.GONE);
                minuteText.setVisibility(View.VISIBLE);
                minuteText.setText("---");
            }
        }

        private static MyViewHolder create(LayoutInflater inflater, ViewGroup parent, DeleteListener listener) {
            View view = inflater.inflate(R.layout.time_consumption_fragment_item, parent, false);
            return new MyViewHolder(view, listener);
        }
    }

    /**
     * An inner class, so it reads the fragment's timeConsumptions directly; every kind of list
     * change redraws all rows.
     */
    private class TimeConsumptionAdapter extends RecyclerView.Adapter {

        private LayoutInflater inflater;
        private MyViewHolder.DeleteListener listener;

        public TimeConsumptionAdapter(Context context, MyViewHolder.DeleteListener listener) {
            // Stable IDs come from getItemId below.
            setHasStableIds(true);

            inflater = LayoutInflater.from(context);
            this.listener = listener;

            // Each adapter constructed adds its own callback to the shared list, and the callback
            // stays registered for as long as the list lives.
            timeConsumptions.addOnListChangedCallback(new androidx.databinding.ObservableList.OnListChangedCallback<androidx.databinding.ObservableList<Consumption>>() {
                @Override
                public void onChanged(androidx.databinding.ObservableList<Consumption> list) {
                    TimeConsumptionAdapter.this.notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(androidx.databinding.ObservableList<Consumption> list, int positionStart, int itemCount) {
                    TimeConsumptionAdapter.this.notifyDataSetChanged();
                }

                @Override
                public void onItemRangeMoved(androidx.databinding.ObservableList<Consumption> list, int fromPosition, int toPosition, int itemCount) {
                    TimeConsumptionAdapter.this.notifyDataSetChanged();
                }

                @Override
                public void onItemRangeInserted(androidx.databinding.ObservableList<Consumption> list, int positionStart, int itemCount) {
                    TimeConsumptionAdapter.this.notifyDataSetChanged();
                }

                @Override
                public void onItemRangeRemoved(androidx.databinding.ObservableList<Consumption> list, int positionStart, int itemCount) {
                    TimeConsumptionAdapter.this.notifyDataSetChanged();
                }
            });
        }

        /**
         * Returns null outside 0..size-1, which bindTimeConsumption shows as a hidden row.
         */
        private Consumption getItem(int position) {
            if (position >= 0 && position < timeConsumptions.size()) {
                return timeConsumptions.get(position);
            }
            return null;
        }

        @Override
        public int getItemCount() {
            return timeConsumptions.size();
        }

        @Override
        public long getItemId(int i) {
            Consumption timeConsumption = getItem(i);
            if (timeConsumption != null) {
                // The ID is the hash of the entry's toString, so it follows the entry's content
                // rather than its position; -1 marks a position with no entry.
                return timeConsumption.toString().hashCode();
            }
            return -1L;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return MyViewHolder.create(inflater, parent, listener);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            MyViewHolder viewHolder = (MyViewHolder) holder;
            viewHolder.bindTimeConsumption(getItem(i));
        }

    }

    /**
     * Bubble sort by begin, largest first, done in place. Neighbours swap only when the first is
     * strictly smaller, so equal begins keep their order. Each pass settles the smallest remaining
     * entry at the end, so n shrinks by one. Example: begins [1, 3, 2] become [3, 2, 1] after the
     * first pass, and the second pass makes no swap, which ends the loop; an empty list makes one
     * pass with no comparisons.
     */
    private void sortDescending(List<Consumption> timeConsumptions) {
        if (timeConsumptions == null) {
            return;
        }
        int validCount = timeConsumptions.size();
        int i, j, n = validCount;
        boolean swapped = true;
        while (swapped) {
            swapped = false;
            j = 1;
            for (i = j; i < n; i++) {
                if (timeConsumptions.get(i - 1).getBegin() < timeConsumptions.get(i).getBegin()) {
                    Collections.swap(timeConsumptions, i - 1, i);
                    swapped = true;
                }
            }
            --n;
        }
    }

}
