/*
 * Turns a file name into a path inside one of three subfolders of the base directory (category,
 * plan or task) and creates that subfolder on first use. Only the folder is made; the returned
 * file may not exist yet.
 */
package app.data.store;

import android.content.Context;

import java.io.File;

public class StorageDirectories {
   public File baseDir;

   public StorageDirectories(Context context, File baseDir) {
      context.getApplicationContext();
      this.baseDir = baseDir;
   }

   public final File categoryFile(String name) {
      File dir = new File(this.baseDir, "category");
      if (!dir.exists()) {
         dir.mkdirs();
      }

      return new File(dir, name);
   }

   public final File planFile(String name) {
      File dir = new File(this.baseDir, "plan");
      if (!dir.exists()) {
         dir.mkdirs();
      }

      return new File(dir, name);
   }

   public final File taskFile(String name) {
      File dir = new File(this.baseDir, "task");
      if (!dir.exists()) {
         dir.mkdirs();
      }

      return new File(dir, name);
   }
}
