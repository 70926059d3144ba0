/*
 * One row of the categories table: generated id, file key, display name, colour style stored as
 * text, and the home flag that findHome filters on.
 */
package app.it23.plantodo.system.repository;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * Row of a category; the category is the JSON file plantododata/category/file_key.
 */
@Entity(tableName = "categories")
public class CategoryEntity {
    /**
     * Left at 0 on a new entity; autoGenerate makes the database assign the id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;
    @ColumnInfo(name = "file_key")
    public String fileKey;
    public String name;
    @ColumnInfo(name = "color_style")
    public String colorStyle;
    @ColumnInfo(name = "is_home")
    public boolean isHome;
}
