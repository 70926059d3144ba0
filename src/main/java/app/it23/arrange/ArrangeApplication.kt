package app.it23.arrange

import app.arrange.ui.KoinModuleRegistrar
import com.google.android.play.core.splitcompat.SplitCompatApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.dsl.module

/**
 * The application: installs SplitCompat (SplitCompatApplication), which SplitActivity needs, and
 * starts Koin with the Android context and the module KoinModuleRegistrar fills.
 */
class ArrangeApplication : SplitCompatApplication() {
    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@ArrangeApplication)
            modules(module { KoinModuleRegistrar(this) })
        }
    }
}
