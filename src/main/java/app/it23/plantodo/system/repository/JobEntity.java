/*
 * Room entity for the jobs table, holding one row per job of a plan with the job's list fields.
 * plan_id is indexed and references plans.id with ON DELETE CASCADE.
 */
package app.it23.plantodo.system.repository;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.ForeignKey;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

/**
 * Row of one job of a plan; id is the job's id in the plan file.
 */
@Entity(tableName = "jobs", indices = {@Index("plan_id")},
        foreignKeys = @ForeignKey(entity = PlanEntity.class, parentColumns = "id", childColumns = "plan_id", onDelete = ForeignKey.CASCADE))
public class JobEntity {
    // Rows.values writes an id of 0 as NULL, so SQLite assigns one. savePlan passes the job's own
    // id to keep it.
    @PrimaryKey(autoGenerate = true)
    public long id;
    @ColumnInfo(name = "plan_id")
    public long planId;
    public String description;
    public String value;
    public int priority;
    public boolean done;
    @ColumnInfo(name = "done_time")
    public String doneTime;
    public boolean close;
    public boolean later;
    @ColumnInfo(name = "create_time")
    public long createTime;
    public String image;
    // The sum of end minus begin over the job's consumption spans, computed in savePlan.
    @ColumnInfo(name = "consume_time")
    public long consumeTime;
}
