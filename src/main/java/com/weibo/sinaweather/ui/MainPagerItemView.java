/*
 * One pager page: a pull-to-refresh container that wraps a live weather view and a custom refresh
 * header. Pulling down records a tracking event and asks the shared view model's repository to
 * refresh this page's WeatherCache. The owner later ends the spinner through setRefreshEnabled and
 * supplies the header's status view through setMainStateAssist.
 */
package com.weibo.sinaweather.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.weibo.sinaweather.R;
import com.weibo.sinaweather.activity.RefreshStatusProvider;
import com.weibo.sinaweather.data.model2.WeatherCache;
import com.weibo.sinaweather.service.stat.UmengTracker;
import com.weibo.sinaweather.viewModel.MainViewModel;

public final class MainPagerItemView extends FrameLayout {
    /**
     * Assigned from outside; the refresh listener reads it at pull time, so whatever value was set
     * last is the one refreshed.
     */
    public WeatherCache weatherCache;
    private RefreshStatusProvider stateAssist;
    private MainRefreshHeader refreshHeader;
    public LiveWeatherView weatherView;
    private SmartRefreshLayout refreshLayout;
    private MainViewModel viewModel;
    private Context context;

    public MainPagerItemView(Context context, MainViewModel viewModel) {
        super(context);
        this.viewModel = viewModel;
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.main_pager_item_view_layout, this, true);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.main_refresh_layout);
        weatherView = (LiveWeatherView) findViewById(R.id.live_weather_item);
        refreshHeader = (MainRefreshHeader) findViewById(R.id.mock_refresh_header);
        // Only pull-down refresh is used: loading more and over-scroll dragging are both turned
        // off.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public final void onRefresh(RefreshLayout layout) {
                UmengTracker.trackEvent("S110025", "DEFAULT");

                MainViewModel model = viewModel;
                model.repository.refresh(model.cityChangeListener, weatherCache);
            }
        });
    }

    /**
     * The provider is kept in stateAssist, and its status view is passed to the refresh header at
     * once.
     */
    public final void setMainStateAssist(RefreshStatusProvider provider) {
        stateAssist = provider;
        refreshHeader.setupStatusView(stateAssist.getRefreshStatusView());
    }

    /**
     * Ends the running refresh; the flag goes to finishRefresh as its success argument and does
     * not switch pulling on or off.
     */
    public final void setRefreshEnabled(boolean enabled) {
        refreshLayout.finishRefresh(enabled);
    }
}
