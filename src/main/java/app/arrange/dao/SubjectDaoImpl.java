/*
 * Reads and writes rows of the subject table through Room, and maps each five-column row (ID,
 * name, colorStyle, createTime, updateTime) to a SubjectSummary. The constructor builds three
 * adapters for insert, delete and update, and each one binds an entity's fields to positional
 * parameters. The finder methods run SELECT queries and rebuild objects from cursor rows. The
 * shared converters translate colorStyle between MaterialColor and its stored text in both
 * directions. findById and findAll close the cursor and release the pooled query in finally. The
 * write methods run inside runInTransaction, and observeById gives its query to
 * SubjectQueryCallable so the result is read again whenever the subject table changes.
 */
package app.arrange.dao;

import android.database.Cursor;

import app.model.color.MaterialColor;

import java.util.ArrayList;
import java.util.List;

final public class SubjectDaoImpl implements SubjectMarker
{
	public SubjectDaoImpl(final androidx.room.RoomDatabase db)
	{
		database = db;
		// Binding order must match the column list in createQuery: 1 is ID, 2 name, 3 colorStyle,
		// 4 createTime, 5 updateTime. OR ABORT makes a constraint conflict, such as a duplicate
		// ID, fail the statement with an exception instead of replacing the row.
		insertionAdapter = new androidx.room.EntityInsertionAdapter(db)
		{
			@Override
			public String createQuery()
			{
				return "INSERT OR ABORT INTO `subject` (`ID`,`name`,`colorStyle`,`createTime`,`updateTime`) VALUES (?,?,?,?,?)";
			}

			@Override
			public void bind(final androidx.sqlite.db.SupportSQLiteStatement statement, final Object item)
			{
				final SubjectSummary subjectGroup = (SubjectSummary) item;
				final long nativeInt = subjectGroup.id;
				statement.bindLong(1, nativeInt);
				final String name = subjectGroup.name;
				// A null name is stored as SQL NULL, because bindString is for non-null text.
				if (name == null)
				{
					statement.bindNull(2);
				}
				else
				{
					statement.bindString(2, name);
				}
				final String nativeString = converters.colorStyleToName(subjectGroup.colorStyle);
				if (nativeString == null)
				{
					statement.bindNull(3);
				}
				else
				{
					statement.bindString(3, nativeString);
				}
				final long nativeInt2 = subjectGroup.createTime;
				statement.bindLong(4, nativeInt2);
				final long nativeInt3 = subjectGroup.updateTime;
				statement.bindLong(5, nativeInt3);
			}
		};
		// The row is matched by ID alone, so no other field of the passed entity affects which
		// subject is removed.
		deletionAdapter = new androidx.room.EntityDeletionOrUpdateAdapter(db)
		{
			@Override
			public String createQuery()
			{
				return "DELETE FROM `subject` WHERE `ID` = ?";
			}

			@Override
			public void bind(final androidx.sqlite.db.SupportSQLiteStatement statement, final Object item)
			{
				final long nativeInt = ((SubjectSummary) item).id;
				statement.bindLong(1, nativeInt);
			}
		};
		// Every column, ID included, is rewritten from the entity for the row with that ID. handle
		// reports how many rows changed, so 0 means no subject had that ID.
		updateAdapter = new androidx.room.EntityDeletionOrUpdateAdapter(db)
		{
			@Override
			public String createQuery()
			{
				return "UPDATE OR ABORT `subject` SET `ID` = ?,`name` = ?,`colorStyle` = ?,`createTime` = ?,`updateTime` = ? WHERE `ID` = ?";
			}

			@Override
			public void bind(final androidx.sqlite.db.SupportSQLiteStatement statement, final Object item)
			{
				final SubjectSummary materialColor = (SubjectSummary) item;
				final long nativeInt = materialColor.id;
				statement.bindLong(1, nativeInt);
				final String name = materialColor.name;
				if (name == null)
				{
					statement.bindNull(2);
				}
				else
				{
					statement.bindString(2, name);
				}
				final String nativeString = converters.colorStyleToName(materialColor.colorStyle);
				if (nativeString == null)
				{
					statement.bindNull(3);
				}
				else
				{
					statement.bindString(3, nativeString);
				}
				final long nativeInt2 = materialColor.createTime;
				statement.bindLong(4, nativeInt2);
				final long nativeInt3 = materialColor.updateTime;
				statement.bindLong(5, nativeInt3);
				// The ID is bound a second time for the WHERE clause
				final long nativeInt4 = materialColor.id;
				statement.bindLong(6, nativeInt4);
			}
		};
	}

