/*
 * Asks the shared LocationRepository to auto-locate and publishes the outcome on locateState: true
 * on success and false on failure. locateState holds no value before the first callback, and each
 * locate call invokes autoLocate again.
 */
package com.weibo.sinaweather.viewModel;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.MutableLiveData;

import com.weibo.sinaweather.data.location.LocationRepository;

public class LocateViewModel extends ViewModel {

    public MutableLiveData<Boolean> locateState;

    private LocationRepository repository;

    public LocateViewModel() {
        locateState = new MutableLiveData<>();
        repository = LocationRepository.getInstance();
    }

    public final void locate() {

        this.repository.autoLocate(new LocationRepository.LocationCallback() {
            @Override
            public void onSuccess() {
                locateState.setValue(true);
            }

            @Override
            public void onFailure() {
                locateState.setValue(false);
            }
        });
    }

}
