package app.arrange.dao;

import android.database.Cursor;

import app.model.color.MaterialColor;

import java.util.concurrent.Callable;

/**
 * Maps the first row of a caller-prepared subject query to a SubjectSummary, or returns null when
 * no row matches.
 */
public class SubjectQueryCallable implements Callable
{
	public SubjectQueryCallable(final SubjectDaoImpl object, final k.u.k_2 statement)
	{
		dao = object;
		this.statement = statement;
	}

	public final SubjectDaoImpl dao;

	public final k.u.k_2 statement;

	@Override
	public Object call()
	{
		// The caller must bind the statement's arguments before call; nothing is bound here.
		final Cursor cursor = k.u.q.b_2.a(dao.database, statement, false, null);
		try
		{
			final int n = k.s.u.j.b_2.i(cursor, "ID");
			final int n2 = k.s.u.j.b_2.i(cursor, "name");
			final int n3 = k.s.u.j.b_2.i(cursor, "colorStyle");
			final int n4 = k.s.u.j.b_2.i(cursor, "createTime");
			final int n5 = k.s.u.j.b_2.i(cursor, "updateTime");
			SubjectSummary result = null;
			// Rows after the first are ignored.
			if (cursor.moveToFirst())
			{
				final long nativeLong = cursor.getLong(n);
				final String nativeString = cursor.getString(n2);
				final String colorStyle_ref = cursor.getString(n3);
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
		statement.j();
	}
}
