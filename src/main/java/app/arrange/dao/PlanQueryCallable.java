/*
 * Re-runs one prebound plan query and maps its first row to a PlanSummary, serving as the
 * computation behind PlanDaoImpl.observeById's LiveData. It borrows the DAO's database handle and
 * converters, so stored colour and date strings are parsed exactly as in the DAO's own reads. The
 * statement belongs to this object for its whole life: call only reads through it and closes the
 * cursor, and the statement goes back to Room's pool in finalize.
 */
package app.arrange.dao;

import android.database.Cursor;

import app.model.color.MaterialColor;

import java.time.LocalDate;
import java.util.concurrent.Callable;

public class PlanQueryCallable implements Callable<PlanSummary> {
  /**
   * Bound once by the creator and reused on every call, so each rerun queries the same ID.
   */
  public final androidx.room.RoomSQLiteQuery _statement;

  /**
   * Supplies the database to query and the converters for the colour and date columns.
   */
  public final PlanDaoImpl dao;

  public PlanQueryCallable(PlanDaoImpl dao, androidx.room.RoomSQLiteQuery _statement) {
    this.dao = dao;
    this._statement = _statement;
  }

  @Override
  public void finalize() {
    _statement.release();
  }

  @Override
  public PlanSummary call() {
    // Queries through the DAO's database handle on whichever thread invokes call.
    final Cursor _cursor = androidx.room.util.DBUtil.query(dao.database, _statement, false, null);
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
      final PlanSummary _result;
      // An empty result gives null, which becomes the LiveData's value, for example after the plan
      // is deleted.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final MaterialColor _tmpColorStyle;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfColorStyle);
        // Converters come from the DAO, so parsing matches what its adapters wrote.
        _tmpColorStyle = dao.converters.parseColorStyle(_tmp);
        final LocalDate _tmpBeginDate;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfBeginDate);
        _tmpBeginDate = dao.converters.parseLocalDate(_tmp_1);
        final LocalDate _tmpEndDate;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfEndDate);
        _tmpEndDate = dao.converters.parseLocalDate(_tmp_2);
        final double _tmpTotalWeight;
        _tmpTotalWeight = _cursor.getDouble(_cursorIndexOfTotalWeight);
        final double _tmpDoneWeight;
        _tmpDoneWeight = _cursor.getDouble(_cursorIndexOfDoneWeight);
        final double _tmpNextWeight;
        _tmpNextWeight = _cursor.getDouble(_cursorIndexOfNextWeight);
        final Double _tmpMilestone;
        // isNull keeps an absent milestone, suggested task or suggested weight as null instead of
        // 0.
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
        // Same constructor order as in PlanDaoImpl.findById; both must change together with
        // PlanSummary.
        _result = new PlanSummary(_tmpId,_tmpName,_tmpColorStyle,_tmpBeginDate,_tmpEndDate,_tmpTotalWeight,_tmpDoneWeight,_tmpNextWeight,_tmpMilestone,_tmpUnit,_tmpSuggestTaskID,_tmpSuggestTaskWeight,_tmpCreateTime,_tmpUpdateTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Only the cursor is closed; releasing the statement here would break the next rerun.
      _cursor.close();
    }
  }
}
