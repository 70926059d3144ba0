/*
 * Persists plan summaries in the plan table through Room and reads them back, including a live
 * view of one plan. The constructor prepares insert, update and delete adapters; insert and update
 * bind all fourteen columns, delete binds only the ID. The colour style and the two dates pass
 * through the shared converters as strings on the way in, and their text goes back through the
 * same object on reads. findById and getAll run pooled queries synchronously and rebuild
 * PlanSummary objects column by column. observeById hands its bound query to a PlanQueryCallable,
 * which repeats that mapping whenever the table changes, and each write runs in its own
 * transaction.
 */
package app.arrange.dao;

import android.database.Cursor;

import app.model.color.MaterialColor;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public final class PlanDaoImpl implements PlanMarker {
  public final androidx.room.RoomDatabase database;

  /**
   * Reused for every insert; OR ABORT makes a constraint violation throw instead of replacing a
   * row.
   */
  public final androidx.room.EntityInsertionAdapter<PlanSummary> insertAdapter;

  /**
   * Binds only the ID, so any PlanSummary with the right ID deletes that row whatever its other
   * fields hold.
   */
  public final androidx.room.EntityDeletionOrUpdateAdapter<PlanSummary> deleteAdapter;

  /**
   * Overwrites every column of the row matched by ID with the entity's values.
   */
  public final androidx.room.EntityDeletionOrUpdateAdapter<PlanSummary> updateAdapter;

  /**
   * One converter instance serves the adapters, both queries and PlanQueryCallable (through
   * dao.converters), so reads and writes go through the same conversions.
   */
  public final Converters converters = new Converters();

  public PlanDaoImpl(androidx.room.RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new androidx.room.EntityInsertionAdapter<PlanSummary>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `plan` (`ID`,`name`,`colorStyle`,`beginDate`,`endDate`,`totalWeight`,`doneWeight`,`nextWeight`,`milestone`,`unit`,`suggestTaskID`,`suggestTaskWeight`,`createTime`,`updateTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, PlanSummary entity) {
        // The ID is bound from the entity like any other column, so the stored ID is whatever the
        // caller put in the entity.
        statement.bindLong(1, entity.id);
        if (entity.name == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.name);
        }
        // colorStyle and both dates are stored as the strings the converters return; a null from a
        // converter is bound as NULL, so these columns can hold NULL.
        final String _tmp;
        _tmp = converters.colorStyleToName(entity.colorStyle);
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = converters.localDateToString(entity.beginDate);
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = converters.localDateToString(entity.endDate);
        if (_tmp_2 == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp_2);
        }
        // The three weights are primitive doubles and always bound as numbers; milestone,
        // suggestTaskID and suggestTaskWeight below are boxed and bound as NULL when absent.
        statement.bindDouble(6, entity.totalWeight);
        statement.bindDouble(7, entity.doneWeight);
        statement.bindDouble(8, entity.nextWeight);
        if (entity.milestone == null) {
          statement.bindNull(9);
        } else {
          statement.bindDouble(9, entity.milestone);
        }
        if (entity.unit == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.unit);
        }
        if (entity.suggestTaskID == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.suggestTaskID);
        }
        if (entity.suggestTaskWeight == null) {
          statement.bindNull(12);
        } else {
          statement.bindDouble(12, entity.suggestTaskWeight);
        }
        // Timestamps are bound exactly as held in the entity; nothing here sets createTime or
        // updateTime.
        statement.bindLong(13, entity.createTime);
        statement.bindLong(14, entity.updateTime);
      }
    };
    this.deleteAdapter = new androidx.room.EntityDeletionOrUpdateAdapter<PlanSummary>(database) {
      @Override
      public String createQuery() {
        // Only the ID identifies the row; an ID not in the table deletes nothing.
        return "DELETE FROM `plan` WHERE `ID` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, PlanSummary entity) {
        statement.bindLong(1, entity.id);
      }
    };
    this.updateAdapter = new androidx.room.EntityDeletionOrUpdateAdapter<PlanSummary>(database) {
      @Override
      public String createQuery() {
        // ID appears both in SET and in WHERE, each bound from entity.id, so the row keeps its ID
        // while every other column takes the entity's value.
        return "UPDATE OR ABORT `plan` SET `ID` = ?,`name` = ?,`colorStyle` = ?,`beginDate` = ?,`endDate` = ?,`totalWeight` = ?,`doneWeight` = ?,`nextWeight` = ?,`milestone` = ?,`unit` = ?,`suggestTaskID` = ?,`suggestTaskWeight` = ?,`createTime` = ?,`updateTime` = ? WHERE `ID` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, PlanSummary entity) {
        statement.bindLong(1, entity.id);
        if (entity.name == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.name);
        }
        final String _tmp;
        _tmp = converters.colorStyleToName(entity.colorStyle);
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = converters.localDateToString(entity.beginDate);
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = converters.localDateToString(entity.endDate);
        if (_tmp_2 == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp_2);
        }
        statement.bindDouble(6, entity.totalWeight);
        statement.bindDouble(7, entity.doneWeight);
        statement.bindDouble(8, entity.nextWeight);
        if (entity.milestone == null) {
          statement.bindNull(9);
        } else {
          statement.bindDouble(9, entity.milestone);
        }
        if (entity.unit == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.unit);
        }
        if (entity.suggestTaskID == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.suggestTaskID);
        }
        if (entity.suggestTaskWeight == null) {
          statement.bindNull(12);
        } else {
          statement.bindDouble(12, entity.suggestTaskWeight);
        }
        statement.bindLong(13, entity.createTime);
        statement.bindLong(14, entity.updateTime);
        // The fifteenth placeholder feeds the WHERE clause; it carries the same value as the
        // first, so the SET of ID leaves the key unchanged.
        statement.bindLong(15, entity.id);
      }
    };
  }

  @Override
  public PlanSummary findById(long id) {
    // Selects by ID with IS; only the first row the cursor returns is used below.
    final String _sql = "SELECT * FROM `plan` WHERE ID IS ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
    try {
      // Indexes are resolved by column name, so the mapping does not depend on the column order of
      // SELECT *; a missing column throws here.
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
      final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfColorStyle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "colorStyle");
      final int _cursorIndexOfBeginDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "beginDate");
      final int _cursorIndexOfEndDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
      final int _cursorIndexOfTotalWeight = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "totalWeight");
      final int _cursorIndexOfDoneWeight = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "doneWeight");
      final int _cursorIndexOfNextWeight = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "nextWeight");
      final int _cursorIndexOfMilestone = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "milestone");
      final int _cursorIndexOfUnit = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
      final int _cursorIndexOfSuggestTaskID = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "suggestTaskID");
      final int _cursorIndexOfSuggestTaskWeight = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "suggestTaskWeight");
      final int _cursorIndexOfCreateTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfUpdateTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final PlanSummary _result;
      // No matching row yields null rather than an exception.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final MaterialColor _tmpColorStyle;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfColorStyle);
        // Colour and dates are rebuilt from their stored strings by the converters, the reverse of
        // the binding in the adapters.
        _tmpColorStyle = converters.parseColorStyle(_tmp);
        final LocalDate _tmpBeginDate;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfBeginDate);
        _tmpBeginDate = converters.parseLocalDate(_tmp_1);
        final LocalDate _tmpEndDate;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfEndDate);
        _tmpEndDate = converters.parseLocalDate(_tmp_2);
        final double _tmpTotalWeight;
        _tmpTotalWeight = _cursor.getDouble(_cursorIndexOfTotalWeight);
        final double _tmpDoneWeight;
        _tmpDoneWeight = _cursor.getDouble(_cursorIndexOfDoneWeight);
        final double _tmpNextWeight;
        _tmpNextWeight = _cursor.getDouble(_cursorIndexOfNextWeight);
        final Double _tmpMilestone;
        // Boxed columns are checked with isNull first so a stored NULL stays null instead of
        // reading as 0; a plan saved without a milestone comes back with milestone null, not 0.0.
        if (_cursor.isNull(_cursorIndexOfMilestone)) {
          _tmpMilestone = null;
        } else {
          _tmpMilestone = _cursor.getDouble(_cursorIndexOfMilestone);
        }
        final String _tmpUnit;
        _tmpUnit = _cursor.getString(_cursorIndexOfUnit);
        final Long _tmpSuggestTaskID;
        if (_cursor.isNull(_cursorIndexOfSuggestTaskID)) {
          _tmpSuggestTaskID = null;
        } else {
          _tmpSuggestTaskID = _cursor.getLong(_cursorIndexOfSuggestTaskID);
        }
        final Double _tmpSuggestTaskWeight;
        if (_cursor.isNull(_cursorIndexOfSuggestTaskWeight)) {
          _tmpSuggestTaskWeight = null;
        } else {
          _tmpSuggestTaskWeight = _cursor.getDouble(_cursorIndexOfSuggestTaskWeight);
        }
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        // Argument order must match PlanSummary's constructor; swapping two same-typed values such
        // as the weights would still compile but fill the wrong fields.
        _result = new PlanSummary(_tmpId,_tmpName,_tmpColorStyle,_tmpBeginDate,_tmpEndDate,_tmpTotalWeight,_tmpDoneWeight,_tmpNextWeight,_tmpMilestone,_tmpUnit,_tmpSuggestTaskID,_tmpSuggestTaskWeight,_tmpCreateTime,_tmpUpdateTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the statement goes back to Room's pool, and both happen even
      // when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PlanSummary> getAll() {
    // No WHERE and no ORDER BY, so every plan is returned in whatever order SQLite yields.
    final String _sql = "SELECT * FROM `plan`";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
      final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfColorStyle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "colorStyle");
      final int _cursorIndexOfBeginDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "beginDate");
      final int _cursorIndexOfEndDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
      final int _cursorIndexOfTotalWeight = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "totalWeight");
      final int _cursorIndexOfDoneWeight = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "doneWeight");
      final int _cursorIndexOfNextWeight = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "nextWeight");
      final int _cursorIndexOfMilestone = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "milestone");
      final int _cursorIndexOfUnit = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
      final int _cursorIndexOfSuggestTaskID = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "suggestTaskID");
      final int _cursorIndexOfSuggestTaskWeight = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "suggestTaskWeight");
      final int _cursorIndexOfCreateTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfUpdateTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      // Presized from the cursor count; an empty table gives an empty list, never null.
      final List<PlanSummary> _result = new ArrayList<PlanSummary>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PlanSummary _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final MaterialColor _tmpColorStyle;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfColorStyle);
        _tmpColorStyle = converters.parseColorStyle(_tmp);
        final LocalDate _tmpBeginDate;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfBeginDate);
        _tmpBeginDate = converters.parseLocalDate(_tmp_1);
        final LocalDate _tmpEndDate;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfEndDate);
        _tmpEndDate = converters.parseLocalDate(_tmp_2);
        final double _tmpTotalWeight;
        _tmpTotalWeight = _cursor.getDouble(_cursorIndexOfTotalWeight);
        final double _tmpDoneWeight;
        _tmpDoneWeight = _cursor.getDouble(_cursorIndexOfDoneWeight);
        final double _tmpNextWeight;
        _tmpNextWeight = _cursor.getDouble(_cursorIndexOfNextWeight);
        final Double _tmpMilestone;
        if (_cursor.isNull(_cursorIndexOfMilestone)) {
          _tmpMilestone = null;
        } else {
          _tmpMilestone = _cursor.getDouble(_cursorIndexOfMilestone);
        }
        final String _tmpUnit;
        _tmpUnit = _cursor.getString(_cursorIndexOfUnit);
        final Long _tmpSuggestTaskID;
        if (_cursor.isNull(_cursorIndexOfSuggestTaskID)) {
          _tmpSuggestTaskID = null;
        } else {
          _tmpSuggestTaskID = _cursor.getLong(_cursorIndexOfSuggestTaskID);
        }
        final Double _tmpSuggestTaskWeight;
        if (_cursor.isNull(_cursorIndexOfSuggestTaskWeight)) {
          _tmpSuggestTaskWeight = null;
        } else {
          _tmpSuggestTaskWeight = _cursor.getDouble(_cursorIndexOfSuggestTaskWeight);
        }
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item = new PlanSummary(_tmpId,_tmpName,_tmpColorStyle,_tmpBeginDate,_tmpEndDate,_tmpTotalWeight,_tmpDoneWeight,_tmpNextWeight,_tmpMilestone,_tmpUnit,_tmpSuggestTaskID,_tmpSuggestTaskWeight,_tmpCreateTime,_tmpUpdateTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public androidx.lifecycle.LiveData<PlanSummary> observeById(long id) {
    // The statement is acquired here but not released: PlanQueryCallable keeps it for reruns and
    // releases it only when finalized.
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM `plan` WHERE ID IS ?", 1);
    _statement.bindLong(1, id);
    // The tracker watches the plan table, and each change makes the returned LiveData rerun the
    // callable while it has active observers; false means the query is not wrapped in a
    // transaction. The value is null whenever no plan has this ID.
    return (androidx.lifecycle.LiveData) database.getInvalidationTracker().createLiveData(new String[] {"plan"}, false, new PlanQueryCallable(this, _statement));
  }

  @Override
  public long getMaxId() {
    // IFNULL turns the NULL that MAX gives on an empty table into 0, so a table holding IDs 3 and
    // 7 returns 7 and an empty table returns 0.
    return database.compileStatement("SELECT IFNULL(MAX(`ID`), 0) FROM `plan`").simpleQueryForLong();
  }

  @Override
  public int update(PlanSummary entity) {
    // handle returns the number of rows changed, passed back through runInTransaction; it is 0
    // when no plan has this ID.
    return database.runInTransaction(() -> updateAdapter.handle(entity));
  }

  @Override
  public void insert(PlanSummary entity) {
    // Runs in its own transaction; under OR ABORT a constraint violation throws out of
    // runInTransaction and nothing is stored.
    database.runInTransaction(() -> { insertAdapter.insert(entity); });
  }

  @Override
  public void delete(PlanSummary entity) {
    // Deletes by ID alone inside a transaction; the removed-row count from handle is dropped.
    database.runInTransaction(() -> { deleteAdapter.handle(entity); });
  }
}
