/*
 * Implements ContentDao on a RoomDatabase using the Rows helpers. Queries map cursor rows to
 * ContentRecord by reflection, and each write runs in its own Rows transaction. The per-category
 * list is a LiveData that runs its query again whenever content_by_category changes.
 */
package app.it23.plantodo.system.repository;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.RoomDatabase;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;
import java.util.concurrent.Callable;

public class ContentDaoImpl implements ContentDao {
    private final RoomDatabase __db;

    public ContentDaoImpl(RoomDatabase __db) {
        this.__db = __db;
    }

    @Override
    public LiveData<List<ContentRecord>> getByCategory(final long categoryId) {
        // Watching content_by_category alone is enough, because this query reads no other table.
        return Rows.live(__db, new Callable<List<ContentRecord>>() {
            @Override
            public List<ContentRecord> call() {
                return Rows.read(__db.query("SELECT * FROM content_by_category WHERE category_id = ?", new Object[]{categoryId}), ContentRecord.class);
            }
        }, "content_by_category");
    }

    @Override
    public ContentRecord find(String type, long id) {
        // Returns null when no row matches. The primary key allows at most one match.
        return Rows.first(__db.query("SELECT * FROM content_by_category WHERE content_type = ? AND content_id = ?", new Object[]{type, id}), ContentRecord.class);
    }

    @Override
    public void insert(ContentByCategoryEntity content) {
        // CONFLICT_REPLACE has the same effect as the interface's REPLACE strategy: an existing
        // row with the same type and id is overwritten.
        Rows.insert(__db, "content_by_category", content, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public void deleteByCategory(long categoryId) {
        Rows.delete(__db, "content_by_category", "category_id = ?", categoryId);
    }

    @Override
    public void delete(String type, long id) {
        Rows.delete(__db, "content_by_category", "content_type = ? AND content_id = ?", type, id);
    }
}
