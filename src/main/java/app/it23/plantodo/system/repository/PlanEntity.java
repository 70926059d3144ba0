package app.it23.plantodo.system.repository;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * Row of a plan. The plan itself is the JSON file plantododata/plan/file_key; its jobs are
 * repeated in the jobs table.
 */
@Entity(tableName = "plans")
public class PlanEntity {
    @PrimaryKey(autoGenerate = true)
    public long id;
    @ColumnInfo(name = "file_key")
    public String fileKey;
    public String name;
    @ColumnInfo(name = "color_style")
    public String colorStyle;
    @ColumnInfo(name = "begin_date")
    public String beginDate;
    @ColumnInfo(name = "end_date")
    public String endDate;
    @ColumnInfo(name = "job_unit_name")
    public String jobUnitName;
    @ColumnInfo(name = "create_time")
    public long createTime;
    @ColumnInfo(name = "update_time")
    public long updateTime;
}
