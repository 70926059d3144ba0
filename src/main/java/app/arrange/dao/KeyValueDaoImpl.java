package app.arrange.dao;

import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("all")
public final class KeyValueDaoImpl implements KeyValueMarker {
  public final k.u.i database;

  public final k.u.c<KeyValue> insertAdapter;

  public KeyValueDaoImpl(k.u.i database) {
    this.database = database;
    this.insertAdapter = new k.u.c<KeyValue>(database) {
      @Override
      public String c() {
        // OR REPLACE turns a unique-constraint conflict into delete-then-insert, so writing an
        // existing key overwrites its value.
        return "INSERT OR REPLACE INTO `keyvalue` (`key`,`value`) VALUES (?,?)";
      }

      @Override
      public void e(k.w.a.f.f statement, KeyValue entity) {
        if (entity.key == null) {
          statement.f.bindNull(1);
        } else {
          statement.f.bindString(1, entity.key);
        }
        if (entity.value == null) {
          statement.f.bindNull(2);
        } else {
          statement.f.bindString(2, entity.value);
        }
      }
    };
    new AtomicBoolean(false);
  }
}
