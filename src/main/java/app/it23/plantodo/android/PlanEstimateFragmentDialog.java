/*
 * Shows a dialog that estimates how long the remaining work will take, based on the work already
 * finished. A subclass supplies an EstimateData once in onCreate. onCreateView sums the finished
 * items' time and value, derives a rounded time per unit, counts the pending value, and multiplies
 * the two to get the remaining time. It then fills the summary texts and lists the finished items
 * through WorkItemAdapter and WorkItemViewHolder. The view fields are bound in onCreateView and
 * released in onDestroyView, so they are usable only between those two calls.
 */
package app.it23.plantodo.android;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.it23.progressapp.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public abstract class PlanEstimateFragmentDialog extends DialogFragment {
    @BindView(R.id.appBarLayout)
    AppBarLayout appBarLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.spendTimeText)
    TextView spendTimeText;
    @BindView(R.id.achieveValueText)
    TextView achieveValueText;
    @BindView(R.id.timePerValueText)
    TextView timePerValueText;
    @BindView(R.id.pendingValueText)
    TextView pendingValueText;
    @BindView(R.id.estimateText)
    TextView estimateText;

    @BindView(android.R.id.list)
    RecyclerView list;

    /**
     * Fetched once per fragment creation and read on every view creation; it may be null, in which
     * case the dialog shows only blank fields.
     */
    private EstimateData estimateData;
    Unbinder unbinder;

    private RecyclerView.ItemDecoration dividerDecoration;

    protected abstract EstimateData createEstimateData();



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        // Called before any view exists, so the subclass cannot rely on this fragment's views
        // here.
        this.estimateData = this.createEstimateData();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = LayoutInflater.from(this.getContext())
                .inflate(R.layout.plan_estimate_fragment, null);
        // The returned unbinder is kept so that onDestroyView can null these view fields.
        this.unbinder = ButterKnife.bind(this, v);

        // Everything is blanked first so the early return below leaves no stale or layout text
        // behind.
        toolbar.setTitle(null);
        spendTimeText.setText(null);
        achieveValueText.setText(null);
        timePerValueText.setText(null);
        pendingValueText.setText(null);
        estimateText.setText(null);

        if (this.estimateData == null) {
            // 非在正常状态下
            return v;
        }

        toolbar.setTitle(R.string.estimateTimePage_title);

        // #.# 开始进行估算
        final List<WorkItem> items = this.estimateData.getItems();
        final String unitName = this.estimateData.getUnitName();
        // A non-null unit name means value is the sum of item quantities; a null one means each
        // item counts as one.
        final boolean customizeUnit = (unitName != null);

        BigDecimal totalTime = BigDecimal.ZERO;
        BigDecimal totalValue = BigDecimal.ZERO;

        for (WorkItem item : items) {
            BigDecimal itemTime = item.getTime();
            if (itemTime != null) {
                // A null time is skipped; an item's time is still added even when its quantity is
                // null and it is skipped for value just below.
                totalTime = totalTime.add(itemTime);
            }

            BigDecimal itemValue;
            if (customizeUnit) {
                itemValue = item.getQuantity();
                if (itemValue == null) {
                    continue;
                }
            }
            else {
                itemValue = BigDecimal.ONE;
            }
            totalValue = totalValue.add(itemValue);
        }

        // 本次花费时常
        // 本次每单位用时

        BigDecimal timePerValue;
        // Zero value, for example an empty list or all quantities null, would make the division
        // fail, so the per-unit time and the estimate are left blank instead.
        if (totalValue.compareTo(BigDecimal.ZERO) <= 0) {
            timePerValue = null;
        }
        else {
            // Rounded to whole time units; for example item times 10, 20 and 35 with no unit give
            // 65 / 3 = 21.67, stored as 22.
            timePerValue = totalTime.divide(totalValue,
                    0, RoundingMode.HALF_UP);
        }

        // intValue truncates, so a total of 59.9 shows as 59 in minute format rather than
        // switching to hours.
        final long spendTime = totalTime.intValue();
        String spendTimeString;
        // Totals of 60 or more are shown in hours with one decimal: 65 becomes 1.0833, rounded to
        // 1.1. stripTrailingZeros turns 120 / 60 = 2.0 into 2, and toPlainString keeps 600 / 60
        // from printing as 1E+1.
        if (spendTime / 60 > 0) {
            spendTimeString = this.getString(R.string.deltaTime_totalHourFormat,
                    totalTime.divide(new BigDecimal(60),
                            1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
        }
        else {
            spendTimeString = this.getString(R.string.deltaTime_totalMinuteFormat,
                    String.valueOf(spendTime));
        }
        spendTimeText.setText(spendTimeString);

        // 每单位用时
        if (timePerValue == null) {
            timePerValueText.setText(null);
        }
        else {
            // Same minute and hour formatting as the total above, applied to the rounded per-unit
            // time.
            final long timePerTime = timePerValue.intValue();
            String itemSpendTimeString;
            if (timePerTime / 60 > 0) {
                itemSpendTimeString = this.getString(R.string.deltaTime_totalHourFormat,
                        timePerValue.divide(new BigDecimal(60),
                                1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
            }
            else {
                itemSpendTimeString = this.getString(R.string.deltaTime_totalMinuteFormat,
                        String.valueOf(timePerTime));
            }

            timePerValueText.setText(itemSpendTimeString);
        }

        /// 完成进度
        {
            String achieveString;
            if (customizeUnit) {
                // With a unit the total is shown alongside the unit name; otherwise it is shown as
                // a plain item count.
                achieveString = this.getString(R.string.taskUnit_customizeExpression,
                        totalValue.toPlainString(),
                        unitName);
            }
            else {
                achieveString = this.getString(R.string.taskUnit_itemExpression,
                        totalValue.toPlainString());
            }

            achieveValueText.setText(achieveString);
        }

        // 剩余进度

        final List<WorkItem> pendingItems = this.estimateData.getPendingItems();
        BigDecimal pendingTotalValue = BigDecimal.ZERO;

        // Pending items are counted by the same rule as finished ones (quantity or one each), but
        // their time is not used.
        for (WorkItem item : pendingItems) {
            BigDecimal itemValue;
            if (customizeUnit) {
                itemValue = item.getQuantity();
                if (itemValue == null) {
                    continue;
                }
            }
            else {
                itemValue = BigDecimal.ONE;
            }
            pendingTotalValue = pendingTotalValue.add(itemValue);
        }

        {
            String pendingString;
            if (customizeUnit) {
                pendingString = this.getString(R.string.taskUnit_customizeExpression,
                        pendingTotalValue.toPlainString(),
                        unitName);
            }
            else {
                pendingString = this.getString(R.string.taskUnit_itemExpression,
                        pendingTotalValue.toPlainString());
            }

            pendingValueText.setText(pendingString);
        }

        /// 剩余需花费时间
        BigDecimal estimateTime;
        if (timePerValue == null) {
            estimateTime = null;
        }
        else {
            // For example, 4 pending units at 22 per unit give 88, which is displayed as 88 / 60 =
            // 1.4667, rounded to 1.5 hours.
            estimateTime = pendingTotalValue.multiply(timePerValue).setScale(0, RoundingMode.HALF_UP);
        }

        // estimateTime is null exactly when timePerValue is null, so the intValue call below never
        // sees null.
        if (timePerValue == null) {
            estimateText.setText(null);
        }
        else {
            final long estimateTimeInt = estimateTime.intValue();
            String estimateTimeString;
            if (estimateTimeInt / 60 > 0) {
                estimateTimeString = this.getString(R.string.deltaTime_totalHourFormat,
                        estimateTime.divide(new BigDecimal(60),
                                1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
            }
            else {
                estimateTimeString = this.getString(R.string.deltaTime_totalMinuteFormat,
                        String.valueOf(estimateTimeInt));
            }

            estimateText.setText(estimateTimeString);
        }

        // 设置列表
        list.setLayoutManager(new LinearLayoutManager(getContext()));

        {
            // The view is inflated anew on each onCreateView, so one divider is added per new
            // list.
            this.dividerDecoration = new android.support.v7.widget.DividerItemDecoration(this.getContext(), LinearLayoutManager.VERTICAL);
            list.addItemDecoration(this.dividerDecoration);
        }

        // The list shows only the finished items, not the pending ones.
        WorkItemAdapter adapter = new WorkItemAdapter(this.getContext(),
                items, unitName);
        list.setAdapter(adapter);

        return v;
    }



    @Override
    public void onResume() {
        super.onResume();

        // #.# 记录分析日志
        {
            // The application context is passed to the analytics instance, while setCurrentScreen
            // still needs the hosting activity.
            Context context = this.getContext().getApplicationContext();

            FirebaseAnalytics mFirebaseAnalytics;

            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            mFirebaseAnalytics.setCurrentScreen(this.getActivity(),
                    this.getString(R.string.firebaseScreenName_planEstimatePage),
                    null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Nulls the bound views; the summary and list fields must not be touched after this point.
        this.unbinder.unbind();
    }

    /**
     * 提供要进行估算的数据
     */
    public static interface EstimateData {
        /**
         * 已完成的任务列表
         */
        List<WorkItem> getItems();

        /**
         * 剩余任务列表
         */
        List<WorkItem> getPendingItems();

        /**
         * 任务单位
         */
        String getUnitName();
    }

    /**
     * Keeps its own copy of the finished items; a null list becomes an empty adapter.
     */
    private static class WorkItemAdapter extends RecyclerView.Adapter<WorkItemViewHolder> {
        private final List<WorkItem> items;
        private LayoutInflater inflater;
        private String unitName;

        public WorkItemAdapter(Context context,
                               List<WorkItem> items,
                               String unitName) {
            this.items = new ArrayList<>();
            if (items != null) {
                this.items.addAll(items);
            }

            this.inflater = LayoutInflater.from(context);
            this.unitName = unitName;
        }

        @Override
        public WorkItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return WorkItemViewHolder.create(this.inflater, parent);
        }

        @Override
        public void onBindViewHolder(WorkItemViewHolder holder, int position) {
            holder.bind(this.items.get(position), this.unitName);
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they change if the list contents shift.
            return position;
        }
    }

    /**
     * Row holder for one work item; the constructor binds the views and then clears them through
     * bind(null, null).
     */
    static class WorkItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.description)
        TextView description;
        @BindView(R.id.valueText)
        TextView valueText;
        @BindView(R.id.timeText)
        TextView timeText;

        public WorkItemViewHolder(View itemView) {
            super(itemView);
            // The unbinder returned here is not kept, so these row fields are never released.
            ButterKnife.bind(this, itemView);

            this.bind(null, null);
        }

        private void bind(WorkItem item, String unitName) {
            if (item == null) {
                description.setText(null);
                valueText.setText(null);
                timeText.setText(null);

                return;
            }

            Context context = this.itemView.getContext();

            description.setText(item.getDescription());

            // The quantity column is shown only with a custom unit. A null quantity appears as 0
            // here, while the totals skip it.
            if (unitName != null) {
                BigDecimal itemValue = item.getQuantity();
                if (itemValue == null) {
                    itemValue = BigDecimal.ZERO;
                }
                String valueString = context.getString(R.string.taskUnit_customizeExpression,
                        itemValue.toPlainString(),
                        unitName);
                valueText.setText(valueString);
                valueText.setVisibility(View.VISIBLE);
            } else {
                valueText.setText(null);
                valueText.setVisibility(View.GONE);
            }

            BigDecimal itemTime = item.getTime();
            if (itemTime == null) {
                itemTime = BigDecimal.ZERO;
            }
            // In this row the hour text is not stripped, so 120 shows as 2.0 while the dialog
            // totals show 2.
            long timeValue = itemTime.intValue();
            String timeString;
            if (timeValue / 60 > 0) {
                timeString = context.getString(R.string.deltaTime_totalHourFormat,
                        String.valueOf(itemTime.divide(new BigDecimal(60), 1, RoundingMode.HALF_UP)));
            } else {
                timeString = context.getString(R.string.deltaTime_totalMinuteFormat,
                        String.valueOf(timeValue));
            }
            timeText.setText(timeString);
        }

        private static WorkItemViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            // Passing the parent without attaching applies the RecyclerView's layout params, and
            // the RecyclerView attaches the row itself.
            View v = inflater.inflate(R.layout.plan_estimate_fragment_dialog_item, parent, false);
            return new WorkItemViewHolder(v);
        }
    }

    /**
     * One work entry: a description, a time amount and an optional quantity. Time and quantity may
     * each be null.
     */
    public static class WorkItem {
        String description;
        BigDecimal time;
        BigDecimal quantity;

        /**
         * The third argument is stored as the quantity; note the order of time first, then
         * description.
         */
        public WorkItem(BigDecimal time, String description, BigDecimal value) {
            this.time = time;
            this.quantity = value;
            this.description = description;
        }

        public BigDecimal getTime() {
            return this.time;
        }
        public BigDecimal getQuantity() {
            return this.quantity;
        }
        public String getDescription() {
            return this.description;
        }
    }
}
