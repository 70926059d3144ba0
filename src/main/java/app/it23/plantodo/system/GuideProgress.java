package app.it23.plantodo.system;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * How far each guide (tutorial prompt) has come, kept in shared preferences: 1 while it is due,
 * 2 once markShown recorded it. Observers get this object again after each change.
 */
public class GuideProgress {
    private static GuideProgress instance;

    private final SharedPreferences prefs;
    private final MutableLiveData<GuideProgress> liveData = new MutableLiveData<>();

    private GuideProgress(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("guideprogress", Context.MODE_PRIVATE);
        liveData.setValue(this);
    }

    public static synchronized GuideProgress get(Context context) {
        if (instance == null) instance = new GuideProgress(context);
        return instance;
    }

    public int getCount(String key) {
        return prefs.getInt(key, 1);
    }

    public void markShown(String key) {
        prefs.edit().putInt(key, getCount(key) + 1).apply();
        liveData.postValue(this);
    }

    public LiveData<GuideProgress> getLiveData() {
        return liveData;
    }
}
