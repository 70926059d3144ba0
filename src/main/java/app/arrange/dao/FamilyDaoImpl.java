package app.arrange.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("all")
public final class FamilyDaoImpl implements FamilyMarker {
  public final k.u.i database;

  public final k.u.c<Family> insertAdapter;

  public final k.u.b_2<Family> deleteAdapter;

  public FamilyDaoImpl(k.u.i database) {
    this.database = database;
    this.insertAdapter = new k.u.c<Family>(database) {
      @Override
      public String c() {
        // OR ABORT makes a constraint conflict throw for that row instead of skipping or replacing
        // it.
        return "INSERT OR ABORT INTO `family` (`parent`,`parentID`,`child`,`childID`) VALUES (?,?,?,?)";
      }

      @Override
      public void e(k.w.a.f.f statement, Family entity) {
        if (entity.parent == null) {
          statement.f.bindNull(1);
        } else {
          statement.f.bindString(1, entity.parent);
        }
        statement.f.bindLong(2, entity.parentID);
        if (entity.child == null) {
          statement.f.bindNull(3);
        } else {
          statement.f.bindString(3, entity.child);
        }
        statement.f.bindLong(4, entity.childID);
      }
    };
    this.deleteAdapter = new k.u.b_2<Family>(database) {
      @Override
      public String c() {
        // With = a bound NULL never matches, so a family whose parent or child is null deletes
        // nothing.
        return "DELETE FROM `family` WHERE `parent` = ? AND `parentID` = ? AND `child` = ? AND `childID` = ?";
      }

      @Override
      public void e(k.w.a.f.f statement, Family entity) {
        if (entity.parent == null) {
          statement.f.bindNull(1);
        } else {
          statement.f.bindString(1, entity.parent);
        }
        statement.f.bindLong(2, entity.parentID);
        if (entity.child == null) {
          statement.f.bindNull(3);
        } else {
          statement.f.bindString(3, entity.child);
        }
        statement.f.bindLong(4, entity.childID);
      }
    };
  }

  @Override
  public void deleteAll(List<Family> families) {
    database.b();
    database.c();
    try {
      final k.w.a.f.f statement = deleteAdapter.a();
      try {
        final Iterator<Family> iterator = families.iterator();
        while (iterator.hasNext()) {
          deleteAdapter.e(statement, iterator.next());
          statement.b();
        }
      } finally {
        deleteAdapter.d(statement);
      }
      database.k();
    } finally {
      database.f();
    }
  }

  @Override
  public List<Family> findByChild(String child, long childID) {
    // IS rather than = so that a null child argument matches rows whose child is NULL.
    final String _sql = "SELECT * FROM family WHERE child IS ? AND childID IS ?";
    final k.u.k_2 _statement = k.u.k_2.c(_sql, 2);
    int _argIndex = 1;
    _statement.h(_argIndex, child);
    _argIndex = 2;
    _statement.d(_argIndex, childID);
    database.b();
    final Cursor _cursor = k.u.q.b_2.a(database, _statement, false, null);
    try {
      // Columns are looked up by name, so the table's column order does not matter here.
      final int _cursorIndexOfParent = k.s.u.j.b_2.i(_cursor, "parent");
      final int _cursorIndexOfParentID = k.s.u.j.b_2.i(_cursor, "parentID");
      final int _cursorIndexOfChild = k.s.u.j.b_2.i(_cursor, "child");
      final int _cursorIndexOfChildID = k.s.u.j.b_2.i(_cursor, "childID");
      // Presized to the row count. No match yields an empty list, never null.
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
      _statement.j();
    }
  }

  @Override
  public List<Family> findByParent(String parent, long parentID) {
    // IS rather than = so that a null parent argument matches rows whose parent is NULL.
    final String _sql = "SELECT * FROM family WHERE parent IS ? AND parentID IS ?";
    final k.u.k_2 _statement = k.u.k_2.c(_sql, 2);
    int _argIndex = 1;
    _statement.h(_argIndex, parent);
    _argIndex = 2;
    _statement.d(_argIndex, parentID);
    database.b();
    final Cursor _cursor = k.u.q.b_2.a(database, _statement, false, null);
    try {
      final int _cursorIndexOfParent = k.s.u.j.b_2.i(_cursor, "parent");
      final int _cursorIndexOfParentID = k.s.u.j.b_2.i(_cursor, "parentID");
      final int _cursorIndexOfChild = k.s.u.j.b_2.i(_cursor, "child");
      final int _cursorIndexOfChildID = k.s.u.j.b_2.i(_cursor, "childID");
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
      _statement.j();
    }
  }

  @Override
  public void insertAll(List<Family> families) {
    database.b();
    database.c();
    try {
      final k.w.a.f.f statement = insertAdapter.a();
      try {
        final Iterator<Family> iterator = families.iterator();
        while (iterator.hasNext()) {
          insertAdapter.e(statement, iterator.next());
          statement.a();
        }
      } finally {
        insertAdapter.d(statement);
      }
      database.k();
    } finally {
      database.f();
    }
  }
}
