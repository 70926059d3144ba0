/*
 * Room DAO declaration for the jobs table: it inserts one row and returns its id, or drops every
 * job of one plan.
 */
package app.it23.plantodo.system.repository;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

@Dao
public interface JobDao {
    @Insert
    long insert(JobEntity job);

    @Query("DELETE FROM jobs WHERE plan_id = :planId")
    void deleteByPlan(long planId);
}
