package app.arrange.dao;

import android.database.Cursor;

import app.model.color.MaterialColor;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public final class PlanDaoImpl implements PlanMarker {
  public final k.u.i database;

  public final k.u.c<PlanSummary> insertAdapter;

  public final k.u.b_2<PlanSummary> deleteAdapter;

  public final k.u.b_2<PlanSummary> updateAdapter;

  /**
   * The adapters and PlanQueryCallable all use this instance, so reads parse with the same rules
   * that writes used.
   */
  public final Converters converters = new Converters();

  public PlanDaoImpl(k.u.i database) {
    this.database = database;
    this.insertAdapter = new k.u.c<PlanSummary>(database) {
      @Override
      public String c() {
        // OR ABORT makes inserting an ID that is already stored throw instead of overwriting the
        // row.
        return "INSERT OR ABORT INTO `plan` (`ID`,`name`,`colorStyle`,`beginDate`,`endDate`,`totalWeight`,`doneWeight`,`nextWeight`,`milestone`,`unit`,`suggestTaskID`,`suggestTaskWeight`,`createTime`,`updateTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void e(k.w.a.f.f statement, PlanSummary entity) {
        statement.f.bindLong(1, entity.id);
        if (entity.name == null) {
          statement.f.bindNull(2);
        } else {
          statement.f.bindString(2, entity.name);
        }
        final String _tmp;
        // A null result from the converter is stored as NULL, not as a string.
        _tmp = converters.colorStyleToName(entity.colorStyle);
        if (_tmp == null) {
          statement.f.bindNull(3);
        } else {
          statement.f.bindString(3, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = converters.localDateToString(entity.beginDate);
        if (_tmp_1 == null) {
          statement.f.bindNull(4);
        } else {
          statement.f.bindString(4, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = converters.localDateToString(entity.endDate);
        if (_tmp_2 == null) {
          statement.f.bindNull(5);
        } else {
          statement.f.bindString(5, _tmp_2);
        }
        // The three weights are primitives and always bound. Only the boxed fields below can be
        // stored as NULL.
        statement.f.bindDouble(6, entity.totalWeight);
        statement.f.bindDouble(7, entity.doneWeight);
        statement.f.bindDouble(8, entity.nextWeight);
        if (entity.milestone == null) {
          statement.f.bindNull(9);
        } else {
          statement.f.bindDouble(9, entity.milestone);
        }
        if (entity.unit == null) {
          statement.f.bindNull(10);
        } else {
          statement.f.bindString(10, entity.unit);
        }
        if (entity.suggestTaskID == null) {
          statement.f.bindNull(11);
        } else {
          statement.f.bindLong(11, entity.suggestTaskID);
        }
        if (entity.suggestTaskWeight == null) {
          statement.f.bindNull(12);
        } else {
          statement.f.bindDouble(12, entity.suggestTaskWeight);
        }
        // createTime and updateTime are stored exactly as given; nothing here stamps them.
        statement.f.bindLong(13, entity.createTime);
        statement.f.bindLong(14, entity.updateTime);
      }
    };
    this.deleteAdapter = new k.u.b_2<PlanSummary>(database) {
      @Override
      public String c() {
        // Deletes match on ID alone; every other field of the entity is ignored.
        return "DELETE FROM `plan` WHERE `ID` = ?";
      }

      @Override
      public void e(k.w.a.f.f statement, PlanSummary entity) {
        statement.f.bindLong(1, entity.id);
      }
    };
    this.updateAdapter = new k.u.b_2<PlanSummary>(database) {
      @Override
      public String c() {
        // ID is both set and used in WHERE, each time from entity.id, so an update can never move
        // a row to a new ID.
        return "UPDATE OR ABORT `plan` SET `ID` = ?,`name` = ?,`colorStyle` = ?,`beginDate` = ?,`endDate` = ?,`totalWeight` = ?,`doneWeight` = ?,`nextWeight` = ?,`milestone` = ?,`unit` = ?,`suggestTaskID` = ?,`suggestTaskWeight` = ?,`createTime` = ?,`updateTime` = ? WHERE `ID` = ?";
      }

      @Override
      public void e(k.w.a.f.f statement, PlanSummary entity) {
        statement.f.bindLong(1, entity.id);
        if (entity.name == null) {
          statement.f.bindNull(2);
        } else {
          statement.f.bindString(2, entity.name);
        }
        final String _tmp;
        _tmp = converters.colorStyleToName(entity.colorStyle);
        if (_tmp == null) {
          statement.f.bindNull(3);
        } else {
          statement.f.bindString(3, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = converters.localDateToString(entity.beginDate);
        if (_tmp_1 == null) {
          statement.f.bindNull(4);
        } else {
          statement.f.bindString(4, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = converters.localDateToString(entity.endDate);
        if (_tmp_2 == null) {
          statement.f.bindNull(5);
        } else {
          statement.f.bindString(5, _tmp_2);
        }
        statement.f.bindDouble(6, entity.totalWeight);
        statement.f.bindDouble(7, entity.doneWeight);
        statement.f.bindDouble(8, entity.nextWeight);
        if (entity.milestone == null) {
          statement.f.bindNull(9);
        } else {
          statement.f.bindDouble(9, entity.milestone);
        }
        if (entity.unit == null) {
          statement.f.bindNull(10);
        } else {
          statement.f.bindString(10, entity.unit);
        }
        if (entity.suggestTaskID == null) {
          statement.f.bindNull(11);
        } else {
          statement.f.bindLong(11, entity.suggestTaskID);
        }
        if (entity.suggestTaskWeight == null) {
          statement.f.bindNull(12);
        } else {
          statement.f.bindDouble(12, entity.suggestTaskWeight);
        }
        statement.f.bindLong(13, entity.createTime);
        statement.f.bindLong(14, entity.updateTime);
        // Parameter 15 feeds the WHERE clause. A PlanSummary whose ID is not stored updates
        // nothing.
        statement.f.bindLong(15, entity.id);
      }
    };
  }

  @Override
  public PlanSummary findById(long id) {
    // Only the first matching row is read, and a missing ID yields null.
    final String _sql = "SELECT * FROM `plan` WHERE ID IS ?";
    final k.u.k_2 _statement = k.u.k_2.c(_sql, 1);
    int _argIndex = 1;
    _statement.d(_argIndex, id);
    database.b();
    final Cursor _cursor = k.u.q.b_2.a(database, _statement, false, null);
    try {
      // Columns are looked up by name, so the table's column order does not matter here.
      final int _cursorIndexOfId = k.s.u.j.b_2.i(_cursor, "ID");
      final int _cursorIndexOfName = k.s.u.j.b_2.i(_cursor, "name");
      final int _cursorIndexOfColorStyle = k.s.u.j.b_2.i(_cursor, "colorStyle");
      final int _cursorIndexOfBeginDate = k.s.u.j.b_2.i(_cursor, "beginDate");
      final int _cursorIndexOfEndDate = k.s.u.j.b_2.i(_cursor, "endDate");
      final int _cursorIndexOfTotalWeight = k.s.u.j.b_2.i(_cursor, "totalWeight");
      final int _cursorIndexOfDoneWeight = k.s.u.j.b_2.i(_cursor, "doneWeight");
      final int _cursorIndexOfNextWeight = k.s.u.j.b_2.i(_cursor, "nextWeight");
      final int _cursorIndexOfMilestone = k.s.u.j.b_2.i(_cursor, "milestone");
      final int _cursorIndexOfUnit = k.s.u.j.b_2.i(_cursor, "unit");
      final int _cursorIndexOfSuggestTaskID = k.s.u.j.b_2.i(_cursor, "suggestTaskID");
      final int _cursorIndexOfSuggestTaskWeight = k.s.u.j.b_2.i(_cursor, "suggestTaskWeight");
      final int _cursorIndexOfCreateTime = k.s.u.j.b_2.i(_cursor, "createTime");
      final int _cursorIndexOfUpdateTime = k.s.u.j.b_2.i(_cursor, "updateTime");
      final PlanSummary _result;
      if(_cursor.moveToFirst()) {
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
        // isNull is checked first so a stored NULL stays null rather than being read through
        // getDouble.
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
        // Argument order must match the PlanSummary constructor. Swapping two doubles or two longs
        // would still compile.
        _result = new PlanSummary(_tmpId,_tmpName,_tmpColorStyle,_tmpBeginDate,_tmpEndDate,_tmpTotalWeight,_tmpDoneWeight,_tmpNextWeight,_tmpMilestone,_tmpUnit,_tmpSuggestTaskID,_tmpSuggestTaskWeight,_tmpCreateTime,_tmpUpdateTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.j();
    }
  }

  @Override
  public List<PlanSummary> getAll() {
    // Reads the whole table with no filter or order; an empty table gives an empty list.
    final String _sql = "SELECT * FROM `plan`";
    final k.u.k_2 _statement = k.u.k_2.c(_sql, 0);
    database.b();
    final Cursor _cursor = k.u.q.b_2.a(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = k.s.u.j.b_2.i(_cursor, "ID");
      final int _cursorIndexOfName = k.s.u.j.b_2.i(_cursor, "name");
      final int _cursorIndexOfColorStyle = k.s.u.j.b_2.i(_cursor, "colorStyle");
      final int _cursorIndexOfBeginDate = k.s.u.j.b_2.i(_cursor, "beginDate");
      final int _cursorIndexOfEndDate = k.s.u.j.b_2.i(_cursor, "endDate");
      final int _cursorIndexOfTotalWeight = k.s.u.j.b_2.i(_cursor, "totalWeight");
      final int _cursorIndexOfDoneWeight = k.s.u.j.b_2.i(_cursor, "doneWeight");
      final int _cursorIndexOfNextWeight = k.s.u.j.b_2.i(_cursor, "nextWeight");
      final int _cursorIndexOfMilestone = k.s.u.j.b_2.i(_cursor, "milestone");
      final int _cursorIndexOfUnit = k.s.u.j.b_2.i(_cursor, "unit");
      final int _cursorIndexOfSuggestTaskID = k.s.u.j.b_2.i(_cursor, "suggestTaskID");
      final int _cursorIndexOfSuggestTaskWeight = k.s.u.j.b_2.i(_cursor, "suggestTaskWeight");
      final int _cursorIndexOfCreateTime = k.s.u.j.b_2.i(_cursor, "createTime");
      final int _cursorIndexOfUpdateTime = k.s.u.j.b_2.i(_cursor, "updateTime");
      // Presized to the row count before the rows are read.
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
      // Unlike PlanQueryCallable, j() runs on the statement after every call.
      _statement.j();
    }
  }
}
