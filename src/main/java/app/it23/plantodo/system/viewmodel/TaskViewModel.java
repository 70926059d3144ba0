/*
 * Keeps one task being edited in memory and saves it in the background. A draft is created either
 * empty by startEditing or from a stored task by loadTask, whose LoadTask result replaces it on
 * the main thread. The set* methods record each edited field in the draft's Edits as a Change, and
 * the Draft getters prefer those edits over the stored task. save() hands the draft to SaveTask,
 * which applies only the recorded fields to a fresh or reloaded TaskGson and writes it under
 * draft.id. Both load and save completions replace the draft with an unedited one and notify
 * observers through getChanges().
 */
package app.it23.plantodo.system.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Pair;

import app.data.store.ColorStyle;
import app.it23.plantodo.system.Consumption;
import app.it23.plantodo.system.RepositoryProvider;
import app.it23.plantodo.system.repository.ContentRecord;
import app.it23.plantodo.system.repository.DataRepository;
import app.it23.progressapp.v600data.TaskGson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskViewModel extends AndroidViewModel {
    /**
     * Emits the view model itself rather than a copy, so observers re-read getDraft() on each
     * notification.
     */
    private final MediatorLiveData<TaskViewModel> changes = new MediatorLiveData<>();
    /**
     * Non-null from save() until its onPostExecute clears it; isSaving() reads this to freeze
     * edits while a save runs.
     */
    private SaveTask saveJob;
    /**
     * Non-null from loadTask() until its onPostExecute clears it; a second loadTask while this is
     * set throws.
     */
    private LoadTask loadJob;
    /**
     * Stays null when the Application does not implement RepositoryProvider; LoadTask and SaveTask
     * receive whatever is held here.
     */
    private DataRepository repository;

    /**
     * Null until startEditing or a finished load; every set* method dereferences it, so they may
     * only be called after one of those.
     */
    private Draft draft;


    public TaskViewModel(Application app) {
        super(app);
        if (app instanceof RepositoryProvider) {
            repository = ((RepositoryProvider) app).getRepository();
        }
    }

    /**
     * A job cancelled through cancel() no longer counts as saving, even before onPostExecute would
     * have cleared it.
     */
    private boolean isSaving() {
        return (saveJob != null && !saveJob.isCancelled());
    }

    /**
     * Background read that yields Pair(task, content-record id), or null when either the task or
     * its "task" content record is missing.
     */
    private static class LoadTask extends AsyncTask {
        private DataRepository repository;
        private long taskId;

        public LoadTask(DataRepository repository, long taskId) {
            super();
            this.repository = repository;
            this.taskId = taskId;
        }

        @Override
        protected Object doInBackground(Object[] args) {
            TaskGson task = repository.getTask(taskId);
            ContentRecord cr = repository.getContentRecord("task", taskId);
            if(task != null && cr != null){
                // The second element is the content record's id, not the task's own; it becomes
                // draft.id, which is the key save() writes under.
                return new Pair<>(task, cr.getId());
            }
            return null;
        }
    }

    private static class SaveTask extends AsyncTask {
        private DataRepository repository;
        private Draft draft;

        public SaveTask(DataRepository repository, Draft draft) {
            super();
            this.repository = repository;
            this.draft = draft;

        }

        @Override
        protected Object doInBackground(Object[] args) {
            // With no recorded edits nothing is written and null is returned, so onPostExecute
            // leaves the current draft in place.
            Draft.Edits form = draft.getEdits();
            if (form == null) {
                return null;
            }

            Long id = draft.id;
            if (id == null) {
                return null;
            }

            TaskGson task;
            // A new draft starts from an empty TaskGson; an existing one is reloaded from the
            // repository so fields the user did not touch keep their stored values.
            if (draft.original == null) {
                task = new TaskGson();
            } else {
                task = repository.getTask(draft.original.getId());
                if (task == null) {
                    return null;
                }
            }

            // Only fields that carry a Change are copied onto the task; untouched fields keep the
            // loaded or default values.
            if (form.later != null) {
                task.setLater(form.later.newValue);
            }

            if (form.close != null) {
                task.setClose(form.close.newValue);
            }

            if (form.doneTime != null) {
                task.setDone(form.doneTime.newValue);
            }
            if (form.colorStyle != null) {
                task.setColorStyle(form.colorStyle.newValue);
            }

            if (form.description != null) {
                task.setDescription(form.description.newValue);
            }

            // The stored image list is replaced wholesale by the edited one, converted to strings
            // with null entries dropped: [uriA, null, uriB] stores ["uriA", "uriB"], and a null
            // list stores an empty one.
            if (form.images != null) {
                List<Uri> imagesUri = form.images.newValue;
                List<String> images = new ArrayList<>();
                if (imagesUri != null) {
                    for (Uri imageUri : imagesUri) {
                        if (imageUri == null)
                            continue;
                        images.add(imageUri.toString());
                    }
                }

                // The task's existing list object is cleared and refilled instead of being
                // reassigned.
                task.images.clear();
                task.images.addAll(images);
            }

            // Same wholesale replacement as images: each non-null Consumption becomes a
            // TaskConsumption with its begin, end and info.
            if (form.consumptions != null) {
                List<Consumption> consumptions = form.consumptions.newValue;
                List<TaskGson.TaskConsumption> taskConsumption = new ArrayList<>();
                if (consumptions != null) {
                    for (Consumption consumption : consumptions) {
                        if (consumption == null)
                            continue;
                        taskConsumption.add(new TaskGson.TaskConsumption(consumption.getBegin(), consumption.getEnd(), consumption.getInfo()));
                    }
                }

                task.consumptions.clear();
                task.consumptions.addAll(taskConsumption);
            }

            try {
                // The returned task is what the draft is rebuilt from; a null return or any
                // exception gives a null result and leaves the draft unchanged.
                task = repository.saveTask(id, task);
                if(task != null){
                    return new Pair<>(task, id);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * setValue delivers synchronously and must run on the main thread; startEditing relies on
     * this.
     */
    private void postChanges() {
        changes.setValue(this);
    }

    /**
     * postValue hands delivery to the main thread later; several posts before delivery reach
     * observers as one.
     */
    private void publishChanges(){
        changes.postValue(this);
    }

    /**
     * Like the other set* calls, ignored while a save is running so the draft SaveTask reads
     * cannot change under it.
     */
    public void setColorStyle(ColorStyle newValue) {
        if (isSaving())
            return;

        Draft.Edits form = draft.getEdits();
        if (form == null) {
            form = new Draft.Edits();
            draft.setEdits(form);
        }
        // The first edit records the value seen before editing as the old value; later edits only
        // replace newValue. Description "a", then setDescription("b") gives Change(a, b), then "c"
        // gives Change(a, c).
        if (form.colorStyle == null) {
            form.colorStyle = new Change<>(draft.getColorStyle(), newValue);
        } else {
            form.colorStyle.newValue = newValue;
        }
    }

    public void setDescription(String newValue) {
        if (isSaving())
            return;

        Draft.Edits form = draft.getEdits();
        if (form == null) {
            form = new Draft.Edits();
            draft.setEdits(form);
        }
        if (form.description == null) {
            form.description = new Change<>(draft.getDescription(), newValue);
        } else {
            form.description.newValue = newValue;
        }
    }

    public void setDoneTime(Date newValue) {
        if (isSaving())
            return;

        Draft.Edits form = draft.getEdits();
        if (form == null) {
            form = new Draft.Edits();
            draft.setEdits(form);
        }
        if (form.doneTime == null) {
            form.doneTime = new Change<>(draft.getDoneTime(), newValue);
        } else {
            form.doneTime.newValue = newValue;
        }
    }

    public void setConsumptions(List<Consumption> newValue) {
        if (isSaving())
            return;

        Draft.Edits form = draft.getEdits();
        if (form == null) {
            form = new Draft.Edits();
            draft.setEdits(form);
        }
        if (form.consumptions == null) {
            form.consumptions = new Change<>(draft.getConsumptions(), newValue);
        } else {
            form.consumptions.newValue = newValue;
        }
    }

    /**
     * Starts a new task with no stored original; throws if a draft already exists (including one
     * from a finished load) or if id is null.
     */
    public void startEditing(Long id) {
        if (draft != null) {
            throw new IllegalStateException();
        }

        if (id == null) {
            throw new IllegalArgumentException();
        }

        // With a null original, every getter falls back to null, false or an empty list until
        // edited.
        draft = new Draft(null);
        draft.id = id;

        postChanges();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // A cancelled AsyncTask does not call onPostExecute, so a load finishing after the view
        // model is cleared does not touch its draft.
        if (loadJob != null && !loadJob.isCancelled()) {
            loadJob.cancel(true);
        }
    }

    /**
     * Throws while an earlier load is still pending; a successful result replaces any existing
     * draft and discards its unsaved edits.
     */
    public void loadTask(Long taskId) {
        if (loadJob != null && !loadJob.isCancelled()) {
            throw new IllegalStateException();
        }

        if (taskId == null) {
            throw new IllegalArgumentException();
        }

        // The anonymous subclass is created inside the view model, so its onPostExecute, which
        // runs on the main thread, can write draft and loadJob.
        loadJob = new LoadTask(repository, taskId) {
            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);

                loadJob = null;
                // A null result or unexpected types leave the draft as it was and send no
                // notification.
                if (result instanceof Pair) {
                    Pair<?, ?> pair = (Pair<?, ?>) result;
                    Object taskResult = pair.first;
                    Object idResult = pair.second;
                    if (taskResult instanceof TaskGson && idResult instanceof Long) {
                        draft = new Draft((TaskGson) taskResult);
                        draft.id = (Long) idResult;

                        publishChanges();
                    }
                }
            }
        };

        loadJob.execute();
    }

    public void setImages(List<Uri> newValue) {
        if (isSaving())
            return;

        Draft.Edits form = draft.getEdits();
        if (form == null) {
            form = new Draft.Edits();
            draft.setEdits(form);
        }
        if (form.images == null) {
            form.images = new Change<>(draft.getImages(), newValue);
        } else {
            form.images.newValue = newValue;
        }
    }

    public Draft getDraft() {
        return draft;
    }

    public LiveData<TaskViewModel> getChanges() {
        return changes;
    }

    /**
     * Stored boxed in Change<Boolean>; isLater() unboxes it again.
     */
    public void setLater(boolean newValue) {
        if (isSaving())
            return;

        Draft.Edits form = draft.getEdits();
        if (form == null) {
            form = new Draft.Edits();
            draft.setEdits(form);
        }
        if (form.later == null) {
            form.later = new Change<>(draft.isLater(), newValue);
        } else {
            form.later.newValue = newValue;
        }
    }

    /**
     * Throws while a save is still pending; the draft object itself, not a copy, is passed to
     * SaveTask.
     */
    public void save() {
        if (saveJob != null && !saveJob.isCancelled()) {
            throw new IllegalStateException();
        }

        saveJob = new SaveTask(repository, draft) {
            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);

                saveJob = null;
                if (result instanceof Pair) {
                    Pair<?, ?> pair = (Pair<?, ?>) result;
                    Object taskResult = pair.first;
                    Object idResult = pair.second;
                    if (taskResult instanceof TaskGson && idResult instanceof Long) {
                        // A successful save rebuilds the draft from the saved task with no edits,
                        // so later edits are compared against the saved values.
                        TaskViewModel.this.draft = new Draft((TaskGson) taskResult);
                        TaskViewModel.this.draft.id = (Long) idResult;

                        publishChanges();
                    }
                }
            }
        };

        saveJob.execute();
    }



    /**
     * Pairs the stored task (null for a new one) with the edits made on top of it; getters return
     * the edited value if one exists, otherwise the stored one.
     */
    public static class Draft {
        private TaskGson original;
        private Edits edits;
        /**
         * Repository key used by SaveTask; set by startEditing or from the load or save result,
         * independently of original.
         */
        private Long id;

        private void setEdits(Edits edits) {
            this.edits = edits;
        }

        private Edits getEdits() {
            return edits;
        }


        /**
         * Each field stays null until its setter is first called; a non-null field means that
         * value is written on save, even if it equals the old one.
         */
        private static class Edits {
            private Change<String> description;
            private Change<ColorStyle> colorStyle;
            private Change<Date> doneTime;
            private Change<Boolean> later;
            private Change<Boolean> close;
            private Change<List<Uri>> images;
            private Change<List<Consumption>> consumptions;
        }

        private Draft(TaskGson original) {
            this.original = original;
        }

        /**
         * Reads the stored task's id, so a draft made by startEditing returns null here although
         * its id field is set.
         */
        public Long getId() {
            return original != null ? original.getId() : null;
        }

        /**
         * An edited value wins even when it is null, so clearing a field is kept rather than
         * falling back to the stored text.
         */
        public String getDescription() {
            if (edits != null && edits.description != null) {
                return edits.description.newValue;
            } else if (original != null) {
                return original.getDescription();
            } else {
                return null;
            }
        }

        public boolean isLater() {
            if (edits != null && edits.later != null) {
                return edits.later.newValue;
            } else if (original != null) {
                return original.isLater();
            } else {
                return false;
            }
        }

        public ColorStyle getColorStyle() {
            if (edits != null && edits.colorStyle != null) {
                return edits.colorStyle.newValue;
            } else if (original != null) {
                return original.getColorStyle();
            } else {
                return null;
            }
        }

        public Date getDoneTime() {
            if (edits != null && edits.doneTime != null) {
                return edits.doneTime.newValue;
            } else if (original != null) {
                return original.getDoneTime();
            } else {
                return null;
            }
        }

        /**
         * Without an edit, a new list is converted from the stored task on every call; changing
         * that list has no effect unless it is passed to setConsumptions.
         */
        public List<Consumption> getConsumptions() {
            if (edits != null && edits.consumptions != null) {
                return edits.consumptions.newValue;
            } else {
                List<Consumption> consumptions = new ArrayList<>();
                if(original != null){
                    for(TaskGson.TaskConsumption consumption : original.getConsumptions()){
                        consumptions.add(new Consumption(consumption.begin, consumption.end, consumption.info));
                    }
                }
                return consumptions;
            }
        }

        /**
         * Without an edit, stored strings are parsed into a new list each call; an entry whose
         * parse throws is logged and skipped.
         */
        public List<Uri> getImages() {
            if (edits != null && edits.images != null) {
                return edits.images.newValue;
            } else {
                List<Uri> uris = new ArrayList<>();
                if(original != null){
                    for(String image : original.getImages()){
                        try{
                            Uri uri = Uri.parse(image);
                            uris.add(uri);
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }
                return uris;
            }
        }
    }
}
