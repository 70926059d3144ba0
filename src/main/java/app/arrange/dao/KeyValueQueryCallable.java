/*
 * Runs a prebound query whose rows have key and value columns against a KeyValueDaoImpl's database
 * and turns the first row into a KeyValue, or null when no row comes back.
 */
package app.arrange.dao;

import android.database.Cursor;

import java.util.concurrent.Callable;

public class KeyValueQueryCallable implements Callable<KeyValue> {
  public final androidx.room.RoomSQLiteQuery _statement;

  public final KeyValueDaoImpl dao;

  public KeyValueQueryCallable(KeyValueDaoImpl dao, androidx.room.RoomSQLiteQuery _statement) {
    this.dao = dao;
    this._statement = _statement;
  }

  /**
   * The statement is kept across calls so call can run repeatedly; it returns to Room's pool only
   * when this object is finalized.
   */
  @Override
  public void finalize() {
    _statement.release();
  }

  @Override
  public KeyValue call() {
    final Cursor _cursor = androidx.room.util.DBUtil.query(dao.database, _statement, false, null);
    try {
      final int _cursorIndexOfKey = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final KeyValue _result;
      // Only the first row is read; any further rows are ignored.
      if(_cursor.moveToFirst()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_cursorIndexOfKey);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        _result = new KeyValue(_tmpKey,_tmpValue);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Only the cursor is closed here, since the statement must stay usable for the next call.
      _cursor.close();
    }
  }
}
