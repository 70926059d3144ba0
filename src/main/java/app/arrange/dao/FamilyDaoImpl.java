/*
 * Stores and queries parent–child link rows in the family table through Room. Each row carries a
 * string name and a numeric ID on both sides. The constructor builds an insert adapter and a
 * delete adapter that bind a Family's four fields to the ? placeholders in column order. insertAll
 * and deleteAll push whole lists through those adapters inside one transaction. findByParent and
 * findByChild bind their arguments into a pooled query and map each returned row back to a Family.
 * Every method runs synchronously on the calling thread, using the database handle passed in and
 * the two adapters built from it.
 */
package app.arrange.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("all")
public final class FamilyDaoImpl implements FamilyMarker {
  public final androidx.room.RoomDatabase database;

  /**
   * Built once per DAO and reused for each insert; OR ABORT makes a constraint violation throw
   * instead of skipping or replacing the row.
   */
  public final androidx.room.EntityInsertionAdapter<Family> insertAdapter;

  public final androidx.room.EntityDeletionOrUpdateAdapter<Family> deleteAdapter;

  public FamilyDaoImpl(androidx.room.RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new androidx.room.EntityInsertionAdapter<Family>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `family` (`parent`,`parentID`,`child`,`childID`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, Family entity) {
        // A null name is bound as SQL NULL; the two IDs are primitives and are always bound as
        // numbers.
        if (entity.parent == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.parent);
        }
        statement.bindLong(2, entity.parentId);
        if (entity.child == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.child);
        }
        statement.bindLong(4, entity.childID);
      }
    };
    this.deleteAdapter = new androidx.room.EntityDeletionOrUpdateAdapter<Family>(database) {
      @Override
      public String createQuery() {
        // All four columns must match, so only rows identical to the entity are removed; since =
        // never matches NULL, an entity with a null parent or child removes nothing.
        return "DELETE FROM `family` WHERE `parent` = ? AND `parentID` = ? AND `child` = ? AND `childID` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, Family entity) {
        if (entity.parent == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.parent);
        }
        statement.bindLong(2, entity.parentId);
        if (entity.child == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.child);
        }
        statement.bindLong(4, entity.childID);
      }
    };
  }

  @Override
  public void deleteAll(List<Family> families) {
    // assertNotSuspendingTransaction makes Room throw rather than run this blocking work while a
    // suspending transaction is open.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Every delete shares one transaction: setTransactionSuccessful is reached only if all rows
      // are handled, so a throw lets endTransaction in the finally roll back rows already removed.
      // The affected-row count from handleMultiple is not returned.
      deleteAdapter.handleMultiple(families);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<Family> findByChild(String child, long childID) {
    // IS behaves like = for non-null values and also matches NULL to NULL; every row linked to
    // this child is returned, in no defined order.
    final String _sql = "SELECT * FROM family WHERE child IS ? AND childID IS ?";
    // Taken from Room's shared statement pool; the finally releases it after the cursor closes,
    // even when mapping throws.
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, child);
    _argIndex = 2;
    _statement.bindLong(_argIndex, childID);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
    try {
      // Column positions are resolved by name once, before the loop; a missing column throws here
      // rather than reading the wrong field.
      final int _cursorIndexOfParent = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "parent");
      final int _cursorIndexOfParentID = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "parentID");
      final int _cursorIndexOfChild = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "child");
      final int _cursorIndexOfChildID = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "childID");
      // Presized from the row count; no matching rows gives an empty list, never null.
      final List<Family> _result = new ArrayList<Family>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Family _item;
        final String _tmpParent;
        _tmpParent = _cursor.getString(_cursorIndexOfParent);
        final long _tmpParentID;
        _tmpParentID = _cursor.getLong(_cursorIndexOfParentID);
        final String _tmpChild;
        _tmpChild = _cursor.getString(_cursorIndexOfChild);
        final long _tmpChildID;
        _tmpChildID = _cursor.getLong(_cursorIndexOfChildID);
        // Argument order must match Family's constructor: parent, parent ID, child, child ID.
        _item = new Family(_tmpParent,_tmpParentID,_tmpChild,_tmpChildID);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Family> findByParent(String parent, long parentID) {
    // Same lookup as findByChild but keyed on the parent name and ID, returning that parent's
    // links.
    final String _sql = "SELECT * FROM family WHERE parent IS ? AND parentID IS ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, parent);
    _argIndex = 2;
    _statement.bindLong(_argIndex, parentID);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfParent = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "parent");
      final int _cursorIndexOfParentID = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "parentID");
      final int _cursorIndexOfChild = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "child");
      final int _cursorIndexOfChildID = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "childID");
      final List<Family> _result = new ArrayList<Family>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Family _item;
        final String _tmpParent;
        _tmpParent = _cursor.getString(_cursorIndexOfParent);
        final long _tmpParentID;
        _tmpParentID = _cursor.getLong(_cursorIndexOfParentID);
        final String _tmpChild;
        _tmpChild = _cursor.getString(_cursorIndexOfChild);
        final long _tmpChildID;
        _tmpChildID = _cursor.getLong(_cursorIndexOfChildID);
        _item = new Family(_tmpParent,_tmpParentID,_tmpChild,_tmpChildID);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertAll(List<Family> families) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Rows go in in list order inside one transaction, so a constraint failure on any row rolls
      // back the earlier ones and the list is stored whole or not at all.
      insertAdapter.insert(families);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
