/*
 * Room DAO declaration for the tasks table: live lists of all tasks or of one category's tasks,
 * lookup by id, and insert, update and delete.
 */
package app.it23.plantodo.system.repository;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface TaskDao {
    @Query("SELECT * FROM tasks")
    LiveData<List<TaskRecord>> getAll();

    /**
     * The join keeps only tasks that have a content row of type 'task' in the given category.
     */
    @Query("SELECT tasks.* FROM tasks INNER JOIN content_by_category ON content_type = 'task' AND content_id = tasks.id WHERE category_id = :categoryId")
    LiveData<List<TaskRecord>> getByCategory(long categoryId);

    /**
     * Returns null when no task has this id.
     */
    @Query("SELECT * FROM tasks WHERE id = :id")
    TaskRecord findById(long id);

    /**
     * Returns the new row id, which saveTask writes back to the task.
     */
    @Insert
    long insert(TaskEntity task);

    @Update
    void update(TaskEntity task);

    @Query("DELETE FROM tasks WHERE id = :id")
    void delete(long id);
}
