/*
 * Room access to the categories table: one row by id, the home category, insert, and update by
 * primary key.
 */
package app.it23.plantodo.system.repository;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

@Dao
public interface CategoryDao {
    @Query("SELECT * FROM categories WHERE id = :id")
    CategoryEntity findById(long id);

    /**
     * If several rows are flagged as home, the one with the lowest id wins.
     */
    @Query("SELECT * FROM categories WHERE is_home = 1 ORDER BY id LIMIT 1")
    CategoryEntity findHome();

    /**
     * Returns the row id that the database assigned.
     */
    @Insert
    long insert(CategoryEntity category);

    @Update
    void update(CategoryEntity category);
}
