/*
 * Room DAO declaration for the plans table. PlanDaoImpl implements it, and the list queries return
 * each plan together with its job rows.
 */
package app.it23.plantodo.system.repository;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Transaction;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface PlanDao {
    /**
     * Marked as a transaction because the plans and their jobs are read in separate queries.
     */
    @Transaction
    @Query("SELECT * FROM plans")
    LiveData<List<PlanRecord>> getAll();

    /**
     * The join keeps only plans that have a content row of type 'plan' in the given category.
     */
    @Transaction
    @Query("SELECT plans.* FROM plans INNER JOIN content_by_category ON content_type = 'plan' AND content_id = plans.id WHERE category_id = :categoryId")
    LiveData<List<PlanRecord>> getByCategory(long categoryId);

    @Query("SELECT * FROM plans WHERE id = :id")
    LiveData<Plan> getLive(long id);

    @Query("SELECT * FROM plans WHERE id = :id")
    Plan findById(long id);

    /**
     * Returns the new row id.
     */
    @Insert
    long insert(PlanEntity plan);

    /**
     * Updates the row matched by the plan's id.
     */
    @Update
    void update(PlanEntity plan);

    /** Its jobs go with it (ON DELETE CASCADE). */
    @Query("DELETE FROM plans WHERE id = :id")
    void delete(long id);
}
