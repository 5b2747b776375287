package com.weibo.sinaweather.viewModel;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.m;

import com.weibo.sinaweather.data.location.LocationRepository;

public class LocateViewModel extends ViewModel {

    public m<Boolean> locateState;

    private LocationRepository repository;

    public LocateViewModel() {
        locateState = new m<>();
        repository = LocationRepository.getInstance();
    }

    /**
     * Each call starts a new locate, and the result arrives on locateState as true or false.
     */
    public final void locate() {

        this.repository.autoLocate(new LocationRepository.LocationCallback() {
            @Override
            public void onSuccess() {
                locateState.a(true);
            }

            @Override
            public void onFailure() {
                locateState.a(false);
            }
        });
    }

}
