/*
 * Shows live previews of the app's two widgets inside an ordinary activity by applying their
 * RemoteViews to plain containers. The hourmeter preview is rebuilt whenever a local
 * "actionTimeChanged" broadcast arrives. The stack preview's StackView gets a PlanWidgetAdapter
 * fed by a CategoryViewModel observer, which gathers the plan entries and computes the end date of
 * the next cycle. PlanWidgetAdapter draws each plan as a card with its name, a percentage, date
 * and job progress bars, and the next job to tick. Ticking that job marks it as pending through a
 * shared cached id, redraws the card and broadcasts the check one second later.
 */
package app.it23.progressapp;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.StackView;
import android.widget.TextView;

import app.it23.plantodo.android.PlanEditorActivity;
import app.it23.plantodo.android.ThemeResolver;
import app.it23.plantodo.android.widget.StackPlanWidgetClickReciever;
import app.it23.plantodo.android.widget.StackPlanWidgetService;
import app.it23.plantodo.system.viewmodel.CategoryViewModel;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.LocalDate;
import org.threeten.bp.temporal.ChronoUnit;

public class WidgetDemoActivity extends FragmentActivity
{
  private ViewGroup hourmeterContainer;
  private ViewGroup stackContainer;
  private CategoryViewModel viewModel;
  /**
   * Registered in onCreate and unregistered in onDestroy through the local broadcast manager, so
   * it only hears broadcasts sent inside the app.
   */
  private final BroadcastReceiver timeChangedReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      if ((intent == null) || (!"actionTimeChanged".equalsIgnoreCase(intent.getAction()))) {
        return;
      }
      // Applied RemoteViews do not follow later changes, so fresh views are built from the current
      // elapsed minutes and swapped in.
      RemoteViews views = HourmeterWidgetProvider.buildViews(WidgetDemoActivity.this.getApplicationContext(), HourmeterService.getElapsedMinutes());
      WidgetDemoActivity.this.hourmeterContainer.removeAllViews();
      View view = views.apply(WidgetDemoActivity.this.getApplicationContext(), WidgetDemoActivity.this.hourmeterContainer);
      WidgetDemoActivity.this.hourmeterContainer.addView(view);
    }
  };
  
  /**
   * Expects onCreate to have already inflated the stack preview into stackContainer. The first
   * call installs a PlanWidgetAdapter; later calls reuse it, replacing its list and date and
   * notifying it rather than resetting the adapter.
   */
  private void updateStackView(List<CategoryViewModel.PlanEntry> plans, LocalDate cycleEnd)
  {
    StackView stackView = (StackView)this.stackContainer.findViewById(R.id.stackview);
    // The StackView shows this view whenever the adapter has no items, including for an empty plan
    // list.
    stackView.setEmptyView(this.stackContainer.findViewById(R.id.empty));
    Adapter adapter = stackView.getAdapter();
    if ((adapter instanceof PlanWidgetAdapter))
    {
      PlanWidgetAdapter planAdapter = (PlanWidgetAdapter)adapter;
      planAdapter.updateItems(plans, cycleEnd);
      planAdapter.notifyDataSetChanged();
      return;
    }
    stackView.setAdapter(new PlanWidgetAdapter(this, plans, cycleEnd));
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.widgetdemo_activity);
    this.hourmeterContainer = ((ViewGroup)findViewById(R.id.hourmeterWidgetLayout));
    RemoteViews hourmeterViews = HourmeterWidgetProvider.buildViews(getApplicationContext(), HourmeterService.getElapsedMinutes());
    View hourmeterView = hourmeterViews.apply(getApplicationContext(), this.hourmeterContainer);
    this.hourmeterContainer.addView(hourmeterView);
    IntentFilter filter = new IntentFilter();
    filter.addAction("actionTimeChanged");
    LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(this.timeChangedReceiver, filter);
    this.stackContainer = ((ViewGroup)findViewById(R.id.stackPlanWidgetLayout));
    // The preview uses widget id 0, the same id the adapter later puts in its check broadcast.
    RemoteViews stackViews = StackProgressWidgetProvider.buildViews(getApplicationContext(), 0);
    View stackView = stackViews.apply(getApplicationContext(), this.stackContainer);
    this.stackContainer.addView(stackView);
    findViewById(R.id.close).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        WidgetDemoActivity.this.finish();
      }
    });
    // The adapter is installed only when the first value arrives after load is called below.
    this.viewModel = ViewModelProviders.of(this).get(CategoryViewModel.class);
    this.viewModel.getCategoryLiveData().observe(this, new Observer<CategoryViewModel>()
    {
      @Override
      public void onChanged(CategoryViewModel model)
      {
        List<CategoryViewModel.PlanEntry> plans = new ArrayList<>();
        // Open items come before closed ones, and only PlanEntry instances are kept, in that
        // order.
        List allItems = new ArrayList<>();
        allItems.addAll(model.getOpenItems());
        allItems.addAll(model.getClosedItems());
        for (CategoryViewModel.CategoryItem item : (List<CategoryViewModel.CategoryItem>) allItems)
        {
          if ((item instanceof CategoryViewModel.PlanEntry)) {
            plans.add((CategoryViewModel.PlanEntry)item);
          }
        }
        // cycleEnd stays null when there is no next occurrence, no start date or an unhandled
        // unit; the date bar then gets no secondary mark.
        CategoryViewModel.Recurrence cycle = model.nextCycleOccurrence();
        LocalDate cycleEnd = null;
        if (cycle != null)
        {
          LocalDate start = cycle.start;
          if (start != null)
          {
            switch (cycle.unit)
            {
            case DAYS:
              // Inclusive end: a 3-day cycle starting on the 10th ends on the 12th.
              cycleEnd = start.plusDays(cycle.count).minusDays(1L);
              break;
            case WEEKS:
              cycleEnd = start.plusWeeks((long) cycle.count).minusDays(1L);
              break;
            case MONTHS:
              // plusMonths clamps to the last valid day. From the 15th, one month later is the
              // 15th, so the end becomes the 14th. From the 31st into a 30-day month it lands on
              // the 30th; the days differ, so nothing is removed.
              cycleEnd = start.plusMonths((long) cycle.count);
              // The cycle ends the day before the same day of month
              if (cycleEnd.getDayOfMonth() == start.getDayOfMonth()) {
                cycleEnd = cycleEnd.minusDays(1L);
              }
              break;
            default:
              break;
            }
          }
        }
        WidgetDemoActivity.this.updateStackView(plans, cycleEnd);
      }
    });
    this.viewModel.load((Long) null);
  }
  
  @Override
  protected void onDestroy()
  {
    // Pairs with the registration in onCreate so the manager drops its reference to this activity.
    LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(this.timeChangedReceiver);
    super.onDestroy();
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    // Reports this screen to analytics each time it returns to the foreground.
    FirebaseAnalytics.getInstance(getApplicationContext()).setCurrentScreen(this, getString(R.string.firebaseScreenName_widgetDemoPage), null);
  }
  
  private static class PlanWidgetAdapter
    extends BaseAdapter
  {
    private List<CategoryViewModel.PlanEntry> items;
    /**
     * Holds the cycleEnd passed in by the activity, possibly null; it becomes the secondary mark
     * on the date bar.
     */
    private LocalDate startDate;
    Context context;
    LayoutInflater inflater;
    
    public PlanWidgetAdapter(WidgetDemoActivity activity, List<CategoryViewModel.PlanEntry> items, LocalDate startDate)
    {
      this.items = items;
      this.startDate = startDate;
      this.context = activity;
      this.inflater = LayoutInflater.from(this.context);
    }
    
    public CategoryViewModel.PlanEntry getPlanAt(int position)
    {
      return this.items.get(position);
    }
    
    public void updateItems(List<CategoryViewModel.PlanEntry> items, LocalDate startDate)
    {
      this.items = items;
      this.startDate = startDate;
    }
    
    @Override
    public int getCount()
    {
      // A null list counts as empty, so no positions are requested from it.
      if (this.items != null) {
        return this.items.size();
      }
      return 0;
    }
    
    @Override
    public Object getItem(int position)
    {
      return getPlanAt(position);
    }
    
    @Override
    public long getItemId(int position)
    {
      // Plan ids serve as item ids, consistent with hasStableIds returning true.
      return this.items.get(position).getId();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      View itemView;
      // Reuses the recycled card when one is given; otherwise it inflates the layout without
      // attaching it to the parent.
      if (convertView == null) {
        itemView = this.inflater.inflate(R.layout.plan_widget, parent, false);
      } else {
        itemView = convertView;
      }
      TextView nameText = (TextView)itemView.findViewById(R.id.name);
      TextView percentageText = (TextView)itemView.findViewById(R.id.percentageText);
      TextView progressText = (TextView)itemView.findViewById(R.id.progressText);
      TextView descriptionText = (TextView)itemView.findViewById(R.id.description);
      ProgressBar dateProgress = (ProgressBar)itemView.findViewById(R.id.progress1);
      ProgressBar jobProgress = (ProgressBar)itemView.findViewById(R.id.progress2);
      ImageView checkboxIcon = (ImageView)itemView.findViewById(R.id.checkboxIcon);
      View itemClick = itemView.findViewById(R.id.itemClick);
      final CategoryViewModel.PlanEntry planEntry = getPlanAt(position);
      // A null entry clears the texts and makes the bars, icon and description invisible (4),
      // which keeps the card's size.
      if (planEntry == null)
      {
        nameText.setText(null);
        percentageText.setText(null);
        progressText.setText(null);
        dateProgress.setVisibility(4);
        jobProgress.setVisibility(4);
        checkboxIcon.setVisibility(4);
        descriptionText.setVisibility(4);
        descriptionText.setText(null);
        return itemView;
      }
      String name = planEntry.getName();
      // A null or blank name falls back to a default built from the plan id.
      boolean nameMissing = (name == null) || (name.trim().equalsIgnoreCase(""));
      nameText.setText(nameMissing ? AppUtils.getDefaultName(this.context, String.valueOf(planEntry.getId())) : name);
      List<CategoryViewModel.PlanEntry.PlanJobItem> jobItems = planEntry.getJobItems();
      CategoryViewModel.PlanEntry.PlanJobItem nextJob = null;
      // Among jobs that are neither done nor marked later, keeps the one with the largest order
      // value. On a tie the first one met stays, and null jobs are skipped here.
      for (CategoryViewModel.PlanEntry.PlanJobItem jobItem : jobItems)
      {
        if ((jobItem != null) && (!jobItem.isDone()) && (!jobItem.isLater()))
        {
          if (nextJob == null)
          {
            nextJob = jobItem;
            continue;
          }
          int order = nextJob.getOrder();
          if (jobItem.getOrder() > order) {
            nextJob = jobItem;
          }
        }
      }
      BigDecimal total = BigDecimal.ZERO;
      BigDecimal done = BigDecimal.ZERO;
      BigDecimal pending = BigDecimal.ZERO;
      // A plan with a description weighs each job by its amount, with null counting as zero;
      // without a description each job counts as 1.
      boolean customAmounts = planEntry.getDescription() != null;
      for (CategoryViewModel.PlanEntry.PlanJobItem jobItem : jobItems)
      {
        BigDecimal amount;
        if (customAmounts) {
          amount = jobItem.getAmount();
        } else {
          amount = BigDecimal.ONE;
        }
        if (amount == null) {
          amount = BigDecimal.ZERO;
        }
        // Every job adds to total; done jobs add to done and the rest to pending unless marked
        // later. With unit amounts, 5 jobs of which 2 are done, 1 is later and 2 are open give
        // total 5, done 2 and pending 2.
        total = total.add(amount);
        if (jobItem.isDone()) {
          done = done.add(amount);
        } else if (!jobItem.isLater()) {
          pending = pending.add(amount);
        }
      }
      // The next job counts as checked when its id equals the id cached by the click handler
      // below.
      boolean nextJobChecked = (nextJob != null) && (nextJob.getId().equals(StackPlanWidgetService.PlanRemoteViewsFactory.getCachedWidgetId()));
      // A job whose check is still pending already counts as done
      if (nextJobChecked)
      {
        BigDecimal amount;
        if (customAmounts) {
          amount = nextJob.getAmount();
        } else {
          amount = BigDecimal.ONE;
        }
        if (amount == null) {
          amount = BigDecimal.ZERO;
        }
        done = done.add(amount);
        pending = pending.subtract(amount);
      }
      String percentage;
      if (total.compareTo(BigDecimal.ZERO) > 0) {
        // The cast truncates, so 2 of 3 done gives 66%. With a zero total the text is cleared.
        percentage = (int)(done.floatValue() * 100.0F / total.floatValue()) + "%";
      } else {
        percentage = null;
      }
      percentageText.setText(percentage);
      String progress;
      if (total.compareTo(BigDecimal.ZERO) > 0)
      {
        if (customAmounts) {
          // Done and total appear as plain decimals, with the description added as the unit when
          // amounts are custom.
          progress = this.context.getString(R.string.taskProgress_customizeExpression, done.toPlainString(), total.toPlainString(), planEntry.getDescription());
        } else {
          progress = this.context.getString(R.string.taskProgress_itemExpression, done.toPlainString(), total.toPlainString());
        }
      }
      else {
        progress = null;
      }
      progressText.setText(progress);
      // Colors come from the theme chosen for the plan's priority. The TypedValue is reused, so
      // colorPrimary is copied out before the second lookup overwrites it.
      int themeRes = ThemeResolver.getThemeResId(planEntry.getPriority());
      Context themedContext = new ContextThemeWrapper(this.context, themeRes);
      TypedValue typedValue = new TypedValue();
      Resources.Theme theme = themedContext.getTheme();
      theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
      int colorPrimary = typedValue.data;
      theme.resolveAttribute(R.attr.colorPrimaryLight, typedValue, true);
      int colorPrimaryLight = typedValue.data;
      LocalDate planStart = planEntry.getStartDate();
      LocalDate planEnd = planEntry.getEndDate();
      // With both dates set, the date bar counts inclusive days. An end 9 days after the start
      // gives max 10, and today equal to the start gives progress 1. The secondary mark counts
      // days up to the cycle end, or 0 without one.
      if ((planStart != null) && (planEnd != null))
      {
        dateProgress.setVisibility(0);
        jobProgress.setVisibility(0);
        dateProgress.setProgressTintList(ColorStateList.valueOf(colorPrimaryLight));
        jobProgress.setProgressTintList(ColorStateList.valueOf(colorPrimary));
        LocalDate today = LocalDate.now();
        long elapsedDays = ChronoUnit.DAYS.between(planStart, today) + 1L;
        long totalDays = ChronoUnit.DAYS.between(planStart, planEnd) + 1L;
        long cycleDays;
        if (this.startDate == null) {
          cycleDays = 0L;
        } else {
          cycleDays = ChronoUnit.DAYS.between(planStart, this.startDate) + 1L;
        }
        dateProgress.setMax((int)totalDays);
        dateProgress.setProgress((int)elapsedDays);
        dateProgress.setIndeterminate(false);
        dateProgress.setSecondaryProgress((int)cycleDays);
      }
      else
      {
        // Without both dates the date bar is removed from the layout (8) and only the job bar
        // shows.
        dateProgress.setVisibility(8);
        jobProgress.setVisibility(0);
        jobProgress.setProgressTintList(ColorStateList.valueOf(colorPrimary));
      }
      // intValue drops fractions of custom amounts. In the example above the bar has max 5,
      // progress 2 and a secondary mark at 4, which covers done plus pending work.
      jobProgress.setMax(total.intValue());
      jobProgress.setProgress(done.intValue());
      jobProgress.setIndeterminate(false);
      jobProgress.setSecondaryProgress(done.add(pending).intValue());
      if (nextJob != null)
      {
        checkboxIcon.setVisibility(0);
        descriptionText.setVisibility(0);
        descriptionText.setText(nextJob.getName());
        // A checked job is drawn ticked, and its click is removed so the check cannot be sent
        // twice.
        if (nextJobChecked)
        {
          checkboxIcon.setImageResource(R.drawable.baseline_check_box_white_24dp);
          checkboxIcon.setColorFilter(colorPrimary);
          descriptionText.setTextColor(-7829368);
          itemClick.setOnClickListener(null);
        }
        else
        {
          checkboxIcon.setImageResource(R.drawable.baseline_check_box_outline_blank_white_24dp);
          checkboxIcon.setColorFilter(-1);
          descriptionText.setTextColor(-1);
          final CategoryViewModel.PlanEntry.PlanJobItem jobToCheck = nextJob;
          itemClick.setOnClickListener(new View.OnClickListener()
          {
            @Override
            public void onClick(View view)
            {
              // Caching the id first makes the redraw show the job as ticked and done at once. The
              // broadcast with action actioncheckjob and widget id 0 follows one second later.
              StackPlanWidgetService.PlanRemoteViewsFactory.setCachedWidgetId(jobToCheck.getId());
              WidgetDemoActivity.PlanWidgetAdapter.this.notifyDataSetChanged();
              view.postDelayed(new Runnable()
              {
                @Override
                public void run()
                {
                  Intent intent = StackPlanWidgetClickReciever.buildClickIntent(WidgetDemoActivity.PlanWidgetAdapter.this.context, 0, "actioncheckjob", planEntry.getId(), jobToCheck.getId());
                  WidgetDemoActivity.PlanWidgetAdapter.this.context.sendBroadcast(intent);
                }
              }, 1000L);
            }
          });
        }
      }
      else
      {
        // With no open job the icon is hidden, a placeholder text is shown and the row has no
        // click action.
        checkboxIcon.setVisibility(8);
        descriptionText.setText(this.context.getString(R.string.plan_widget_empty_nextjob));
        itemClick.setOnClickListener(null);
      }
      // Tapping the card opens the plan editor for this plan.
      itemView.findViewById(R.id.click).setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          Intent intent = PlanEditorActivity.createIntent(WidgetDemoActivity.PlanWidgetAdapter.this.context, planEntry.getId(), false, null, null, null);
          WidgetDemoActivity.PlanWidgetAdapter.this.context.startActivity(intent);
        }
      });
      return itemView;
    }
    
    @Override
    public int getViewTypeCount()
    {
      // All cards share one layout, so recycling can reuse any card.
      return 1;
    }
    
    @Override
    public boolean hasStableIds()
    {
      return true;
    }
  }
}
