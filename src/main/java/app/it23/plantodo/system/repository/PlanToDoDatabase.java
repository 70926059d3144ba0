/*
 * Declares the Room database over five entity tables at schema version 2 and exposes one abstract
 * accessor per DAO, which the concrete subclass implements.
 */
package app.it23.plantodo.system.repository;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

@Database(entities = {TaskEntity.class, PlanEntity.class, JobEntity.class, CategoryEntity.class, ContentByCategoryEntity.class}, version = 2)
public abstract class PlanToDoDatabase extends RoomDatabase {
    public abstract PlanDao planDao();
    public abstract JobDao jobDao();
    public abstract TaskDao taskDao();
    public abstract CategoryDao categoryDao();
    public abstract ContentDao contentDao();
}
