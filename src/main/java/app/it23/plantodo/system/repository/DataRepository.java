/*
 * Saves and loads categories, plans and tasks in two places that must stay in step. The JSON file
 * holds the full object, and the database row holds the list fields and category membership. Each
 * save runs in one database transaction and writes the file last, so a failed file write throws
 * and rolls the rows back. Saving a new plan or task also puts it at the head of its category
 * through addToCategory, which calls saveCategory and rewrites all of that category's content
 * rows. Deletes first remove the item from its category. File access locks on storage, and the
 * save and delete methods lock on the repository itself.
 */
package app.it23.plantodo.system.repository;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Room;
import android.content.Context;
import android.util.AtomicFile;

import app.data.store.ColorStyle;
import app.data.store.DateFormats;
import app.data.store.StorageDirectories;
import app.it23.progressapp.v600data.CategoryGson;
import app.it23.progressapp.v600data.PlanGson;
import app.it23.progressapp.v600data.TaskGson;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * The older version's data: each category, plan and task is a JSON file
 * filesDir/plantododata/{category,plan,task}/file_key, and the database plantodo.sqlite holds one
 * row per file (with the fields the lists show), the jobs of each plan, and which category holds
 * which plan or task in which order. The first-start import (CheckUserInitializeCoroutine) reads
 * the same layout. Blocking: call it off the main thread.
 */
public class DataRepository {
    /**
     * Opened by Room under the name plantodo.sqlite. Calls on it block, so the repository must be
     * used off the main thread.
     */
    private final PlanToDoDatabase db;
    /**
     * Resolves each file_key to its JSON file and also serves as the lock for every file read,
     * write and delete.
     */
    private final StorageDirectories storage;

    public DataRepository(Context context) {
        // The application context is taken so the database does not keep a reference to the
        // context passed in.
        this.db = Room.databaseBuilder(context.getApplicationContext(), PlanToDoDatabase.class, "plantodo.sqlite").build();
        this.storage = new StorageDirectories(context, new File(context.getFilesDir(), "plantododata"));
    }

