/*
 * Implements JobDao through Rows, with each write in its own transaction.
 */
package app.it23.plantodo.system.repository;

import android.arch.persistence.room.RoomDatabase;
import android.database.sqlite.SQLiteDatabase;

public class JobDaoImpl implements JobDao {
    private final RoomDatabase __db;

    public JobDaoImpl(RoomDatabase __db) {
        this.__db = __db;
    }

    @Override
    public long insert(JobEntity job) {
        // CONFLICT_ABORT makes inserting an id that still exists fail. savePlan clears the plan's
        // jobs first, so the ids it keeps are free.
        return Rows.insert(__db, "jobs", job, SQLiteDatabase.CONFLICT_ABORT);
    }

    @Override
    public void deleteByPlan(long planId) {
        Rows.delete(__db, "jobs", "plan_id = ?", planId);
    }
}
