/*
 * Lets Room load a plan row together with the job rows whose plan_id equals its id.
 */
package app.it23.plantodo.system.repository;

import android.arch.persistence.room.Embedded;
import android.arch.persistence.room.Relation;

import java.util.List;

/**
 * A plan row with its job rows.
 */
public class PlanRecord {
    @Embedded
    public Plan plan;
    /**
     * Room fills this list with a second query, matching each job's plan_id to the plan's id.
     */
    @Relation(parentColumn = "id", entityColumn = "plan_id", entity = JobEntity.class)
    public List<JobRecord> jobs;
}
