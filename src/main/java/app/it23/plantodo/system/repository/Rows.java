/*
 * Maps entity objects to SQLite rows by reflection for the hand-written DAOs. Reading fills the
 * fields whose snake_case column is present in the cursor. Writing turns the fields into
 * ContentValues inside a transaction that nests within any transaction the caller holds. live
 * wraps a query as LiveData that recomputes when the named tables change.
 */
package app.it23.plantodo.system.repository;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * What the DAO implementations share. Columns are the entity fields in snake case (fileKey is
 * file_key); a primitive id of 0 is written as null, so SQLite hands out the next id.
 */
final class Rows {
    private Rows() {
    }

    /**
     * Superclass fields are included, so Plan and JobRecord map the columns declared in PlanEntity
     * and JobEntity.
     */
    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> k = type; k != Object.class; k = k.getSuperclass())
            for (Field f : k.getDeclaredFields())
                if (!Modifier.isStatic(f.getModifiers()))
                    fields.add(f);
        return fields;
    }

    /**
     * Inserts an underscore before each capital and lowercases the result. For example,
     * consumeTime becomes consume_time, and order stays order.
     */
    private static String column(Field f) {
        return f.getName().replaceAll("([A-Z])", "_$1").toLowerCase();
    }

    static <T> List<T> read(Cursor cursor, Class<T> type) {
        List<T> rows = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                // Needs an accessible no-argument constructor. Any reflection failure becomes an
                // IllegalStateException.
                T row = type.newInstance();
                for (Field f : fields(type)) {
                    int i = cursor.getColumnIndex(column(f));
                    // A field whose column is absent from the cursor or is NULL keeps its Java
                    // default: null, 0 or false.
                    if (i < 0 || cursor.isNull(i))
                        continue;
                    Class<?> t = f.getType();
                    // String, boolean (any nonzero value is true) and int are read as such. Every
                    // other field type is read as a long, which fills long and Long fields.
                    f.set(row, t == String.class ? cursor.getString(i)
                            : t == boolean.class ? (Object) (cursor.getInt(i) != 0)
                            : t == int.class ? (Object) cursor.getInt(i) : (Object) cursor.getLong(i));
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            // The cursor is closed even when mapping fails, so callers never close it themselves.
            cursor.close();
        }
        return rows;
    }

    static <T> T first(Cursor cursor, Class<T> type) {
        List<T> rows = read(cursor, type);
        // Reads every matching row and returns the first one, or null if there are none.
        return rows.isEmpty() ? null : rows.get(0);
    }

    static long insert(RoomDatabase db, String table, Object row, int conflict) {
        // Room transactions nest. When called inside a caller's transaction, this one joins it,
        // and a failure in either rolls back both.
        db.beginTransaction();
        try {
            long id = db.getOpenHelper().getWritableDatabase().insert(table, conflict, values(row));
            db.setTransactionSuccessful();
            return id;
        } finally {
            db.endTransaction();
        }
    }

    static void update(RoomDatabase db, String table, Object row, long id) {
        db.beginTransaction();
        try {
            // The update matches on the id argument and writes every field, including id.
            db.getOpenHelper().getWritableDatabase().update(table, SQLiteDatabase.CONFLICT_ABORT, values(row), "id = ?", new Object[]{id});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    static void delete(RoomDatabase db, String table, String where, Object... args) {
        db.beginTransaction();
        try {
            // args are passed as the where-clause bindings, in the order of the placeholders.
            db.getOpenHelper().getWritableDatabase().delete(table, where, args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static ContentValues values(Object row) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields(row.getClass())) {
                Object v = f.get(row);
                // Only a field named id holding a boxed Long 0 is turned into NULL. A boxed id
                // that is already null is also written as NULL.
                if (f.getName().equals("id") && Long.valueOf(0).equals(v))
                    v = null;
                // Backticks quote the column name, so a keyword such as order works as a column.
                String c = "`" + column(f) + "`";
                // Booleans are stored as 1 or 0, and every other number as a long.
                if (v == null) values.putNull(c);
                else if (v instanceof String) values.put(c, (String) v);
                else if (v instanceof Boolean) values.put(c, (Boolean) v ? 1 : 0);
                else values.put(c, ((Number) v).longValue());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /**
     * A LiveData that runs query off the main thread, and again whenever one of the tables
     * changes (Room's own pattern: ComputableLiveData and an invalidation observer).
     */
    static <T> LiveData<T> live(final RoomDatabase db, final Callable<T> query, final String... tables) {
        // ComputableLiveData runs compute on a background executor when the LiveData becomes
        // active, and again after each invalidate.
        return new ComputableLiveData<T>() {
            private InvalidationTracker.Observer observer;

            @Override
            protected T compute() {
                // The observer is registered on the first computation only, and the field then
                // holds it for the LiveData's lifetime.
                if (observer == null) {
                    observer = new InvalidationTracker.Observer(tables) {
                        @Override
                        public void onInvalidated(Set<String> changed) {
                            invalidate();
                        }
                    };
                    // The tracker holds only a weak reference, so the observer stays registered as
                    // long as this LiveData is reachable.
                    db.getInvalidationTracker().addWeakObserver(observer);
                }
                try {
                    return query.call();
                } catch (Exception e) {
                    // Checked exceptions from the query are rethrown unchecked, because compute
                    // cannot throw them.
                    throw new RuntimeException(e);
                }
            }
        }.getLiveData();
    }
}
