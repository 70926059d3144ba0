/*
 * Lazily creates and caches one shared holder of the application context.
 */
package app.arrange.storage

import android.content.Context

class ContextHolder private constructor(context: Context) {
    val appContext = context.applicationContext

    companion object {
        @field:Volatile private var instance : ContextHolder? = null

        /**
         * The second null check inside the lock stops racing callers from each creating an
         * instance.
         */
        fun getInstance(context: Context) = instance ?: synchronized(this){
            instance ?: ContextHolder(context.applicationContext).also { instance = it }
        }
    }
}
