package app.it23.plantodo.system;

import app.it23.plantodo.system.repository.DataRepository;

/**
 * Implemented by the Application. The view models cast getApplication() to it to reach the one
 * DataRepository of the process.
 */
public interface RepositoryProvider {
    DataRepository getRepository();

    // The Application is the provider, so its context reaches the guides' preferences.
    default GuideProgress getGuideProgress() { return GuideProgress.get((android.content.Context) this); }
}
