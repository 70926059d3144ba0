/*
 * Writes key/value string pairs to the keyvalue table through Room, using one insert adapter built
 * in the constructor and driven by insertAll.
 */
package app.arrange.dao;

import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("all")
public final class KeyValueDaoImpl implements KeyValueMarker {
  public final androidx.room.RoomDatabase database;

  public final androidx.room.EntityInsertionAdapter<KeyValue> insertAdapter;

  public KeyValueDaoImpl(androidx.room.RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new androidx.room.EntityInsertionAdapter<KeyValue>(database) {
      @Override
      public String createQuery() {
        // On a uniqueness conflict the stored row is replaced rather than the insert failing.
        return "INSERT OR REPLACE INTO `keyvalue` (`key`,`value`) VALUES (?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, KeyValue entity) {
        if (entity.key == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.key);
        }
        if (entity.value == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.value);
        }
      }
    };
    new AtomicBoolean(false);
  }

  @Override
  public void insertAll(KeyValue... keyValues) {
    // runInTransaction commits all pairs together or, if one throws, none; an empty call stores
    // nothing.
    database.runInTransaction(() -> { insertAdapter.insert(keyValues); });
  }
}
