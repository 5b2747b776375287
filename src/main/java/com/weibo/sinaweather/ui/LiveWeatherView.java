/*
 * Shows the current conditions from one LiveWeatherData. The temperature is built from digit
 * images with an optional minus sign, and the view also shows the description, high and low
 * temperatures, AQI, humidity and wind. Warnings cycle in a ViewFlipper. The constructor inflates
 * the layout and sets up the flipper's animations once, and each setWeather call then updates
 * every part, with a null value hiding the whole view.
 */
package com.weibo.sinaweather.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.weibo.sinaweather.R;
import com.weibo.sinaweather.data.model2.LiveWeatherData;
import com.weibo.sinaweather.data.model2.Labels;
import com.weibo.sinaweather.ui.animation.AnimationLoader;
import com.weibo.sinaweather.util.StatusBarUtil;
import com.weibo.sinaweather.util.WeatherUtils;

import java.util.List;
import java.util.Locale;

public class LiveWeatherView extends FrameLayout {

    private ImageView   minusSymbol;
    private ImageView   temperatureTens;
    private ImageView   temperatureUnit;
    private ImageView   degreeSymbol;

    private TextView    weatherDesc;
    private TextView    lowTempValue;
    private TextView    highTempValue;

    private TextView    aqiValue;
    private View        aqiIcon;

    private TextView    humidityValue;

    private ImageView   windIcon;
    private TextView    windValue;

    private ViewFlipper warningFlipper;

    public LiveWeatherView(Context context) {
        this(context, null);
    }

