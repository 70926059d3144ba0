/*
 * Maps layout resource ids and view tags to the generated binding classes for this module.
 * getDataBinder first turns an R.layout id into a local constant through
 * INTERNAL_LAYOUT_ID_LOOKUP. It then checks the root view's tag and picks the binding class by
 * that tag; activity_trend is the one layout with two tags, a default and a landscape one.
 * getLayoutId goes the other way, from tag text to layout id, and convertBrIdToString names
 * binding variable ids. collectDependencies adds the androidx base-adapters mapper alongside this
 * one.
 */
package app.it23.progressapp;

import android.util.SparseIntArray;

import androidx.databinding.DataBinderMapper;

import app.ui.binding.ChartFragmentBinding;
import app.ui.binding.ClockDialogBinding;
import app.ui.binding.CollapsingSimpleBinding;
import app.ui.binding.CollapsingTaskBinding;
import app.ui.binding.DateRangeItemDayImplBinding;
import app.ui.binding.ItemClickBinding;
import app.ui.binding.MainBinding;
import app.ui.binding.PeriodActivityBinding;
import app.ui.binding.PlanDetailBinding;
import app.ui.binding.PrivacyPolicyBinding;
import app.ui.binding.ProgressFrameBindingImpl;
import app.ui.binding.ResultActivityBinding;
import app.ui.binding.TaskEditActivityBinding;
import app.ui.binding.TaskEditorBindingImpl;
import app.ui.binding.WeightEditorBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Local numbering runs from 1 to 14 and every value is positive, because getDataBinder reads a
     * lookup result of 0 as an unknown layout.
     */
    private static final int LAYOUT_ACTIVITYHOURMETER = 1;

    private static final int LAYOUT_ACTIVITYTREND = 2;

    private static final int LAYOUT_APPPOLICYSTATEMENTDIALOG = 3;

    private static final int LAYOUT_DIALOGDATERANGEITEMDAY = 4;

    private static final int LAYOUT_EXPLOREPAGE = 5;

    private static final int LAYOUT_EXPLOREPAGELABELITEM = 6;

    private static final int LAYOUT_PAGELISTITEMCREATOR = 7;

    private static final int LAYOUT_PLANPAGE = 8;

    private static final int LAYOUT_PLANWEIGHTEDITOR = 9;

    private static final int LAYOUT_SUBJECTPAGE = 10;

    private static final int LAYOUT_TASKPAGE = 11;

    private static final int LAYOUT_TIMESEEKERDIALOG = 12;

    private static final int LAYOUT_TRENDPAGECHART = 13;

    private static final int LAYOUT_TRENDPAGEINFO = 14;

    /**
     * The capacity of 14 matches the fourteen entries put in the static block below.
     * SparseIntArray.get returns 0 for a missing key, which is how layouts from elsewhere are told
     * apart.
     */
    public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(14);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_hourmeter, LAYOUT_ACTIVITYHOURMETER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_trend, LAYOUT_ACTIVITYTREND);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.app_policy_statement_dialog, LAYOUT_APPPOLICYSTATEMENTDIALOG);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_date_range_item_day, LAYOUT_DIALOGDATERANGEITEMDAY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.explore_page, LAYOUT_EXPLOREPAGE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.explore_page_label_item, LAYOUT_EXPLOREPAGELABELITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.page_list_item_creator, LAYOUT_PAGELISTITEMCREATOR);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.plan_page, LAYOUT_PLANPAGE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.plan_weight_editor, LAYOUT_PLANWEIGHTEDITOR);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.subject_page, LAYOUT_SUBJECTPAGE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.task_page, LAYOUT_TASKPAGE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.time_seeker_dialog, LAYOUT_TIMESEEKERDIALOG);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.trend_page_chart, LAYOUT_TRENDPAGECHART);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.trend_page_info, LAYOUT_TRENDPAGEINFO);
    }

    @Override
    public androidx.databinding.ViewDataBinding getDataBinder(androidx.databinding.DataBindingComponent component, android.view.View view, int layoutId) {
        // For a layout id that is not in the table this is 0, so control skips the switch and the
        // method returns null.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            // The tag holds the layout path the view was inflated from, such as
            // "layout/plan_page_0", and it selects the binding class to build.
            final Object tag = view.getTag();
            if (tag == null) {
                // A view from one of these layouts with no tag at all is an error here, not a null
                // result.
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case LAYOUT_ACTIVITYHOURMETER: {
                    if ("layout/activity_hourmeter_0".equals(tag)) {
                        return new TaskEditorBindingImpl(component, view);
                    }
                    // Any tag other than the expected one is rejected, because it means the view
                    // does not come from the layout named by layoutId.
                    throw new IllegalArgumentException("The tag for activity_hourmeter is invalid. Received: " + tag);
                }
                // activity_trend has two variants. The default tag builds CollapsingTaskBinding,
                // the landscape tag builds CollapsingSimpleBinding, and any other tag throws.
                case LAYOUT_ACTIVITYTREND: {
                    if ("layout/activity_trend_0".equals(tag)) {
                        return new CollapsingTaskBinding(component, view);
                    }
                    if ("layout-land/activity_trend_0".equals(tag)) {
                        return new CollapsingSimpleBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_trend is invalid. Received: " + tag);
                }
                case LAYOUT_APPPOLICYSTATEMENTDIALOG: {
                    if ("layout/app_policy_statement_dialog_0".equals(tag)) {
                        return new PrivacyPolicyBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for app_policy_statement_dialog is invalid. Received: " + tag);
                }
                case LAYOUT_DIALOGDATERANGEITEMDAY: {
                    if ("layout/dialog_date_range_item_day_0".equals(tag)) {
                        return new DateRangeItemDayImplBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_date_range_item_day is invalid. Received: " + tag);
                }
                case LAYOUT_EXPLOREPAGE: {
                    if ("layout/explore_page_0".equals(tag)) {
                        return new ResultActivityBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for explore_page is invalid. Received: " + tag);
                }
                case LAYOUT_EXPLOREPAGELABELITEM: {
                    if ("layout/explore_page_label_item_0".equals(tag)) {
                        return new ItemClickBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for explore_page_label_item is invalid. Received: " + tag);
                }
                case LAYOUT_PAGELISTITEMCREATOR: {
                    if ("layout/page_list_item_creator_0".equals(tag)) {
                        return new ProgressFrameBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for page_list_item_creator is invalid. Received: " + tag);
                }
                case LAYOUT_PLANPAGE: {
                    if ("layout/plan_page_0".equals(tag)) {
                        return new MainBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for plan_page is invalid. Received: " + tag);
                }
                case LAYOUT_PLANWEIGHTEDITOR: {
                    if ("layout/plan_weight_editor_0".equals(tag)) {
                        return new WeightEditorBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for plan_weight_editor is invalid. Received: " + tag);
                }
                case LAYOUT_SUBJECTPAGE: {
                    if ("layout/subject_page_0".equals(tag)) {
                        return new PeriodActivityBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for subject_page is invalid. Received: " + tag);
                }
                case LAYOUT_TASKPAGE: {
                    if ("layout/task_page_0".equals(tag)) {
                        return new TaskEditActivityBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for task_page is invalid. Received: " + tag);
                }
                case LAYOUT_TIMESEEKERDIALOG: {
                    if ("layout/time_seeker_dialog_0".equals(tag)) {
                        return new ClockDialogBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for time_seeker_dialog is invalid. Received: " + tag);
                }
                case LAYOUT_TRENDPAGECHART: {
                    if ("layout/trend_page_chart_0".equals(tag)) {
                        return new ChartFragmentBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for trend_page_chart is invalid. Received: " + tag);
                }
                case LAYOUT_TRENDPAGEINFO: {
                    if ("layout/trend_page_info_0".equals(tag)) {
                        return new PlanDetailBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for trend_page_info is invalid. Received: " + tag);
                }
            }
        }
        // Reached only for layout ids missing from the lookup, since every known case either
        // returns a binding or throws.
        return null;
    }

    @Override
    public androidx.databinding.ViewDataBinding getDataBinder(androidx.databinding.DataBindingComponent component, android.view.View[] views, int layoutId) {
        // A null or empty array of root views yields null before any lookup is made.
        if(views == null || views.length == 0) {
            return null;
        }
        // For a known layout only the first view's tag is checked for presence; the method then
        // returns null whether or not the layout is known.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // The capacity of 1 matches the single entry, the mapper from the androidx base-adapters
        // library.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Returns the variable name for a BR id, or null for any id other than 0, 1 or 2, because
        // SparseArray.get yields null for keys it does not hold.
        String tmpVal = InnerBrLookup.sKeys.get(localId);
        return tmpVal;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag maps to 0, the same value returned for an unknown tag.
        if (tag == null) {
            return 0;
        }
        // Example: "layout-land/activity_trend_0" gives R.layout.activity_trend, the same id as
        // the default tag, so both variants reach the activity_trend case of getDataBinder.
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    /**
     * Names for the binding variable ids: 0 is "_all", and 1 and 2 are the variables weightData
     * and viewModel.
     */
    private static class InnerBrLookup {
        static final android.util.SparseArray<String> sKeys = new android.util.SparseArray<String>(3);

        static {
            sKeys.put(0, "_all");
            sKeys.put(1, "weightData");
            sKeys.put(2, "viewModel");
        }
    }

    private static class InnerLayoutIdLookup {
        /**
         * The capacity of 15 covers fifteen tags: one per layout plus the landscape activity_trend
         * variant.
         */
        static final java.util.HashMap<String, Integer> sKeys = new java.util.HashMap<String, Integer>(15);

        static {
            sKeys.put("layout/activity_hourmeter_0", R.layout.activity_hourmeter);
            sKeys.put("layout/activity_trend_0", R.layout.activity_trend);
            sKeys.put("layout-land/activity_trend_0", R.layout.activity_trend);
            sKeys.put("layout/app_policy_statement_dialog_0", R.layout.app_policy_statement_dialog);
            sKeys.put("layout/dialog_date_range_item_day_0", R.layout.dialog_date_range_item_day);
            sKeys.put("layout/explore_page_0", R.layout.explore_page);
            sKeys.put("layout/explore_page_label_item_0", R.layout.explore_page_label_item);
            sKeys.put("layout/page_list_item_creator_0", R.layout.page_list_item_creator);
            sKeys.put("layout/plan_page_0", R.layout.plan_page);
            sKeys.put("layout/plan_weight_editor_0", R.layout.plan_weight_editor);
            sKeys.put("layout/subject_page_0", R.layout.subject_page);
            sKeys.put("layout/task_page_0", R.layout.task_page);
            sKeys.put("layout/time_seeker_dialog_0", R.layout.time_seeker_dialog);
            sKeys.put("layout/trend_page_chart_0", R.layout.trend_page_chart);
            sKeys.put("layout/trend_page_info_0", R.layout.trend_page_info);
        }
    }
}
