/*
 * Implements PlanToDoDatabase on top of Room. createOpenHelper wires a RoomOpenHelper delegate
 * with several jobs: it creates the five tables in a new database, drops them all on request, and
 * checks their exact shape after a migration. On every open, the same delegate switches on foreign
 * keys, starts invalidation tracking and forwards the event to registered callbacks. The same five
 * table names appear in the drop, create, validate, clear and tracker code, so adding a table
 * means touching each place. Each DAO getter builds its implementation once, on first call, and
 * returns that same instance afterwards.
 */
package app.it23.plantodo.system.repository;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class PlanToDoDatabase_Impl extends PlanToDoDatabase {
  /**
   * Each DAO field is volatile, so a thread that reads it as non-null on the unlocked fast path
   * also sees the fully built object.
   */
  private volatile TaskDao _taskDao;

  private volatile PlanDao _planDao;

  private volatile JobDao _jobDao;

  private volatile CategoryDao _categoryDao;

  private volatile ContentDao _contentDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version 2 matches the version in the @Database annotation on
    // PlanToDoDatabase.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `tasks`");
        _db.execSQL("DROP TABLE IF EXISTS `plans`");
        _db.execSQL("DROP TABLE IF EXISTS `jobs`");
        _db.execSQL("DROP TABLE IF EXISTS `categories`");
        _db.execSQL("DROP TABLE IF EXISTS `content_by_category`");
      }

      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Unlike the other tables, tasks.id has no NOT NULL. The check in validateMigration() expects notNull
        // false for it, so both places must change together.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tasks` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `file_key` TEXT, `description` TEXT, `color_style` TEXT, `done` INTEGER NOT NULL, `done_time` TEXT, `close` INTEGER NOT NULL, `later` INTEGER NOT NULL, `create_time` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `image` TEXT, `consume_time` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `plans` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `file_key` TEXT, `name` TEXT, `color_style` TEXT, `begin_date` TEXT, `end_date` TEXT, `job_unit_name` TEXT, `create_time` INTEGER NOT NULL, `update_time` INTEGER NOT NULL)");
        // ON DELETE CASCADE removes a plan's jobs with the plan, but only on connections where
        // foreign_keys is switched on, as onOpen() does.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `jobs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `plan_id` INTEGER NOT NULL, `description` TEXT, `value` TEXT, `priority` INTEGER NOT NULL, `done` INTEGER NOT NULL, `done_time` TEXT, `close` INTEGER NOT NULL, `later` INTEGER NOT NULL, `create_time` INTEGER NOT NULL, `image` TEXT, `consume_time` INTEGER NOT NULL, FOREIGN KEY(`plan_id`) REFERENCES `plans`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // The check in validateMigration() looks up this index by the exact name index_jobs_plan_id.
        _db.execSQL("CREATE  INDEX `index_jobs_plan_id` ON `jobs` (`plan_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `categories` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `file_key` TEXT, `name` TEXT, `color_style` TEXT, `is_home` INTEGER NOT NULL)");
        // The primary key spans content_type and content_id, so a given content type and id can
        // sit in only one row, and thus under only one category_id at a time.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `content_by_category` (`content_type` TEXT NOT NULL, `content_id` INTEGER NOT NULL, `category_id` INTEGER NOT NULL, `order` INTEGER NOT NULL, PRIMARY KEY(`content_type`, `content_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The identity string written here is the same as the first string passed to
        // RoomOpenHelper at the end of this delegate. RoomOpenHelper compares the stored value
        // with that string when the database opens.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"6d7ceb6e64b66bc8668c41922206de60\")");
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before tracker setup and before the callbacks run, so both see the
        // database now being opened.
        PlanToDoDatabase_Impl.this.mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        PlanToDoDatabase_Impl.this.internalInitInvalidationTracker(_db);
        // mCallbacks may be null, and the loop only runs when it is not.
        if (PlanToDoDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = PlanToDoDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            PlanToDoDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (PlanToDoDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = PlanToDoDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            PlanToDoDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsTasks = new HashMap<String, TableInfo.Column>(12);
        // Each Column gives the name, the SQL type, whether NOT NULL applies and the position in
        // the primary key, where 0 means not part of it.
        _columnsTasks.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsTasks.put("file_key", new TableInfo.Column("file_key", "TEXT", false, 0));
        _columnsTasks.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsTasks.put("color_style", new TableInfo.Column("color_style", "TEXT", false, 0));
        _columnsTasks.put("done", new TableInfo.Column("done", "INTEGER", true, 0));
        _columnsTasks.put("done_time", new TableInfo.Column("done_time", "TEXT", false, 0));
        _columnsTasks.put("close", new TableInfo.Column("close", "INTEGER", true, 0));
        _columnsTasks.put("later", new TableInfo.Column("later", "INTEGER", true, 0));
        _columnsTasks.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0));
        _columnsTasks.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0));
        _columnsTasks.put("image", new TableInfo.Column("image", "TEXT", false, 0));
        _columnsTasks.put("consume_time", new TableInfo.Column("consume_time", "INTEGER", true, 0));
        // tasks has no foreign keys or indices, so empty sets are expected, and any extra index
        // found in the database would fail the check.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTasks = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTasks = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTasks = new TableInfo("tasks", _columnsTasks, _foreignKeysTasks, _indicesTasks);
        final TableInfo _existingTasks = TableInfo.read(_db, "tasks");
        // TableInfo.equals compares the name, columns, foreign keys and indices as built above, so
        // a difference in column type, nullability or key position is enough to fail.
        if (! _infoTasks.equals(_existingTasks)) {
          throw new IllegalStateException("Migration didn't properly handle tasks(app.it23.plantodo.system.repository.TaskEntity).\n"
                  + " Expected:\n" + _infoTasks + "\n"
                  + " Found:\n" + _existingTasks);
        }
        final HashMap<String, TableInfo.Column> _columnsPlans = new HashMap<String, TableInfo.Column>(9);
        _columnsPlans.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsPlans.put("file_key", new TableInfo.Column("file_key", "TEXT", false, 0));
        _columnsPlans.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsPlans.put("color_style", new TableInfo.Column("color_style", "TEXT", false, 0));
        _columnsPlans.put("begin_date", new TableInfo.Column("begin_date", "TEXT", false, 0));
        _columnsPlans.put("end_date", new TableInfo.Column("end_date", "TEXT", false, 0));
        _columnsPlans.put("job_unit_name", new TableInfo.Column("job_unit_name", "TEXT", false, 0));
        _columnsPlans.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0));
        _columnsPlans.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlans = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlans = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlans = new TableInfo("plans", _columnsPlans, _foreignKeysPlans, _indicesPlans);
        final TableInfo _existingPlans = TableInfo.read(_db, "plans");
        if (! _infoPlans.equals(_existingPlans)) {
          throw new IllegalStateException("Migration didn't properly handle plans(app.it23.plantodo.system.repository.PlanEntity).\n"
                  + " Expected:\n" + _infoPlans + "\n"
                  + " Found:\n" + _existingPlans);
        }
        final HashMap<String, TableInfo.Column> _columnsJobs = new HashMap<String, TableInfo.Column>(12);
        _columnsJobs.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsJobs.put("plan_id", new TableInfo.Column("plan_id", "INTEGER", true, 0));
        _columnsJobs.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsJobs.put("value", new TableInfo.Column("value", "TEXT", false, 0));
        _columnsJobs.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0));
        _columnsJobs.put("done", new TableInfo.Column("done", "INTEGER", true, 0));
        _columnsJobs.put("done_time", new TableInfo.Column("done_time", "TEXT", false, 0));
        _columnsJobs.put("close", new TableInfo.Column("close", "INTEGER", true, 0));
        _columnsJobs.put("later", new TableInfo.Column("later", "INTEGER", true, 0));
        _columnsJobs.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0));
        _columnsJobs.put("image", new TableInfo.Column("image", "TEXT", false, 0));
        _columnsJobs.put("consume_time", new TableInfo.Column("consume_time", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysJobs = new HashSet<TableInfo.ForeignKey>(1);
        // Mirrors the jobs foreign key in the DDL: it references table plans, with ON DELETE
        // CASCADE and ON UPDATE NO ACTION, mapping plan_id to id.
        _foreignKeysJobs.add(new TableInfo.ForeignKey("plans", "CASCADE", "NO ACTION",Arrays.asList("plan_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesJobs = new HashSet<TableInfo.Index>(1);
        _indicesJobs.add(new TableInfo.Index("index_jobs_plan_id", false, Arrays.asList("plan_id")));
        final TableInfo _infoJobs = new TableInfo("jobs", _columnsJobs, _foreignKeysJobs, _indicesJobs);
        final TableInfo _existingJobs = TableInfo.read(_db, "jobs");
        if (! _infoJobs.equals(_existingJobs)) {
          throw new IllegalStateException("Migration didn't properly handle jobs(app.it23.plantodo.system.repository.JobEntity).\n"
                  + " Expected:\n" + _infoJobs + "\n"
                  + " Found:\n" + _existingJobs);
        }
        final HashMap<String, TableInfo.Column> _columnsCategories = new HashMap<String, TableInfo.Column>(5);
        _columnsCategories.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsCategories.put("file_key", new TableInfo.Column("file_key", "TEXT", false, 0));
        _columnsCategories.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsCategories.put("color_style", new TableInfo.Column("color_style", "TEXT", false, 0));
        _columnsCategories.put("is_home", new TableInfo.Column("is_home", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategories = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategories = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCategories = new TableInfo("categories", _columnsCategories, _foreignKeysCategories, _indicesCategories);
        final TableInfo _existingCategories = TableInfo.read(_db, "categories");
        if (! _infoCategories.equals(_existingCategories)) {
          throw new IllegalStateException("Migration didn't properly handle categories(app.it23.plantodo.system.repository.CategoryEntity).\n"
                  + " Expected:\n" + _infoCategories + "\n"
                  + " Found:\n" + _existingCategories);
        }
        final HashMap<String, TableInfo.Column> _columnsContentByCategory = new HashMap<String, TableInfo.Column>(4);
        // Positions 1 and 2 record the order of the composite key PRIMARY KEY(content_type,
        // content_id); swapping them would fail the check.
        _columnsContentByCategory.put("content_type", new TableInfo.Column("content_type", "TEXT", true, 1));
        _columnsContentByCategory.put("content_id", new TableInfo.Column("content_id", "INTEGER", true, 2));
        _columnsContentByCategory.put("category_id", new TableInfo.Column("category_id", "INTEGER", true, 0));
        _columnsContentByCategory.put("order", new TableInfo.Column("order", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContentByCategory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContentByCategory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoContentByCategory = new TableInfo("content_by_category", _columnsContentByCategory, _foreignKeysContentByCategory, _indicesContentByCategory);
        final TableInfo _existingContentByCategory = TableInfo.read(_db, "content_by_category");
        if (! _infoContentByCategory.equals(_existingContentByCategory)) {
          throw new IllegalStateException("Migration didn't properly handle content_by_category(app.it23.plantodo.system.repository.ContentByCategoryEntity).\n"
                  + " Expected:\n" + _infoContentByCategory + "\n"
                  + " Found:\n" + _existingContentByCategory);
        }
      }
    }, "6d7ceb6e64b66bc8668c41922206de60", "60d0688006b8bd8db01881c0abef0bac");
    // The helper gets the database name and the RoomOpenHelper callback, and the factory from the
    // configuration decides which SQLite helper implementation is built.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Checks that it is not running on the main thread before any work, since the deletes below go
    // to the database.
    super.assertNotMainThread();
    // getWritableDatabase opens the database if it is not open yet, which runs the delegate
    // callbacks above.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `tasks`");
      _db.execSQL("DELETE FROM `jobs`");
      _db.execSQL("DELETE FROM `plans`");
      _db.execSQL("DELETE FROM `categories`");
      _db.execSQL("DELETE FROM `content_by_category`");
      super.setTransactionSuccessful();
    } finally {
      // Reaching endTransaction without setTransactionSuccessful, as after an exception, rolls
      // back every delete, so the tables are emptied together or not at all.
      super.endTransaction();
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Names the tables the tracker watches; the list must match the five tables in the schema
    // above.
    return new InvalidationTracker(this, "tasks", "plans", "jobs", "categories", "content_by_category");
  }

  @Override
  public TaskDao taskDao() {
    // Double-checked locking: the unlocked read serves every call after the first, and the
    // re-check under the lock stops two racing first callers from each building a TaskDaoImpl.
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

  @Override
  public PlanDao planDao() {
    // Same once-only construction as taskDao, here for PlanDaoImpl.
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
  public JobDao jobDao() {
    // Same once-only construction as taskDao, here for JobDaoImpl.
    if (_jobDao != null) {
      return _jobDao;
    } else {
      synchronized(this) {
        if(_jobDao == null) {
          _jobDao = new JobDaoImpl(this);
        }
        return _jobDao;
      }
    }
  }

  @Override
  public CategoryDao categoryDao() {
    // Same once-only construction as taskDao, here for CategoryDaoImpl.
    if (_categoryDao != null) {
      return _categoryDao;
    } else {
      synchronized(this) {
        if(_categoryDao == null) {
          _categoryDao = new CategoryDaoImpl(this);
        }
        return _categoryDao;
      }
    }
  }

  @Override
  public ContentDao contentDao() {
    // Same once-only construction as taskDao, here for ContentDaoImpl; every caller gets this one
    // shared instance.
    if (_contentDao != null) {
      return _contentDao;
    } else {
      synchronized(this) {
        if(_contentDao == null) {
          _contentDao = new ContentDaoImpl(this);
        }
        return _contentDao;
      }
    }
  }
}
