/*
 * Supplies a ViewPager with one MainPagerItemView page per WeatherCache entry. Each page is tagged
 * with its position and with either "AUTOLOCATE" or the city code, receives the stateAssist value
 * current at creation, and shows cached weather only when the entry is loaded. setPrimaryItem
 * records the current page. getItemPosition reports that page as POSITION_NONE, so
 * notifyDataSetChanged rebuilds it while other pages are kept.
 */
package com.weibo.sinaweather.ui.citymanage;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.weibo.sinaweather.R;
import com.weibo.sinaweather.activity.RefreshStatusProvider;
import com.weibo.sinaweather.data.model2.WeatherCache;
import com.weibo.sinaweather.ui.MainPagerItemView;
import com.weibo.sinaweather.viewModel.MainViewModel;

import java.util.List;

public final class CityPagerAdapter extends PagerAdapter {
    private Context                context;// 上下文
    private MainViewModel viewModel;
    private List<WeatherCache>     cities;
    public  RefreshStatusProvider  stateAssist;
    /**
     * Stays -1 until the pager first calls setPrimaryItem; while it is -1, every page is reported
     * as changed.
     */
    public  int                    selectedPosition = -1;
    private Lifecycle lifecycle;

    public CityPagerAdapter(Context context, List<WeatherCache> cities, MainViewModel viewModel, Lifecycle lifecycle) {
        this.context = context;
        this.cities = cities;
        this.viewModel = viewModel;
        this.lifecycle = lifecycle;
    }

    @Override
    public final int getCount() {
        return cities == null ? 0 : cities.size();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        MainPagerItemView itemView = new MainPagerItemView(context, viewModel);
        WeatherCache posInfo = cities.get(position);
        // The position goes under its own key because the plain tag holds "AUTOLOCATE" or the city
        // code.
        itemView.setTag(R.id.tag_position, position);
        if (posInfo != null && posInfo.autoLocated) itemView.setTag("AUTOLOCATE");
        else if (posInfo != null) itemView.setTag(posInfo.cityCode);
        itemView.setMainStateAssist(stateAssist);
        //刷新数据
        WeatherCache weatherCache = cities.get(position);
        if (weatherCache != null) {
            itemView.weatherCache = weatherCache;
            // An entry that is not loaded passes null to setWeather.
            if(weatherCache.loaded){
                itemView.weatherView.setWeather(weatherCache.source);
            }else{
                itemView.weatherView.setWeather(null);
            }
        }

        container.addView(itemView);
        return itemView;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object object) {
        selectedPosition = position;
    }

    @Override
    public final int getItemPosition(Object item) {
        // With page 2 selected, the page tagged 2 returns POSITION_NONE and is recreated on
        // notifyDataSetChanged, while pages 1 and 3 return POSITION_UNCHANGED.
        if (selectedPosition == -1) return POSITION_NONE;
        View itemView = (View) item;
        int position = (int) itemView.getTag(R.id.tag_position);
        if (position == selectedPosition) return POSITION_NONE;
        else return POSITION_UNCHANGED;
    }
    @Override
    public final boolean isViewFromObject(View view, Object item) {
        // The page view itself is the key object returned by instantiateItem.
        return view == item;
    }
}
