/*
 * Backs the UserDatabase with five SQLite tables (keyvalue, family, task, plan and subject) and
 * has five DAO getters, each of which builds its object on the first call and caches it.
 * createOpenHelper plugs a RoomOpenHelper delegate into the configured helper factory, so the
 * delegate's callbacks run the create, drop, validate and open steps. onOpen stores the live
 * connection and starts the invalidation tracker, which watches the table list returned by
 * createInvalidationTracker. The table names appear in five places: the create SQL, the drop list,
 * validation, the tracker and the clear list. Adding or renaming a table means editing all five
 * together.
 */
package app.it23.arrange.repository.room;

import android.content.Context;

import app.arrange.dao.FamilyDaoImpl;
import app.arrange.dao.FamilyMarker;
import app.arrange.dao.KeyValueDaoImpl;
import app.arrange.dao.KeyValueMarker;
import app.arrange.dao.PlanDaoImpl;
import app.arrange.dao.PlanMarker;
import app.arrange.dao.SubjectDaoImpl;
import app.arrange.dao.SubjectMarker;
import app.arrange.dao.TaskDaoImpl;
import app.arrange.dao.TaskMarker;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class UserDatabase_Impl extends UserDatabase {

    /**
     * Cached DAO for keyValueDao(); it stays null until that getter first runs. volatile lets the
     * getter's unlocked null check see an instance that another thread published inside the lock.
     */
    public volatile KeyValueMarker _keyValueDao;

    /**
     * Cache for familyDao(), filled the same way as _keyValueDao.
     */
    public volatile FamilyMarker _familyDao;

    /**
     * Cache for taskDao(), filled the same way as _keyValueDao.
     */
    public volatile TaskMarker _taskDao;

    /**
     * Cache for planDao(), filled the same way as _keyValueDao.
     */
    public volatile PlanMarker _planDao;

    /**
     * Cache for subjectDao(), filled the same way as _keyValueDao.
     */
    public volatile SubjectMarker _subjectDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration aConfig) {
        // Delegate(1) gives the schema version this helper expects. The two strings after the
        // delegate are the identity hashes that RoomOpenHelper compares with the value stored in
        // room_master_table on open. The first of them is the exact string that createAllTables
        // writes there.
        RoomOpenHelper __openHelper = new RoomOpenHelper(aConfig, new RoomOpenHelper.Delegate(1) {
            // Every statement uses IF NOT EXISTS, so running this again does not fail on tables or
            // indexes that are already there.
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Schema statements run directly on the wrapped SQLiteDatabase.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `keyvalue` (`key` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`key`))");
                // frameworkDb is only a second name for _db, so the statements before and after
                // this line all go to the same connection.
                SupportSQLiteDatabase frameworkDb = _db;
                // key is already the primary key. This line adds a named unique index as well, and
                // onValidateSchema expects to find it as index_keyvalue_key, so removing it makes
                // validation fail.
                frameworkDb.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_keyvalue_key` ON `keyvalue` (`key`)");
                // The four-column key makes the whole (parent, parentID, child, childID) tuple the
                // row identity. One parent can link to many children and the reverse, but an
                // identical link cannot be stored twice.
                frameworkDb.execSQL("CREATE TABLE IF NOT EXISTS `family` (`parent` TEXT NOT NULL, `parentID` INTEGER NOT NULL, `child` TEXT NOT NULL, `childID` INTEGER NOT NULL, PRIMARY KEY(`parent`, `parentID`, `child`, `childID`))");
                // doneTime, reminderTime and imguri have no NOT NULL, so a task can be saved
                // without them. Every other column is required.
                frameworkDb.execSQL("CREATE TABLE IF NOT EXISTS `task` (`ID` INTEGER NOT NULL, `content` TEXT NOT NULL, `colorStyle` TEXT NOT NULL, `doneTime` INTEGER, `closed` INTEGER NOT NULL, `reminderTime` INTEGER, `postpone` INTEGER NOT NULL, `imguri` TEXT, `timeUsage` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`ID`))");
                // beginDate, endDate, milestone, suggestTaskID and suggestTaskWeight are the
                // nullable plan columns. The weights and the unit must always be present.
                frameworkDb.execSQL("CREATE TABLE IF NOT EXISTS `plan` (`ID` INTEGER NOT NULL, `name` TEXT NOT NULL, `colorStyle` TEXT NOT NULL, `beginDate` TEXT, `endDate` TEXT, `totalWeight` REAL NOT NULL, `doneWeight` REAL NOT NULL, `nextWeight` REAL NOT NULL, `milestone` REAL, `unit` TEXT NOT NULL, `suggestTaskID` INTEGER, `suggestTaskWeight` REAL, `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`ID`))");
                frameworkDb.execSQL("CREATE TABLE IF NOT EXISTS `subject` (`ID` INTEGER NOT NULL, `name` TEXT NOT NULL, `colorStyle` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`ID`))");
                frameworkDb.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on the fixed id 42 keeps this table at a single row, which is
                // overwritten rather than duplicated when the schema is created again.
                frameworkDb.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5ba43a42457de8795b0d6da6eb598b07')");
            }

            // Drops only the five entity tables. room_master_table stays in place, and the INSERT
            // OR REPLACE in createAllTables later overwrites its row.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                for (String table : new String[] {"keyvalue", "family", "task", "plan", "subject"}) {
                    // The concatenated names come only from the fixed array above, never from
                    // outside input.
                    _db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
                }
            }

            // Nothing extra is needed after creation, because all schema work happens in
            // createAllTables.
            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Keeps the opened connection in the inherited mDatabase field, then hands the
                // same connection to the invalidation tracker so it can set up change tracking
                // there.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
            }

            // Compares each table found on disk with the expected schema.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Column arguments are the name, the SQL type, the not-null flag and the position
                // in the primary key, where 0 means the column is outside the key. The first table
                // that differs from what TableInfo.read finds on disk ends validation, so the
                // later tables are not checked.
                final HashMap<String, TableInfo.Column> _columnsKeyvalue = new HashMap<String, TableInfo.Column>(2);
                _columnsKeyvalue.put("key", new TableInfo.Column("key", "TEXT", true, 1, null, 1));
                _columnsKeyvalue.put("value", new TableInfo.Column("value", "TEXT", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysKeyvalue = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesKeyvalue = new HashSet<TableInfo.Index>(1);
                _indicesKeyvalue.add(new TableInfo.Index("index_keyvalue_key", true, Arrays.asList("key")));
                final TableInfo _infoKeyvalue = new TableInfo("keyvalue", _columnsKeyvalue, _foreignKeysKeyvalue, _indicesKeyvalue);
                final TableInfo _existingKeyvalue = TableInfo.read(_db, "keyvalue");
                // TableInfo.equals compares columns, foreign keys and indices. Changing a type or
                // nullability in the CREATE SQL without a matching change in these maps makes this
                // return a failure.
                if (!_infoKeyvalue.equals(_existingKeyvalue)) {
                    // The message names the table and its entity class and prints both
                    // descriptions, so the differing column or index can be read straight from the
                    // error.
                    return new RoomOpenHelper.ValidationResult(false, "keyvalue(app.it23.arrange.repository.room.KeyValue).\n"
                            + " Expected:\n" + _infoKeyvalue + "\n"
                            + " Found:\n" + _existingKeyvalue);
                }
                final HashMap<String, TableInfo.Column> _columnsFamily = new HashMap<String, TableInfo.Column>(4);
                _columnsFamily.put("parent", new TableInfo.Column("parent", "TEXT", true, 1, null, 1));
                // Positions 1 to 4 follow the order of PRIMARY KEY(parent, parentID, child,
                // childID). Reordering the key in the CREATE statement without renumbering these
                // breaks the match.
                _columnsFamily.put("parentID", new TableInfo.Column("parentID", "INTEGER", true, 2, null, 1));
                _columnsFamily.put("child", new TableInfo.Column("child", "TEXT", true, 3, null, 1));
                _columnsFamily.put("childID", new TableInfo.Column("childID", "INTEGER", true, 4, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysFamily = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesFamily = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoFamily = new TableInfo("family", _columnsFamily, _foreignKeysFamily, _indicesFamily);
                final TableInfo _existingFamily = TableInfo.read(_db, "family");
                if (!_infoFamily.equals(_existingFamily)) {
                    return new RoomOpenHelper.ValidationResult(false, "family(app.it23.arrange.repository.room.Family).\n"
                            + " Expected:\n" + _infoFamily + "\n"
                            + " Found:\n" + _existingFamily);
                }
                final HashMap<String, TableInfo.Column> _columnsTask = new HashMap<String, TableInfo.Column>(11);
                _columnsTask.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, null, 1));
                _columnsTask.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, 1));
                _columnsTask.put("colorStyle", new TableInfo.Column("colorStyle", "TEXT", true, 0, null, 1));
                // The false flag here and on reminderTime and imguri mirrors the three task
                // columns that lack NOT NULL in createAllTables.
                _columnsTask.put("doneTime", new TableInfo.Column("doneTime", "INTEGER", false, 0, null, 1));
                _columnsTask.put("closed", new TableInfo.Column("closed", "INTEGER", true, 0, null, 1));
                _columnsTask.put("reminderTime", new TableInfo.Column("reminderTime", "INTEGER", false, 0, null, 1));
                _columnsTask.put("postpone", new TableInfo.Column("postpone", "INTEGER", true, 0, null, 1));
                _columnsTask.put("imguri", new TableInfo.Column("imguri", "TEXT", false, 0, null, 1));
                _columnsTask.put("timeUsage", new TableInfo.Column("timeUsage", "INTEGER", true, 0, null, 1));
                _columnsTask.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, 1));
                _columnsTask.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTask = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTask = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTask = new TableInfo("task", _columnsTask, _foreignKeysTask, _indicesTask);
                final TableInfo _existingTask = TableInfo.read(_db, "task");
                if (!_infoTask.equals(_existingTask)) {
                    return new RoomOpenHelper.ValidationResult(false, "task(app.it23.arrange.repository.room.TaskSummary).\n"
                            + " Expected:\n" + _infoTask + "\n"
                            + " Found:\n" + _existingTask);
                }
                final HashMap<String, TableInfo.Column> _columnsPlan = new HashMap<String, TableInfo.Column>(14);
                _columnsPlan.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, null, 1));
                _columnsPlan.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                _columnsPlan.put("colorStyle", new TableInfo.Column("colorStyle", "TEXT", true, 0, null, 1));
                // The nullable plan columns carry false here, matching the five plan columns
                // without NOT NULL in the CREATE statement.
                _columnsPlan.put("beginDate", new TableInfo.Column("beginDate", "TEXT", false, 0, null, 1));
                _columnsPlan.put("endDate", new TableInfo.Column("endDate", "TEXT", false, 0, null, 1));
                _columnsPlan.put("totalWeight", new TableInfo.Column("totalWeight", "REAL", true, 0, null, 1));
                _columnsPlan.put("doneWeight", new TableInfo.Column("doneWeight", "REAL", true, 0, null, 1));
                _columnsPlan.put("nextWeight", new TableInfo.Column("nextWeight", "REAL", true, 0, null, 1));
                _columnsPlan.put("milestone", new TableInfo.Column("milestone", "REAL", false, 0, null, 1));
                _columnsPlan.put("unit", new TableInfo.Column("unit", "TEXT", true, 0, null, 1));
                _columnsPlan.put("suggestTaskID", new TableInfo.Column("suggestTaskID", "INTEGER", false, 0, null, 1));
                _columnsPlan.put("suggestTaskWeight", new TableInfo.Column("suggestTaskWeight", "REAL", false, 0, null, 1));
                _columnsPlan.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, 1));
                _columnsPlan.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysPlan = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesPlan = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoPlan = new TableInfo("plan", _columnsPlan, _foreignKeysPlan, _indicesPlan);
                final TableInfo _existingPlan = TableInfo.read(_db, "plan");
                if (!_infoPlan.equals(_existingPlan)) {
                    return new RoomOpenHelper.ValidationResult(false, "plan(app.it23.arrange.repository.room.PlanSummary).\n"
                            + " Expected:\n" + _infoPlan + "\n"
                            + " Found:\n" + _existingPlan);
                }
                final HashMap<String, TableInfo.Column> _columnsSubject = new HashMap<String, TableInfo.Column>(5);
                _columnsSubject.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, null, 1));
                _columnsSubject.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                _columnsSubject.put("colorStyle", new TableInfo.Column("colorStyle", "TEXT", true, 0, null, 1));
                _columnsSubject.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, 1));
                _columnsSubject.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSubject = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSubject = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoSubject = new TableInfo("subject", _columnsSubject, _foreignKeysSubject, _indicesSubject);
                final TableInfo _existingSubject = TableInfo.read(_db, "subject");
                if (!_infoSubject.equals(_existingSubject)) {
                    return new RoomOpenHelper.ValidationResult(false, "subject(app.it23.arrange.repository.room.SubjectSummary).\n"
                            + " Expected:\n" + _infoSubject + "\n"
                            + " Found:\n" + _existingSubject);
                }
                // Reached only after all five tables have matched. A success result carries no
                // message.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "5ba43a42457de8795b0d6da6eb598b07", "0a43f03904e22c84313073d2b7510c73");
        Context context = aConfig.context;
        String name = aConfig.name;
        // Without a context no helper can be built, so the call fails with
        // IllegalArgumentException before the factory is asked for one.
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        // __openHelper becomes the SQLite callback, so the helper the factory builds calls back
        // into the delegate above for its create, upgrade and open events. The name is passed on
        // unchanged even when null, which Android's SQLite helpers treat as an in-memory database.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(context).name(name).callback(__openHelper).build();
        final SupportSQLiteOpenHelper _helper = aConfig.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // The schema has no shadow tables or views, so both maps are empty. Observers can watch
        // only the five tables named here, and changes to a table left out of this list are not
        // reported.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "keyvalue","family","task","plan","subject");
    }

    @Override
    public void clearAllTables() {
        // Rows are removed with DELETE rather than DROP. The tables, the index and the
        // room_master_table row all remain, so the next open still passes validation.
        final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
        // One transaction, so a failed delete keeps every table, and its end tells the observers.
        try {
            beginTransaction();
            // These are the same five names as in dropAllTables, so room_master_table is not
            // cleared.
            for (String table : new String[] {"keyvalue", "family", "task", "plan", "subject"}) {
                _db.execSQL("DELETE FROM `" + table + "`");
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    public FamilyMarker familyDao() {
        // Double-checked lazy creation: after the first call, the unlocked read returns the
        // instance. The second null test inside the lock stops two threads that both saw null from
        // each building their own FamilyDaoImpl.
        if (_familyDao != null) {
            return _familyDao;
        } else {
            synchronized(this) {
                if(_familyDao == null) {
                    _familyDao = new FamilyDaoImpl(this);
                }
                return _familyDao;
            }
        }
    }

    @Override
    public KeyValueMarker keyValueDao() {
        // Same double-checked creation as familyDao(), here building a KeyValueDaoImpl on the
        // first call.
        if (_keyValueDao != null) {
            return _keyValueDao;
        } else {
            synchronized(this) {
                if(_keyValueDao == null) {
                    _keyValueDao = new KeyValueDaoImpl(this);
                }
                return _keyValueDao;
            }
        }
    }

    @Override
    public PlanMarker planDao() {
        // Same double-checked creation as familyDao(), here building a PlanDaoImpl on the first
        // call.
        if (_planDao != null) {
            return _planDao;
        } else {
            synchronized(this) {
                if(_planDao == null) {
                    _planDao = new PlanDaoImpl(this);
                }
                return _planDao;
            }
        }
    }

    @Override
    public SubjectMarker subjectDao() {
        // Same double-checked creation as familyDao(), here building a SubjectDaoImpl on the first
        // call.
        if (_subjectDao != null) {
            return _subjectDao;
        } else {
            synchronized(this) {
                if(_subjectDao == null) {
                    _subjectDao = new SubjectDaoImpl(this);
                }
                return _subjectDao;
            }
        }
    }

    @Override
    public TaskMarker taskDao() {
        // Same double-checked creation as familyDao(), here building a TaskDaoImpl on the first
        // call.
        if (_taskDao != null) {
            return _taskDao;
        } else {
            synchronized(this) {
                if(_taskDao == null) {
                    _taskDao = new TaskDaoImpl(this);
                }
                return _taskDao;
            }
        }
    }
}
