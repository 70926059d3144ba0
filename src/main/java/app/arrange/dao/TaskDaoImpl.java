/*
 * Stores and queries rows of the task table through Room, and maps each eleven-column row to a
 * TaskSummary and back. The constructor builds three adapters that bind an entity's fields to the
 * insert, delete and update statements. Each finder acquires a pooled query, binds its arguments,
 * walks the cursor to rebuild TaskSummary objects, then closes the cursor and releases the query
 * in finally. The converters translate in both directions between colorStyle text and
 * MaterialColor, nullable longs and Date, and imguri text and ImageUriAttachment. Booleans are
 * stored as 1 or 0. observeById gives its query to TaskLoadCallable for a LiveData that follows
 * the task table, and the write methods run inside transactions.
 */
package app.arrange.dao;

import android.database.Cursor;

import app.it23.arrange.definitions.ImageUriAttachment;
import app.model.color.MaterialColor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final public class TaskDaoImpl implements TaskMarker
{
	public TaskDaoImpl(final androidx.room.RoomDatabase db)
	{
		database = db;
		// Parameters 1 to 11 must follow the column order in createQuery. A duplicate ID or other
		// constraint failure aborts the insert with an exception rather than replacing the row.
		insertionAdapter = new androidx.room.EntityInsertionAdapter(db)
		{
			@Override
			public String createQuery()
			{
				return "INSERT OR ABORT INTO `task` (`ID`,`content`,`colorStyle`,`doneTime`,`closed`,`reminderTime`,`postpone`,`imguri`,`timeUsage`,`createTime`,`updateTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
			}

			@Override
			public void bind(final androidx.sqlite.db.SupportSQLiteStatement statement, final Object item)
			{
				final TaskSummary checklistItem = (TaskSummary) item;
				final long nativeInt = checklistItem.id;
				statement.bindLong(1, nativeInt);
				final String content = checklistItem.content;
				// Null content is stored as SQL NULL, because bindString is for non-null text.
				if (content == null)
				{
					statement.bindNull(2);
				}
				else
				{
					statement.bindString(2, content);
				}
				final String nativeString = converters.colorStyleToName(checklistItem.colorStyle);
				if (nativeString == null)
				{
					statement.bindNull(3);
				}
				else
				{
					statement.bindString(3, nativeString);
				}
				// dateToMillis yields a boxed Long, so a missing doneTime is stored as NULL rather
				// than a number. findDoneBetween depends on this, since NULL never passes its
				// range test.
				final Long dateToTimestamp = converters.dateToMillis(checklistItem.doneTime);
				if (dateToTimestamp == null)
				{
					statement.bindNull(4);
				}
				else
				{
					final long nativeLong = dateToTimestamp;
					statement.bindLong(4, nativeLong);
				}
				// closed is written as 1 or 0, and the readers treat any nonzero value as true.
				final long nativeInt2 = checklistItem.closed ? 1 : 0;
				statement.bindLong(5, nativeInt2);
				final Long dateToTimestamp2 = converters.dateToMillis(checklistItem.reminderTime);
				if (dateToTimestamp2 == null)
				{
					statement.bindNull(6);
				}
				else
				{
					final long nativeLong2 = dateToTimestamp2;
					statement.bindLong(6, nativeLong2);
				}
				final long nativeInt3 = checklistItem.postpone ? 1 : 0;
				statement.bindLong(7, nativeInt3);
				// An attachment is stored as its uri's string form, and no attachment leaves the
				// column NULL. On read, this text goes to parseImageUri.
				final ImageUriAttachment imageUri = checklistItem.imageUri;
				String string;
				if (imageUri == null)
				{
					string = null;
				}
				else
				{
					string = imageUri.uri.toString();
				}
				if (string == null)
				{
					statement.bindNull(8);
				}
				else
				{
					statement.bindString(8, string);
				}
				// timeUsage, createTime and updateTime are plain longs and are bound as numbers,
				// never as NULL.
				final long nativeInt4 = checklistItem.timeUsage;
				statement.bindLong(9, nativeInt4);
				final long nativeInt5 = checklistItem.createTime;
				statement.bindLong(10, nativeInt5);
				final long nativeInt6 = checklistItem.updateTime;
				statement.bindLong(11, nativeInt6);
			}
		};
		// Only the ID is bound, so the rest of the entity does not affect which row is deleted.
		deletionAdapter = new androidx.room.EntityDeletionOrUpdateAdapter(db)
		{
			@Override
			public String createQuery()
			{
				return "DELETE FROM `task` WHERE `ID` = ?";
			}

			@Override
			public void bind(final androidx.sqlite.db.SupportSQLiteStatement statement, final Object item)
			{
				final long nativeInt = ((TaskSummary) item).id;
				statement.bindLong(1, nativeInt);
			}
		};
		// Rewrites all eleven columns from the entity, ID included, for the row whose ID matches.
		// The bind order mirrors the insert adapter, with the WHERE ID appended as parameter 12.
		updateAdapter = new androidx.room.EntityDeletionOrUpdateAdapter(db)
		{
			@Override
			public String createQuery()
			{
				return "UPDATE OR ABORT `task` SET `ID` = ?,`content` = ?,`colorStyle` = ?,`doneTime` = ?,`closed` = ?,`reminderTime` = ?,`postpone` = ?,`imguri` = ?,`timeUsage` = ?,`createTime` = ?,`updateTime` = ? WHERE `ID` = ?";
			}

			@Override
			public void bind(final androidx.sqlite.db.SupportSQLiteStatement statement, final Object item)
			{
				final TaskSummary checklistItemGroup = (TaskSummary) item;
				final long nativeInt = checklistItemGroup.id;
				statement.bindLong(1, nativeInt);
				final String content = checklistItemGroup.content;
				if (content == null)
				{
					statement.bindNull(2);
				}
				else
				{
					statement.bindString(2, content);
				}
				final String nativeString = converters.colorStyleToName(checklistItemGroup.colorStyle);
				if (nativeString == null)
				{
					statement.bindNull(3);
				}
				else
				{
					statement.bindString(3, nativeString);
				}
				// These are the same conversions the insert adapter uses, so inserting and
				// updating from one entity store identical values.
				final Long dateToTimestamp = converters.dateToMillis(checklistItemGroup.doneTime);
				if (dateToTimestamp == null)
				{
					statement.bindNull(4);
				}
				else
				{
					final long nativeLong = dateToTimestamp;
					statement.bindLong(4, nativeLong);
				}
				final long nativeInt2 = checklistItemGroup.closed ? 1 : 0;
				statement.bindLong(5, nativeInt2);
				final Long dateToTimestamp2 = converters.dateToMillis(checklistItemGroup.reminderTime);
				if (dateToTimestamp2 == null)
				{
					statement.bindNull(6);
				}
				else
				{
					final long nativeLong2 = dateToTimestamp2;
					statement.bindLong(6, nativeLong2);
				}
				final long nativeInt3 = checklistItemGroup.postpone ? 1 : 0;
				statement.bindLong(7, nativeInt3);
				final ImageUriAttachment imageUri = checklistItemGroup.imageUri;
				String string;
				if (imageUri == null)
				{
					string = null;
				}
				else
				{
					string = imageUri.uri.toString();
				}
				if (string == null)
				{
					statement.bindNull(8);
				}
				else
				{
					statement.bindString(8, string);
				}
				final long nativeInt4 = checklistItemGroup.timeUsage;
				statement.bindLong(9, nativeInt4);
				final long nativeInt5 = checklistItemGroup.createTime;
				statement.bindLong(10, nativeInt5);
				final long nativeInt6 = checklistItemGroup.updateTime;
				statement.bindLong(11, nativeInt6);
				// The ID is bound a second time for the WHERE clause
				final long nativeInt7 = checklistItemGroup.id;
				statement.bindLong(12, nativeInt7);
			}
		};
	}



	/**
	 * Initialized before the constructor body runs, so the adapters built there can use it. Every
	 * read and write in this class shares it.
	 */
	public final Converters converters = new Converters();

	public final androidx.room.EntityInsertionAdapter<TaskSummary> insertionAdapter;

	public final androidx.room.EntityDeletionOrUpdateAdapter<app.arrange.dao.TaskSummary> updateAdapter;

	public final androidx.room.EntityDeletionOrUpdateAdapter<app.arrange.dao.TaskSummary> deletionAdapter;

	public final androidx.room.RoomDatabase database;

	public TaskSummary findById(final long index)
	{
		// An ID with no row leaves the cursor empty, and the method returns null.
		final String sql = "SELECT * FROM task WHERE ID IS ?";
		final androidx.room.RoomSQLiteQuery statement = androidx.room.RoomSQLiteQuery.acquire(sql, 1);
		statement.bindLong(1, index);
		// Room throws if this blocking read is made inside a suspending transaction.
		database.assertNotSuspendingTransaction();
		final androidx.room.RoomDatabase db = database;
		final Cursor cursor = androidx.room.util.DBUtil.query(db, statement, false, null);
		try
		{
			// Positions are looked up by name because of SELECT *. A missing column throws
			// IllegalArgumentException instead of reading the wrong position.
			final int n = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "ID");
			final int n2 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "content");
			final int n3 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "colorStyle");
			final int n4 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "doneTime");
			final int n5 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "closed");
			final int n6 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "reminderTime");
			final int n7 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "postpone");
			final int n8 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "imguri");
			final int n9 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "timeUsage");
			final int n10 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "createTime");
			final int n11 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "updateTime");
			TaskSummary checklistItemGroup2 = null;
			if (cursor.moveToFirst())
			{
				final long nativeLong = cursor.getLong(n);
				final String nativeString = cursor.getString(n2);
				final String colorStyle_ref = cursor.getString(n3);
				final MaterialColor colorStyle = converters.parseColorStyle(colorStyle_ref);
				Long j;
				// isNull is checked first because getLong cannot tell a NULL from a stored 0, and
				// a 0 would turn a missing doneTime into a real date.
				j = cursor.isNull(n4) ? null : cursor.getLong(n4);
				final Date millisToDate = converters.millisToDate(j);
				// Any nonzero stored value reads as true.
				final boolean nativeBoolean = cursor.getInt(n5) != 0;
				Long j3;
				j3 = cursor.isNull(n6) ? null : cursor.getLong(n6);
				final Date millisToDate2 = converters.millisToDate(j3);
				final boolean nativeBoolean2 = cursor.getInt(n7) != 0;
				final String nativeString2 = cursor.getString(n8);
				final ImageUriAttachment parseImageUri = converters.parseImageUri(nativeString2);
				final long nativeLong2 = cursor.getLong(n9);
				final long nativeLong3 = cursor.getLong(n10);
				final long nativeLong4 = cursor.getLong(n11);
				// Arguments are passed in the order the columns were read: ID, content,
				// colorStyle, doneTime, closed, reminderTime, postpone, image, timeUsage,
				// createTime, updateTime.
				checklistItemGroup2 = new TaskSummary(nativeLong, nativeString, colorStyle, millisToDate, nativeBoolean, millisToDate2, nativeBoolean2, parseImageUri, nativeLong2, nativeLong3, nativeLong4);
			}
			final TaskSummary group = checklistItemGroup2;
			return group;
		}
		finally
		{
			cursor.close();
			// The cursor is closed before the query goes back to Room's pool, and the query must
			// not be touched after release.
			statement.release();
		}
	}

	public List<TaskSummary> findByColorStyle(final MaterialColor materialColor)
	{
		// IS rather than = lets a null color match rows whose colorStyle is NULL. If
		// colorStyleToName gives null, NULL IS NULL is true, while NULL = NULL would match
		// nothing.
		final String sql = "SELECT * FROM task WHERE colorStyle IS ?";
		final androidx.room.RoomSQLiteQuery statement = androidx.room.RoomSQLiteQuery.acquire(sql, 1);
		// The color is encoded by the same converter the adapters use when writing, so the text
		// compared here is the text that was stored.
		final String nativeString = converters.colorStyleToName(materialColor);
		if (nativeString == null)
		{
			statement.bindNull(1);
		}
		else
		{
			statement.bindString(1, nativeString);
		}
		database.assertNotSuspendingTransaction();
		final androidx.room.RoomDatabase db = database;
		final Cursor cursor = androidx.room.util.DBUtil.query(db, statement, false, null);
		try
		{
			final int n = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "ID");
			final int n2 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "content");
			final int n3 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "colorStyle");
			final int n4 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "doneTime");
			final int n5 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "closed");
			final int n6 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "reminderTime");
			final int n7 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "postpone");
			final int n8 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "imguri");
			final int n9 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "timeUsage");
			final int n10 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "createTime");
			final int n11 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "updateTime");
			// Presized from the row count. No matching row gives an empty list.
			final ArrayList<TaskSummary> list = new ArrayList<>(cursor.getCount());
			while (cursor.moveToNext())
			{
				final long nativeLong = cursor.getLong(n);
				final String nativeString2 = cursor.getString(n2);
				final String colorStyle_ref = cursor.getString(n3);
				final MaterialColor colorStyle = converters.parseColorStyle(colorStyle_ref);
				Long j;
				if (cursor.isNull(n4))
				{
					j = null;
				}
				else
				{
					j = cursor.getLong(n4);
				}
				// millisToDate gets null for a NULL column, which keeps a missing date apart from
				// a zero timestamp.
				final Date millisToDate = converters.millisToDate(j);
				final boolean nativeBoolean = cursor.getInt(n5) != 0;
				Long j3;
				if (cursor.isNull(n6))
				{
					j3 = null;
				}
				else
				{
					j3 = cursor.getLong(n6);
				}
				final Date millisToDate2 = converters.millisToDate(j3);
				final boolean nativeBoolean2 = cursor.getInt(n7) != 0;
				final String nativeString3 = cursor.getString(n8);
				final ImageUriAttachment parseImageUri = converters.parseImageUri(nativeString3);
				final long nativeLong2 = cursor.getLong(n9);
				final long nativeLong3 = cursor.getLong(n10);
				final long nativeLong4 = cursor.getLong(n11);
				final TaskSummary entity = new TaskSummary(nativeLong, nativeString2, colorStyle, millisToDate, nativeBoolean, millisToDate2, nativeBoolean2, parseImageUri, nativeLong2, nativeLong3, nativeLong4);
				list.add(entity);
			}
			final ArrayList<TaskSummary> arrayList2 = list;
			return arrayList2;
		}
		finally
		{
			cursor.close();
			statement.release();
		}
	}

	public List<TaskSummary> findDoneBetween(final long from, final long to)
	{
		// The range is half-open: with from 1000 and to 2000, a doneTime of 1000 is included and
		// 2000 is not. Rows whose doneTime is NULL never match, and a from that is not below to
		// returns nothing.
		final String sql = "SELECT * FROM task WHERE doneTime >= ? and doneTime < ? ";
		final androidx.room.RoomSQLiteQuery statement = androidx.room.RoomSQLiteQuery.acquire(sql, 2);
		// from and to are compared directly with the stored column, so they must be in the units
		// dateToMillis writes.
		statement.bindLong(1, from);
		statement.bindLong(2, to);
		database.assertNotSuspendingTransaction();
		final androidx.room.RoomDatabase db = database;
		final Cursor cursor = androidx.room.util.DBUtil.query(db, statement, false, null);
		try
		{
			final int n = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "ID");
			final int n2 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "content");
			final int n3 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "colorStyle");
			final int n4 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "doneTime");
			final int n5 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "closed");
			final int n6 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "reminderTime");
			final int n7 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "postpone");
			final int n8 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "imguri");
			final int n9 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "timeUsage");
			final int n10 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "createTime");
			final int n11 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "updateTime");
			// Rows come back in no fixed order, because the query has no ORDER BY.
			final ArrayList<TaskSummary> list = new ArrayList<>(cursor.getCount());
			while (cursor.moveToNext())
			{
				final long nativeLong = cursor.getLong(n);
				final String nativeString = cursor.getString(n2);
				final String colorStyle_ref = cursor.getString(n3);
				final MaterialColor colorStyle = converters.parseColorStyle(colorStyle_ref);
				Long j3;
				if (cursor.isNull(n4))
				{
					j3 = null;
				}
				else
				{
					j3 = cursor.getLong(n4);
				}
				final Date millisToDate = converters.millisToDate(j3);
				final boolean nativeBoolean = cursor.getInt(n5) != 0;
				Long j4;
				if (cursor.isNull(n6))
				{
					j4 = null;
				}
				else
				{
					j4 = cursor.getLong(n6);
				}
				final Date millisToDate2 = converters.millisToDate(j4);
				final boolean nativeBoolean2 = cursor.getInt(n7) != 0;
				final String nativeString2 = cursor.getString(n8);
				final ImageUriAttachment parseImageUri = converters.parseImageUri(nativeString2);
				final long nativeLong2 = cursor.getLong(n9);
				final long nativeLong3 = cursor.getLong(n10);
				final long nativeLong4 = cursor.getLong(n11);
				final TaskSummary entity = new TaskSummary(nativeLong, nativeString, colorStyle, millisToDate, nativeBoolean, millisToDate2, nativeBoolean2, parseImageUri, nativeLong2, nativeLong3, nativeLong4);
				list.add(entity);
			}
			final ArrayList<TaskSummary> arrayList2 = list;
			return arrayList2;
		}
		finally
		{
			cursor.close();
			statement.release();
		}
	}

	public List<TaskSummary> findRecent(final int limit)
	{
		// Newest updateTime comes first. With limit 3 and five tasks, the three most recently
		// updated come back. In SQLite a negative LIMIT means no limit, and 0 returns no rows.
		final String sql = "SELECT * FROM task ORDER BY updateTime DESC LIMIT ?";
		final androidx.room.RoomSQLiteQuery statement = androidx.room.RoomSQLiteQuery.acquire(sql, 1);
		statement.bindLong(1, limit);
		database.assertNotSuspendingTransaction();
		final androidx.room.RoomDatabase db = database;
		final Cursor cursor = androidx.room.util.DBUtil.query(db, statement, false, null);
		try
		{
			final int n = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "ID");
			final int n2 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "content");
			final int n3 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "colorStyle");
			final int n4 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "doneTime");
			final int n5 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "closed");
			final int n6 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "reminderTime");
			final int n7 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "postpone");
			final int n8 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "imguri");
			final int n9 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "timeUsage");
			final int n10 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "createTime");
			final int n11 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "updateTime");
			// Rows tied on updateTime may come back in any order, because SQLite does not fix the
			// order of ties.
			final ArrayList<TaskSummary> list = new ArrayList<>(cursor.getCount());
			while (cursor.moveToNext())
			{
				final long nativeLong = cursor.getLong(n);
				final String nativeString = cursor.getString(n2);
				final String colorStyle_ref = cursor.getString(n3);
				final MaterialColor colorStyle = converters.parseColorStyle(colorStyle_ref);
				Long j3;
				if (cursor.isNull(n4))
				{
					j3 = null;
				}
				else
				{
					j3 = cursor.getLong(n4);
				}
				final Date millisToDate = converters.millisToDate(j3);
				final boolean nativeBoolean = cursor.getInt(n5) != 0;
				Long j4;
				if (cursor.isNull(n6))
				{
					j4 = null;
				}
				else
				{
					j4 = cursor.getLong(n6);
				}
				final Date millisToDate2 = converters.millisToDate(j4);
				final boolean nativeBoolean2 = cursor.getInt(n7) != 0;
				final String nativeString2 = cursor.getString(n8);
				final ImageUriAttachment parseImageUri = converters.parseImageUri(nativeString2);
				final long nativeLong2 = cursor.getLong(n9);
				final long nativeLong3 = cursor.getLong(n10);
				final long nativeLong4 = cursor.getLong(n11);
				final TaskSummary entity = new TaskSummary(nativeLong, nativeString, colorStyle, millisToDate, nativeBoolean, millisToDate2, nativeBoolean2, parseImageUri, nativeLong2, nativeLong3, nativeLong4);
				list.add(entity);
			}
			final ArrayList<TaskSummary> arrayList2 = list;
			return arrayList2;
		}
		finally
		{
			cursor.close();
			statement.release();
		}
	}

	public List<TaskSummary> searchByContent(final String content)
	{
		// The argument is used as a LIKE pattern as given, so the caller adds any % or _
		// wildcards. For example, "%milk%" finds content containing milk. SQLite's LIKE ignores
		// case only for ASCII letters.
		final String sql = "SELECT * FROM task WHERE content LIKE ?";
		final androidx.room.RoomSQLiteQuery statement = androidx.room.RoomSQLiteQuery.acquire(sql, 1);
		// Without wildcards, LIKE matches only content equal to the whole argument, apart from
		// ASCII case.
		statement.bindString(1, content);
		database.assertNotSuspendingTransaction();
		final androidx.room.RoomDatabase db = database;
		final Cursor cursor = androidx.room.util.DBUtil.query(db, statement, false, null);
		try
		{
			final int n = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "ID");
			final int n2 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "content");
			final int n3 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "colorStyle");
			final int n4 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "doneTime");
			final int n5 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "closed");
			final int n6 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "reminderTime");
			final int n7 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "postpone");
			final int n8 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "imguri");
			final int n9 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "timeUsage");
			final int n10 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "createTime");
			final int n11 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "updateTime");
			// Rows whose content is NULL never match LIKE and so never appear here.
			final ArrayList<TaskSummary> list = new ArrayList<>(cursor.getCount());
			while (cursor.moveToNext())
			{
				final long nativeLong = cursor.getLong(n);
				final String nativeString = cursor.getString(n2);
				final String colorStyle_ref = cursor.getString(n3);
				final MaterialColor colorStyle = converters.parseColorStyle(colorStyle_ref);
				Long j3;
				if (cursor.isNull(n4))
				{
					j3 = null;
				}
				else
				{
					j3 = cursor.getLong(n4);
				}
				final Date millisToDate = converters.millisToDate(j3);
				final boolean nativeBoolean = cursor.getInt(n5) != 0;
				Long j4;
				if (cursor.isNull(n6))
				{
					j4 = null;
				}
				else
				{
					j4 = cursor.getLong(n6);
				}
				final Date millisToDate2 = converters.millisToDate(j4);
				final boolean nativeBoolean2 = cursor.getInt(n7) != 0;
				final String nativeString2 = cursor.getString(n8);
				final ImageUriAttachment parseImageUri = converters.parseImageUri(nativeString2);
				final long nativeLong2 = cursor.getLong(n9);
				final long nativeLong3 = cursor.getLong(n10);
				final long nativeLong4 = cursor.getLong(n11);
				final TaskSummary entity = new TaskSummary(nativeLong, nativeString, colorStyle, millisToDate, nativeBoolean, millisToDate2, nativeBoolean2, parseImageUri, nativeLong2, nativeLong3, nativeLong4);
				list.add(entity);
			}
			final ArrayList<TaskSummary> arrayList2 = list;
			return arrayList2;
		}
		finally
		{
			cursor.close();
			statement.release();
		}
	}

	public List<String> findRecentContents(final int limit)
	{
		// Only the content column is selected and duplicates are removed, with at most limit
		// values returned.
		final String sql = "SELECT DISTINCT content FROM task ORDER BY updateTime DESC LIMIT ?";
		final androidx.room.RoomSQLiteQuery statement = androidx.room.RoomSQLiteQuery.acquire(sql, 1);
		// The same limit rules as findRecent apply: a negative value returns every distinct
		// content and 0 returns none.
		statement.bindLong(1, limit);
		database.assertNotSuspendingTransaction();
		final androidx.room.RoomDatabase db = database;
		final Cursor cursor = androidx.room.util.DBUtil.query(db, statement, false, null);
		try
		{
			final ArrayList<String> list = new ArrayList<>(cursor.getCount());
			while (cursor.moveToNext())
			{
				// Index 0 is the only selected column. A NULL content comes back as a null element
				// in the list.
				final String item = cursor.getString(0);
				list.add(item);
			}
			final ArrayList<String> arrayList2 = list;
			return arrayList2;
		}
		finally
		{
			cursor.close();
			statement.release();
		}
	}

	public void delete(final app.arrange.dao.TaskSummary checklistItemGroup)
	{
		// The transaction is managed explicitly here, unlike the runInTransaction calls in the
		// other write methods.
		database.assertNotSuspendingTransaction();
		database.beginTransaction();
		try
		{
			deletionAdapter.handle(checklistItemGroup);
			// If handle throws, this line is skipped, and endTransaction then rolls the deletion
			// back.
			database.setTransactionSuccessful();
		}
		finally
		{
			database.endTransaction();
		}
	}

  @Override
  public androidx.lifecycle.LiveData<TaskSummary> observeById(long id) {
    // The query is bound once here, stays with TaskLoadCallable, and is not released by this
    // method.
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM `task` WHERE ID IS ?", 1);
    _statement.bindLong(1, id);
    // The LiveData reruns the callable whenever the task table is invalidated. The false flag
    // means the query is not run inside a transaction.
    return (androidx.lifecycle.LiveData) database.getInvalidationTracker().createLiveData(new String[] {"task"}, false, new TaskLoadCallable(this, _statement));
  }

  @Override
  public long getMaxId() {
    // IFNULL makes an empty table report 0 instead of NULL. With IDs 2, 5 and 9 the result is 9.
    return database.compileStatement("SELECT IFNULL(MAX(`ID`), 0) FROM `task`").simpleQueryForLong();
  }

  @Override
  public int update(TaskSummary entity) {
    // Returns the number of rows updated, which is 0 if no task has the entity's ID. A failure
    // rolls the transaction back.
    return database.runInTransaction(() -> updateAdapter.handle(entity));
  }

  @Override
  public long insertAndReturnId(TaskSummary entity) {
    // Returns the row ID SQLite assigns to the new task. An abort caused by OR ABORT propagates
    // and rolls back the transaction.
    return database.runInTransaction(() -> insertionAdapter.insertAndReturnId(entity));
  }
}
