/*
 * Holds an editable working copy of one plan and its jobs for the UI, and writes it back to the
 * repository when asked. Loading and saving run in AsyncTasks that fetch or write a PlanGson; on
 * the main thread each task then replaces the PlanState and attaches the observer to the
 * repository's LiveData<Plan>, so a later stored change triggers a reload. Most edits leave the
 * PlanGson alone and record a Change (original plus new value) in overrides on the PlanState or a
 * PlanItem, and the getters prefer those overrides over stored data. Jobs live in one of three
 * lists (regular, optional, pinned), and saving turns list order into priorities before copying
 * overrides onto the stored jobs. Each public edit does nothing while no plan is present or a save
 * is running, and each edit that takes effect ends with notifyPlanChanged.
 */
package app.it23.plantodo.system.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.net.Uri;
import android.os.AsyncTask;

import app.data.store.ColorStyle;
import app.it23.plantodo.system.Consumption;
import app.it23.plantodo.system.Constants;
import app.it23.plantodo.system.CycleCalculator;
import app.it23.plantodo.system.RepositoryProvider;
import app.it23.plantodo.system.repository.ContentRecord;
import app.it23.plantodo.system.repository.DataRepository;
import app.it23.plantodo.system.repository.Plan;
import app.it23.progressapp.v600data.CategoryGson;
import app.it23.progressapp.v600data.PlanGson;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.threeten.bp.LocalDate;
import org.threeten.bp.temporal.ChronoUnit;

/**
 * ViewModel that publishes itself through planListLive, so observers read the current state
 * through its getters instead of receiving a snapshot.
 */
public class PlanViewModel extends AndroidViewModel {

    /**
     * Emits this ViewModel instance on every change; the value never differs, only the
     * notification matters.
     */
    private final MediatorLiveData<PlanViewModel> planListLive;
    /**
     * One observer instance is reused for every source, which lets switchSource detach it from the
     * previous LiveData by reference.
     */
    private final Observer<Plan> observer;
    /**
     * Stays null until createPlan runs or a load finishes; is replaced by a new PlanState after
     * each successful load or save.
     */
    private PlanState plan;
    private LiveData<Plan> dataSource;
    private LoadPlanTask loadTask;
    private DataRepository repository;
    /**
     * LiveData hands its current value to a newly attached observer, so this flag swallows that
     * first callback. Attaching right after a load or save therefore does not start another reload
     * of the plan that was just read.
     */
    private boolean skipNextChange = false;
    /**
     * Set only by a successful load; a plan made with createPlan keeps it null, which makes
     * buildCycle return null.
     */
    private CategoryGson category;
    private SavePlanTask saveTask;

    // Konstruktor für Android.
    public PlanViewModel(Application application) {
        super(application);

        // A stored change of the plan reloads it by id. The reload rebuilds PlanState from
        // storage, and loadPlan copies pending overrides onto it.
        observer = new Observer<Plan>() {
            @Override
            public void onChanged(Plan plan) {
                if (skipNextChange) {
                    skipNextChange = false;
                } else if (plan != null) {
                    loadPlan(plan.getId());
                }
            }
        };
        planListLive = new MediatorLiveData<>();
        // Without a RepositoryProvider application the repository stays null.
        if (application instanceof RepositoryProvider)
            repository = ((RepositoryProvider) application).getRepository();
    }

    // Wechsel die Datenquelle unseres Observers.
    private void switchSource(LiveData<Plan> source) {
        // Detaching first keeps the single observer attached to at most one source.
        if (dataSource != null) {
            dataSource.removeObserver(observer);
        }
        dataSource = source;
        if (dataSource != null) {
            // Must be set before observeForever, because observeForever may call onChanged right
            // away with the current value.
            skipNextChange = true;
            dataSource.observeForever(observer);
        }
    }

    // Setzt die überschreibenden Overrides auf die übergebenen Werte
    // für einen bestimmten Arbeitsauftrag im Plan.
    private void setOverrides(PlanItem mainItem, boolean optional, String name, Date date, boolean pinned, BigDecimal amount, List<Consumption> timeSpans, List<Uri> pictures) {
        // The override container is created lazily. For each field, the first call stores the
        // original value read from the item's getters, which still see the stored job because that
        // field's override is null. Later calls only replace newValue, so the original stays the
        // value from before the first edit. Example: a stored name "A" edited to "B" and then to
        // "C" ends as Change("A","C").
        PlanItem.PlanItemOverrides itemOverrides = mainItem.getOverrides();
        if (itemOverrides == null) {
            itemOverrides = new PlanItem.PlanItemOverrides();
            mainItem.setOverrides(itemOverrides);
        }
        if (itemOverrides.optional == null)
            itemOverrides.optional = new Change<>(mainItem.isOptional(), optional);
        else
            itemOverrides.optional.newValue = optional;
        if (itemOverrides.name == null)
            itemOverrides.name = new Change<>(mainItem.getName(), name);
        else
            itemOverrides.name.newValue = name;
        if (itemOverrides.date == null)
            itemOverrides.date = new Change<>(mainItem.getDate(), date);
        else
            itemOverrides.date.newValue = date;
        if (itemOverrides.pinned == null)
            itemOverrides.pinned = new Change<>(mainItem.isPinned(), pinned);
        else
            itemOverrides.pinned.newValue = pinned;
        if (itemOverrides.amount == null)
            itemOverrides.amount = new Change<>(mainItem.getAmount(), amount);
        else
            itemOverrides.amount.newValue = amount;
        if (itemOverrides.timeSpans == null)
            itemOverrides.timeSpans = new Change<>(mainItem.getTimeSpans(), timeSpans);
        else
            itemOverrides.timeSpans.newValue = timeSpans;
        // The pictures argument becomes the attachments override.
        if (itemOverrides.attachments == null)
            itemOverrides.attachments = new Change<>(mainItem.getAttachments(), pictures);
        else
            itemOverrides.attachments.newValue = pictures;
    }

