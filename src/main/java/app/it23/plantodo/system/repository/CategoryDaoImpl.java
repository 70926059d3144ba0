/*
 * Implements CategoryDao directly on a RoomDatabase, using the same SQL as the annotations. Cursor
 * mapping and writes are delegated to the Rows helper with the entity class and table name.
 */
package app.it23.plantodo.system.repository;

import android.arch.persistence.room.RoomDatabase;
import android.database.sqlite.SQLiteDatabase;

public class CategoryDaoImpl implements CategoryDao {
    private final RoomDatabase __db;

    public CategoryDaoImpl(RoomDatabase __db) {
        this.__db = __db;
    }

    @Override
    public CategoryEntity findById(long id) {
        // The id is bound as a query argument rather than written into the SQL text.
        return Rows.first(__db.query("SELECT * FROM categories WHERE id = ?", new Object[]{id}), CategoryEntity.class);
    }

    @Override
    public CategoryEntity findHome() {
        return Rows.first(__db.query("SELECT * FROM categories WHERE is_home = 1 ORDER BY id LIMIT 1", null), CategoryEntity.class);
    }

    @Override
    public long insert(CategoryEntity category) {
        // With CONFLICT_ABORT, an insert that clashes with an existing key fails instead of
        // replacing the row.
        return Rows.insert(__db, "categories", category, SQLiteDatabase.CONFLICT_ABORT);
    }

    @Override
    public void update(CategoryEntity category) {
        // The row is matched by category.id, so the entity must carry an id from an earlier insert
        // or lookup.
        Rows.update(__db, "categories", category, category.id);
    }
}
