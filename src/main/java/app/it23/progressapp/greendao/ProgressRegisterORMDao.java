/*
 * Maps ProgressRegister objects to the PROGRESS_REGISTER_ORM SQLite table for greenDAO's
 * AbstractDao, which calls these hooks when it queries and inserts. Reads take the columns from a
 * cursor row, starting at a given offset. Writes bind the entity's fields to statement parameters,
 * and after an insert the new row id is copied back onto the entity. Attached entities also
 * receive the session held in daoSession.
 */
package app.it23.progressapp.greendao;

import android.database.Cursor;

import org.greenrobot.greendao.Property;

/** 
 * DAO for table "PROGRESS_REGISTER_ORM".
*/
public class ProgressRegisterORMDao extends org.greenrobot.greendao.AbstractDao {

    public static final String TABLENAME = "PROGRESS_REGISTER_ORM";

    /**
     * Column properties of entity ProgressRegister.
    */
    public static class Properties {
        /**
         * Column 0 is the primary key. It is a boxed Long so an entity that has not been saved yet
         * can carry null.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Column 1 is a primitive long, matching the NOT NULL column.
         */
        public final static Property CreateTimeInMillis = new Property(1, long.class, "createTimeInMillis", false, "CREATE_TIME_IN_MILLIS");
    }

    private DaoSession daoSession;


    public ProgressRegisterORMDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true, repeated calls leave an existing table in place instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PROGRESS_REGISTER_ORM\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CREATE_TIME_IN_MILLIS\" INTEGER NOT NULL );"); // 1: createTimeInMillis
    }

    public Long readLongKey(Cursor cursor, int offset) {
        // The offset lets this table's columns sit after other columns in the same cursor row;
        // with offset 3, the id is read from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    public ProgressRegister readEntityFromCursor(Cursor cursor, int offset) {
        // The create time is read without a null check because its column is NOT NULL.
        ProgressRegister entity = new ProgressRegister(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1) // createTimeInMillis
        );
        return entity;
    }
     
    /** Attaches the entity to this DAO and hands it the session. */
    protected final void attachEntity(ProgressRegister entityFromCursor) {
        super.attachEntity(entityFromCursor);
        entityFromCursor.setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(Object entity) {
        attachEntity((ProgressRegister) entity);
    }

    /** @inheritdoc */
    @Override
    public Object readKey(Cursor cursor, int offset) {
        return readLongKey(cursor, offset);
    }

    /** @inheritdoc */
    @Override
    public Object readEntity(Cursor cursor, int offset) {
        return readEntityFromCursor(cursor, offset);
    }

    // The members AbstractDao leaves abstract, as greenDAO's generator writes them.
    @Override
    protected void readEntity(Cursor cursor, Object entity, int offset) {
        ProgressRegister register = (ProgressRegister) entity;
        // Refreshes an existing instance in place instead of building a new one.
        register.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        register.setCreateTimeInMillis(cursor.getLong(offset + 1));
    }

    @Override
    protected void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, Object entity) {
        ProgressRegister register = (ProgressRegister) entity;
        // Clearing first stops a value bound for an earlier entity from staying on a reused
        // statement.
        stmt.clearBindings();
        Long id = register.getId();
        // A null id leaves parameter 1 unbound (NULL), so AUTOINCREMENT assigns the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, register.getCreateTimeInMillis());
    }

    /**
     * Same binding as above, for Android's own statement type.
     */
    @Override
    protected void bindValues(android.database.sqlite.SQLiteStatement stmt, Object entity) {
        ProgressRegister register = (ProgressRegister) entity;
        stmt.clearBindings();
        Long id = register.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, register.getCreateTimeInMillis());
    }

    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        ((ProgressRegister) entity).setId(rowId);
        // For an INTEGER PRIMARY KEY column, the rowid is the _id value.
        return rowId;
    }

    @Override
    protected Object getKey(Object entity) {
        // A null entity yields a null key.
        return entity != null ? ((ProgressRegister) entity).getId() : null;
    }

    @Override
    protected boolean hasKey(Object entity) {
        // True once an id is set, either by the caller or by updateKeyAfterInsert.
        return ((ProgressRegister) entity).getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
