package app.it23.arrange

import app.arrange.ui.KoinModuleRegistrar
import app.it23.plantodo.system.RepositoryProvider
import app.it23.plantodo.system.repository.DataRepository
import com.google.android.play.core.splitcompat.SplitCompatApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.dsl.module

/**
 * The application: installs SplitCompat (SplitCompatApplication), which SplitActivity needs, and
 * starts Koin with the Android context and the module KoinModuleRegistrar fills. As the older
 * version's Application did, it gives that version's view models their DataRepository (made on
 * first use, so plantodo.sqlite is not touched before that data is).
 */
class ArrangeApplication : SplitCompatApplication(), RepositoryProvider {
    private val dataRepository by lazy { DataRepository(this) }

    override fun getRepository(): DataRepository = dataRepository

    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@ArrangeApplication)
            modules(module { KoinModuleRegistrar(this) })
        }
    }
}
