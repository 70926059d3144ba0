/*
 * Hosts a task editor card whose values live partly in bound views and partly in a private
 * EditorState, and passes the result to subclasses through abstract callbacks. onCreate copies the
 * argument bundle built by createArguments into EditorState and reads the colour style.
 * onCreateView then inflates the layout under a theme built from that style, binds the views,
 * wires the click handlers and draws the views from the state. The date and done-time pickers, the
 * done checkbox, the image picker result and the image pager all write to that same state and then
 * call the update methods to redraw. The footer's done action gathers the description, the parsed
 * value and the state into onSave.
 */
package app.it23.plantodo.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.it23.plantodo.android.ThemeResolver;
import app.data.store.ColorStyle;
import app.it23.plantodo.system.Consumption;
import app.it23.progressapp.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public abstract class TaskEditorFragmentBase extends Fragment {
    /**
     * onActivityResult matches this code to recognise the result of the image picker started by
     * pickImage.
     */
    private static final int REQUEST_CODE_IN=111;
    /**
     * Read from the arguments in onCreate, and stays null when there are none. It selects the
     * theme for the inflated layout and for every picker dialog.
     */
    private ColorStyle colorStyle;

    /**
     * Holds the edited values that no view keeps: reminder date, completion time, time records and
     * image Uris. The lists are final and are only cleared or refilled, so the references returned
     * by getConsumptions and getImages stay live.
     */
    private static class EditorState{
        public Date date;
        public Date doneTime;
        public final List<Consumption> consumptions=new ArrayList<>();
        public final List<Uri> images=new ArrayList<>();
    }

    @BindView(R.id.header)
    protected Toolbar header;

    @BindView(R.id.dateText)
    TextView dateText;

    @BindView(R.id.footer)
    Toolbar footer;

    @BindView(R.id.checkboxDone)
    CheckBox checkboxDone;

    @BindView(R.id.valueEdittext)
    TextInputEditText valueEditText;

    @BindView(R.id.valueEdittextLayout)
    TextInputLayout valueEdittextLayout;

    @BindView(R.id.descriptionEditLayout)
    TextInputLayout descriptionEditLayout;

    @BindView(R.id.descriptionEditText)
    protected TextInputEditText descriptionEditText;

    @BindView(R.id.doneTimeText)
    TextView doneTimeText;

    @BindView(R.id.consumptionsText)
    TextView consumptionsText;

    @BindView(R.id.imageViewPager)
    ViewPager imageViewPager;

    @BindView(R.id.card)
    ViewGroup card;

    @BindView(R.id.scrollview)
    NestedScrollView scrollview;

    /**
     * Static, so every instance shares it. It uses a medium date and short time in the default
     * locale, taken when the class loads.
     */
    private static java.text.DateFormat dateFormat=java.text.DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.SHORT);

    private final EditorState state=new EditorState();

    /**
     * Removes null entries from the passed list itself rather than from a copy. It then replaces
     * the state list's contents and redraws the summary. A null argument just empties the state.
     */
    protected void setConsumptions(List<Consumption> consumptions){
        if(consumptions!=null){
            for(Iterator<Consumption> it=consumptions.iterator();it.hasNext();){
                if(it.next()==null){
                    it.remove();
                }
            }
        }
        state.consumptions.clear();
        if(consumptions!=null){
            state.consumptions.addAll(consumptions);
        }
        updateConsumptionsText();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the description, value and unit are read here. The other keys were already taken in
        // onCreate.
        Bundle bundle=getArguments();
        // The theme wrapper gives this page the colour-style theme whatever theme the host uses.
        // The same context is queried for colorAccent further down.
        Context context=new ContextThemeWrapper(getContext(), ThemeResolver.getThemeResId(colorStyle));
        View ret=LayoutInflater.from(context).inflate(R.layout.abc_task_editor_page,container,false);
        // Every @BindView field is null until this call. The returned unbinder is released in
        // onDestroyView.
        unbinder=ButterKnife.bind(this,ret);
        // Nothing in this class makes the date text visible again.
        dateText.setVisibility(View.GONE);

        // This plain icon is replaced by a tinted copy further down.
        footer.setNavigationIcon(R.drawable.baseline_delete_black_24dp);
        footer.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task id may be null when the arguments carry no "id".
                onDelete(getTaskId());
            }
        });
        footer.inflateMenu(R.menu.task_editor_footer);
        footer.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch(menuItem.getItemId()){
                    case R.id.action_image:
                        pickImage();
                        break;
                    case R.id.action_done:
                        Editable text=descriptionEditText.getText();

                        // v stays null when the text is empty or not a plain decimal. For example,
                        // "" and "1,5" both fail and give null, while "1.50" gives 1.50. This
                        // parse also runs when the value field is hidden, and its empty text then
                        // gives null.
                        BigDecimal v=null;
                        try{
                            v=new BigDecimal(valueEditText.getText().toString());
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        // The state lists are passed by reference, not copied.
                        onSave(
                                getTaskId(),
                                state.date,
                                text!=null?text.toString():null,
                                state.doneTime,
                                v,
                                state.consumptions,
                                state.images
                        );
                        break;
                }
                // Returns true for every item, including ids not handled above.
                return true;
            }
        });

        // Mirrors the done time loaded in onCreate. It is set before the listener is attached.
        checkboxDone.setChecked(state.doneTime!=null);
        checkboxDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking stamps the current time and unchecking clears it. The date text is
                // redrawn as well, because its strike-through depends on this checkbox.
                state.doneTime=checkboxDone.isChecked()?Calendar.getInstance().getTime():null;
                updateDateText();
                updateDoneTimeText();
            }
        });

        doneTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts at the stored done time, or at now when there is none.
                Calendar cd=Calendar.getInstance();
                if(state.doneTime!=null){
                    cd.setTime(state.doneTime);
                }

                // The onRemove callback does nothing here, so only the checkbox clears the done
                // time.
                DateTimePicker.newInstance(cd.getTime(), false, null, ThemeResolver.getThemeResId(colorStyle))
                        .setListener(new DateTimePicker.DateTimePickerListener() {
                            @Override
                            public void onRemove() {
                            }

                            @Override
                            public void onDateSet(java.util.Date date) {
                                state.doneTime=date;
                                updateDoneTimeText();
                            }
                        })
                        .show(getFragmentManager(), null);
            }
        });

        consumptionsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over the live state list rather than a copy.
                onConsumptionsChanged(state.consumptions);
            }
        });

        descriptionEditText.setText(bundle!=null?bundle.getString("description"):null);
        // The value is accepted only if it was stored as a BigDecimal; a value of any other type
        // is ignored.
        Object p=bundle!=null?bundle.getSerializable("value"):null;
        BigDecimal initialValue=(p instanceof BigDecimal)?(BigDecimal)p:null;
        String unitname=bundle!=null?bundle.getString("unitname"):null;
        // The unit name decides whether the value field appears at all. Without one, the field
        // stays hidden and keeps empty text.
        if(unitname!=null){
            valueEdittextLayout.setVisibility(View.VISIBLE);
            valueEdittextLayout.setHint(unitname);
            valueEditText.setText(initialValue==null?null:initialValue.toPlainString());
        }else{
            valueEdittextLayout.setVisibility(View.GONE);
        }
        // Draws everything from the state filled in onCreate. Calling updateImagePager(null) the
        // first time creates the pager adapter.
        updateDateText();
        updateDoneTimeText();
        updateConsumptionsText();
        updateImagePager(null);
        TypedValue typedValue = new TypedValue();
        // Resolves colorAccent from the wrapped theme. With references resolved, data holds the
        // final colour int, which then tints the header, checkbox and footer icons.
        context.getTheme().resolveAttribute(R.attr.colorAccent,typedValue, true);
        final int color = typedValue.data;
        header.setBackgroundColor(color);
        ColorStateList colorStateList=ColorStateList.valueOf(color);
        checkboxDone.setButtonTintList(colorStateList);
        MenuItem menuItem=footer.getMenu().findItem(R.id.action_image);
        if(menuItem!=null){
            MenuItemCompat.setIconTintMode(menuItem, PorterDuff.Mode.SRC_ATOP);
            MenuItemCompat.setIconTintList(menuItem, colorStateList);
        }

        menuItem=footer.getMenu().findItem(R.id.action_done);
        if(menuItem!=null){
            MenuItemCompat.setIconTintMode(menuItem, PorterDuff.Mode.SRC_ATOP);
            MenuItemCompat.setIconTintList(menuItem, colorStateList);
        }

        Drawable dr=getResources().getDrawable(R.drawable.baseline_delete_black_24dp);
        if(dr!=null){
            // Mutating first keeps the colour filter from reaching other users of the same
            // drawable's shared state.
            dr.mutate();
            dr.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            footer.setNavigationIcon(dr);
        }


        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cd=Calendar.getInstance();
                if(state.date!=null){
                    cd.setTime(state.date);
                }
                // Unlike the done-time picker, this picker's onRemove clears the reminder date.
                DateTimePicker.newInstance(cd.getTime(), false, "刪除", ThemeResolver.getThemeResId(colorStyle))
                        .setListener(new DateTimePicker.DateTimePickerListener() {
                            @Override
                            public void onRemove() {
                                state.date=null;
                                updateDateText();
                            }

                            @Override
                            public void onDateSet(java.util.Date date) {
                                state.date=date;
                                updateDateText();
                            }
                        })
                        .show(getFragmentManager(),null);
            }
        });
        return ret;
    }


    /**
     * Set in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The keyboard is hidden using the description field's window token, so this must run
        // before unbind nulls that field.
        InputMethodManager imm=(InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(descriptionEditText.getWindowToken(), 0);
        unbinder.unbind();
    }

    protected abstract void onSave(String taskId, Date date, String description, Date donetime, BigDecimal value, List<Consumption> consumptions, List<Uri> images);
    protected abstract void onDelete(String taskId);
    protected abstract void onConsumptionsChanged(List<Consumption> consumptions);
    /**
     * The getters below return the live state objects, not copies.
     */
    protected List<Consumption> getConsumptions(){
        return state.consumptions;
    }
    protected List<Uri> getImages(){
        return state.images;
    }
    protected Date getDoneTime(){
        return state.doneTime;
    }
    protected Date getDate(){return state.date;}

    protected ColorStyle getColorStyle(){
        return colorStyle;
    }

    /**
     * The first call creates the adapter. Later calls notify it so that getItemPosition drops
     * removed pages, and they scroll with animation to the given Uri if it is in the list. For
     * example, after a third image is picked, page 2 becomes current.
     */
    private void updateImagePager(final Uri imageUriToIndex){
        if(imageViewPager.getAdapter()!=null){
            imageViewPager.getAdapter().notifyDataSetChanged();

            if(imageUriToIndex!=null){
                int index=state.images.indexOf(imageUriToIndex);
                if(index>=0)
                    imageViewPager.setCurrentItem(index, true);
            }
            return;
        }
        imageViewPager.setAdapter(new PagerAdapter(){
            // Uses the fragment's own context rather than the themed wrapper from onCreateView.
            LayoutInflater inflater=LayoutInflater.from(getContext());
            @Override
            public int getCount() {

                return state.images!=null?state.images.size():0;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                // Each page is identified by the Uri stored as its view tag, and a null key never
                // matches.
                return o!=null && o.equals(view.getTag());
            }

            @Override
            public int getItemPosition(Object object) {
                // A Uri still in the list keeps its index. A removed Uri gets POSITION_NONE, so
                // the pager destroys its page after notifyDataSetChanged.
                if(object instanceof Uri) {
                    int ret = state.images.indexOf(object);
                    return ret == -1 ? POSITION_NONE : ret;
                }
                return POSITION_NONE;
            }

            /*
            * Create the page for the given position.  The adapter is responsible
            * for adding the view to the container given here, although it only
            * must ensure this is done by the time it returns from
            * {@link #finishUpdate(ViewGroup)}.
            *
            * @param container The containing View in which the page will be shown.
            * @param position The page position to be instantiated.
            * @return Returns an Object representing the new page.  This does not
            * need to be a View, but can be some other container of the page.
            */
            @Override
            public Object instantiateItem(ViewGroup container, int position) {

                // A position outside the list gives a null Uri. That page shows no image, and its
                // delete icon is hidden.
                Uri imageUri=(state.images!=null
                        && position>=0
                        && position<state.images.size())
                        ?state.images.get(position)
                        :null;
                // Inflated without a parent, because it is added to the container by hand below.
                View imageItemView=inflater.inflate(R.layout.plan_taskeditor_item_image,null);
                imageItemView.setTag(imageUri);

                ImageView imageView=(ImageView)imageItemView.findViewById(android.R.id.icon);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(imageUri,"image/*");
                        startActivity(intent);
                    }
                });

                View deleteIconImage=imageItemView.findViewById(R.id.deleteIcon);
                boolean hasImage=imageUri!=null;
                if(hasImage){
                    // clearOnDetach cancels the load and clears the request once the view is
                    // detached.
                    Glide.with(getContext())
                            .load(imageUri)
                            .into(imageView)
                            .clearOnDetach();
                    deleteIconImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(state.images!=null){
                                // Removes the image by Uri equality, then notifies the pager so
                                // the page disappears.
                                state.images.remove(imageUri);
                                updateImagePager(null);
                            }
                        }
                    });
                }
                deleteIconImage.setVisibility( hasImage ? View.VISIBLE : View.GONE);
                container.addView(imageItemView);
                // The Uri is returned as the page key, which isViewFromObject and destroyItem
                // match against view tags.
                return imageUri;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Finds the page's view through the Uri tag set in instantiateItem.
                container.removeView(container.findViewWithTag(object));
            }
        });


    }

    /**
     * The text is hidden and emptied when there is no done time.
     */
    private void updateDoneTimeText(){
        if(state.doneTime==null){
            doneTimeText.setVisibility(View.GONE);
            doneTimeText.setText(null);
        }else {
            doneTimeText.setVisibility(View.VISIBLE);
            String doneTimeString=dateFormat.format(state.doneTime);
            doneTimeText.setText(doneTimeString);
        }
    }


    /**
     * Shows fixed placeholder text when there is no date. Otherwise the date is struck through
     * when the task is checked done or the date is not in the future. For example, a date one hour
     * ago is struck through even when unchecked.
     */
    private void updateDateText(){
        if(state.date==null){
            dateText.setText("設定提醒");
            dateText.setPaintFlags(dateText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }else {
            String dateTimeString=dateFormat.format(state.date);
            dateText.setText(dateTimeString);
            // A result of zero or less means the date is equal to or before now.
            boolean wasIssued=state.date.compareTo(Calendar.getInstance().getTime())<=0;
            if(checkboxDone.isChecked() || wasIssued)
                dateText.setPaintFlags(dateText.getPaintFlags() |Paint.STRIKE_THRU_TEXT_FLAG);
            else{
                dateText.setPaintFlags(dateText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
    }

    private void updateConsumptionsText(){
        // Adds up only positive spans, so records whose end is at or before their start count for
        // nothing.
        long deltatime=0;
        if(state.consumptions!=null){
            
            for(Consumption consumption:state.consumptions){
                long dt=consumption.getEndTime()-consumption.getStartTime();
                if(dt>0)
                    deltatime+=dt;
            }
        }

        if(deltatime>0){
            // Minutes are truncated. For example, 5,430,000 ms gives 90 minutes, which splits into
            // 1 hour and 30 minutes.
            int dt_minutes=(int)(deltatime/1000/60);
            int tt_minutes=dt_minutes%60;
            int tt_hours=dt_minutes/60;

            String text;

            // For example, 45 minutes uses the minutes-only format with "45", and 65 minutes uses
            // the hh:mm format with "1" and "05". A total under a minute, such as 30,000 ms, still
            // reaches here and shows "0".
            if(tt_hours==0){
                text=getString(R.string.deltaTime_totalMinuteFormat, new Object[]{String.valueOf(tt_minutes)});
            }else
                text=getString(R.string.deltaTime_hhmmFormat,new Object[]{String.valueOf(tt_hours),(tt_minutes<10?"0":"")+tt_minutes});
            consumptionsText.setText(text);
            consumptionsText.setVisibility(View.VISIBLE);
        }else
            consumptionsText.setText(R.string.taskeditorcard_fragment_consumption_text_default);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle=getArguments();
        if(bundle!=null){
            colorStyle =(ColorStyle) bundle.getSerializable("colorStyle");
            Object dateObj=bundle.getSerializable("date");
            if(dateObj instanceof Date){
                state.date=(Date)dateObj;
            }

            dateObj=bundle.getSerializable("doneTime");
            if(dateObj instanceof Date){
                state.doneTime=(Date)dateObj;
            }

            // Images and time records are appended to the existing state lists, not swapped in.
            List<Uri> uris=bundle.getParcelableArrayList("images");
            if(uris!=null){
                state.images.addAll(uris);
            }
            List<Consumption> consumptions=bundle.getParcelableArrayList("consumptions");
            if(consumptions!=null){
                state.consumptions.addAll(consumptions);
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only an OK result for the image picker request is handled; a cancelled pick changes
        // nothing.
        if(requestCode==REQUEST_CODE_IN && resultCode== Activity.RESULT_OK){
            Uri uri=null;

            if(intent!=null){
                uri=intent.getData();
            }
            if(uri!=null){
                int index=state.images.indexOf(uri);
                // A duplicate pick is not added again, so each Uri tags at most one page. The
                // pager still scrolls to the existing copy.
                if(index==-1){
                    state.images.add(uri);
                }
                updateImagePager(uri);
            }
        }
    }

    private void pickImage(){
        // The openable category limits the choice to documents that can be opened as streams, and
        // the type filter limits it to images.
        Intent intent=new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");

        startActivityForResult(intent, REQUEST_CODE_IN);
    }

    /**
     * Writes every key read back by onCreate, onCreateView and getTaskId. An existing bundle is
     * reused, and null arguments are stored as they are.
     */
    public static Bundle createArguments(
            Bundle bundle,
            String taskId,
            Date date,
            final String description,
            Date donetime,
            BigDecimal value,
            String valueUnitname,
            ArrayList<Consumption> consumptions,
            ArrayList<Uri> images,
            ColorStyle colorStyle
    ){
        if(bundle==null)
            bundle=new Bundle();


        bundle.putSerializable("colorStyle",colorStyle);
        bundle.putString("id",taskId);
        bundle.putString("description",description);
        bundle.putSerializable("date",date);
        bundle.putSerializable("value",value);
        bundle.putString("unitname",valueUnitname);
        bundle.putSerializable("doneTime",donetime);
        bundle.putParcelableArrayList("consumptions",consumptions);
        bundle.putParcelableArrayList("images",images);

        return bundle;
    }

    /**
     * Returns null when there are no arguments or no "id" key.
     */
    protected String getTaskId(){
        return getArguments()!=null?getArguments().getString("id"):null;
    }

    /**
     * Reads the live text, so this works only while the views are bound.
     */
    protected String getDescription(){
        Editable text=descriptionEditText.getText();
        return text!=null?text.toString():null;
    }

}
