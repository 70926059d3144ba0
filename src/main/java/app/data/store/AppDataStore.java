/*
 * Prepares the app's local storage when constructed: it makes sure a data folder exists inside the
 * app's files directory, hands that folder to StorageDirectories for per-kind file paths, and sets
 * up an SQLite helper for a database at schema version 2. DataSnapshot groups one category with
 * its tasks and plans, each map keyed by a long id.
 */
package app.data.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.it23.progressapp.v600data.CategoryGson;
import app.it23.progressapp.v600data.PlanGson;
import app.it23.progressapp.v600data.TaskGson;

import java.io.File;
import java.util.Map;

public class AppDataStore {
   public Context appContext;
   public SQLiteOpenHelper database;
   public StorageDirectories storage;

   public AppDataStore(Context context) {
      this.appContext = context.getApplicationContext();
      File filesDir = context.getFilesDir();
      if (!filesDir.exists()) {
         filesDir.mkdirs();
      }

      File dataDir = new File(filesDir, "plantododata");
      if (!dataDir.exists()) {
         dataDir.mkdirs();
      }

      this.storage = new StorageDirectories(this.appContext, dataDir);
      // Both hooks are empty, so opening the database creates no tables and an upgrade from
      // version 1 to 2 changes nothing.
      this.database = new SQLiteOpenHelper(this.appContext, "plantodo.sqlite", (SQLiteDatabase.CursorFactory)null, 2) {
         @Override
         public void onCreate(SQLiteDatabase db) {
         }

         @Override
         public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
         }
      };
   }

   public class DataSnapshot {
      public CategoryGson category;
      public Map<Long, PlanGson> plans;
      public Map<Long, TaskGson> tasks;

      public DataSnapshot(CategoryGson category, Map<Long, TaskGson> tasks, Map<Long, PlanGson> plans) {
         this.category = category;
         this.tasks = tasks;
         this.plans = plans;
      }
   }
}
