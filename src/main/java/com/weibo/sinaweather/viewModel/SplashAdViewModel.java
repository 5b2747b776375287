/*
 * Holds a SingleEventLiveData of DefaultState for the splash ad screen; nothing here sets its
 * value.
 */
package com.weibo.sinaweather.viewModel;

import android.arch.lifecycle.ViewModel;

import com.weibo.sinaweather.data.model.DefaultState;

public class SplashAdViewModel extends ViewModel {

    public SingleEventLiveData<DefaultState> splashAd;

    public SplashAdViewModel() {
        splashAd = new SingleEventLiveData<>();
    }

}