    /**
     * Returns null on any failure, such as a missing file or unparsable JSON, after printing the
     * stack trace. The getters then also return null.
     */
    private <T> T read(File file, Class<T> type) {
        synchronized (storage) {
            try {
                return DateFormats.gson.fromJson(new String(new AtomicFile(file).readFully(), StandardCharsets.UTF_8), type);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * AtomicFile writes to a new file and replaces the old one only in finishWrite, so a failed
     * write leaves the previous JSON in place.
     */
    private void write(File file, Object gson) {
        synchronized (storage) {
            AtomicFile atomicFile = new AtomicFile(file);
            FileOutputStream out = null;
            try {
                out = atomicFile.startWrite();
                out.write(DateFormats.gson.toJson(gson).getBytes(StandardCharsets.UTF_8));
                atomicFile.finishWrite(out);
            } catch (Exception e) {
                atomicFile.failWrite(out);
                // Rethrowing unchecked lets the enclosing runInTransaction roll back the row
                // changes made before the file write.
                throw new IllegalStateException(e);
            }
        }
    }

    private void delete(File file) {
        synchronized (storage) {
            new AtomicFile(file).delete();
        }
    }

    //region categories
    public CategoryGson getCategory(Long categoryId) {
        // A null id or an id with no row yields null without touching any file.
        CategoryEntity row = categoryId == null ? null : db.categoryDao().findById(categoryId);
        CategoryGson category = row == null ? null : read(storage.categoryFile(row.fileKey), CategoryGson.class);
        if (category != null)
            category.setId(row.id);
        return category;
    }

    public CategoryGson loadCategory(Long categoryId) {
        return getCategory(categoryId);
    }

    /**
     * The home category, made on first use.
     */
    public synchronized CategoryGson getDefaultCategory() {
        // This method is synchronized, so two threads cannot both find no home row and each create
        // one.
        CategoryEntity row = db.categoryDao().findHome();
        if (row != null)
            return getCategory(row.id);
        CategoryGson category = new CategoryGson(null, ColorStyle.TEAL, null, CategoryGson.Environment.HOME);
        // saveCategory gives the new category its id and stores isHome as true from the HOME
        // property. The same object is returned without being read back.
        saveCategory(category);
        return category;
    }

    /**
     * Writes the file and the row (a new category gets its id), and puts its items in the order
     * of contentItems.
     */
    public synchronized void saveCategory(final CategoryGson category) {
        db.runInTransaction(new Runnable() {
            @Override
            public void run() {
                // A category whose id has no row is treated as new: it gets a fresh file_key, and
                // setId below replaces the stale id.
                CategoryEntity row = category.getId() == null ? null : db.categoryDao().findById(category.getId());
                if (row == null) {
                    row = new CategoryEntity();
                    row.fileKey = UUID.randomUUID().toString();
                }
                row.name = category.getName();
                row.colorStyle = category.getColorStyleText();
                row.isHome = category.getProperties().contains(CategoryGson.Environment.HOME);
                // An id of 0 marks a row that was never inserted. Rows.values writes it as NULL,
                // so SQLite assigns the next id, which insert returns.
                if (row.id == 0)
                    row.id = db.categoryDao().insert(row);
                else
                    db.categoryDao().update(row);
                category.setId(row.id);

                // Membership is rebuilt from scratch, so the row order matches the list index. For
                // example, contentItems [task 7, plan 3] gives (task, 7, order 0) and (plan, 3,
                // order 1).
                db.contentDao().deleteByCategory(row.id);
                for (int i = 0; i < category.contentItems.size(); i++) {
                    CategoryGson.ContentItem item = category.contentItems.get(i);
                    ContentByCategoryEntity content = new ContentByCategoryEntity();
                    content.contentType = item.getType() == CategoryGson.ContentType.PLAN ? "plan" : "task";
                    content.contentId = item.getId();
                    content.categoryId = row.id;
                    content.order = i;
                    db.contentDao().insert(content);
                }
                // The file is written last, after the id is known and every row is in place.
                write(storage.categoryFile(row.fileKey), category);
            }
        });
    }

    /**
     * A new item goes first in its category.
     */
    private void addToCategory(Long categoryId, CategoryGson.ContentType type, long id) {
        // A null or unknown categoryId makes getCategory return null, so a new plan or task needs
        // a real category. Otherwise the exception rolls back the whole save.
        CategoryGson category = getCategory(categoryId);
        if (category == null)
            throw new IllegalArgumentException("no category " + categoryId);
        // Inserting at index 0 pushes every existing item one place down. The next saveCategory
        // then gives each of them order + 1.
        category.contentItems.add(0, new CategoryGson.ContentItem(type, id));
        saveCategory(category);
    }

    private void removeFromCategory(String type, long id) {
        // An item that belongs to no category has nothing to remove.
        ContentRecord content = db.contentDao().find(type, id);
        if (content == null)
            return;
        CategoryGson category = getCategory(content.getCategoryId());
        if (category != null) {
            // Removes the first item the list finds equal to a new ContentItem with this type and
            // id, then resaves the category so its rows and file agree.
            category.contentItems.remove(new CategoryGson.ContentItem(type.equals("plan") ? CategoryGson.ContentType.PLAN : CategoryGson.ContentType.TASK, id));
            saveCategory(category);
        }
        // Deletes the row explicitly as well, because the item's row stays when the category file
        // cannot be read.
        db.contentDao().delete(type, id);
    }

    public ContentRecord getContentRecord(String type, long id) {
        return db.contentDao().find(type, id);
    }

    public ContentRecord findContentRecord(String type, long id) {
        return getContentRecord(type, id);
    }

    public LiveData<List<ContentRecord>> getLiveContents(Long categoryId) {
        // categoryId is unboxed for the DAO's long parameter, so it must not be null.
        return db.contentDao().getByCategory(categoryId);
    }
    //endregion

    //region plans
    public PlanGson getPlanGson(long planId) {
        Plan row = db.planDao().findById(planId);
        // As with categories, a missing row or an unreadable file gives null.
        PlanGson plan = row == null ? null : read(storage.planFile(row.fileKey), PlanGson.class);
        if (plan != null)
            plan.setId(row.id);
        return plan;
    }

    public PlanGson getPlan(long planId) {
        return getPlanGson(planId);
    }

    public PlanGson loadPlanGson(long planId) {
        return getPlanGson(planId);
    }

    public PlanGson savePlan(PlanGson plan) {
        // Passes no category, so this overload works only for plans that already have an id. A new
        // plan would make addToCategory throw.
        return savePlan(null, plan);
    }

    /**
     * Writes the plan's file, row and job rows. A plan without id is new: it gets one, and goes
     * into the category categoryId. Jobs without id get one too.
     */
    public synchronized PlanGson savePlan(final Long categoryId, final PlanGson plan) {
        return db.runInTransaction(new Callable<PlanGson>() {
            @Override
            public PlanGson call() {
                // A single timestamp is shared by the plan's update time, a new plan's create time
                // and the create time of each new job.
                long now = System.currentTimeMillis();
                // A plan with no id, or with an id whose row is gone, gets a new row and a new
                // file_key.
                Plan row = plan.getId() == null ? null : db.planDao().findById(plan.getId());
                if (row == null) {
                    row = new Plan();
                    row.fileKey = UUID.randomUUID().toString();
                    plan.setCreateTimeInMillis(now);
                }
                plan.setUpdateTimeInMillis(now);
                row.name = plan.getName();
                row.colorStyle = plan.getColorStyleText();
                row.beginDate = plan.getBeginDateText();
                row.endDate = plan.getEndDateText();
                row.jobUnitName = plan.getUnitName();
                // An existing plan keeps the create time stored in its JSON.
                row.createTime = plan.getCreateTimeInMillis();
                row.updateTime = now;
                if (row.id == 0) {
                    row.id = db.planDao().insert(row);
                    plan.setId(row.id);
                    // Runs inside this transaction. saveCategory re-enters the repository lock on
                    // the same thread, and its nested transaction joins this one.
                    addToCategory(categoryId, CategoryGson.ContentType.PLAN, row.id);
                } else {
                    db.planDao().update(row);
                }

                // Every job row of the plan is dropped and re-inserted. Jobs that have an id keep
                // it, and jobs without one get id 0, which the insert turns into a new id.
                db.jobDao().deleteByPlan(row.id);
                for (PlanGson.PlanJob job : plan.jobs) {
                    if (job.getId() == null)
                        job.setCreateTimeInMillis(now);
                    JobEntity jobRow = new JobEntity();
                    jobRow.id = job.getId() == null ? 0 : job.getId();
                    jobRow.planId = row.id;
                    jobRow.description = job.getDescription();
                    jobRow.value = job.getValueText();
                    jobRow.priority = job.getPriority();
                    jobRow.done = job.isDone();
                    jobRow.doneTime = job.getDoneTimeText();
                    jobRow.close = job.isClose();
                    jobRow.later = job.isLater();
                    jobRow.createTime = job.getCreateTimeInMillis();
                    // Only the first image goes into the row. With no images the column is null.
                    jobRow.image = job.images.isEmpty() ? null : job.images.get(0);
                    // The new JobEntity starts at 0, so this sums end minus begin over all spans.
                    // For example, spans 1000–4000 and 5000–6000 give 3000 + 1000 = 4000.
                    for (PlanGson.PlanJob.JobConsumption span : job.consumptions)
                        jobRow.consumeTime += span.end - span.begin;
                    // The id is written back to the job, so the JSON written below records it.
                    job.setId(db.jobDao().insert(jobRow));
                }
                write(storage.planFile(row.fileKey), plan);
                return plan;
            }
        });
    }

    public synchronized void deletePlan(final long planId) {
        db.runInTransaction(new Runnable() {
            @Override
            public void run() {
                Plan row = db.planDao().findById(planId);
                // An unknown id makes the delete a no-op.
                if (row == null)
                    return;
                removeFromCategory("plan", planId);
                // The plan's job rows are declared ON DELETE CASCADE through plan_id.
                db.planDao().delete(planId);
                // The file is deleted only after the row deletes, inside the same transaction.
                delete(storage.planFile(row.fileKey));
            }
        });
    }

    public LiveData<List<PlanRecord>> getPlans() {
        // The LiveData reruns whenever plans or jobs change.
        return db.planDao().getAll();
    }

    public LiveData<List<PlanRecord>> getLivePlans(Long categoryId) {
        // categoryId is unboxed, so it must not be null. The list holds only plans that have a
        // content row in that category.
        return db.planDao().getByCategory(categoryId);
    }

    public LiveData<Plan> getPlanLive(long planId) {
        return db.planDao().getLive(planId);
    }
    //endregion

    //region tasks
    public TaskGson getTaskGson(long taskId) {
        TaskRecord row = db.taskDao().findById(taskId);
        // A task with no row or no readable file gives null.
        TaskGson task = row == null ? null : read(storage.taskFile(row.fileKey), TaskGson.class);
        if (task != null)
            task.setId(row.id);
        return task;
    }

    public TaskGson getTask(long taskId) {
        return getTaskGson(taskId);
    }

    public TaskGson saveTask(TaskGson task) {
        // This overload has no category, so it only suits tasks that already exist.
        return saveTask(null, task);
    }

    /**
     * Writes the task's file and row. A task without id is new: it gets one, and goes into the
     * category categoryId.
     */
    public synchronized TaskGson saveTask(final Long categoryId, final TaskGson task) {
        return db.runInTransaction(new Callable<TaskGson>() {
            @Override
            public TaskGson call() {
                long now = System.currentTimeMillis();
                // A task without an id, or with an id that has no row, becomes a new row with a
                // new file_key.
                TaskEntity row = task.getId() == null ? null : db.taskDao().findById(task.getId());
                if (row == null) {
                    row = new TaskEntity();
                    row.fileKey = UUID.randomUUID().toString();
                    task.setCreateTimeInMillis(now);
                }
                task.setUpdateTimeInMillis(now);
                row.description = task.getDescription();
                row.colorStyle = task.getColorStyleText();
                row.done = task.isDone();
                row.doneTime = task.getDoneTimeText();
                row.close = task.isClose();
                row.later = task.isLater();
                row.createTime = task.getCreateTimeInMillis();
                row.updateTime = now;
                row.image = task.images.isEmpty() ? null : task.images.get(0);
                // A loaded row already holds the old total, so the sum restarts from 0 before the
                // spans are added.
                row.consumeTime = 0;
                for (TaskGson.TaskConsumption span : task.consumptions)
                    row.consumeTime += span.end - span.begin;
                // The task row's id is boxed, and null marks a row that was never inserted.
                if (row.id == null) {
                    row.id = db.taskDao().insert(row);
                    task.setId(row.id);
                    // A new task goes at the head of its category, inside this transaction.
                    addToCategory(categoryId, CategoryGson.ContentType.TASK, row.id);
                } else {
                    db.taskDao().update(row);
                }
                write(storage.taskFile(row.fileKey), task);
                return task;
            }
        });
    }

    public synchronized void deleteTask(final long taskId) {
        db.runInTransaction(new Runnable() {
            @Override
            public void run() {
                TaskRecord row = db.taskDao().findById(taskId);
                // An unknown id makes the delete a no-op.
                if (row == null)
                    return;
                removeFromCategory("task", taskId);
                // The category row is removed before the task row, and the file is deleted last.
                db.taskDao().delete(taskId);
                delete(storage.taskFile(row.fileKey));
            }
        });
    }

    public LiveData<List<TaskRecord>> getTasks() {
        return db.taskDao().getAll();
    }

    public LiveData<List<TaskRecord>> getLiveTasks(Long categoryId) {
        // categoryId must not be null because it is unboxed. Only tasks linked to that category
        // through content_by_category are returned.
        return db.taskDao().getByCategory(categoryId);
    }
    //endregion
}
