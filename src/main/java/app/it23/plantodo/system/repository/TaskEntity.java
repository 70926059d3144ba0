package app.it23.plantodo.system.repository;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * Row of a task. The task itself is the JSON file plantododata/task/file_key; the other columns
 * repeat its fields for the lists.
 */
@Entity(tableName = "tasks")
public class TaskEntity {
    @PrimaryKey(autoGenerate = true)
    public Long id;
    @ColumnInfo(name = "file_key")
    public String fileKey;
    public String description;
    @ColumnInfo(name = "color_style")
    public String colorStyle;
    public boolean done;
    @ColumnInfo(name = "done_time")
    public String doneTime;
    public boolean close;
    public boolean later;
    @ColumnInfo(name = "create_time")
    public long createTime;
    @ColumnInfo(name = "update_time")
    public long updateTime;
    /** The first image. */
    public String image;
    /** Sum of the time spans, in milliseconds. */
    @ColumnInfo(name = "consume_time")
    public long consumeTime;
}