    // Lädt den Plan mittels ID asynchron.
    private void loadPlan(Long id) {
        // Only one load runs at a time; a call while a load is pending is dropped, not queued.
        if (loadTask == null || loadTask.isCancelled()) {
            // onPostExecute runs on the main thread, so it may touch plan, category and the
            // LiveData.
            loadTask = new LoadPlanTask(repository, id) {
                @Override
                protected void onPostExecute(Object result) {
                    super.onPostExecute(result);
                    loadTask = null;
                    if (result instanceof LoadPlanTask.LoadResult) {
                        LoadPlanTask.LoadResult loadResult = (LoadPlanTask.LoadResult) result;
                        PlanGson o = loadResult.plan;
                        LiveData<Plan> dataLive = loadResult.data;
                        CategoryGson category = loadResult.category;
                        // All three parts must be present; doInBackground returns null as soon as
                        // one is missing, and then the current state is left as it was.
                        if (o != null && dataLive != null && category != null) {
                            PlanViewModel.this.category = category;
                            // Swapping the source before rebuilding the plan sets skipNextChange,
                            // so the current value of the new source does not start another load.
                            switchSource(dataLive);
                            PlanState plan_old = plan;
                            plan = new PlanState(o);
                            // planId gets the category's id, just as createPlan stores the column
                            // id; SavePlanTask passes this id to repository.savePlan, while getId
                            // returns the stored plan's own id.
                            plan.planId = PlanViewModel.this.category.getCategoryId();
                            // Zum Schluss Überschreibungen wieder übertragen.
                            if (plan_old != null) {
                                // The plan-level overrides object is moved over as the same
                                // instance, so pending name, unit, colour and range edits survive
                                // the reload.
                                PlanState.PlanStateOverrides overrides = plan_old.getOverrides();
                                if (overrides != null)
                                    plan.setOverrides(overrides);
                                // Old and new jobs are matched by getId, and a null id matches
                                // another null id. Old items that have no match in the reloaded
                                // lists are not carried over. Example: an old item with id 7 and a
                                // renamed override passes that override to the reloaded item with
                                // id 7.
                                List<PlanItem> jobs_old = new ArrayList<>();
                                jobs_old.addAll(plan_old.regularJobs);
                                jobs_old.addAll(plan_old.optionalJobs);
                                jobs_old.addAll(plan_old.pinnedJobs);
                                List<PlanItem> jobs_new = new ArrayList<>();
                                jobs_new.addAll(plan.regularJobs);
                                jobs_new.addAll(plan.optionalJobs);
                                jobs_new.addAll(plan.pinnedJobs);
                                // Nested scan over both lists; each new job takes the overrides of
                                // the first old job with the same id.
                                for (PlanItem job_new : jobs_new) {
                                    PlanItem found = null;
                                    for (PlanItem job_old : jobs_old)
                                        if (job_old.getId() == null ? job_new.getId() == null : job_old.getId().equals(job_new.getId())) {
                                            found = job_old;
                                            break;
                                        }
                                    if (found != null)
                                        job_new.setOverrides(found.getOverrides());
                                }

                            }
                            // Runs only after a complete LoadResult has been applied.
                            notifyPlanChanged();
                        }
                    }
                }
            };
            loadTask.execute();
        }
    }

    // Läuft gerade ein Speichervorgang?
    private boolean isSaving() {
        // saveTask is reset in onPostExecute, so this stays true from savePlan until the save
        // result has been handled.
        return saveTask != null && !saveTask.isCancelled();
    }

    // Signalisiert, dass der Plan als Observable sich geändert hat.
    private void notifyPlanChanged() {
        // LiveData.setValue must be called on the main thread, so every public edit method must be
        // called there too.
        planListLive.setValue(this);
    }

    // Entfernt einen Arbeitsauftrag aus dem Ursprungsplan.
    // Es wird nicht sofort aus der Datenbank gelöscht, erst beim Speichern.
    public int removeJob(PlanItem item) {
        // Returns the index within whichever list held the item, or -1 when there is no plan, a
        // save is running, or the item is in no list. The item is only dropped from memory; at
        // save, SavePlanTask removes stored jobs whose id no longer appears in any list.
        if (plan == null || isSaving())
            return -1;

        // PlanItem does not override equals, so indexOf matches by identity.
        int idx = plan.regularJobs.indexOf(item);
        if (idx >= 0) {
            plan.regularJobs.remove(idx);
            // The removed job may have added time and amount to the ratio.
            plan.recalculateRatio();
        } else {
            idx = plan.optionalJobs.indexOf(item);
            if (idx >= 0) {
                plan.optionalJobs.remove(idx);
                plan.recalculateRatio();
            } else {
                idx = plan.pinnedJobs.indexOf(item);
                if (idx >= 0) {
                    plan.pinnedJobs.remove(idx);
                    plan.recalculateRatio();
                } else
                    return -1;
            }
        }

        notifyPlanChanged();
        return idx;
    }

    // Fügt einen ganz neuen Arbeitsauftrag zum Plan hinzu.
    public PlanItem addJob(boolean optional, String name, Date date, boolean pinned, BigDecimal amount, List<Consumption> timeSpans, List<Uri> pictures) {
        if (plan == null || isSaving())
            return null;
        // With a null job, every getter falls back to overrides or defaults and getId returns
        // null; at save, applyJobs creates a new PlanJob for it.
        PlanItem mainItem = new PlanItem(plan, null);
        setOverrides(mainItem, optional, name, date, pinned, amount, timeSpans, pictures);
        // Only the optional flag picks the list, and the new item goes to the front.
        List<PlanItem> list = mainItem.isOptional() ? plan.optionalJobs : plan.regularJobs;
        list.add(0, mainItem);
        notifyPlanChanged();
        return mainItem;
    }

