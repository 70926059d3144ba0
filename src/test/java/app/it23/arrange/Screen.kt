package app.it23.arrange

import android.app.Activity
import android.app.Dialog
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.arrange.storage.UserRepository
import app.arrange.ui.KoinModuleRegistrar
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** Test helpers: start the launcher as Android does, and read what the screen shows. */
object Screen {

    /** The launcher activity named by the manifest, created, started and resumed. */
    fun launch(): ActivityController<out Activity> {
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val controller = Robolectric.buildActivity(type, intent).setup()
        ShadowLooper.idleMainLooper()
        return controller
    }

    /** After each test: Koin and the shared repository belong to the test's application. */
    fun reset() {
        stopKoin()
        UserRepository.instance = null
    }

    /** A new start of the same install: a new application over the same files. */
    fun restart() {
        reset()
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(module { KoinModuleRegistrar(this) })
        }
    }

    /** Idles the main looper until the condition holds (work on Dispatchers.IO), at most timeoutMs. */
    fun waitFor(timeoutMs: Long = 5000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            ShadowLooper.idleMainLooper()
            if (condition()) return true
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(10)
        }
    }

    /** The visible views of the activity and of each dialog shown over it, one line each. */
    fun describe(activity: Activity): String = buildString {
        append(tree(activity.window.decorView))
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { dialog: Dialog ->
            append("--- dialog ---\n")
            append(tree(dialog.window!!.decorView))
        }
    }

    fun tree(view: View, depth: Int = 0): String = buildString {
        if (!view.isShown) return@buildString
        append("  ".repeat(depth)).append(view.javaClass.simpleName)
        idName(view)?.let { append(" #").append(it) }
        if (view is TextView && view.text.isNotEmpty()) append(" \"").append(view.text).append('"')
        append('\n')
        if (view is ViewGroup) for (i in 0 until view.childCount) append(tree(view.getChildAt(i), depth + 1))
    }

    private fun idName(view: View): String? =
        if (view.id == View.NO_ID) null
        else try { view.resources.getResourceEntryName(view.id) } catch (e: Resources.NotFoundException) { null }
}
