package app.arrange.dao;

import android.database.Cursor;

import app.model.color.MaterialColor;

import java.util.ArrayList;
import java.util.List;

final public class SubjectDaoImpl implements SubjectMarker
{
	public SubjectDaoImpl(final k.u.i db)
	{
		database = db;
		insertionAdapter = new k.u.c(db)
		{
			@Override
			public String c()
			{
				// OR ABORT makes an insert with an existing ID fail with a constraint error
				// instead of replacing the row.
				return "INSERT OR ABORT INTO `subject` (`ID`,`name`,`colorStyle`,`createTime`,`updateTime`) VALUES (?,?,?,?,?)";
			}

			@Override
			public void e(final k.w.a.f.f statement, final Object item)
			{
				// Placeholders are numbered from 1 in the column order of the SQL text, so
				// reordering columns there means renumbering every bind here.
				final SubjectSummary subjectGroup = (SubjectSummary) item;
				final long nativeInt = subjectGroup.id;
				statement.f.bindLong(1, nativeInt);
				final String name = subjectGroup.name;
				if (name == null)
				{
					statement.f.bindNull(2);
				}
				else
				{
					statement.f.bindString(2, name);
				}
				// A colour style that converts to null is stored as SQL NULL.
				final String nativeString = converters.colorStyleToName(subjectGroup.colorStyle);
				if (nativeString == null)
				{
					statement.f.bindNull(3);
				}
				else
				{
					statement.f.bindString(3, nativeString);
				}
				final long nativeInt2 = subjectGroup.createTime;
				statement.f.bindLong(4, nativeInt2);
				final long nativeInt3 = subjectGroup.updateTime;
				statement.f.bindLong(5, nativeInt3);
			}
		};
		deletionAdapter = new k.u.b_2(db)
		{
			@Override
			public String c()
			{
				return "DELETE FROM `subject` WHERE `ID` = ?";
			}

			@Override
			public void e(final k.w.a.f.f statement, final Object item)
			{
				final long nativeInt = ((SubjectSummary) item).id;
				statement.f.bindLong(1, nativeInt);
			}
		};
		updateAdapter = new k.u.b_2(db)
		{
			@Override
			public String c()
			{
				// The update also writes the ID column, and the row is chosen by the item's own
				// id, so the id cannot be changed this way; an id with no row changes nothing.
				return "UPDATE OR ABORT `subject` SET `ID` = ?,`name` = ?,`colorStyle` = ?,`createTime` = ?,`updateTime` = ? WHERE `ID` = ?";
			}

			@Override
			public void e(final k.w.a.f.f statement, final Object item)
			{
				final SubjectSummary materialColor = (SubjectSummary) item;
				final long nativeInt = materialColor.id;
				statement.f.bindLong(1, nativeInt);
				final String name = materialColor.name;
				if (name == null)
				{
					statement.f.bindNull(2);
				}
				else
				{
					statement.f.bindString(2, name);
				}
				final String nativeString = converters.colorStyleToName(materialColor.colorStyle);
				if (nativeString == null)
				{
					statement.f.bindNull(3);
				}
				else
				{
					statement.f.bindString(3, nativeString);
				}
				final long nativeInt2 = materialColor.createTime;
				statement.f.bindLong(4, nativeInt2);
				final long nativeInt3 = materialColor.updateTime;
				statement.f.bindLong(5, nativeInt3);
				// The ID is bound a second time for the WHERE clause
				final long nativeInt4 = materialColor.id;
				statement.f.bindLong(6, nativeInt4);
			}
		};
	}

	public final Converters converters = new Converters();

	public final k.u.c<SubjectSummary> insertionAdapter;

	public final k.u.b_2<app.arrange.dao.SubjectSummary> updateAdapter;

	public final k.u.b_2<app.arrange.dao.SubjectSummary> deletionAdapter;

	public final k.u.i database;

	public SubjectSummary findById(final long index)
	{
		final String sql = "SELECT * FROM `subject` WHERE ID IS ?";
		final k.u.k_2 statement = k.u.k_2.c(sql, 1);
		statement.d(1, index);
		database.b();
		final k.u.i db = database;
		final Cursor cursor = k.u.q.b_2.a(db, statement, false, null);
		try
		{
			// Column positions are looked up by name, so the mapping still holds if SELECT *
			// returns the columns in another order.
			final int n = k.s.u.j.b_2.i(cursor, "ID");
			final int n2 = k.s.u.j.b_2.i(cursor, "name");
			final int n3 = k.s.u.j.b_2.i(cursor, "colorStyle");
			final int n4 = k.s.u.j.b_2.i(cursor, "createTime");
			final int n5 = k.s.u.j.b_2.i(cursor, "updateTime");
			// Remains null when no row has the id, so callers receive null rather than an
			// exception.
			SubjectSummary group2 = null;
			if (cursor.moveToFirst())
			{
				final long nativeLong = cursor.getLong(n);
				final String nativeString = cursor.getString(n2);
				final String colorStyle_ref = cursor.getString(n3);
				final MaterialColor colorStyle = converters.parseColorStyle(colorStyle_ref);
				final long nativeLong2 = cursor.getLong(n4);
				final long nativeLong3 = cursor.getLong(n5);
				group2 = new SubjectSummary(nativeLong, nativeString, colorStyle, nativeLong2, nativeLong3);
			}
			final SubjectSummary group = group2;
			return group;
		}
		finally
		{
			// Cursor and statement are released in finally, even when a read or a conversion
			// throws.
			cursor.close();
			statement.j();
		}
	}

	public List<SubjectSummary> findAll()
	{
		final String sql = "SELECT * FROM `subject`";
		final k.u.k_2 statement = k.u.k_2.c(sql, 0);
		database.b();
		final k.u.i db = database;
		final Cursor cursor = k.u.q.b_2.a(db, statement, false, null);
		try
		{
			final int n = k.s.u.j.b_2.i(cursor, "ID");
			final int n2 = k.s.u.j.b_2.i(cursor, "name");
			final int n3 = k.s.u.j.b_2.i(cursor, "colorStyle");
			final int n4 = k.s.u.j.b_2.i(cursor, "createTime");
			final int n5 = k.s.u.j.b_2.i(cursor, "updateTime");
			// A table with no rows gives an empty list, never null.
			final ArrayList<SubjectSummary> list = new ArrayList<>(cursor.getCount());
			while (cursor.moveToNext())
			{
				final long nativeLong = cursor.getLong(n);
				final String nativeString = cursor.getString(n2);
				final String colorStyle_ref = cursor.getString(n3);
				final MaterialColor color = converters.parseColorStyle(colorStyle_ref);
				final long nativeLong2 = cursor.getLong(n4);
				final long nativeLong3 = cursor.getLong(n5);
				final SubjectSummary entity = new SubjectSummary(nativeLong, nativeString, color, nativeLong2, nativeLong3);
				list.add(entity);
			}
			final ArrayList<SubjectSummary> arrayList2 = list;
			return arrayList2;
		}
		finally
		{
			cursor.close();
			statement.j();
		}
	}
}
