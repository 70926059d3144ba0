package app.it23.plantodo.system.repository;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.support.annotation.NonNull;

/**
 * Which category holds a plan or task ("plan" or "task" with its id), at which place.
 */
@Entity(tableName = "content_by_category", primaryKeys = {"content_type", "content_id"})
public class ContentByCategoryEntity {
    @NonNull
    @ColumnInfo(name = "content_type")
    public String contentType;
    @ColumnInfo(name = "content_id")
    public long contentId;
    @ColumnInfo(name = "category_id")
    public long categoryId;
    public int order;
}
