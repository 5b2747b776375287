/*
 * Checks the rules that weather parsing rests on. A zlib-deflated body inflates back to JSON and
 * parses into a WeatherEntity, while a body that is not zlib yields null. A warning given as a
 * single object instead of a list is dropped and the other fields survive. An error answer is not
 * valid weather, and each WeatherConverters column pair round-trips, with unparsable text read as
 * null.
 */
package com.weibo.sinaweather.data.entity.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.weibo.sinaweather.util.InflateUtils;
import com.weibo.sinaweather.util.WeatherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.DeflaterOutputStream;

/** The rules the weather jobs rest on: body inflation, parsing with the warning list rule, the database columns. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeatherDataParserTest {

    /**
     * One full answer with a condition, an aqi, and one daily, one warning and one hourly entry;
     * the tests read from it or edit it by text replacement.
     */
    private static final String WEATHER = "{\"city_code\":\"CN11010000000000\",\"city_name\":\"北京\",\"time_zone\":8.0,"
            + "\"condition\":{\"weather_desc\":\"晴\",\"temperature\":-1,\"humidity\":28,\"wind_level\":1,\"aqi\":{\"level\":\"良\",\"value\":86}},"
            + "\"daily\":[{\"forecast_day\":\"2030-12-16\",\"daily_weather\":{\"day_temperature\":3,\"night_temperature\":-8}}],"
            + "\"warning\":[{\"pubdate\":\"Mon Dec 16 06:00:00 +0800 2030\",\"level\":\"蓝色\",\"type\":\"大风\"}],"
            + "\"hourly\":[{\"forecast_time\":\"Mon Dec 16 12:00:00 +0800 2030\",\"hourly_weather\":{\"temperature\":2}}]}";

    @Test
    public void serverBodyInflatesAndParses() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The deflater is closed before out is read so that the zlib trailer is written; reading
        // inside the try block would give a truncated stream.
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(out)) {
            deflater.write(WEATHER.getBytes(StandardCharsets.UTF_8));
        }
        WeatherEntity weather = WeatherDataParser.json(InflateUtils.inflateToString(out.toByteArray()));
        assertTrue(WeatherUtils.isValidWeather(weather));
        assertEquals("北京", weather.getCityName());
        assertEquals(86, weather.getCondition().getAqi().getValue());
        // The daily low comes from night_temperature (-8), and the high, checked further down,
        // from day_temperature (3).
        assertEquals(-8, weather.getDaily().get(0).getForecast().getLow());
        assertEquals("大风", weather.getWarnings().get(0).getType());
        assertEquals(1, weather.getHourly().size());
    }

    @Test
    public void bodyThatIsNotZlibGivesNull() {
        // The raw UTF-8 bytes have no zlib header, so inflating fails and the method returns null
        // instead of throwing.
        assertNull(InflateUtils.inflateToString(WEATHER.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void warningObjectInsteadOfListIsDroppedAndTheRestKept() {
        // The two replacements turn the one-element array into a bare object, so "warning":[{...}]
        // becomes "warning":{...}.
        WeatherEntity weather = WeatherDataParser.json(WEATHER.replace("\"warning\":[{", "\"warning\":{").replace("}],\"hourly\"", "},\"hourly\""));
        assertNull(weather.getWarnings());
        assertEquals("晴", weather.getCondition().getWeatherDesc());
    }

    @Test
    public void errorAnswerIsNotValidWeather() {
        // An error body still parses, so isValidWeather is what tells it apart from real weather.
        assertFalse(WeatherUtils.isValidWeather(WeatherDataParser.json("{\"error_code\":404,\"error_description\":\"unknown city_code\"}")));
    }

    @Test
    public void databaseColumnsRoundTripAndBadTextReadsAsNull() {
        WeatherEntity weather = WeatherDataParser.json(WEATHER);
        assertEquals("良", WeatherConverters.fromConditionString(WeatherConverters.toConditionString(weather.getCondition())).getAqi().getLevel());
        assertEquals(3, WeatherConverters.fromDailyEntityString(WeatherConverters.toDailyEntityString(weather.getDaily())).get(0).getForecast().getHigh());
        assertEquals("蓝色", WeatherConverters.fromWarningString(WeatherConverters.toWarningString(weather.getWarnings())).get(0).getLevel());
        assertEquals(2, WeatherConverters.fromHourlyEntityString(WeatherConverters.toHourlyEntityString(weather.getHourly())).get(0).getHourly_weather().getTemperature());
        // Both malformed JSON and a JSON object where a list is expected read back as null rather
        // than throwing.
        assertNull(WeatherConverters.fromConditionString("{broken"));
        assertNull(WeatherConverters.fromDailyEntityString("{\"not\":\"a list\"}"));
    }
}
