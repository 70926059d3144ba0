package app.it23.arrange.view

import android.content.Context
import android.os.StrictMode
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import java.util.HashSet

/***
 *   Custom Activity with support for Android App Bundles
 */

abstract class SplitActivity : AppCompatActivity() {
    /**
     * Runs after super.attachBaseContext so the activity has its base context before installer.a
     * receives it.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        val compat = l.c.a.e.a.e.a.d_4.get()
        // Throws when the startup instance was never set, since there is nothing to install from.
        if (compat == null) {
            throw IllegalStateException(
                "SplitCompat.installActivity can only be called if SplitCompat" +
                        ".install is first called at startup on application context."
            )
        }
        val installer = compat.c
        val toInstall: MutableSet<String>
        // The names are copied under compat.b's own lock, so the loop below never iterates a set
        // that is being changed.
        synchronized(compat.b) { toInstall = HashSet(compat.b) }
        synchronized(installer) {

            // Disable StrictMode while installing splits.
            var originalPolicy: StrictMode.ThreadPolicy? = null
            // If changing the policy fails, the install still goes ahead without relaxed checks.
            try {
                originalPolicy = StrictMode.getThreadPolicy()
                StrictMode.allowThreadDiskReads()
                StrictMode.allowThreadDiskWrites()
            } catch (e: Exception) {
                Log.i("SplitCompat", "Unable to set up strict mode.", e)
            }
            try {

                // Use a HashSet to avoid duplicate files
                val splitFiles = HashSet<File>()
                for (name in toInstall) {
                    splitFiles.add(installer.a_4.c(name))
                }
                installer.a(
                    this,
                    splitFiles
                )
            } catch (e: Exception) {
                // Install errors are only logged, so the activity still starts.
                Log.e("SplitCompat", "Error installing additional splits", e)
            } finally {
                // The policy is restored only if it was read, because a failed getThreadPolicy
                // leaves nothing to restore.
                if (originalPolicy != null) {
                    StrictMode.setThreadPolicy(originalPolicy)
                }
            }
        }
    }
}
