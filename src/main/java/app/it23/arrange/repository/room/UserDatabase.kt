/*
 * Declares an abstract Room database; Room's generated subclass implements the five accessors,
 * which hand out the DAOs for family, key-value, plan, subject and task data.
 */
package app.it23.arrange.repository.room

import androidx.room.RoomDatabase
import app.arrange.dao.FamilyMarker
import app.arrange.dao.KeyValueMarker
import app.arrange.dao.PlanMarker
import app.arrange.dao.SubjectMarker
import app.arrange.dao.TaskMarker

abstract class UserDatabase : RoomDatabase() {

    abstract fun familyDao(): FamilyMarker
    abstract fun keyValueDao(): KeyValueMarker
    abstract fun planDao(): PlanMarker
    abstract fun subjectDao(): SubjectMarker
    abstract fun taskDao(): TaskMarker

}