    // Setzt die Farbe des Themes in der Nutzeroberfläche für den Plan.
    public void setColorStyle(ColorStyle v) {
        if (plan == null || isSaving())
            return;
        PlanState.PlanStateOverrides overrides = plan.getOverrides();
        if (overrides == null) {
            overrides = new PlanState.PlanStateOverrides();
            plan.setOverrides(overrides);
        }
        if (overrides.colorStyle == null)
            overrides.colorStyle = new Change<>(plan.getColorStyle(), v);
        else
            overrides.colorStyle.newValue = v;

        notifyPlanChanged();
    }

    // Verschiebt einen Arbeitsauftrag an eine bestimmte Position (diese überschreibt beim
    // Speichern auch die Priorität).
    public void moveJob(PlanItem item, int position) {
        // Applies only to regular jobs; saving turns this order into descending priorities.
        if (plan == null || isSaving() || plan.regularJobs == null)
            return;

        // An item that is not in the regular list leaves everything unchanged.
        if (!plan.regularJobs.remove(item))
            return;

        // The position counts within the list after removal, and ArrayList.add throws if it
        // exceeds the size. Example: [A,B,C] with moveJob(A,2) becomes [B,C] and then [B,C,A].
        plan.regularJobs.add(position, item);
        notifyPlanChanged();
    }

    // Setzt das Datum eines bestimmten Arbeitsauftrags für die Ausgabe in der Nutzeroberfläche.
    public void setJobDate(PlanItem item, Date date) {
        // Optional and pinned items do not get a date here; the item stays in its list.
        if (plan == null || isSaving() || item == null || item.isOptional() || item.isPinned())
            return;

        PlanItem.PlanItemOverrides overrides = item.getOverrides();
        if (overrides == null) {
            overrides = new PlanItem.PlanItemOverrides();
            item.setOverrides(overrides);
        }

        if (overrides.date == null)
            overrides.date = new Change<>(item.getDate(), date);
        else
            overrides.date.newValue = date;

        // hasDate depends on the date override, so the set of jobs counted by the ratio may
        // change.
        plan.recalculateRatio();
        notifyPlanChanged();
    }

    // Markiert einen Arbeitsauftrag ob dieser als geplant oder ungeplant bzw. optional oder
    // notwendig angesehen wird.
    public void setJobDone(PlanItem item, boolean optional) {
        if (plan == null || isSaving())
            return;

        // Items that have a date or are pinned are left unchanged.
        if (item.hasDate() || item.isPinned())
            return;

        PlanItem.PlanItemOverrides overrides = item.getOverrides();
        if (overrides == null) {
            overrides = new PlanItem.PlanItemOverrides();
            item.setOverrides(overrides);
        }

        if (overrides.optional == null)
            overrides.optional = new Change<>(item.isOptional(), optional);
        else
            overrides.optional.newValue = optional;

        // Removing the item from all three lists before re-adding keeps it in exactly one list.
        plan.regularJobs.remove(item);
        plan.optionalJobs.remove(item);
        plan.pinnedJobs.remove(item);

        // The new flag picks the target list, and the item goes to its front.
        List<PlanItem> jobs = item.isOptional() ? plan.optionalJobs : plan.regularJobs;
        jobs.add(0, item);

        plan.recalculateRatio();
        notifyPlanChanged();
    }

    // Aktualisiert einen Arbeitsauftrag innerhalb des Plans.
    public void updateJob(PlanItem mainItem, boolean optional, String name, Date date, boolean pinned, BigDecimal amount, List<Consumption> timeSpans, List<Uri> pictures) {
        if (plan == null || isSaving())
            return;

        /* Jobs werden wie folgt unterschieden:
         * - regular Jobs ... normal in der Liste angeordnet.
         * - optional Jobs ... optionale Arbeitsaufträge.
         * - pinned Jobs ... an einem Datum fixiert.
         * ============================================================================================================
         * Diese dürfen aber nicht kollidieren:
         * - pinned Jobs & Optional => nicht erlaubt.
         * - pinned Jobs ohne Date => nicht erlaubt.
         * - Date & Optional => nicht erlaubt.
         */
        if (pinned && (optional || date == null) || optional && (pinned || date != null))
            return;
        if (date != null && optional)
            return;

        // Reached only by allowed combinations: pinned needs a date and no optional flag, and
        // optional needs no date. Example: optional=false, pinned=true with a date passes;
        // pinned=true without a date returns before any change.
        setOverrides(mainItem, optional, name, date, pinned, amount, timeSpans, pictures);

        // The old index in each list is kept so the item returns to the same place if it stays in
        // the same kind of list. Example: regular index 3 kept regular goes back to 3; made
        // pinned, idxPinned is -1, so it goes to index 0.
        int idxRegular = plan.regularJobs.indexOf(mainItem);
        if (idxRegular >= 0)
            plan.regularJobs.remove(idxRegular);

        int idxOptional = plan.optionalJobs.indexOf(mainItem);
        if (idxOptional >= 0)
            plan.optionalJobs.remove(idxOptional);

        int idxPinned = plan.pinnedJobs.indexOf(mainItem);
        if (idxPinned >= 0)
            plan.pinnedJobs.remove(idxPinned);

        // Pinned takes precedence over optional when choosing the target list.
        if (mainItem.isPinned())
            plan.pinnedJobs.add(idxPinned < 0 ? 0 : idxPinned, mainItem);
        else if (mainItem.isOptional())
            plan.optionalJobs.add(idxOptional < 0 ? 0 : idxOptional, mainItem);
        else
            plan.regularJobs.add(idxRegular < 0 ? 0 : idxRegular, mainItem);

        notifyPlanChanged();
    }

    // Laden des Plans per ID aus der Datenbank.
    public void loadPlanById(Long id) {
        // Each ViewModel takes one plan: this throws once a plan is set. While a load is pending,
        // plan is still null, so a second call passes here but is dropped by loadPlan.
        if (plan != null) throw new IllegalStateException();
        if (id == null) throw new IllegalArgumentException();
        loadPlan(id);
    }

