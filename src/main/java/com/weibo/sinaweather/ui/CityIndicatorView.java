/*
 * Shows the current city's name, an icon for cities that were located automatically, and a line
 * indicator of how many cities there are and which one is current. setCityModels must be called
 * first to supply the list and its count, and setCurrent then picks an entry by index and updates
 * the text and icon from it.
 */
package com.weibo.sinaweather.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weibo.sinaweather.R;
import com.weibo.sinaweather.data.model2.WeatherCache;
import com.weibo.sinaweather.ui.base.LineIndicator;

import java.util.List;

public class CityIndicatorView extends RelativeLayout {

    private TextView      cityNameText;
    private LineIndicator cityCountIndicator;
    private ImageView     locationIcon;

    private List<WeatherCache> cityModels;

    public CityIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.city_indicator_view_layout, this);

        cityNameText = (TextView) findViewById(R.id.city_name_text);
        locationIcon = (ImageView) findViewById(R.id.location_icon);
        cityCountIndicator = (LineIndicator) findViewById(R.id.city_count_indicator);
    }

    /**
     * A null list leaves the indicator's count as it was, and setCurrent ignores later calls until
     * a list is given.
     */
    public void setCityModels(List<WeatherCache> cityModels) {
        this.cityModels = cityModels;
        if (this.cityModels != null) {
            cityCountIndicator.setCount(this.cityModels.size());
        }
    }

    public void setCurrent(int current) {
        // An index at or past the list size is ignored, and the display stays as it was.
        if (cityModels == null || current >= cityModels.size()) {
            return;
        }

        cityCountIndicator.setCurrentIndex(current);

        WeatherCache model = cityModels.get(current);
        // For a null entry the indicator still moves, but the name and icon keep their previous
        // state.
        if (model != null) {
            String  name     = model.cityName;
            boolean isLocate = model.autoLocated;
            // An empty name hides both the name and the location icon. The icon is shown only when
            // the name is present and the city was located automatically.
            if (!TextUtils.isEmpty(name)) {
                cityNameText.setVisibility(VISIBLE);

                cityNameText.setText(name);
                if (isLocate) {
                    locationIcon.setVisibility(VISIBLE);
                } else {
                    locationIcon.setVisibility(GONE);
                }
            } else {
                cityNameText.setVisibility(GONE);
                locationIcon.setVisibility(GONE);
            }
        }
    }
}
