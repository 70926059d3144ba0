/*
 * Implements PlanDao on a RoomDatabase using Rows. The list methods read plans and then each
 * plan's jobs inside one transaction, and return them as LiveData that reruns when any table they
 * read changes. Single-row reads and writes map fields to columns by reflection.
 */
package app.it23.plantodo.system.repository;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.RoomDatabase;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class PlanDaoImpl implements PlanDao {
    private final RoomDatabase __db;

    public PlanDaoImpl(RoomDatabase __db) {
        this.__db = __db;
    }

    /**
     * The plans of the query, each with its jobs, read in one transaction.
     */
    private List<PlanRecord> records(String sql, Object[] args) {
        // One transaction makes the plan rows and every job list a consistent snapshot. It costs
        // one extra query per plan.
        __db.beginTransaction();
        try {
            List<PlanRecord> records = new ArrayList<>();
            for (Plan plan : Rows.read(__db.query(sql, args), Plan.class)) {
                PlanRecord record = new PlanRecord();
                record.plan = plan;
                // Plan ids come from the plan rows just read, so each PlanRecord gets exactly its
                // own jobs, or an empty list.
                record.jobs = Rows.read(__db.query("SELECT * FROM jobs WHERE plan_id = ?", new Object[]{plan.id}), JobRecord.class);
                records.add(record);
            }
            __db.setTransactionSuccessful();
            return records;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public LiveData<List<PlanRecord>> getAll() {
        return Rows.live(__db, new Callable<List<PlanRecord>>() {
            @Override
            public List<PlanRecord> call() {
                return records("SELECT * FROM plans", null);
            }
        }, "plans", "jobs");
    }

    @Override
    public LiveData<List<PlanRecord>> getByCategory(final long categoryId) {
        // content_by_category is watched too, because moving a plan between categories changes
        // this result without touching plans.
        return Rows.live(__db, new Callable<List<PlanRecord>>() {
            @Override
            public List<PlanRecord> call() {
                return records("SELECT plans.* FROM plans INNER JOIN content_by_category ON content_type = 'plan' AND content_id = plans.id WHERE category_id = ?", new Object[]{categoryId});
            }
        }, "plans", "jobs", "content_by_category");
    }

    @Override
    public LiveData<Plan> getLive(final long id) {
        // Only the plans table is watched, since a lone Plan holds no job data.
        return Rows.live(__db, new Callable<Plan>() {
            @Override
            public Plan call() {
                return findById(id);
            }
        }, "plans");
    }

    @Override
    public Plan findById(long id) {
        // Returns null when no plan has this id.
        return Rows.first(__db.query("SELECT * FROM plans WHERE id = ?", new Object[]{id}), Plan.class);
    }

    @Override
    public long insert(PlanEntity plan) {
        return Rows.insert(__db, "plans", plan, SQLiteDatabase.CONFLICT_ABORT);
    }

    @Override
    public void update(PlanEntity plan) {
        // Every field column is written, including id itself, and the row is matched on plan.id.
        Rows.update(__db, "plans", plan, plan.id);
    }

    @Override
    public void delete(long id) {
        Rows.delete(__db, "plans", "id = ?", id);
    }
}
