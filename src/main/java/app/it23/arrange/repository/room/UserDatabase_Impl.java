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

import k.u.g_2;
import k.u.j_2;

/**
 * Database for five tables (keyvalue, family, task, plan, subject). It builds the schema, checks
 * the schema on disk against what this code expects, and creates each DAO lazily, one per database
 * instance.
 */
public final class UserDatabase_Impl extends UserDatabase {

    /**
     * The DAO fields are volatile so that the double-checked creation in the accessors lets other
     * threads see a fully built DAO without taking the lock.
     */
    public volatile KeyValueMarker _keyValueDao;

    public volatile FamilyMarker _familyDao;

    public volatile TaskMarker _taskDao;

    public volatile PlanMarker _planDao;

    public volatile SubjectMarker _subjectDao;

    @Override
    public k.w.a.c e(k.u.a aConfig) {
        j_2 __openHelper = new j_2(aConfig, new j_2.a(1) {
            @Override
            public void a(k.w.a.b_2 _db) {
                // Schema statements run directly on the wrapped SQLiteDatabase.
                ((k.w.a.f.a) _db).f.execSQL("CREATE TABLE IF NOT EXISTS `keyvalue` (`key` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`key`))");
                k.w.a.f.a frameworkDb = (k.w.a.f.a) _db;
                // This index needs the keyvalue table created just above. IF NOT EXISTS lets the
                // whole block run again on an existing file without failing.
                frameworkDb.f.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_keyvalue_key` ON `keyvalue` (`key`)");
                // The primary key spans all four columns, so the same parent/child pair with the
                // same IDs can be stored only once.
                frameworkDb.f.execSQL("CREATE TABLE IF NOT EXISTS `family` (`parent` TEXT NOT NULL, `parentID` INTEGER NOT NULL, `child` TEXT NOT NULL, `childID` INTEGER NOT NULL, PRIMARY KEY(`parent`, `parentID`, `child`, `childID`))");
                frameworkDb.f.execSQL("CREATE TABLE IF NOT EXISTS `task` (`ID` INTEGER NOT NULL, `content` TEXT NOT NULL, `colorStyle` TEXT NOT NULL, `doneTime` INTEGER, `closed` INTEGER NOT NULL, `reminderTime` INTEGER, `postpone` INTEGER NOT NULL, `imguri` TEXT, `timeUsage` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`ID`))");
                frameworkDb.f.execSQL("CREATE TABLE IF NOT EXISTS `plan` (`ID` INTEGER NOT NULL, `name` TEXT NOT NULL, `colorStyle` TEXT NOT NULL, `beginDate` TEXT, `endDate` TEXT, `totalWeight` REAL NOT NULL, `doneWeight` REAL NOT NULL, `nextWeight` REAL NOT NULL, `milestone` REAL, `unit` TEXT NOT NULL, `suggestTaskID` INTEGER, `suggestTaskWeight` REAL, `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`ID`))");
                frameworkDb.f.execSQL("CREATE TABLE IF NOT EXISTS `subject` (`ID` INTEGER NOT NULL, `name` TEXT NOT NULL, `colorStyle` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`ID`))");
                // room_master_table holds a single row with a fixed id. INSERT OR REPLACE
                // overwrites that row on a rerun instead of failing on the key.
                frameworkDb.f.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This hash literal is the same as the first string passed after this callback.
                // Change both together or neither.
                frameworkDb.f.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5ba43a42457de8795b0d6da6eb598b07')");
            }

            // Compares each table found on disk with the expected schema.
            @Override
            public j_2.b_2 b(k.w.a.b_2 _db) {
                // Each column entry lists the name, the type, a not-null flag and the position in
                // the primary key (0 means the column is not part of the key). The flags must
                // mirror the NOT NULL clauses in the CREATE statements above.
                final HashMap<String, k.u.q.c.a> _columnsKeyvalue = new HashMap<String, k.u.q.c.a>(2);
                _columnsKeyvalue.put("key", new k.u.q.c.a("key", "TEXT", true, 1, null, 1));
                _columnsKeyvalue.put("value", new k.u.q.c.a("value", "TEXT", true, 0, null, 1));
                final HashSet<k.u.q.c.b_2> _foreignKeysKeyvalue = new HashSet<k.u.q.c.b_2>(0);
                final HashSet<k.u.q.c.d> _indicesKeyvalue = new HashSet<k.u.q.c.d>(1);
                _indicesKeyvalue.add(new k.u.q.c.d("index_keyvalue_key", true, Arrays.asList("key")));
                final k.u.q.c _infoKeyvalue = new k.u.q.c("keyvalue", _columnsKeyvalue, _foreignKeysKeyvalue, _indicesKeyvalue);
                // The table is read back from the open database and compared as a whole: its
                // columns, its foreign keys and its indices.
                final k.u.q.c _existingKeyvalue = k.u.q.c.a(_db, "keyvalue");
                // The first mismatch returns at once, so later tables are not checked. The message
                // carries both the expected and the found description.
                if (!_infoKeyvalue.equals(_existingKeyvalue)) {
                    return new j_2.b_2(false, "keyvalue(app.it23.arrange.repository.room.KeyValue).\n"
                            + " Expected:\n" + _infoKeyvalue + "\n"
                            + " Found:\n" + _existingKeyvalue);
                }
                // Key positions 1 to 4 follow the column order in the PRIMARY KEY clause of the
                // family CREATE statement. Reordering one requires reordering the other.
                final HashMap<String, k.u.q.c.a> _columnsFamily = new HashMap<String, k.u.q.c.a>(4);
                _columnsFamily.put("parent", new k.u.q.c.a("parent", "TEXT", true, 1, null, 1));
                _columnsFamily.put("parentID", new k.u.q.c.a("parentID", "INTEGER", true, 2, null, 1));
                _columnsFamily.put("child", new k.u.q.c.a("child", "TEXT", true, 3, null, 1));
                _columnsFamily.put("childID", new k.u.q.c.a("childID", "INTEGER", true, 4, null, 1));
                final HashSet<k.u.q.c.b_2> _foreignKeysFamily = new HashSet<k.u.q.c.b_2>(0);
                // No index is expected here. An index added to the CREATE statements but not
                // listed here would make this check fail.
                final HashSet<k.u.q.c.d> _indicesFamily = new HashSet<k.u.q.c.d>(0);
                final k.u.q.c _infoFamily = new k.u.q.c("family", _columnsFamily, _foreignKeysFamily, _indicesFamily);
                final k.u.q.c _existingFamily = k.u.q.c.a(_db, "family");
                if (!_infoFamily.equals(_existingFamily)) {
                    return new j_2.b_2(false, "family(app.it23.arrange.repository.room.Family).\n"
                            + " Expected:\n" + _infoFamily + "\n"
                            + " Found:\n" + _existingFamily);
                }
                // Only doneTime, reminderTime and imguri are nullable, matching the columns
                // without NOT NULL in the task CREATE statement.
                final HashMap<String, k.u.q.c.a> _columnsTask = new HashMap<String, k.u.q.c.a>(11);
                _columnsTask.put("ID", new k.u.q.c.a("ID", "INTEGER", true, 1, null, 1));
                _columnsTask.put("content", new k.u.q.c.a("content", "TEXT", true, 0, null, 1));
                _columnsTask.put("colorStyle", new k.u.q.c.a("colorStyle", "TEXT", true, 0, null, 1));
                _columnsTask.put("doneTime", new k.u.q.c.a("doneTime", "INTEGER", false, 0, null, 1));
                _columnsTask.put("closed", new k.u.q.c.a("closed", "INTEGER", true, 0, null, 1));
                _columnsTask.put("reminderTime", new k.u.q.c.a("reminderTime", "INTEGER", false, 0, null, 1));
                _columnsTask.put("postpone", new k.u.q.c.a("postpone", "INTEGER", true, 0, null, 1));
                _columnsTask.put("imguri", new k.u.q.c.a("imguri", "TEXT", false, 0, null, 1));
                _columnsTask.put("timeUsage", new k.u.q.c.a("timeUsage", "INTEGER", true, 0, null, 1));
                _columnsTask.put("createTime", new k.u.q.c.a("createTime", "INTEGER", true, 0, null, 1));
                _columnsTask.put("updateTime", new k.u.q.c.a("updateTime", "INTEGER", true, 0, null, 1));
                final HashSet<k.u.q.c.b_2> _foreignKeysTask = new HashSet<k.u.q.c.b_2>(0);
                final HashSet<k.u.q.c.d> _indicesTask = new HashSet<k.u.q.c.d>(0);
                final k.u.q.c _infoTask = new k.u.q.c("task", _columnsTask, _foreignKeysTask, _indicesTask);
                final k.u.q.c _existingTask = k.u.q.c.a(_db, "task");
                if (!_infoTask.equals(_existingTask)) {
                    return new j_2.b_2(false, "task(app.it23.arrange.repository.room.TaskSummary).\n"
                            + " Expected:\n" + _infoTask + "\n"
                            + " Found:\n" + _existingTask);
                }
                // Nullable columns here are beginDate, endDate, milestone, suggestTaskID and
                // suggestTaskWeight. Every other column must be NOT NULL on disk.
                final HashMap<String, k.u.q.c.a> _columnsPlan = new HashMap<String, k.u.q.c.a>(14);
                _columnsPlan.put("ID", new k.u.q.c.a("ID", "INTEGER", true, 1, null, 1));
                _columnsPlan.put("name", new k.u.q.c.a("name", "TEXT", true, 0, null, 1));
                _columnsPlan.put("colorStyle", new k.u.q.c.a("colorStyle", "TEXT", true, 0, null, 1));
                _columnsPlan.put("beginDate", new k.u.q.c.a("beginDate", "TEXT", false, 0, null, 1));
                _columnsPlan.put("endDate", new k.u.q.c.a("endDate", "TEXT", false, 0, null, 1));
                _columnsPlan.put("totalWeight", new k.u.q.c.a("totalWeight", "REAL", true, 0, null, 1));
                _columnsPlan.put("doneWeight", new k.u.q.c.a("doneWeight", "REAL", true, 0, null, 1));
                _columnsPlan.put("nextWeight", new k.u.q.c.a("nextWeight", "REAL", true, 0, null, 1));
                _columnsPlan.put("milestone", new k.u.q.c.a("milestone", "REAL", false, 0, null, 1));
                _columnsPlan.put("unit", new k.u.q.c.a("unit", "TEXT", true, 0, null, 1));
                _columnsPlan.put("suggestTaskID", new k.u.q.c.a("suggestTaskID", "INTEGER", false, 0, null, 1));
                _columnsPlan.put("suggestTaskWeight", new k.u.q.c.a("suggestTaskWeight", "REAL", false, 0, null, 1));
                _columnsPlan.put("createTime", new k.u.q.c.a("createTime", "INTEGER", true, 0, null, 1));
                _columnsPlan.put("updateTime", new k.u.q.c.a("updateTime", "INTEGER", true, 0, null, 1));
                final HashSet<k.u.q.c.b_2> _foreignKeysPlan = new HashSet<k.u.q.c.b_2>(0);
                final HashSet<k.u.q.c.d> _indicesPlan = new HashSet<k.u.q.c.d>(0);
                final k.u.q.c _infoPlan = new k.u.q.c("plan", _columnsPlan, _foreignKeysPlan, _indicesPlan);
                final k.u.q.c _existingPlan = k.u.q.c.a(_db, "plan");
                if (!_infoPlan.equals(_existingPlan)) {
                    return new j_2.b_2(false, "plan(app.it23.arrange.repository.room.PlanSummary).\n"
                            + " Expected:\n" + _infoPlan + "\n"
                            + " Found:\n" + _existingPlan);
                }
                final HashMap<String, k.u.q.c.a> _columnsSubject = new HashMap<String, k.u.q.c.a>(5);
                _columnsSubject.put("ID", new k.u.q.c.a("ID", "INTEGER", true, 1, null, 1));
                _columnsSubject.put("name", new k.u.q.c.a("name", "TEXT", true, 0, null, 1));
                _columnsSubject.put("colorStyle", new k.u.q.c.a("colorStyle", "TEXT", true, 0, null, 1));
                _columnsSubject.put("createTime", new k.u.q.c.a("createTime", "INTEGER", true, 0, null, 1));
                _columnsSubject.put("updateTime", new k.u.q.c.a("updateTime", "INTEGER", true, 0, null, 1));
                final HashSet<k.u.q.c.b_2> _foreignKeysSubject = new HashSet<k.u.q.c.b_2>(0);
                final HashSet<k.u.q.c.d> _indicesSubject = new HashSet<k.u.q.c.d>(0);
                final k.u.q.c _infoSubject = new k.u.q.c("subject", _columnsSubject, _foreignKeysSubject, _indicesSubject);
                final k.u.q.c _existingSubject = k.u.q.c.a(_db, "subject");
                if (!_infoSubject.equals(_existingSubject)) {
                    return new j_2.b_2(false, "subject(app.it23.arrange.repository.room.SubjectSummary).\n"
                            + " Expected:\n" + _infoSubject + "\n"
                            + " Found:\n" + _existingSubject);
                }
                // This point is reached only when all five tables matched.
                return new j_2.b_2(true, null);
            }
        }, "5ba43a42457de8795b0d6da6eb598b07", "0a43f03904e22c84313073d2b7510c73");
        Context context = aConfig.b;
        String name = aConfig.c;
        // A null context is rejected here, before any helper is requested.
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        final k.w.a.c.b_2 _sqliteConfig = new k.w.a.c.b_2(context, name, __openHelper);
        final k.w.a.c _helper = aConfig.a.a(_sqliteConfig);
        return _helper;
    }

    @Override
    public g_2 d() {
        // No shadow tables or views exist. The five names passed below must be the same tables the
        // creation block makes.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new g_2(this, _shadowTablesMap, _viewTables, "keyvalue","family","task","plan","subject");
    }

    @Override
    public FamilyMarker familyDao() {
        // Fast path without locking. Once the field is set, every later call returns the same
        // instance.
        if (_familyDao != null) {
            return _familyDao;
        } else {
            synchronized(this) {
                // The second check inside the lock keeps two racing threads from each creating
                // their own DAO.
                if(_familyDao == null) {
                    _familyDao = new FamilyDaoImpl(this);
                }
                return _familyDao;
            }
        }
    }

    @Override
    public KeyValueMarker keyValueDao() {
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
