package app.it23.progressapp.greendao;

import android.database.Cursor;

import org.a.a.g;

/** 
 * DAO for table "PROGRESS_REGISTER_ORM".
*/
public class ProgressRegisterORMDao extends org.a.a.a_2 {

    public static final String TABLENAME = "PROGRESS_REGISTER_ORM";

    /**
     * Column properties of entity ProgressRegister.
    */
    public static class Properties {
        /**
         * Ordinals 0 and 1 must match the column order in createTable and the cursor offsets read
         * below; reordering one without the others misreads columns.
         */
        public final static g Id = new g(0, Long.class, "id", true, "_id");
        public final static g CreateTimeInMillis = new g(1, long.class, "createTimeInMillis", false, "CREATE_TIME_IN_MILLIS");
    }

    private DaoSession daoSession;


    public ProgressRegisterORMDao(org.a.a.c.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(org.a.a.a.a_2 db, boolean ifNotExists) {
        // With ifNotExists set, creating a table that already exists is skipped by SQLite instead
        // of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.a("CREATE TABLE " + constraint + "\"PROGRESS_REGISTER_ORM\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CREATE_TIME_IN_MILLIS\" INTEGER NOT NULL );"); // 1: createTimeInMillis
    }

    public Long readLongKey(Cursor cursor, int offset) {
        // A NULL _id yields a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    public ProgressRegister readEntityFromCursor(Cursor cursor, int offset) {
        ProgressRegister entity = new ProgressRegister(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1) // createTimeInMillis
        );
        return entity;
    }
     
    /** Attaches the entity to this DAO and hands it the session. */
    protected final void attachEntity(ProgressRegister entityFromCursor) {
        super.a(entityFromCursor);
        // Every attached entity gets the session passed to the constructor.
        entityFromCursor.setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    protected void a(Object entity) {
        attachEntity((ProgressRegister) entity);
    }

    /** @inheritdoc */
    @Override
    public Object c(Cursor cursor, int offset) {
        return readLongKey(cursor, offset);
    }

    /** @inheritdoc */
    @Override
    public Object d(Cursor cursor, int offset) {
        return readEntityFromCursor(cursor, offset);
    }

}
