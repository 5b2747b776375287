/*
 * Stand-in for the app's servers, which no machine here reaches: the weather and city server
 * (api.forecast.example: /weather, /api?method=GeoApi.nearestCity, /api?method=VicinityApi, /city/search), the
 * background/font and push-bind server (weather-api.example: /background, /font, /push/bind, plus the files those
 * point at), the launch stats server (weather-stats.example/app/overall/stat.php) and the TQT SDK server
 * (weather-api.example/sdk/v3/epeius, /sdk/v3/conf, /data/collect.php). A small HTTP server on 127.0.0.1
 * (com.sun.net.httpserver); the app reaches it through the system property sw.server, which keeps each request's
 * path and query. Its data is the city table of CityTable; weather values are worked out from the city and the
 * date, so two cities or two days differ; an unknown city code gets the error JSON with a non-2xx status.
 */
package weatherserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.weibo.tqt.sdk.SdkKeys;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import weatherserver.CityTable.City;

/**
 * Answers the app's HTTP calls with data invented from CityTable and the clock rather than real
 * forecasts. handle sends every request through route, and each handler builds JSON, or deflated
 * or AES-encrypted bytes, which the send helpers write out; failures use one JSON error form.
 * Weather for a city and day comes from day and hour, seeded random draws around a
 * latitude-and-season curve, so repeated requests agree. Push binds, stats and SDK reports are
 * echoed or acknowledged but never kept.
 */
public final class WeatherServer {

