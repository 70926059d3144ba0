/*
 * Runs one prepared single-subject query each time it is called and maps the first row, if any, to
 * a SubjectSummary, returning null when no row matches. It borrows the database and converters
 * from the SubjectDaoImpl that built it and keeps the same query object for its whole life.
 */
package app.arrange.dao;

import android.database.Cursor;

import app.model.color.MaterialColor;

import java.util.concurrent.Callable;

public class SubjectQueryCallable implements Callable
{
	public SubjectQueryCallable(final SubjectDaoImpl object, final androidx.room.RoomSQLiteQuery statement)
	{
		dao = object;
		this.statement = statement;
	}

	public final SubjectDaoImpl dao;

	public final androidx.room.RoomSQLiteQuery statement;

	@Override
	public Object call()
	{
		// Each call opens a fresh cursor over the same bound query and closes it in finally, so
		// the callable can be run again for every refresh.
		final Cursor cursor = androidx.room.util.DBUtil.query(dao.database, statement, false, null);
		try
		{
			final int n = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "ID");
			final int n2 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "name");
			final int n3 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "colorStyle");
			final int n4 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "createTime");
			final int n5 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "updateTime");
			SubjectSummary result = null;
			if (cursor.moveToFirst())
			{
				final long nativeLong = cursor.getLong(n);
				final String nativeString = cursor.getString(n2);
				final String colorStyle_ref = cursor.getString(n3);
				// Decoding through the DAO's converters keeps colorStyle read here exactly as
				// SubjectDaoImpl reads it.
				final MaterialColor colorStyle = dao.converters.parseColorStyle(colorStyle_ref);
				final long nativeLong2 = cursor.getLong(n4);
				final long nativeLong3 = cursor.getLong(n5);
				result = new SubjectSummary(nativeLong, nativeString, colorStyle, nativeLong2, nativeLong3);
			}
			return result;
		}
		finally
		{
			cursor.close();
		}
	}

	// The query is released only when this callable is collected, so it can be run repeatedly
	@Override
	public void finalize()
	{
		statement.release();
	}
}