	/**
	 * Shared by all three adapters and by the finders. Field initializers run before the
	 * constructor body, so this is set before any adapter is built.
	 */
	public final Converters converters = new Converters();

	public final androidx.room.EntityInsertionAdapter<SubjectSummary> insertionAdapter;

	public final androidx.room.EntityDeletionOrUpdateAdapter<app.arrange.dao.SubjectSummary> updateAdapter;

	public final androidx.room.EntityDeletionOrUpdateAdapter<app.arrange.dao.SubjectSummary> deletionAdapter;

	public final androidx.room.RoomDatabase database;

	public SubjectSummary findById(final long index)
	{
		// For a bound long, IS acts like =. An ID with no row leaves the cursor empty, and the
		// method returns null.
		final String sql = "SELECT * FROM `subject` WHERE ID IS ?";
		final androidx.room.RoomSQLiteQuery statement = androidx.room.RoomSQLiteQuery.acquire(sql, 1);
		statement.bindLong(1, index);
		// Room throws if this blocking read is made inside a suspending transaction.
		database.assertNotSuspendingTransaction();
		final androidx.room.RoomDatabase db = database;
		// false tells DBUtil not to copy the cursor into memory first, and null means no
		// cancellation signal.
		final Cursor cursor = androidx.room.util.DBUtil.query(db, statement, false, null);
		try
		{
			// Positions are looked up by name because of SELECT *. A missing column throws here
			// instead of reading the wrong position.
			final int n = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "ID");
			final int n2 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "name");
			final int n3 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "colorStyle");
			final int n4 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "createTime");
			final int n5 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "updateTime");
			SubjectSummary group2 = null;
			// Only the first row is read. If there is none, group2 stays null.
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
			// The cursor is closed before the query goes back to Room's pool, and the query must
			// not be used after release.
			cursor.close();
			statement.release();
		}
	}

	public List<SubjectSummary> findAll()
	{
		final String sql = "SELECT * FROM `subject`";
		final androidx.room.RoomSQLiteQuery statement = androidx.room.RoomSQLiteQuery.acquire(sql, 0);
		database.assertNotSuspendingTransaction();
		final androidx.room.RoomDatabase db = database;
		final Cursor cursor = androidx.room.util.DBUtil.query(db, statement, false, null);
		try
		{
			final int n = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "ID");
			final int n2 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "name");
			final int n3 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "colorStyle");
			final int n4 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "createTime");
			final int n5 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "updateTime");
			// getCount presizes the list, and an empty table gives an empty list rather than null.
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
			statement.release();
		}
	}

  @Override
  public androidx.lifecycle.LiveData<SubjectSummary> observeById(long id) {
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM `subject` WHERE ID IS ?", 1);
    _statement.bindLong(1, id);
    // The LiveData watches the subject table and reruns the callable after each change. The bound
    // query is handed over and is not released here.
    return (androidx.lifecycle.LiveData) database.getInvalidationTracker().createLiveData(new String[] {"subject"}, false, new SubjectQueryCallable(this, _statement));
  }

  @Override
  public long getMaxId() {
    // IFNULL turns the NULL that MAX gives on an empty table into 0. With IDs 3 and 7 the result
    // is 7.
    return database.compileStatement("SELECT IFNULL(MAX(`ID`), 0) FROM `subject`").simpleQueryForLong();
  }

  @Override
  public int update(SubjectSummary entity) {
    // runInTransaction passes back the adapter's count of updated rows, and a failure rolls the
    // update back.
    return database.runInTransaction(() -> updateAdapter.handle(entity));
  }

  @Override
  public long insertAndReturnId(SubjectSummary entity) {
    // Returns the row ID SQLite assigns. An abort caused by OR ABORT propagates out of the
    // transaction.
    return database.runInTransaction(() -> insertionAdapter.insertAndReturnId(entity));
  }

  @Override
  public void delete(SubjectSummary entity) {
    // An exception from the adapter rolls the deletion back and reaches the caller.
    database.runInTransaction(() -> { deletionAdapter.handle(entity); });
  }
}
