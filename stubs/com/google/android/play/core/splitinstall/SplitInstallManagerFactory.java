// Stand-in for Play's SplitInstallManagerFactory (com.google.android.play:feature-delivery): the
// Play Store service that installs on-demand modules can't be reached here. The on-demand module's
// code is built into the app, so every install request reports its modules installed: as Play does
// for modules already present, the request gets session id 0, and the listeners hear that session
// as INSTALLED (later, on the main thread). This class takes the place of the AAR's copy.
package com.google.android.play.core.splitinstall;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SplitInstallManagerFactory {

    public static SplitInstallManager create(Context context) {
        return new SplitInstallManager() {
            private final List<SplitInstallStateUpdatedListener> listeners = new ArrayList<>();

            @Override
            public Task<Integer> startInstall(SplitInstallRequest request) {
                SplitInstallSessionState installed = SplitInstallSessionState.create(0, 5, 0, 0L, 0L,
                        request.getModuleNames(), Collections.emptyList());
                new Handler(Looper.getMainLooper()).post(() -> {
                    for (SplitInstallStateUpdatedListener listener : new ArrayList<>(listeners)) {
                        listener.onStateUpdate(installed);
                    }
                });
                return Tasks.forResult(0);
            }

            @Override
            public void registerListener(SplitInstallStateUpdatedListener listener) {
                listeners.add(listener);
            }

            @Override
            public void unregisterListener(SplitInstallStateUpdatedListener listener) {
                listeners.remove(listener);
            }
        };
    }
}
