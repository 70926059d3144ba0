/*
 * Runs one Room query against the database held by a TaskDaoImpl and maps the first row of the
 * result into a TaskSummary, or returns null when the result has no rows. Each call opens a new
 * cursor and closes it in a finally block. The query object itself stays open until finalization,
 * so call() can be repeated. Column values pass through the DAO's converters for colour style,
 * dates and the image attachment. Nullable time columns become null before they are converted.
 */
package app.arrange.dao;

import android.database.Cursor;

import app.it23.arrange.definitions.ImageUriAttachment;
import app.model.color.MaterialColor;

import java.util.Date;
import java.util.concurrent.Callable;

/**
 * Raw Callable, so call() returns Object; callers receive a TaskSummary or null.
 */
public class TaskLoadCallable implements Callable {
    public final androidx.room.RoomSQLiteQuery query;
    public final TaskDaoImpl database;

    public TaskLoadCallable(TaskDaoImpl database, androidx.room.RoomSQLiteQuery query) {
        this.database = database;
        this.query = query;
    }

    /**
     * query.release() runs here when the object is finalized, not at the end of call(), so call() can
     * run more than once on the same query.
     */
    @Override
    public void finalize() {
        query.release();
    }

    @Override
    public Object call() {
        // The cursor comes from the DAO's database field; the finally block closes it even when a
        // column lookup or a converter throws.
        Cursor cursor = androidx.room.util.DBUtil.query(database.database, query, false, null);
        try {
            // Column indices are resolved by name on every call, and getColumnIndexOrThrow throws
            // when a name is absent, so the query must return all eleven columns.
            int pos_id = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "ID");
            int pos_content = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "content");
            int pos_colorStyle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "colorStyle");
            int pos_doneTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "doneTime");
            int pos_closed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "closed");
            int pos_reminderTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "reminderTime");
            int pos_postpone = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "postpone");
            int pos_imguri = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "imguri");
            int pos_timeUsage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "timeUsage");
            int pos_createTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "createTime");
            int pos_updateTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "updateTime");
            TaskSummary __result = null;
            // Only the first row is read and any further rows are ignored; an empty result skips
            // this block and leaves __result null.
            if (cursor.moveToFirst()) {
                final long _id = cursor.getLong(pos_id);
                final String _content = cursor.getString(pos_content);
                final MaterialColor _colorStyle = database.converters.parseColorStyle(cursor.getString(pos_colorStyle));
                // isNull is checked before getLong so that a NULL column hands null to
                // millisToDate instead of a number; reminderTime below is read the same way.
                final Date _doneTime = database.converters.millisToDate(cursor.isNull(pos_doneTime) ? null : cursor.getLong(pos_doneTime));
                // Flags are stored as integers and any non-zero value reads as true, so 2 gives
                // true and 0 gives false; postpone follows the same rule.
                final boolean _closed = cursor.getInt(pos_closed) != 0;
                final Date _reminderTime = database.converters.millisToDate(cursor.isNull(pos_reminderTime) ? null : cursor.getLong(pos_reminderTime));
                final boolean _postpone = cursor.getInt(pos_postpone) != 0;
                final ImageUriAttachment _imguri = database.converters.parseImageUri(cursor.getString(pos_imguri));
                // timeUsage, createTime and updateTime are read with getLong directly, with no
                // null check, and are kept as raw longs rather than converted to Date.
                final long _timeUsage = cursor.getLong(pos_timeUsage);
                final long _createTime = cursor.getLong(pos_createTime);
                final long _updateTime = cursor.getLong(pos_updateTime);
                __result = new TaskSummary(_id, _content, _colorStyle, _doneTime, _closed, _reminderTime, _postpone, _imguri, _timeUsage, _createTime, _updateTime);
            }
            return __result;
        } finally {
            cursor.close();
        }
    }
}
