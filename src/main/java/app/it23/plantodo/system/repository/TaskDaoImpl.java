/*
 * Reads and writes the tasks table through a RoomDatabase. The two list queries hand Rows.live a
 * Callable that runs the SQL and maps each row to a TaskRecord, plus the names of the tables that
 * SQL reads. findById, insert, update and delete run their statement inside the calling method.
 */
package app.it23.plantodo.system.repository;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.RoomDatabase;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;
import java.util.concurrent.Callable;

public class TaskDaoImpl implements TaskDao {
    private final RoomDatabase __db;

    public TaskDaoImpl(RoomDatabase __db) {
        this.__db = __db;
    }

    @Override
    public LiveData<List<TaskRecord>> getAll() {
        return Rows.live(__db, new Callable<List<TaskRecord>>() {
            @Override
            public List<TaskRecord> call() {
                return Rows.read(__db.query("SELECT * FROM tasks", null), TaskRecord.class);
            }
        }, "tasks");
    }

    @Override
    public LiveData<List<TaskRecord>> getByCategory(final long categoryId) {
        return Rows.live(__db, new Callable<List<TaskRecord>>() {
            @Override
            public List<TaskRecord> call() {
                // Each content_by_category row of type 'task' in the given category yields the
                // task it points at, so both table names are passed below.
                return Rows.read(__db.query("SELECT tasks.* FROM tasks INNER JOIN content_by_category ON content_type = 'task' AND content_id = tasks.id WHERE category_id = ?", new Object[]{categoryId}), TaskRecord.class);
            }
        }, "tasks", "content_by_category");
    }

    @Override
    public TaskRecord findById(long id) {
        return Rows.first(__db.query("SELECT * FROM tasks WHERE id = ?", new Object[]{id}), TaskRecord.class);
    }

    @Override
    public long insert(TaskEntity task) {
        // CONFLICT_ABORT makes SQLite abort the insert when the row breaks a table constraint.
        return Rows.insert(__db, "tasks", task, SQLiteDatabase.CONFLICT_ABORT);
    }

    @Override
    public void update(TaskEntity task) {
        Rows.update(__db, "tasks", task, task.id);
    }

    @Override
    public void delete(long id) {
        Rows.delete(__db, "tasks", "id = ?", id);
    }
}
