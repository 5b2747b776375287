/*
 * City table of the weather server stand-in (weatherserver.WeatherServer), which stands in for the app's weather,
 * city, background/font, push-bind, stats and TQT SDK servers. One row per city: code, name, province, latitude,
 * longitude. Codes have the app's own form, as SearchCityActivity's preset cities use them: "CN", the city's
 * 6-digit administrative division code, then eight zeros.
 */
package weatherserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only thirty fixed rows, so code lookups, nearest-city answers and searches come from these
 * alone. A code outside the table finds nothing, where the app's real city service covers far more
 * places.
 */
final class CityTable {

    static final class City {
        final String code;
        final String name;
        final String province;
        final double lat;
        final double lon;

        City(String code, String name, String province, double lat, double lon) {
            this.code = code;
            this.name = name;
            this.province = province;
            this.lat = lat;
            this.lon = lon;
        }
    }

    static final City[] CITIES = {
            new City("CN11010000000000", "北京", "北京", 39.904, 116.407),
            new City("CN31010000000000", "上海", "上海", 31.230, 121.474),
            new City("CN12010000000000", "天津", "天津", 39.084, 117.201),
            new City("CN50010000000000", "重庆", "重庆", 29.563, 106.552),
            new City("CN44010000000000", "广州", "广东", 23.129, 113.264),
            new City("CN44030000000000", "深圳", "广东", 22.543, 114.058),
            new City("CN32010000000000", "南京", "江苏", 32.060, 118.797),
            new City("CN32050000000000", "苏州", "江苏", 31.299, 120.585),
            new City("CN33010000000000", "杭州", "浙江", 30.274, 120.155),
            new City("CN34010000000000", "合肥", "安徽", 31.821, 117.227),
            new City("CN42010000000000", "武汉", "湖北", 30.593, 114.306),
            new City("CN51010000000000", "成都", "四川", 30.573, 104.067),
            new City("CN35020000000000", "厦门", "福建", 24.480, 118.089),
            new City("CN35010000000000", "福州", "福建", 26.075, 119.297),
            new City("CN61010000000000", "西安", "陕西", 34.342, 108.940),
            new City("CN41010000000000", "郑州", "河南", 34.747, 113.625),
            new City("CN43010000000000", "长沙", "湖南", 28.228, 112.939),
            new City("CN37010000000000", "济南", "山东", 36.651, 117.120),
            new City("CN37020000000000", "青岛", "山东", 36.067, 120.383),
            new City("CN13010000000000", "石家庄", "河北", 38.043, 114.515),
            new City("CN21010000000000", "沈阳", "辽宁", 41.806, 123.432),
            new City("CN22010000000000", "长春", "吉林", 43.817, 125.324),
            new City("CN23010000000000", "哈尔滨", "黑龙江", 45.804, 126.535),
            new City("CN53010000000000", "昆明", "云南", 25.039, 102.718),
            new City("CN52010000000000", "贵阳", "贵州", 26.647, 106.630),
            new City("CN45010000000000", "南宁", "广西", 22.817, 108.367),
            new City("CN46010000000000", "海口", "海南", 20.044, 110.200),
            new City("CN62010000000000", "兰州", "甘肃", 36.061, 103.834),
            new City("CN65010000000000", "乌鲁木齐", "新疆", 43.826, 87.617),
            new City("CN54010000000000", "拉萨", "西藏", 29.652, 91.172),
    };

    private CityTable() {
    }

    static City byCode(String code) {
        for (City city : CITIES) {
            if (city.code.equals(code)) {
                return city;
            }
        }
        return null;
    }

    /** The row with the shortest great-circle distance to the point. */
    static City nearest(double lat, double lon) {
        City best = null;
        double bestDistance = Double.MAX_VALUE;
        for (City city : CITIES) {
            double dLat = Math.toRadians(city.lat - lat);
            double dLon = Math.toRadians(city.lon - lon);
            double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                    + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(city.lat)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
            double distance = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
            if (distance < bestDistance) {
                bestDistance = distance;
                best = city;
            }
        }
        return best;
    }

    /** Rows whose name or province contains the keyword; an empty keyword matches none. */
    static List<City> search(String keyword) {
        List<City> result = new ArrayList<>();
        if (keyword == null || keyword.isEmpty()) {
            return result;
        }
        for (City city : CITIES) {
            if (city.name.contains(keyword) || city.province.contains(keyword)) {
                result.add(city);
            }
        }
        return result;
    }
}
