package app.it23.plantodo.system;

import android.os.Handler;
import android.os.Looper;

import app.it23.plantodo.system.repository.DataRepository;

/**
 * Implemented by the Application. The view models cast getApplication() to it to reach the one
 * DataRepository of the process.
 */
public interface RepositoryProvider {
    /** A handler on the main thread, for work the older widgets post after a delay. */
    default Handler getHandler() {
        return new Handler(Looper.getMainLooper());
    }

    /** No promotion is on offer (see AppSettings). */
    default AppSettings getSettings() {
        return new AppSettings(null);
    }

    DataRepository getRepository();

    // The Application is the provider, so its context reaches the guides' preferences.
    default GuideProgress getGuideProgress() { return GuideProgress.get((android.content.Context) this); }
}