    private static final ZoneId CHINA = ZoneId.of("Asia/Shanghai");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.US);
    private static final DateTimeFormatter FILE_DAY = DateTimeFormatter.ofPattern("yyyyMMdd", Locale.US);
    private static final String[] WEEKDAYS = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
    private static final String[] WIND_NAMES = {"无持续风向", "东北风", "东风", "东南风", "南风", "西南风", "西风", "西北风", "北风", "旋转风"};
    /** Key of the token in the epeius answer, as ApiClient reads it. */
    private static final String TOKEN_KEY = "0UE67M7Oa1";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;
    private final ExecutorService executor;
    private final Path font;

    private WeatherServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
        this.font = findFont();
    }

    /** Starts a server on 127.0.0.1 at the port (0 picks a free one); all its threads are daemons. */
    public static WeatherServer start(int port) {
        HttpServer httpServer;
        try {
            httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "weather-server");
            thread.setDaemon(true);
            return thread;
        });
        WeatherServer weatherServer = new WeatherServer(httpServer, executor);
        httpServer.createContext("/", weatherServer::handle);
        httpServer.setExecutor(executor);
        // The dispatcher thread takes its daemon flag from the thread that starts the server.
        AtomicReference<RuntimeException> failure = new AtomicReference<>();
        Thread starter = new Thread(() -> {
            try {
                httpServer.start();
            } catch (RuntimeException e) {
                failure.set(e);
            }
        }, "weather-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure.get() != null) {
            throw failure.get();
        }
        return weatherServer;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        WeatherServer weatherServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("weather server on http://127.0.0.1:" + weatherServer.port());
        new CountDownLatch(1).await();
    }

    private String base() {
        return "http://127.0.0.1:" + port();
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange exchange) throws IOException {
        try {
            route(exchange);
        } catch (RuntimeException e) {
            sendError(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(method) && "/push/bind".equals(path)) {
            pushBind(exchange, parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            return;
        }
        if (!"GET".equals(method)) {
            sendError(exchange, 405, "method not allowed");
            return;
        }
        switch (path) {
            case "/weather":
                weather(exchange, query);
                break;
            case "/api":
                if ("GeoApi.nearestCity".equals(query.get("method"))) {
                    nearestCity(exchange, query);
                } else if ("VicinityApi".equals(query.get("method"))) {
                    vicinity(exchange, query);
                } else {
                    sendError(exchange, 400, "unknown method");
                }
                break;
            case "/city/search":
                searchCity(exchange, query);
                break;
            case "/background":
                background(exchange);
                break;
            case "/font":
                font(exchange, query);
                break;
            // Launch stats get status ok and are dropped; nothing is counted or stored, unlike a
            // real stats server.
            case "/app/overall/stat.php":
                sendJson(exchange, 200, status("ok"));
                break;
            case "/sdk/v3/epeius":
                sdkToken(exchange, query);
                break;
            case "/sdk/v3/conf":
                sdkConf(exchange, query);
                break;
            // SDK reports get the same bare ok and are not kept.
            case "/data/collect.php":
                sendJson(exchange, 200, status("ok"));
                break;
            case "/files/background.html":
                backgroundPage(exchange, query);
                break;
            default:
                if (path.startsWith("/files/bg/") && path.endsWith(".png")) {
                    backgroundImage(exchange, path.substring("/files/bg/".length(), path.length() - ".png".length()));
                } else if (path.startsWith("/files/font/")) {
                    fontFile(exchange, path.substring("/files/font/".length()));
                } else {
                    sendError(exchange, 404, "not found: " + path);
                }
        }
    }

    // ---------------------------------------------------------------- weather, city, vicinity

    private void weather(HttpExchange exchange, Map<String, String> query) throws IOException {
        City city = CityTable.byCode(query.get("city_code"));
        if (city == null) {
            sendError(exchange, 404, "unknown city_code: " + query.get("city_code"));
            return;
        }
        // The answer is worked out anew from the city and the China clock on each request rather
        // than taken from forecast data. Repeated requests for one city within the same clock hour
        // therefore give identical values.
        byte[] json = gson.toJson(weatherJson(city, ZonedDateTime.now(CHINA))).getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(out, new Deflater())) {
            deflater.write(json);
        }
        send(exchange, 200, "application/octet-stream", out.toByteArray());
    }

    private JsonObject weatherJson(City city, ZonedDateTime now) {
        LocalDate today = now.toLocalDate();
        int hour = now.getHour();
        Hour current = hour(city, today, hour);

        JsonObject weather = new JsonObject();
        weather.addProperty("city_code", city.code);
        weather.addProperty("city_name", city.name);
        weather.addProperty("time_zone", 8.0f);

        JsonObject condition = new JsonObject();
        condition.addProperty("weather_desc", describe(current.code));
        condition.addProperty("temperature", current.temperature);
        condition.addProperty("humidity", current.humidity);
        condition.addProperty("wind_level", current.windLevel);
        condition.addProperty("wind_direction", current.windDirection);
        condition.addProperty("weather_code", current.code);
        condition.add("aqi", aqi(current.aqi));
        weather.add("condition", condition);

        // Yesterday first, so the device's "today" is found whatever its time zone.
        JsonArray daily = new JsonArray();
        for (int i = -1; i < 15; i++) {
            daily.add(dailyJson(city, today.plusDays(i)));
        }
        weather.add("daily", daily);

        weather.add("warning", warnings(city, today));

        JsonArray hourly = new JsonArray();
        ZonedDateTime start = now.withMinute(0).withSecond(0).withNano(0);
        for (int i = 0; i < 24; i++) {
            ZonedDateTime time = start.plusHours(i);
            Hour h = hour(city, time.toLocalDate(), time.getHour());
            JsonObject hourlyWeather = new JsonObject();
            hourlyWeather.addProperty("forecast_time", TIME.format(time));
            hourlyWeather.addProperty("temperature", h.temperature);
            hourlyWeather.addProperty("weather_desc", describe(h.code));
            hourlyWeather.addProperty("wind", WIND_NAMES[h.windDirection] + h.windLevel + "级");
            hourlyWeather.addProperty("weather_code", h.code);
            hourlyWeather.addProperty("wind_direction", WIND_NAMES[h.windDirection]);
            hourlyWeather.addProperty("wind_level", h.windLevel);
            JsonObject entry = new JsonObject();
            entry.addProperty("forecast_time", TIME.format(time));
            entry.add("air_quality", airQuality(h.aqi));
            entry.add("hourly_weather", hourlyWeather);
            hourly.add(entry);
        }
        weather.add("hourly", hourly);
        return weather;
    }

    private JsonObject dailyJson(City city, LocalDate date) {
        Day day = day(city, date);
        JsonObject forecast = new JsonObject();
        forecast.addProperty("forecast_day", DAY.format(date));
        forecast.addProperty("day_temperature", day.high);
        forecast.addProperty("night_temperature", day.low);
        forecast.addProperty("day_weather_desc", describe(day.dayCode));
        forecast.addProperty("day_code", day.dayCode);
        forecast.addProperty("night_weather_desc", describe(day.nightCode));
        forecast.addProperty("night_code", day.nightCode);

        JsonObject astronomy = new JsonObject();
        astronomy.addProperty("sunrise", TIME.format(sunTime(city, date, true)));
        astronomy.addProperty("sunset", TIME.format(sunTime(city, date, false)));

        JsonObject entry = new JsonObject();
        entry.addProperty("forecast_day", DAY.format(date));
        entry.add("daily_weather", forecast);
        entry.add("astronomy", astronomy);
        entry.add("life_index", lifeIndex(day, day(city, date.plusDays(1))));
        entry.add("air_quality", airQuality(day.aqi));
        return entry;
    }

    private void nearestCity(HttpExchange exchange, Map<String, String> query) throws IOException {
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(query.get("lat"));
            lon = Double.parseDouble(query.get("lon"));
        } catch (NullPointerException | NumberFormatException e) {
            sendError(exchange, 400, "lat and lon needed");
            return;
        }
        // Answers with whichever of the table's thirty rows lies closest, even for a point far
        // outside China, where a full city service would name the place at that point.
        City city = CityTable.nearest(lat, lon);
        JsonObject result = new JsonObject();
        result.addProperty("city_code", city.code);
        result.addProperty("city_name", city.name);
        sendJson(exchange, 200, result);
    }

    /** Minute rain for the next two hours at the point, in 5-minute steps, from the city's hourly weather. */
    private void vicinity(HttpExchange exchange, Map<String, String> query) throws IOException {
        City city = CityTable.byCode(query.get("city_code"));
        // The coordinates are only validated and echoed back. The minute curve comes from the
        // city's synthetic hourly codes, not from data at the point, so two points in one city get
        // the same curve.
        String[] coord = query.containsKey("coord") ? query.get("coord").split("_") : new String[0];
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(coord[0]);
            lon = Double.parseDouble(coord[1]);
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            sendError(exchange, 400, "coord needed as <lat>_<lon>");
            return;
        }
        if (city == null) {
            sendError(exchange, 404, "unknown city_code: " + query.get("city_code"));
            return;
        }
        ZonedDateTime now = ZonedDateTime.now(CHINA);
        JsonArray minutely = new JsonArray();
        boolean rain = false;
        boolean snow = false;
        for (int i = 0; i < 24; i++) {
            ZonedDateTime time = now.plusMinutes(5L * i);
            Hour h = hour(city, time.toLocalDate(), time.getHour());
            double intensity = precipitation(h.code);
            if (intensity > 0) {
                // Shape the hour's amount over its minutes, so the curve is not flat.
                intensity = Math.round(intensity * (0.6 + 0.4 * Math.sin(time.getMinute() / 60.0 * Math.PI)) * 100) / 100.0;
                rain |= !isSnow(h.code);
                snow |= isSnow(h.code);
            }
            minutely.add(intensity);
        }
        JsonObject result = new JsonObject();
        result.addProperty("city_code", city.code);
        result.addProperty("lat", lat);
        result.addProperty("lon", lon);
        result.addProperty("addr", query.containsKey("addr") ? query.get("addr") : "");
        result.addProperty("update_time", TIME.format(now.withSecond(0).withNano(0)));
        result.addProperty("desc", snow ? "未来两小时有降雪" : rain ? "未来两小时有降雨" : "未来两小时不会下雨");
        result.add("minutely", minutely);
        sendJson(exchange, 200, result);
    }

    private void searchCity(HttpExchange exchange, Map<String, String> query) throws IOException {
        String keyword = query.containsKey("w") ? query.get("w").trim() : "";
        JsonArray data = new JsonArray();
        // Only the thirty table rows are searched, and only by substring of their Chinese name or
        // province, so most places a user types find nothing.
        for (City city : CityTable.search(keyword)) {
            JsonObject item = new JsonObject();
            item.addProperty("text", mark(city.name, keyword) + " - " + mark(city.province, keyword));
            item.addProperty("new_city_code", city.code);
            item.addProperty("city_name", city.name);
            item.addProperty("is_foreign", false);
            item.addProperty("is_scenic", false);
            data.add(item);
        }
        JsonObject result = new JsonObject();
        result.add("data", data);
        sendJson(exchange, 200, result);
    }

    private static String mark(String text, String keyword) {
        return text.replace(keyword, "[" + keyword + "]");
    }

    // ---------------------------------------------------------------- background, font, files

    private void background(HttpExchange exchange) throws IOException {
        LocalDate today = LocalDate.now(CHINA);
        String day = FILE_DAY.format(today);
        JsonObject result = new JsonObject();
        result.addProperty("type", 1);
        result.addProperty("link_url", base() + "/files/background.html?date=" + day);
        JsonArray px = new JsonArray();
        px.add(8);
        px.add(8);
        result.add("px", px);
        // the text's top at 20 % of the height: between the toolbar and the weather, which fills the lower half
        JsonArray py = new JsonArray();
        py.add(20);
        result.add("py", py);
        result.addProperty("padding", 2.0f);
        result.addProperty("content", backgroundContent(today));
        result.addProperty("reference", backgroundReference(today));
        result.addProperty("font_type", fontName());
        result.addProperty("content_font_size", 18.0f);
        result.addProperty("reference_font_size", 12.0f);
        result.addProperty("url", base() + "/files/bg/" + day + ".png");
        sendJson(exchange, 200, result);
    }

    private static String backgroundContent(LocalDate date) {
        return date.getMonthValue() + "月" + date.getDayOfMonth() + "日 " + WEEKDAYS[date.getDayOfWeek().getValue() - 1];
    }

    private static String backgroundReference(LocalDate date) {
        return String.format(Locale.US, "纯色背景 #%06X", backgroundColor(date) & 0xFFFFFF);
    }

    /** A mid-dark colour whose hue moves with the date, under which white text stays readable. */
    private static int backgroundColor(LocalDate date) {
        float hue = (date.toEpochDay() * 37 % 360) / 360f;
        return Color.HSBtoRGB(hue, 0.45f, 0.55f);
    }

    private void backgroundImage(HttpExchange exchange, String day) throws IOException {
        LocalDate date;
        try {
            date = LocalDate.parse(day, FILE_DAY);
        } catch (DateTimeParseException e) {
            sendError(exchange, 404, "no such image");
            return;
        }
        BufferedImage image = new BufferedImage(360, 640, BufferedImage.TYPE_INT_RGB);
        int rgb = backgroundColor(date);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        sendFile(exchange, "image/png", out.toByteArray());
    }

    private void backgroundPage(HttpExchange exchange, Map<String, String> query) throws IOException {
        LocalDate date;
        try {
            date = LocalDate.parse(String.valueOf(query.get("date")), FILE_DAY);
        } catch (DateTimeParseException e) {
            date = LocalDate.now(CHINA);
        }
        String html = String.format(Locale.US, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>%s</title></head>"
                        + "<body style=\"background:#%06X;color:#FFFFFF\"><p>%s</p><p>%s</p></body></html>",
                backgroundContent(date), backgroundColor(date) & 0xFFFFFF, backgroundContent(date), backgroundReference(date));
        send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private void font(HttpExchange exchange, Map<String, String> query) throws IOException {
        String tag = query.get("tag");
        if (tag == null || !tag.equals(fontName())) {
            sendError(exchange, 404, "unknown font: " + tag);
            return;
        }
        JsonObject result = new JsonObject();
        result.addProperty("url", base() + "/files/font/" + tag);
        sendJson(exchange, 200, result);
    }

    private void fontFile(HttpExchange exchange, String name) throws IOException {
        if (font == null || !name.equals(fontName()) || !Files.isRegularFile(font)) {
            sendError(exchange, 404, "no such font");
            return;
        }
        sendFile(exchange, "font/ttf", Files.readAllBytes(font));
    }

    private String fontName() {
        return font != null ? font.getFileName().toString() : "DejaVuSans.ttf";
    }

    /** A font file of this machine: DejaVuSans.ttf if there is one, else the first .ttf/.otf by path. */
    private static Path findFont() {
        String[] dirs = {"/usr/share/fonts", "/usr/local/share/fonts", System.getProperty("java.home") + File.separator + "lib" + File.separator + "fonts"};
        List<Path> found = new ArrayList<>();
        for (String dir : dirs) {
            Path root = Paths.get(dir);
            if (!Files.isDirectory(root)) {
                continue;
            }
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(Files::isRegularFile).filter(p -> {
                    String name = p.getFileName().toString().toLowerCase(Locale.US);
                    return name.endsWith(".ttf") || name.endsWith(".otf");
                }).forEach(found::add);
            } catch (IOException | RuntimeException e) {
                // an unreadable folder adds nothing
            }
        }
        Collections.sort(found);
        for (Path path : found) {
            if (path.getFileName().toString().equals("DejaVuSans.ttf")) {
                return path;
            }
        }
        return found.isEmpty() ? null : found.get(0);
    }

    // ---------------------------------------------------------------- push bind

    private void pushBind(HttpExchange exchange, Map<String, String> form) throws IOException {
        // Nothing is registered or stored: the form fields are only echoed back, so no push
        // message ever follows a bind here.
        String cid = form.get("cid");
        if (cid == null || cid.isEmpty()) {
            sendError(exchange, 400, "cid needed");
            return;
        }
        String cityCode = form.containsKey("city_code") ? form.get("city_code") : "";
        JsonObject result = status("ok");
        result.addProperty("cid", cid);
        result.addProperty("old_cid", form.containsKey("old_cid") ? form.get("old_cid") : "");
        result.addProperty("city_code", cityCode);
        sendJson(exchange, 200, result);
    }

    // ---------------------------------------------------------------- TQT SDK

    /** epeius: the token for the api key, as AES(zlib(JSON)). */
    private void sdkToken(HttpExchange exchange, Map<String, String> query) throws IOException {
        String apiKey = query.get("api_key");
        if (isEmpty(apiKey) || isEmpty(query.get("sign"))) {
            sendError(exchange, 400, "api_key and sign needed");
            return;
        }
        JsonObject result = new JsonObject();
        result.addProperty(TOKEN_KEY, token(apiKey));
        byte[] json = gson.toJson(result).getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(out, new Deflater())) {
            deflater.write(json);
        }
        send(exchange, 200, "application/octet-stream", encrypt(out.toByteArray()));
    }

    /** conf: the configured items, each an id and a URL the SDK reports to, as AES(JSON array); needs uid = md5(token). */
    private void sdkConf(HttpExchange exchange, Map<String, String> query) throws IOException {
        String apiKey = query.get("api_key");
        if (isEmpty(apiKey) || isEmpty(query.get("sign"))) {
            sendError(exchange, 400, "api_key and sign needed");
            return;
        }
        if (!md5(token(apiKey)).equals(query.get("uid"))) {
            sendError(exchange, 401, "invalid token");
            return;
        }
        JsonArray items = new JsonArray();
        for (String id : new String[]{"launch", "daily"}) {
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("url", base() + "/data/collect.php");
            items.add(item);
        }
        send(exchange, 200, "application/octet-stream", encrypt(gson.toJson(items).getBytes(StandardCharsets.UTF_8)));
    }

    private static String token(String apiKey) {
        return md5("tqt-token:" + apiKey);
    }

    private static byte[] encrypt(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SdkKeys.KEY, "AES"), new IvParameterSpec(SdkKeys.IV));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- weather values

    private static final class Day {
        int dayCode;
        int nightCode;
        int high;
        int low;
        int windLevel;
        int windDirection;
        int aqi;
    }

    private static final class Hour {
        int code;
        int temperature;
        int humidity;
        int windLevel;
        int windDirection;
        int aqi;
    }

    /** A random source fixed by city, date and purpose. */
    private static Random random(City city, LocalDate date, int salt) {
        // The seed is built from the city code's String.hashCode, which Java fixes, plus the epoch
        // day and the salt. Every drawn value therefore repeats for the same city, date and
        // purpose across requests and restarts, unlike observed weather.
        return new Random(city.code.hashCode() * 1000003L + date.toEpochDay() * 7919L + salt);
    }

    /** The day's weather: a climate curve from the latitude and the day of the year, plus the city's own noise. */
    private static Day day(City city, LocalDate date) {
        Random r = random(city, date, 0);
        double season = Math.cos(2 * Math.PI * (date.getDayOfYear() - 198) / 365.25);
        boolean south = city.lat < 33;
        double mean = 37.5 - 0.65 * city.lat + Math.max(5, 0.6 * city.lat - 6) * season + r.nextGaussian() * 2.5;
        double wet = 0.10 + 0.22 * Math.max(0, season) + (south ? 0.08 : 0);

        Day day = new Day();
        double u = r.nextDouble();
        if (u < wet) {
            day.dayCode = precipitationCode(r, mean, season);
        } else if (u < wet + 0.18) {
            day.dayCode = 2;
        } else if (u < wet + 0.45) {
            day.dayCode = 1;
        } else if (u < wet + 0.52 && season < 0) {
            day.dayCode = south ? 18 : 53;
        } else {
            day.dayCode = 0;
        }
        if (precipitation(day.dayCode) > 0) {
            day.nightCode = r.nextDouble() < 0.5 ? day.dayCode : 2;
        } else if (day.dayCode == 2) {
            day.nightCode = r.nextDouble() < 0.5 ? 2 : 1;
        } else if (day.dayCode == 18 || day.dayCode == 53) {
            day.nightCode = day.dayCode;
        } else {
            day.nightCode = r.nextDouble() < 0.6 ? 0 : 1;
        }
        int range = 6 + r.nextInt(5) - (precipitation(day.dayCode) > 0 || day.dayCode == 2 ? 3 : 0);
        day.high = (int) Math.round(mean + range / 2.0);
        day.low = day.high - range;

        day.windLevel = 1 + r.nextInt(3) + (day.dayCode == 4 ? 2 : 0) + (season < 0 && !south && r.nextDouble() < 0.25 ? 3 : 0);
        if (season < 0 && r.nextDouble() < 0.6) {
            day.windDirection = 7 + r.nextInt(2);
        } else if (season > 0.3 && r.nextDouble() < 0.5) {
            day.windDirection = 3 + r.nextInt(2);
        } else {
            day.windDirection = 1 + r.nextInt(8);
        }
        if (day.dayCode == 53) {
            day.aqi = 150 + r.nextInt(110);
        } else if (precipitation(day.dayCode) > 0) {
            day.aqi = 15 + r.nextInt(40);
        } else {
            day.aqi = (south ? 25 : season < 0 ? 60 : 40) + r.nextInt(80);
        }
        return day;
    }

    private static int precipitationCode(Random r, double mean, double season) {
        double v = r.nextDouble();
        if (mean <= -1) {
            return v < 0.5 ? 14 : v < 0.75 ? 13 : v < 0.92 ? 15 : 16;
        }
        if (mean <= 2) {
            return v < 0.5 ? 6 : 14;
        }
        if (season > 0.3 && mean > 18) {
            return v < 0.3 ? 3 : v < 0.5 ? 4 : v < 0.75 ? 7 : v < 0.9 ? 8 : v < 0.97 ? 9 : 10;
        }
        return v < 0.55 ? 7 : v < 0.8 ? 8 : v < 0.9 ? 3 : v < 0.97 ? 9 : 21;
    }

    private static int humidity(int code, Random r, boolean south) {
        int base;
        if (code == 18 || code == 32 || code == 57) {
            base = 90 + r.nextInt(9);
        } else if (precipitation(code) > 0) {
            base = 80 + r.nextInt(17);
        } else if (code == 2) {
            base = 65 + r.nextInt(21);
        } else if (code == 1) {
            base = 45 + r.nextInt(26);
        } else {
            base = 25 + r.nextInt(31);
        }
        return Math.min(100, base + (south ? 8 : 0));
    }

    /** The weather of one hour; the temperature follows a curve from the night low (05:00) to the day high (14:00). */
    private static Hour hour(City city, LocalDate date, int hour) {
        Day today = day(city, date);
        Random r = random(city, date, 1000 + hour);
        double temperature;
        if (hour < 5) {
            temperature = between(day(city, date.minusDays(1)).high, today.low, (hour + 24 - 14) / 15.0);
        } else if (hour <= 14) {
            temperature = between(today.low, today.high, (hour - 5) / 9.0);
        } else {
            temperature = between(today.high, day(city, date.plusDays(1)).low, (hour - 14) / 15.0);
        }
        boolean daytime = hour >= 6 && hour < 18;
        int code = daytime ? today.dayCode : hour < 6 ? day(city, date.minusDays(1)).nightCode : today.nightCode;
        if (precipitation(code) > 0 && r.nextDouble() < 0.3) {
            code = 2;
        } else if (code == 0 && r.nextDouble() < 0.2) {
            code = 1;
        }
        Hour h = new Hour();
        h.code = code;
        h.temperature = (int) Math.round(temperature);
        h.humidity = Math.min(100, humidity(code, r, city.lat < 33) + (daytime ? 0 : 8));
        h.windLevel = Math.max(0, today.windLevel + r.nextInt(3) - 1);
        h.windDirection = today.windDirection;
        h.aqi = Math.max(5, today.aqi + r.nextInt(21) - 10);
        return h;
    }

    /** Cosine easing from a to b as t goes from 0 to 1. */
    private static double between(double a, double b, double t) {
        return a + (b - a) * (1 - Math.cos(Math.PI * t)) / 2;
    }

    /** Rough precipitation in mm/h for a weather code, 0 for none. */
    private static double precipitation(int code) {
        switch (code) {
            case 3: case 6: case 7: case 13: case 14: case 19:
                return 1.0;
            case 4: case 5: case 8: case 15: case 21: case 26:
                return 4.0;
            case 9: case 16: case 22: case 27:
                return 10.0;
            case 10: case 11: case 12: case 17: case 23: case 24: case 25: case 28:
                return 25.0;
            default:
                return 0;
        }
    }

    private static boolean isSnow(int code) {
        return (code >= 13 && code <= 17) || (code >= 26 && code <= 28);
    }

    /** Description of a weather code (codes 0-32, 49, 53-58 and 99, as WeatherUtils maps them to icons). */
    static String describe(int code) {
        switch (code) {
            case 0: return "晴";
            case 1: return "多云";
            case 2: return "阴";
            case 3: return "阵雨";
            case 4: return "雷阵雨";
            case 5: return "雷阵雨伴有冰雹";
            case 6: return "雨夹雪";
            case 7: return "小雨";
            case 8: return "中雨";
            case 9: return "大雨";
            case 10: return "暴雨";
            case 11: return "大暴雨";
            case 12: return "特大暴雨";
            case 13: return "阵雪";
            case 14: return "小雪";
            case 15: return "中雪";
            case 16: return "大雪";
            case 17: return "暴雪";
            case 18: return "雾";
            case 19: return "冻雨";
            case 20: return "沙尘暴";
            case 21: return "小到中雨";
            case 22: return "中到大雨";
            case 23: return "大到暴雨";
            case 24: return "暴雨到大暴雨";
            case 25: return "大暴雨到特大暴雨";
            case 26: return "小到中雪";
            case 27: return "中到大雪";
            case 28: return "大到暴雪";
            case 29: return "浮尘";
            case 30: return "扬沙";
            case 31: return "强沙尘暴";
            case 32: return "浓雾";
            case 49: return "强浓雾";
            case 53: return "霾";
            case 54: return "中度霾";
            case 55: return "重度霾";
            case 56: return "严重霾";
            case 57: return "大雾";
            case 58: return "特强浓雾";
            default: return "无";
        }
    }

    private static JsonObject aqi(int value) {
        String level = value <= 50 ? "优" : value <= 100 ? "良" : value <= 150 ? "轻度污染"
                : value <= 200 ? "中度污染" : value <= 300 ? "重度污染" : "严重污染";
        JsonObject aqi = new JsonObject();
        aqi.addProperty("level", level);
        aqi.addProperty("value", value);
        return aqi;
    }

    private static JsonObject airQuality(int value) {
        JsonObject airQuality = new JsonObject();
        airQuality.add("aqi", aqi(value));
        return airQuality;
    }

    private static JsonArray lifeIndex(Day day, Day next) {
        double mean = (day.high + day.low) / 2.0;
        String clothing = mean >= 28 ? "炎热" : mean >= 22 ? "热" : mean >= 16 ? "舒适" : mean >= 10 ? "较冷" : mean >= 0 ? "冷" : "寒冷";
        String uv = day.dayCode == 0 ? "强" : day.dayCode == 1 ? "中等" : precipitation(day.dayCode) > 0 ? "最弱" : "弱";
        String carWash = precipitation(day.dayCode) > 0 || precipitation(next.dayCode) > 0 ? "不宜" : "适宜";
        JsonArray index = new JsonArray();
        index.add(lifeIndexItem("穿衣", clothing));
        index.add(lifeIndexItem("紫外线", uv));
        index.add(lifeIndexItem("洗车", carWash));
        return index;
    }

    private static JsonObject lifeIndexItem(String name, String level) {
        JsonObject item = new JsonObject();
        item.addProperty("name", name);
        item.addProperty("level", level);
        return item;
    }

    /** Warnings that today's weather calls for, published at 06:00. */
    private static JsonArray warnings(City city, LocalDate date) {
        // These warnings are derived only from the synthetic day and the next day, not issued by
        // any weather authority. They carry nothing beyond publish time, level and type.
        Day day = day(city, date);
        Day next = day(city, date.plusDays(1));
        String pubdate = TIME.format(date.atTime(6, 0).atZone(CHINA));
        JsonArray warnings = new JsonArray();
        double rain = Math.max(precipitation(day.dayCode), precipitation(day.nightCode));
        if (rain >= 10 && !isSnow(day.dayCode) && !isSnow(day.nightCode)) {
            warnings.add(warning(pubdate, rain >= 25 ? "黄色" : "蓝色", "暴雨"));
        }
        if (rain >= 10 && (isSnow(day.dayCode) || isSnow(day.nightCode))) {
            warnings.add(warning(pubdate, rain >= 25 ? "黄色" : "蓝色", "暴雪"));
        }
        if (day.high >= 35) {
            warnings.add(warning(pubdate, day.high >= 40 ? "红色" : day.high >= 37 ? "橙色" : "黄色", "高温"));
        }
        if (next.low <= day.low - 8) {
            warnings.add(warning(pubdate, "蓝色", "寒潮"));
        }
        if (day.windLevel >= 6) {
            warnings.add(warning(pubdate, "蓝色", "大风"));
        }
        if (day.dayCode == 18 || day.nightCode == 18) {
            warnings.add(warning(pubdate, "黄色", "大雾"));
        }
        if (day.dayCode == 53) {
            warnings.add(warning(pubdate, day.aqi > 200 ? "橙色" : "黄色", "霾"));
        }
        return warnings;
    }

    private static JsonObject warning(String pubdate, String level, String type) {
        JsonObject warning = new JsonObject();
        warning.addProperty("pubdate", pubdate);
        warning.addProperty("level", level);
        warning.addProperty("type", type);
        return warning;
    }

    /** Sunrise or sunset at the city on the date (NOAA's sunrise equation), in China time. */
    private static ZonedDateTime sunTime(City city, LocalDate date, boolean sunrise) {
        double gamma = 2 * Math.PI / 365 * (date.getDayOfYear() - 1);
        double equationOfTime = 229.18 * (0.000075 + 0.001868 * Math.cos(gamma) - 0.032077 * Math.sin(gamma)
                - 0.014615 * Math.cos(2 * gamma) - 0.040849 * Math.sin(2 * gamma));
        double declination = 0.006918 - 0.399912 * Math.cos(gamma) + 0.070257 * Math.sin(gamma)
                - 0.006758 * Math.cos(2 * gamma) + 0.000907 * Math.sin(2 * gamma)
                - 0.002697 * Math.cos(3 * gamma) + 0.00148 * Math.sin(3 * gamma);
        double lat = Math.toRadians(city.lat);
        double hourAngle = Math.toDegrees(Math.acos(Math.cos(Math.toRadians(90.833)) / (Math.cos(lat) * Math.cos(declination))
                - Math.tan(lat) * Math.tan(declination)));
        double utcMinutes = 720 - 4 * (city.lon + (sunrise ? hourAngle : -hourAngle)) - equationOfTime;
        LocalDateTime utc = date.atStartOfDay().plusSeconds(Math.round(utcMinutes * 60));
        return utc.atZone(ZoneOffset.UTC).withZoneSameInstant(CHINA);
    }

    // ---------------------------------------------------------------- HTTP helpers

    private static JsonObject status(String status) {
        JsonObject result = new JsonObject();
        result.addProperty("status", status);
        return result;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                map.put(key, value);
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private void sendJson(HttpExchange exchange, int status, JsonElement json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    /** The error form: {"error_code":status,"error_description":message} with a non-2xx status. */
    private void sendError(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("error_code", status);
        error.addProperty("error_description", message);
        sendJson(exchange, status, error);
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** A file: 200 with all of it, or 206 with the rest from n on for "Range: bytes=n-". */
    private static void sendFile(HttpExchange exchange, String contentType, byte[] data) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range == null || !range.trim().startsWith("bytes=")) {
            send(exchange, 200, contentType, data);
            return;
        }
        String spec = range.trim().substring("bytes=".length());
        int dash = spec.indexOf('-');
        long from;
        long to;
        try {
            from = Long.parseLong(spec.substring(0, dash).trim());
            String end = spec.substring(dash + 1).trim();
            to = end.isEmpty() ? data.length - 1 : Math.min(Long.parseLong(end), data.length - 1);
        } catch (RuntimeException e) {
            send(exchange, 200, contentType, data);
            return;
        }
        if (from >= data.length || from > to) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            exchange.sendResponseHeaders(416, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        byte[] part = new byte[(int) (to - from + 1)];
        System.arraycopy(data, (int) from, part, 0, part.length);
        send(exchange, 206, contentType, part);
    }
}
