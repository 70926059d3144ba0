/*
 * Base view model that keeps a MutableLiveData set, at construction, to the instance itself and
 * typed as the subclass.
 */
package app.it23.plantodo.system.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;

@Deprecated
public abstract class LiveViewModel<T extends LiveViewModel> extends AndroidViewModel
{
    private MutableLiveData<T> liveData = new MutableLiveData<>();

    public LiveViewModel(Application application)
    {
        super(application);

        this.liveData.setValue((T)this);
    }
}
