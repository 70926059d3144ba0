// Stand-in for Play's SplitInstallManager (com.google.android.play:feature-delivery): the Play Store
// service that installs on-demand modules can't be reached here (see SplitInstallManagerFactory).
// Only the members the app calls are here; this class takes the place of the AAR's copy.
package com.google.android.play.core.splitinstall;

import com.google.android.gms.tasks.Task;

public interface SplitInstallManager {
    Task<Integer> startInstall(SplitInstallRequest request);

    void registerListener(SplitInstallStateUpdatedListener listener);

    void unregisterListener(SplitInstallStateUpdatedListener listener);
}