    // Erzeugt einen neuen leeren Plan zur angegebenen Column ID.
    public void createPlan(Long columnId) {
        if (plan != null) throw new IllegalStateException();
        if (columnId == null) throw new IllegalArgumentException();
        // PlanState(null) starts with empty lists and no stored plan; savePlan then builds a new
        // PlanGson.
        plan = new PlanState(null);
        plan.planId = columnId;

        notifyPlanChanged();
    }

    // Speichert den Plan
    public void savePlan(Runnable callback) {
        // The callback runs on every path shown: right away on early exits, otherwise in
        // onPostExecute after the save, whether it succeeded or not.
        if (plan == null || isSaving()) {
            if (callback != null)
                callback.run();
            return;
        }
        // A new plan with no jobs is not stored at all.
        if (plan.plan == null) {
            List<PlanItem> all = new ArrayList<>();
            all.addAll(plan.regularJobs);
            all.addAll(plan.optionalJobs);
            all.addAll(plan.pinnedJobs);

            if (all.size() == 0) {
                if (callback != null)
                    callback.run();
                return;
            }
        }
        // Priorities count down from the number of regular plus optional jobs, through regular and
        // then optional jobs; pinned jobs get 0. Example: 2 regular and 1 optional give 3 and 2 to
        // the regular jobs and 1 to the optional job. The PlanState constructor sorts by this
        // count in descending order, so a reload gives back the same order.
        int count = plan.regularJobs.size() + plan.optionalJobs.size();
        for (PlanItem job : plan.regularJobs) {
            PlanItem.PlanItemOverrides overrides = job.getOverrides();
            if (overrides == null) {
                overrides = new PlanItem.PlanItemOverrides();
                job.setOverrides(overrides);
            }
            if (overrides.count != null)
                overrides.count.newValue = count;
            else
                overrides.count = new Change<>(job.getCount(), count);
            count--;
        }

        for (PlanItem job : plan.optionalJobs) {
            PlanItem.PlanItemOverrides overrides = job.getOverrides();
            if (overrides == null) {
                overrides = new PlanItem.PlanItemOverrides();
                job.setOverrides(overrides);
            }
            if (overrides.count != null)
                overrides.count.newValue = count;
            else
                overrides.count = new Change<>(job.getCount(), count);
            count--;
        }

        for (PlanItem job : plan.pinnedJobs) {
            PlanItem.PlanItemOverrides overrides = job.getOverrides();
            if (overrides == null) {
                overrides = new PlanItem.PlanItemOverrides();
                job.setOverrides(overrides);
            }
            if (overrides.count != null)
                overrides.count.newValue = 0;
            else
                overrides.count = new Change<>(job.getCount(), 0);
        }

        // The task reads this same PlanState on a worker thread; isSaving blocks UI edits to it
        // until onPostExecute.
        saveTask = new SavePlanTask(repository, plan) {
            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                saveTask = null;
                if (result instanceof SavePlanTask.SaveResult) {
                    SavePlanTask.SaveResult saveResult = (SavePlanTask.SaveResult) result;
                    PlanGson new_plan = saveResult.plan;
                    LiveData<Plan> data = saveResult.data;
                    Long planId = saveResult.planId;
                    // On success, the state is rebuilt from the saved PlanGson and all overrides
                    // are dropped, since they are now stored. On failure the old state and its
                    // overrides remain, so the edits are kept for another attempt.
                    if (new_plan != null && data != null && planId != null) {
                        plan = new PlanState(new_plan);
                        plan.planId = planId;
                        // Observes the saved plan's LiveData; skipNextChange swallows the value
                        // delivered on attach.
                        switchSource(data);
                        notifyPlanChanged();
                    }
                }
                if (callback != null)
                    callback.run();
            }
        };
        saveTask.execute();
    }

    // Umbenennen des Plans.
    public void setPlanName(String name) {
        if (plan == null || isSaving())
            return;
        PlanState.PlanStateOverrides overrides = plan.getOverrides();
        if (overrides == null) {
            overrides = new PlanState.PlanStateOverrides();
            plan.setOverrides(overrides);
        }
        if (overrides.name == null)
            overrides.name = new Change<>(plan.getName(), name);
        else
            overrides.name.newValue = name;

        notifyPlanChanged();
    }

    // Änderung des Zeitraums.
    public void setDateRange(LocalDate beginDate, LocalDate endDate) {
        if (plan == null || isSaving())
            return;

        // When either end is missing, the override is null, and saving clears both dates.
        LocalDate[] dateRange = null;
        if (beginDate != null && endDate != null)
            dateRange = new LocalDate[]{beginDate, endDate};

        PlanState.PlanStateOverrides overrides = plan.getOverrides();
        if (overrides == null) {
            overrides = new PlanState.PlanStateOverrides();
            plan.setOverrides(overrides);
        }
        if (overrides.dateRange == null)
            overrides.dateRange = new Change<>(plan.getDateRange(), dateRange);
        else
            overrides.dateRange.newValue = dateRange;

        notifyPlanChanged();
    }

    // Automatische Methode für den Cleanup.
    @Override
    protected void onCleared() {
        super.onCleared();
        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so a late load result
        // does not touch a cleared ViewModel.
        if (loadTask != null && !loadTask.isCancelled())
            loadTask.cancel(true);
        // observeForever keeps the observer until it is removed, so it must be detached here.
        switchSource(null);
    }

    // Fixiert einen Job mit Datum als angepinnt.
    public void setJobPinned(PlanItem item) {
        if (plan == null || isSaving() || item == null)
            return;
        // Only an item with a date can be pinned; its optional flag is not changed.
        if (!item.hasDate())
            return;

        PlanItem.PlanItemOverrides overrides = item.getOverrides();
        if (overrides == null) {
            overrides = new PlanItem.PlanItemOverrides();
            item.setOverrides(overrides);
        }

        if (overrides.pinned == null)
            overrides.pinned = new Change<>(item.isPinned(), true);
        else
            overrides.pinned.newValue = true;

        plan.regularJobs.remove(item);
        plan.optionalJobs.remove(item);
        plan.pinnedJobs.remove(item);

        // Appended at the end; the pinned list is sorted by date only when a PlanState is built.
        plan.pinnedJobs.add(item);
        notifyPlanChanged();
    }

    // Unpinnt einen Job und verschiebt diesen ggf. zu den optionalen.
    public void unpinJob(PlanItem item, boolean forceRegular) {
        if (plan == null || isSaving())
            return;
        if (!item.isPinned())
            return;
        if (item == null || !item.hasDate())
            return;

        // Only an item held in the pinned list is changed.
        if (!plan.pinnedJobs.contains(item))
            return;

        PlanItem.PlanItemOverrides overrides = item.getOverrides();
        if (overrides == null) {
            overrides = new PlanItem.PlanItemOverrides();
            item.setOverrides(overrides);
        }

        // Unpinning clears both the pinned flag and the date, and sets optional to the opposite of
        // forceRegular.
        if (overrides.pinned == null)
            overrides.pinned = new Change<>(item.isPinned(), false);
        else
            overrides.pinned.newValue = false;

        if (overrides.date == null)
            overrides.date = new Change<>(item.getDate(), null);
        else
            overrides.date.newValue = null;

        if (overrides.optional == null)
            overrides.optional = new Change<>(item.isOptional(), !forceRegular);
        else
            overrides.optional.newValue = !forceRegular;

        plan.pinnedJobs.remove(item);
        // Example: forceRegular=false puts the item at the front of the optional list as an
        // optional job.
        List<PlanItem> jobs = forceRegular ? plan.regularJobs : plan.optionalJobs;
        jobs.add(0, item);
        plan.recalculateRatio();

        notifyPlanChanged();
    }

    // Verschiebt einen optionalen Job an eine bestimmte Stelle in Prioritätsreihenfolge.
    public void moveOptionalJob(PlanItem item, int target) {
        if (plan == null || isSaving() || plan.optionalJobs == null)
            return;

        // Same rules as moveJob, but for the optional list.
        if (!plan.optionalJobs.remove(item))
            return;

        plan.optionalJobs.add(target, item);
        notifyPlanChanged();
    }

    // Liefert den aktuellen Zustand des Plans.
    public PlanState getPlan() {
        return plan;
    }

    // Fügt einen Job wieder in den Plan ein.
    public void insertJob(PlanItem item, int position) {
        // Puts back an item that is in no list, for example one just taken out with removeJob,
        // whose returned index fits here as the position.
        if (plan == null || isSaving() || plan.regularJobs.contains(item) || plan.optionalJobs.contains(item) || plan.pinnedJobs.contains(item))
            return;

        // Pinned precedes optional when choosing the list; the position must not exceed that
        // list's size.
        List<PlanItem> jobs = item.isPinned() ? plan.pinnedJobs : (item.isOptional() ? plan.optionalJobs : plan.regularJobs);
        jobs.add(position, item);

        // The ratio is recalculated only when the item goes back into the regular list.
        if (!item.isPinned() && !item.isOptional())
            plan.recalculateRatio();

        notifyPlanChanged();
    }

    // Wie lautet die neue Maßeinheit?
    public void setUnitName(String value) {
        if (plan == null || isSaving())
            return;
        PlanState.PlanStateOverrides overrides = plan.getOverrides();
        if (overrides == null) {
            overrides = new PlanState.PlanStateOverrides();
            plan.setOverrides(overrides);
        }
        if (overrides.unitName == null)
            overrides.unitName = new Change<>(plan.getUnitName(), value);
        else
            overrides.unitName.newValue = value;

        notifyPlanChanged();
    }

    // Liefert das LiveData, das bei jeder Änderung des Plans benachrichtigt wird.
    public LiveData<PlanViewModel> getPlanListLive() {
        return planListLive;
    }

    // Erzeugt aus dem Zyklus der Kategorie einen CycleCalculator oder null.
    public CycleCalculator buildCycle() {
        // Returns null without a category, without a cycle, when the begin date cannot be parsed,
        // or when the construction fails.
        CategoryGson.CycleConfig cycle = category == null ? null : category.getCycle();

        if (cycle == null)
            return null;

        LocalDate beginDate = null;
        try {
            beginDate = LocalDate.parse(cycle.getBeginDate(), Constants.DateConverter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (beginDate == null)
            return null;

        CycleCalculator cycleCalculator = null;
        try {
            // The cycle unit's enum name must equal a ChronoUnit constant name; otherwise valueOf
            // throws and the catch leaves null.
            cycleCalculator = new CycleCalculator(beginDate, ChronoUnit.valueOf(cycle.getCycleUnit().name()), cycle.getCycleValue());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cycleCalculator;
    }

    /**
     * A copy, so callers cannot change the list itself; the PlanItem objects inside are the same
     * instances the ViewModel edits.
     */
    public List<PlanItem> getRegularJobs() {
        return plan == null ? new ArrayList<PlanItem>() : new ArrayList<>(plan.getRegularJobs());
    }

    public List<PlanItem> getOptionalJobs() {
        return plan == null ? new ArrayList<PlanItem>() : new ArrayList<>(plan.getOptionalJobs());
    }

    public List<PlanItem> getPinnedJobs() {
        return plan == null ? new ArrayList<PlanItem>() : new ArrayList<>(plan.getPinnedJobs());
    }

    //================= Asynchrones Speichern ==============================================================================================
    private static class SavePlanTask extends AsyncTask {

        private DataRepository repository;
        private PlanState planState;

        public SavePlanTask(DataRepository repository, PlanState planState) {
            this.repository = repository;
            this.planState = planState;
        }

        /**
         * Items without overrides keep their stored fields. For an item with a stored job, the job
         * with the same id in the freshly loaded plan is looked up so the edits land on the copy
         * being saved; a new item gets a fresh PlanJob appended to plan.jobs.
         */
        private void applyJobs(PlanGson plan, List<PlanItem> jobs) {
            for (PlanItem item : jobs) {
                PlanItem.PlanItemOverrides overrides = item.getOverrides();
                if (overrides == null)
                    continue;

                PlanGson.PlanJob job = item.job;
                if (job != null) {
                    for (PlanGson.PlanJob check : plan.jobs) {
                        if (!job.getId().equals(check.getId()))
                            continue;
                        job = check;
                        break;
                    }
                } else {
                    job = new PlanGson.PlanJob();
                    plan.jobs.add(job);
                }
                if (job == null)
                    continue;

                // Only fields that have a Change are copied; a date override with a null value
                // writes a null done time.
                if (overrides.name != null)
                    job.setDescription(overrides.name.newValue);
                if (overrides.amount != null)
                    job.setValue(overrides.amount.newValue);
                if (overrides.count != null)
                    job.setPriority(overrides.count.newValue);
                if (overrides.optional != null)
                    job.setLater(overrides.optional.newValue);
                if (overrides.pinned != null)
                    job.setClose(overrides.pinned.newValue);
                if (overrides.date != null)
                    job.setDoneTime(overrides.date.newValue);
                // Attachments replace the whole stored list; null entries are skipped and Uris are
                // stored as strings.
                if (overrides.attachments != null) {
                    List<Uri> images = overrides.attachments.newValue;
                    List<String> images2 = new ArrayList<>();
                    if (images != null)
                        for (Uri img : images) {
                            if (img == null)
                                continue;
                            images2.add(img.toString());
                        }
                    job.images.clear();
                    job.images.addAll(images2);
                }
                // Time spans also replace the stored list, with null entries skipped.
                if (overrides.timeSpans != null) {
                    List<Consumption> spans = overrides.timeSpans.newValue;
                    List<PlanGson.PlanJob.JobConsumption> spans2 = new ArrayList<>();
                    if (spans != null) {
                        for (Consumption span : spans) {
                            if (span == null)
                                continue;
                            spans2.add(new PlanGson.PlanJob.JobConsumption(span.getBegin(), span.getEnd(), span.getInfo()));
                        }
                    }
                    job.consumptions.clear();
                    job.consumptions.addAll(spans2);
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] param) {
            // Without a target id nothing is written; the null result still leads to the callback
            // in onPostExecute.
            Long planId = planState.planId;
            if (planId == null)
                return null;

            PlanGson plan;
            if (planState.plan == null) {
                plan = new PlanGson();
            } else {
                // An existing plan is read again from the repository, so stored fields that have
                // no override come from the latest stored state.
                plan = repository.loadPlanGson(planState.plan.getId());
                if (plan == null)
                    return null;
            }

            PlanState.PlanStateOverrides overrides = planState.getOverrides();
            if (overrides != null) {
                if (overrides.name != null)
                    plan.setName(overrides.name.newValue);
                if (overrides.unitName != null)
                    plan.setUnitName(overrides.unitName.newValue);
                if (overrides.colorStyle != null)
                    plan.setColorStyle(overrides.colorStyle.newValue);
                if (overrides.dateRange != null) {
                    if (overrides.dateRange.newValue != null) {
                        // Converts between the threeten LocalDate and java.time.LocalDate by epoch
                        // day, which keeps the same calendar day.
                        plan.setBeginDate(java.time.LocalDate.ofEpochDay(overrides.dateRange.newValue[0].toEpochDay()));
                        plan.setEndDate(java.time.LocalDate.ofEpochDay(overrides.dateRange.newValue[1].toEpochDay()));
                    } else {
                        plan.setBeginDate(null);
                        plan.setEndDate(null);
                    }
                }
            }

            // Collects every item still held in any of the three lists.
            List<PlanItem> errorJobs = new ArrayList<>();
            errorJobs.addAll(planState.regularJobs);
            errorJobs.addAll(planState.optionalJobs);
            errorJobs.addAll(planState.pinnedJobs);

            // Jobs entfernen, die nicht mehr im Plan enthalten sind.
            for (Iterator<PlanGson.PlanJob> iterator = plan.jobs.iterator(); iterator.hasNext(); ) {
                PlanGson.PlanJob job = iterator.next();
                Long id = job.getId();
                boolean found = false;
                for (PlanItem item : errorJobs)
                    if (id.equals(item.getId())) {
                        found = true;
                        break;
                    }
                if (!found)
                    iterator.remove();
            }

            // Applying the jobs after pruning means the newly appended PlanJobs are not removed
            // again.
            applyJobs(plan, planState.regularJobs);
            applyJobs(plan, planState.optionalJobs);
            applyJobs(plan, planState.pinnedJobs);

            try {
                // Any exception from saving or fetching the LiveData is caught and ends with a
                // null result.
                plan = repository.savePlan(planId, plan);
                if (plan != null) {
                    LiveData<Plan> dataLive = repository.getPlanLive(plan.getId());
                    if (dataLive == null)
                        return null;
                    return new SavePlanTask.SaveResult(plan, dataLive, planId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        public static class SaveResult {
            PlanGson plan;
            LiveData<Plan> data;
            Long planId;
            public SaveResult(PlanGson plan, LiveData<Plan> data, Long planId) {
                this.plan = plan;
                this.data = data;
                this.planId = planId;
            }
        }

    }

    //================= Asynchrones Laden ===============================================================================================
    private static class LoadPlanTask extends AsyncTask {

        private DataRepository repository;
        /**
         * Holds the stored plan's id, used for each lookup in doInBackground.
         */
        private long planId;

        public LoadPlanTask(DataRepository repository, long planId) {
            this.repository = repository;
            this.planId = planId;
        }

        @Override
        protected Object doInBackground(Object[] param) {
            // Four lookups in a row; the first missing one ends with null, which onPostExecute
            // ignores.
            PlanGson plan = repository.loadPlanGson(planId);
            if (plan == null) return null;
            LiveData<Plan> data = repository.getPlanLive(planId);
            if (data == null) return null;
            // Kategorie des Plans suchen.
            ContentRecord contentRecord = repository.findContentRecord("plan", planId);
            if (contentRecord == null) return null;
            CategoryGson category = repository.loadCategory(contentRecord.getCategoryId());
            if (category == null) return null;
            return new LoadResult(plan, data, category);
        }

        public static class LoadResult {
            PlanGson plan;
            LiveData<Plan> data;
            CategoryGson category;
            public LoadResult(PlanGson plan, LiveData<Plan> data, CategoryGson category) {
                this.plan = plan;
                this.data = data;
                this.category = category;
            }
        }

    }

    //===================== Properties ===============================================================================================
    public static class PlanItem {

        private PlanItemOverrides overrides;
        /**
         * The owning state supplies the unit name, which decides whether the item has an amount.
         */
        private PlanState state;
        private PlanGson.PlanJob job;

        private PlanItem(PlanState state, PlanGson.PlanJob job) {
            this.state = state;
            this.job = job;
        }

        private void setOverrides(PlanItemOverrides overrides) {
            this.overrides = overrides;
        }

        private PlanItemOverrides getOverrides() {
            return overrides;
        }

        public Long getId() {
            return job != null ? job.getId() : null;
        }

        // Liefert nach Möglichkeit die ID oder die interne Objekt-Adresse als Text.
        public String getIdText() {
            Long id = getId();
            return id != null ? String.valueOf(id) : toString();
        }

        public String getName() {
            return overrides != null && overrides.name != null ? overrides.name.newValue : job != null ? job.getDescription() : null;
        }

        // Menge nach Überschreibungen, Plan oder Default (0)
        public BigDecimal getAmount() {
            // ohne Einheit keine Menge
            if (state.getUnitName() == null)
                return null;

            BigDecimal amount = null;
            if (overrides != null && overrides.amount != null)
                amount = overrides.amount.newValue;
            else if (job != null)
                amount = job.getValueAsBigDecimal();

            return amount == null ? BigDecimal.ZERO : amount;
        }

        public String getUnitName() {
            return state.getUnitName();
        }

        // Anzahl nach Überschreibungen, Plan oder Default (0)
        public int getCount() {
            Integer count = null;
            if (overrides != null && overrides.count != null)
                count = overrides.count.newValue;
            else if (job != null)
                count = job.getPriority();

            return count != null ? count : 0;
        }

        // Ist der Job auf optionale Reihenfolge gesetzt?
        public boolean isOptional() {
            // Override first, then the stored later flag, else false; the same fallback pattern is
            // used for dates and pinning below.
            return overrides != null && overrides.optional != null ? overrides.optional.newValue : job != null ? job.isLater() : false;
        }

        // Ist dem Job bereits ein Datum zugeordnet?
        public boolean hasDate() {
            // With a date override, a non-null date counts; without one, the stored done flag
            // decides.
            return overrides != null && overrides.date != null ? overrides.date.newValue != null : job != null ? job.isDone() : false;
        }

        // Ist der Arbeitsauftrag fest an einem Tag angepinnt?
        public boolean isPinned() {
            return overrides != null && overrides.pinned != null ? overrides.pinned.newValue : job != null ? job.isClose() : false;
        }

        // Datum zum erledigen des Auftrags
        public Date getDate() {
            return overrides != null && overrides.date != null ? overrides.date.newValue : job != null ? job.getDoneTime() : null;
        }

        // Zeitspannen der Bearbeitung
        public List<Consumption> getTimeSpans() {
            // A new list on each call; an override with a null value gives an empty list.
            List<Consumption> spans = new ArrayList<>();
            if (overrides != null && overrides.timeSpans != null) {
                if (overrides.timeSpans.newValue != null)
                    spans.addAll(overrides.timeSpans.newValue);
            } else if (job != null) {
                for (PlanGson.PlanJob.JobConsumption span : job.consumptions) {
                    spans.add(new Consumption(span.begin, span.end, span.info));
                }
            }
            return spans;
        }

        // Bilder bzw. Anhänge
        public List<Uri> getAttachments() {
            List<Uri> pictures = new ArrayList<>();
            if (overrides != null && overrides.attachments != null) {
                if (overrides.attachments.newValue != null)
                    pictures.addAll(overrides.attachments.newValue);
            } else if (job != null) {
                // Paths that throw while being parsed are skipped.
                for (String path : job.images) {
                    try {
                        pictures.add(Uri.parse(path));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return pictures;
        }

        /**
         * A null Change means the field has not been edited and the stored job's value applies.
         */
        private static class PlanItemOverrides {

            private Change<String> name;
            private Change<BigDecimal> amount;
            private Change<Integer> count;
            private Change<Date> date;
            private Change<Boolean> optional;
            private Change<Boolean> pinned;
            private Change<List<Uri>> attachments;
            private Change<List<Consumption>> timeSpans;
        }

    }

    /**
     * The working state of one plan: the stored PlanGson (null for a new plan), plan-level
     * overrides, the three job lists, and the cached ratio.
     */
    public static class PlanState {

        private PlanGson plan;
        private PlanStateOverrides overrides;
        private final List<PlanItem> regularJobs = new ArrayList<>();
        private final List<PlanItem> optionalJobs = new ArrayList<>();
        private final List<PlanItem> pinnedJobs = new ArrayList<>();
        private BigDecimal ratio;
        /**
         * The id given to repository.savePlan, filled with the category or column id, which
         * differs from getId.
         */
        private Long planId;

        private PlanState(PlanGson plan) {
            this.plan = plan;
            // Initialize jobs
            if (plan != null)
                for (PlanGson.PlanJob job : plan.jobs) {
                    List<PlanItem> jobs = null;
                    PlanItem item = null;

                    // A stored job that is both close and later goes to the pinned list.
                    if (job.isClose()) {
                        jobs = pinnedJobs;
                        item = new PlanItem(this, job);
                    } else if (job.isLater()) {
                        jobs = optionalJobs;
                        item = new PlanItem(this, job);
                    } else {
                        jobs = regularJobs;
                        item = new PlanItem(this, job);
                    }

                    jobs.add(item);
                }
            // Sortiere Jobs nach Anzahl/Count absteigend
            List<PlanItem> jobs = regularJobs;
            // A bubble sort by count in descending order that swaps only when strictly smaller, so
            // equal counts keep their stored order. Example: counts [1,3,2] become [3,2,1]; each
            // pass shrinks size because the smallest value has sunk to the end.
            int size = jobs.size();
            boolean again = true;
            while (again) {
                again = false;
                for (int i = 1; i < size; i++) {
                    if (jobs.get(i - 1).getCount() < jobs.get(i).getCount()) {
                        Collections.swap(jobs, i - 1, i);
                        again = true;
                    }
                }
                size--;
            }
            jobs = optionalJobs;
            size = jobs.size();
            again = true;
            while (again) {
                again = false;
                for (int i = 1; i < size; i++) {
                    if (jobs.get(i - 1).getCount() < jobs.get(i).getCount()) {
                        Collections.swap(jobs, i - 1, i);
                        again = true;
                    }
                }
                size--;
            }
            // Angepinnte Jobs nach Datum absteigend
            jobs = pinnedJobs;
            size = jobs.size();
            again = true;
            while (again) {
                again = false;
                for (int i = 1; i < size; i++) {
                    // Pinned jobs are ordered by date, latest first.
                    if (jobs.get(i - 1).getDate().compareTo(jobs.get(i).getDate()) < 0) {
                        Collections.swap(jobs, i - 1, i);
                        again = true;
                    }
                }
                size--;
            }
            // Verhältnis neu berechnen
            recalculateRatio();
        }

        private void setOverrides(PlanStateOverrides overrides) {
            this.overrides = overrides;
        }

        private PlanStateOverrides getOverrides() {
            return overrides;
        }

        private List<PlanItem> getRegularJobs() {
            return regularJobs;
        }

        private List<PlanItem> getOptionalJobs() {
            return optionalJobs;
        }

        private List<PlanItem> getPinnedJobs() {
            return pinnedJobs;
        }

        // Minuten pro Einheit über alle Jobs mit Datum und erfassten Zeitspannen.
        private void recalculateRatio() {
            List<PlanItem> jobs = new ArrayList<>();
            BigDecimal ratioD = BigDecimal.ZERO;
            boolean useUnit = getUnitName() != null;

            jobs.addAll(regularJobs);
            jobs.addAll(optionalJobs);
            jobs.addAll(pinnedJobs);
            long ratioMS = 0;
            for (PlanItem job : jobs) {
                if (!job.hasDate())
                    continue;
                List<Consumption> spans = job.getTimeSpans();
                if (spans == null || spans.size() == 0)
                    continue;

                long jobMS = 0;
                for (Consumption span : spans) {
                    long ms = span.getDuration();
                    if (ms <= 0)
                        continue;

                    jobMS += ms;
                }

                // Jobs whose spans add up to no positive time add nothing to either sum.
                if (jobMS == 0)
                    continue;

                ratioMS += jobMS;
                BigDecimal unitD = useUnit ? job.getAmount() : BigDecimal.ONE;
                unitD = unitD == null ? BigDecimal.ZERO : unitD;
                ratioD = ratioD.add(unitD);
            }

            // The millisecond total is cut to whole minutes before dividing, so 150000 ms counts
            // as 2 minutes.
            ratioMS /= (1000 * 60);

            if (ratioD.compareTo(BigDecimal.ZERO) <= 0)
                ratio = null;
            else
                ratio = new BigDecimal(ratioMS).divide(ratioD, 0, RoundingMode.HALF_UP).stripTrailingZeros();
        }
        // Liefert die ID des Plans
        public Long getId() {
            return plan != null ? plan.getId() : null;
        }

        // Plan-Name nach Überschreibungen, Plan oder null
        public String getName() {
            return overrides != null && overrides.name != null ? overrides.name.newValue : plan != null ? plan.getName() : null;
        }

        // Spezielle Farbe für diesen Plan nach Überschreibungen, Plan oder null
        public ColorStyle getColorStyle() {
            return overrides != null && overrides.colorStyle != null ? overrides.colorStyle.newValue : plan != null ? plan.getColorStyle() : null;
        }

        // Zeitraum nach Überschreibungen, Plan oder null
        public LocalDate[] getDateRange() {
            // An override is returned even when its value is null, which means the range was
            // cleared; the stored range counts only when both ends are set.
            if (overrides != null && overrides.dateRange != null)
                return overrides.dateRange.newValue;
            if (plan == null)
                return null;
            LocalDate beginDate = plan.getBeginDate() == null ? null : LocalDate.ofEpochDay(plan.getBeginDate().toEpochDay());
            LocalDate endDate = plan.getEndDate() == null ? null : LocalDate.ofEpochDay(plan.getEndDate().toEpochDay());
            return beginDate != null && endDate != null ? new LocalDate[]{beginDate, endDate} : null;
        }

        // Einheit nach Überschreibungen, Plan oder null
        public String getUnitName() {
            return overrides != null && overrides.unitName != null ? overrides.unitName.newValue : plan != null ? plan.getUnitName() : null;
        }

        // Verhältniszahl nach Minuten pro Einheit oder null
        public BigDecimal getRatio() {
            return ratio != null ? ratio : null;
        }

        /**
         * Plan-level edits; each field stays null until it is first changed.
         */
        private static class PlanStateOverrides {
            private Change<String> name;
            private Change<ColorStyle> colorStyle;
            private Change<LocalDate[]> dateRange;
            private Change<String> unitName;
        }
    }
}