    public LiveWeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.live_weather_view_layout, this, true);

        minusSymbol = (ImageView) findViewById(
                R.id.live_temperature_minus_symbol);
        temperatureTens = (ImageView) findViewById(
                R.id.live_temperature_tens);
        temperatureUnit = (ImageView) findViewById(
                R.id.live_temperature_unit);
        degreeSymbol = (ImageView) findViewById(
                R.id.live_temperature_degree_symbol);
        highTempValue = (TextView) findViewById(
                R.id.live_high_temp_value);
        lowTempValue = (TextView) findViewById(
                R.id.live_low_temp_value);

        weatherDesc = (TextView) findViewById(R.id.live_weather_desc);

        aqiValue = (TextView) findViewById(R.id.live_aqi_value);
        aqiIcon = findViewById(R.id.live_aqi_icon);

        humidityValue = (TextView) findViewById(R.id.live_humidity_value);

        windValue = (TextView) findViewById(R.id.live_wind_value);
        windIcon = (ImageView) findViewById(R.id.live_wind_icon);

        warningFlipper = (ViewFlipper) findViewById(R.id.warning_view_flipper);

        // With clipping off, warning items may draw beyond the flipper's bounds.
        warningFlipper.setBackgroundColor(Color.TRANSPARENT);
        warningFlipper.setClipChildren(false);
        Animation inAnim = AnimationLoader.loadAnimation(context, R.xml.cubic_bottom_in);
        Animation outAnim = AnimationLoader.loadAnimation(context, R.xml.cubic_top_out);

        warningFlipper.setInAnimation(inAnim);
        warningFlipper.setOutAnimation(outAnim);
    }

    public final void setWeather(LiveWeatherData weather) {
        // INVISIBLE rather than GONE keeps the view's space in the layout.
        if (weather == null) {
            setVisibility(INVISIBLE);
            return;
        }
        setVisibility(VISIBLE);

        setTemperature(weather.temperature);

        if (!TextUtils.isEmpty(weather.description)) {
            weatherDesc.setText(weather.description);
            weatherDesc.setVisibility(VISIBLE);
        } else {
            // INVISIBLE keeps the description's space, so the views around it do not move.
            weatherDesc.setVisibility(INVISIBLE);
        }

        // Both temperature fields are given the width of the wider string, so they line up. For
        // "32°" and "8°", both become as wide as "32°". Both strings are measured with the high
        // field's paint.
        String highText = String.format(Locale.US, "%d°", weather.highTemperature);
        String lowText = String.format(Locale.US, "%d°", weather.lowTemperature);
        float highTextWidth = highTempValue.getPaint().measureText(highText);
        float lowTextWidth = highTempValue.getPaint().measureText(lowText);
        float maxWidth = Math.max(highTextWidth, lowTextWidth);
        ViewGroup.LayoutParams params = highTempValue.getLayoutParams();
        params.width = (int) maxWidth;
        highTempValue.setLayoutParams(params);
        params = lowTempValue.getLayoutParams();
        params.width = (int) maxWidth;
        lowTempValue.setLayoutParams(params);
        highTempValue.setText(highText);
        lowTempValue.setText(lowText);

        // The AQI icon and value are shown or hidden together, depending on whether an AQI string
        // is present.
        if (!TextUtils.isEmpty(weather.aqi)) {
            aqiValue.setText(weather.aqi);
            aqiIcon.setVisibility(VISIBLE);
            aqiValue.setVisibility(VISIBLE);
        } else {
            aqiIcon.setVisibility(GONE);
            aqiValue.setVisibility(GONE);
        }

        // %% gives a literal percent sign, so 65 becomes "65%".
        humidityValue.setText(String.format(Locale.US, "%d%%", weather.humidity));

        setWind(weather.windDirection, weather.windPower);
        setWarnings(weather.warnings);
    }

    private void setWind(int windDirection, int windForce) {
        // The wind force is shown as a number followed by 级, so 3 becomes "3级".
        windValue.setText(String.format(Locale.US, "%d级", windForce));
        windIcon.setImageResource(getWindDirectionIcon(windDirection));
    }

    /**
     * The digits come from the absolute value, and the sign is shown separately. For -12 the tens
     * digit is 1, the unit digit is 2, and the minus sign shows. For 7 only the unit digit shows.
     */
    private void setTemperature(int temperature) {
        int temperatureNumber = Math.abs(temperature);
        int tensNumber = temperatureNumber / 10;
        int unitNumber = temperatureNumber % 10;

        if (temperatureNumber < 10) {
            temperatureTens.setVisibility(GONE);
            temperatureUnit.setVisibility(VISIBLE);
            int unitRid = WeatherUtils.getTemperatureNumberIcon(temperatureNumber, getContext());
            temperatureUnit.setImageResource(unitRid);
        } else {
            temperatureTens.setVisibility(VISIBLE);
            temperatureUnit.setVisibility(VISIBLE);
            int tensRid = WeatherUtils.getTemperatureNumberIcon(tensNumber, getContext());
            int unitRid = WeatherUtils.getTemperatureNumberIcon(unitNumber, getContext());
            temperatureTens.setImageResource(tensRid);
            temperatureUnit.setImageResource(unitRid);
        }
        if (temperature < 0) {
            minusSymbol.setVisibility(VISIBLE);
        } else {
            minusSymbol.setVisibility(GONE);
        }
        degreeSymbol.setVisibility(VISIBLE);
    }

    private void setWarnings(List<Labels> warnings) {
        // A null or empty list only hides the flipper. Any earlier warning items stay inside it.
        if (warnings == null || warnings.size() == 0) {
            warningFlipper.setVisibility(GONE);
            return;
        }

        // The items are rebuilt on every call: each one is as wide as its content and 35dp high.
        warningFlipper.removeAllViews();
        for (Labels warning : warnings) {
            WarningItemView warningItemView = new WarningItemView(getContext());
            warningItemView.bind(warning);
            LayoutParams params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    StatusBarUtil.dpToPx(getContext(), 35.0f));
            warningFlipper.addView(warningItemView, params);
        }
        warningFlipper.setVisibility(VISIBLE);
        // Flipping runs only when there is more than one warning, so a single warning stays still.
        if (warnings.size() > 1) {
            warningFlipper.startFlipping();
        } else {
            warningFlipper.stopFlipping();
        }
    }

    /**
     * Codes 1 to 8 pick a compass-direction icon and 9 picks the rotational icon. Any other value
     * keeps the unsustained-direction icon.
     */
    private static int getWindDirectionIcon(int direction) {
        int icon = R.drawable.ic_wind_unsustained_direction;

        switch (direction) {
            case 1:
                icon = R.drawable.ic_wind_northeast;
                break;
            case 2:
                icon = R.drawable.ic_wind_east;
                break;
            case 3:
                icon = R.drawable.ic_wind_southeast;
                break;
            case 4:
                icon = R.drawable.ic_wind_south;
                break;
            case 5:
                icon = R.drawable.ic_wind_southwest;
                break;
            case 6:
                icon = R.drawable.ic_wind_west;
                break;
            case 7:
                icon = R.drawable.ic_wind_northwest;
                break;
            case 8:
                icon = R.drawable.ic_wind_north;
                break;
            case 9:
                icon = R.drawable.ic_wind_rotational;
                break;
            default:
                break;
        }

        return icon;
    }
}
