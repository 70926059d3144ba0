package app.it23.arrange.view

import android.content.Context
import com.google.android.play.core.splitcompat.SplitCompat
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
     * Runs after super.attachBaseContext so the activity has its base context before it is
     * installed.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        // Play Core's own activity install: it throws unless SplitCompat.install ran at
        // application start-up, and installs the split files with StrictMode relaxed.
        SplitCompat.installActivity(this)
    }
}
