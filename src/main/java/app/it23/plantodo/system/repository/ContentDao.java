/*
 * Room DAO declaration for content_by_category, the table recording which category holds each plan
 * or task and at which position. ContentDaoImpl implements it by hand.
 */
package app.it23.plantodo.system.repository;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface ContentDao {
    @Query("SELECT * FROM content_by_category WHERE category_id = :categoryId")
    LiveData<List<ContentRecord>> getByCategory(long categoryId);

    @Query("SELECT * FROM content_by_category WHERE content_type = :type AND content_id = :id")
    ContentRecord find(String type, long id);

    /**
     * The key is (content_type, content_id), so inserting an item that already sits in another
     * category replaces that row and moves the item.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ContentByCategoryEntity content);

    /**
     * saveCategory calls this first and then re-inserts the rows in list order.
     */
    @Query("DELETE FROM content_by_category WHERE category_id = :categoryId")
    void deleteByCategory(long categoryId);

    @Query("DELETE FROM content_by_category WHERE content_type = :type AND content_id = :id")
    void delete(String type, long id);
}
