/*
 * Replacement of the weather server api.weathercn.com, for running and testing the app here.
 * JDK only (com.sun.net.httpserver). It answers the eight calls of ../shared/WEATHER-API.md (from
 * the project's root) in the shapes WeatherCnSource and WeatherJsonParser read. The app reaches it with its unchanged
 * absolute URLs through the JVM proxy settings (http.proxyHost=127.0.0.1, http.proxyPort=port).
 * Cities come from weatherstub/cities.tsv on the class path; the weather is computed, as a fixed
 * function of the city key and the date and hour in the city's time zone.
 */
package weatherstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WeatherServer {

    record City(String key, String name, String nameEn, String province, String provinceEn, String country,
            String countryEn, double lat, double lon, ZoneId zone) {
    }

    /** One day: conditions are day-form icons (night form via night()), epoch values in seconds. */
    record Day(LocalDate date, int dayCond, int nightCond, double max, double min, int aqi, int windDir,
            double windSpeed, int nightWindDir, double nightWindSpeed, long rise, long set) {
    }

    record Hour(ZonedDateTime time, int icon, boolean daylight, double temp, int humidity, int windDir,
            double windSpeed, int rainChance) {
    }

    private static final String LINK = "http://m.weathercn.com/";
    private static final Pattern KEYED = Pattern.compile(
            "/(forecasts/v1/daily/5day|currentconditions/v1|forecasts/v1/hourly/24hour|alerts/v1"
                    + "|airquality/v1/observations|indices/v1/daily/1day)/([^/]+)(/groups/100)?");
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");

    // Icon groups in day form; getStatusCode maps them to 0,1,2,53,18 / 3 / 4 / 8 / 14,15 / 32,6,19.
    private static final int[] CLEAR = {1, 2, 3, 4, 6, 7, 8};
    private static final int[] HAZE = {5, 11};
    private static final int[] RAIN = {12, 13, 14, 18};
    private static final int[] STORM = {15, 16, 17};
    private static final int[] SNOW = {19, 20, 21, 22, 23};
    private static final int[] MIX = {24, 25, 26, 29};
    private static final int[][] GROUPS = {CLEAR, HAZE, RAIN, STORM, SNOW, MIX};
    private static final Map<Integer, Integer> NIGHT = Map.ofEntries(Map.entry(1, 33), Map.entry(2, 34),
            Map.entry(3, 35), Map.entry(4, 36), Map.entry(5, 37), Map.entry(6, 38), Map.entry(13, 40),
            Map.entry(14, 39), Map.entry(16, 42), Map.entry(17, 41), Map.entry(20, 43), Map.entry(21, 43),
            Map.entry(23, 44));
    private static final Map<Integer, String[]> PHRASES = new HashMap<>();
    static {
        String s = "1,晴,Sunny;2,大部晴朗,Mostly sunny;3,晴间多云,Partly sunny;4,间歇性多云,Intermittent clouds;"
                + "5,薄雾,Hazy sunshine;6,大部多云,Mostly cloudy;7,多云,Cloudy;8,阴,Dreary;11,雾,Fog;12,阵雨,Showers;"
                + "13,多云有阵雨,Mostly cloudy w/ showers;14,晴有阵雨,Partly sunny w/ showers;15,雷阵雨,Thunderstorms;"
                + "16,多云有雷阵雨,Mostly cloudy w/ t-storms;17,晴有雷阵雨,Partly sunny w/ t-storms;18,雨,Rain;"
                + "19,小雪,Flurries;20,多云有小雪,Mostly cloudy w/ flurries;21,晴有小雪,Partly sunny w/ flurries;"
                + "22,雪,Snow;23,多云有雪,Mostly cloudy w/ snow;24,冰,Ice;25,冰粒,Sleet;26,冻雨,Freezing rain;"
                + "29,雨夹雪,Rain and snow;33,晴,Clear;34,大部晴朗,Mostly clear;35,少云,Partly cloudy;"
                + "36,间歇性多云,Intermittent clouds;37,薄雾,Hazy moonlight;38,大部多云,Mostly cloudy;"
                + "39,少云有阵雨,Partly cloudy w/ showers;40,多云有阵雨,Mostly cloudy w/ showers;"
                + "41,少云有雷阵雨,Partly cloudy w/ t-storms;42,多云有雷阵雨,Mostly cloudy w/ t-storms;"
                + "43,多云有小雪,Mostly cloudy w/ flurries;44,多云有雪,Mostly cloudy w/ snow";
        for (String e : s.split(";")) {
            String[] f = e.split(",");
            PHRASES.put(Integer.parseInt(f[0]), new String[] {f[1], f[2]});
        }
    }
    private static final String[][] WIND = {{"北风", "东北风", "东风", "东南风", "南风", "西南风", "西风", "西北风"},
            {"N", "NE", "E", "SE", "S", "SW", "W", "NW"}};
    private static final String[][] ALERTS = {{"雷电", "Lightning"}, {"暴雨", "Rainstorm"}, {"暴雪", "Snowstorm"},
            {"道路结冰", "Road icing"}, {"大雾", "Heavy fog"}, {"霾", "Haze"}, {"高温", "Heat wave"},
            {"寒潮", "Cold wave"}, {"大风", "Gale"}};
    private static final String[][] LEVELS = {{"蓝色", "黄色", "橙色", "红色"}, {"blue", "yellow", "orange", "red"}};
    private static final String[][] AIR = {{"优", "良", "轻度污染", "中度污染", "重度污染", "严重污染"},
            {"Excellent", "Good", "Lightly polluted", "Moderately polluted", "Heavily polluted", "Severely polluted"}};

    private final HttpServer server;
    private final ExecutorService pool;
    private final List<City> cities;
    private final Map<String, City> byKey = new HashMap<>();

    private WeatherServer(HttpServer server, ExecutorService pool, List<City> cities) {
        this.server = server;
        this.pool = pool;
        this.cities = cities;
        for (City c : cities) {
            byKey.put(c.key(), c);
        }
    }

    /** Starts serving on 127.0.0.1:port (0 picks a free port). */
    public static WeatherServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "weather-stub");
                t.setDaemon(true);
                return t;
            });
            WeatherServer ws = new WeatherServer(http, pool, loadCities());
            http.createContext("/", ws::handle);
            http.setExecutor(pool);
            http.start();
            return ws;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        WeatherServer ws = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("weather stub for api.weathercn.com on 127.0.0.1:" + ws.port()
                + " (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + ws.port() + ")");
    }

    private static List<City> loadCities() throws IOException {
        InputStream in = WeatherServer.class.getResourceAsStream("cities.tsv");
        if (in == null) {
            throw new IOException("weatherstub/cities.tsv is not on the class path");
        }
        List<City> list = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\t");
                list.add(new City(f[0], f[1], f[2], f[3], f[4], f[5], f[6], Double.parseDouble(f[7]),
                        Double.parseDouble(f[8]), ZoneId.of(f[9])));
            }
        }
        return list;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object body;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.endsWith(".json")) {
                path = path.substring(0, path.length() - 5);
            }
            Map<String, String> q = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String p : raw.split("&")) {
                    int i = p.indexOf('=');
                    if (i > 0) {
                        q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
                    }
                }
            }
            // Only the language parameter and, on the two location paths, q are read here; any
            // other parameter, an API key included, is ignored, so a request with no valid key
            // still gets data from this stub, unlike the real service, which refuses such a
            // request with an authorization error.
            body = route(path, q, q.getOrDefault("language", "zh-cn").startsWith("zh"));
            if (body == null) {
                status = 404;
                body = obj("Code", "ResourceNotFound", "Message", "No such resource: " + path);
            }
        } catch (IllegalArgumentException e) {
            status = 400;
            body = obj("Code", "BadRequest", "Message", String.valueOf(e.getMessage()));
        } catch (RuntimeException e) {
            status = 500;
            body = obj("Code", "ServerError", "Message", String.valueOf(e));
        }
        byte[] bytes = json(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Returns the reply body, or null for 404. */
    private Object route(String path, Map<String, String> q, boolean zh) {
        if (path.equals("/locations/v1/cities/translate")) {
            String text = norm(q.getOrDefault("q", ""));
            List<Object> found = new ArrayList<>();
            for (City c : cities) {
                if (!text.isEmpty() && (norm(c.name()).contains(text) || norm(c.nameEn()).contains(text))) {
                    found.add(cityJson(c, zh));
                }
            }
            return found;
        }
        if (path.equals("/locations/v1/cities/geoposition/search")) {
            String[] ll = q.getOrDefault("q", "").split(",");
            if (ll.length != 2) {
                throw new IllegalArgumentException("q must be lat,lon");
            }
            double lat = Double.parseDouble(ll[0].trim()), lon = Double.parseDouble(ll[1].trim());
            City best = null;
            for (City c : cities) {
                if (best == null || distance(c, lat, lon) < distance(best, lat, lon)) {
                    best = c;
                }
            }
            return cityJson(best, zh);
        }
        Matcher m = KEYED.matcher(path);
        City c = m.matches() ? byKey.get(m.group(2)) : null;
        if (c == null || (m.group(3) != null) != m.group(1).startsWith("indices")) {
            return null;
        }
        switch (m.group(1)) {
            case "forecasts/v1/daily/5day": return daily(c, zh);
            case "currentconditions/v1": return current(c, zh);
            case "forecasts/v1/hourly/24hour": return hourly(c, zh);
            case "alerts/v1": return alerts(c, zh);
            case "airquality/v1/observations": return air(c, zh);
            default: return indices(c, zh);
        }
    }

    private static String norm(String s) {
        return s.toLowerCase(Locale.ROOT).replaceAll("[\\s'\\-]", "");
    }

    private static double distance(City c, double lat, double lon) {
        double p1 = Math.toRadians(c.lat()), p2 = Math.toRadians(lat), dl = Math.toRadians(c.lon() - lon);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(dl / 2), 2);
        return 2 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    // ---- replies ----

    private static Map<String, Object> cityJson(City c, boolean zh) {
        Instant now = Instant.now();
        return obj("Version", 1, "Key", c.key(), "Type", "City", "LocalizedName", zh ? c.name() : c.nameEn(),
                "EnglishName", c.nameEn(),
                "Country", obj("LocalizedName", zh ? c.country() : c.countryEn(), "EnglishName", c.countryEn()),
                "AdministrativeArea", obj("LocalizedName", zh ? c.province() : c.provinceEn(), "EnglishName", c.provinceEn()),
                "TimeZone", obj("Name", c.zone().getId(),
                        "GmtOffset", c.zone().getRules().getOffset(now).getTotalSeconds() / 3600.0,
                        "IsDaylightSaving", c.zone().getRules().isDaylightSavings(now)),
                "GeoPosition", obj("Latitude", c.lat(), "Longitude", c.lon()));
    }

    private static Object daily(City c, boolean zh) {
        LocalDate today = LocalDate.now(c.zone());
        List<Object> days = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            Day d = day(c, today.plusDays(i));
            ZonedDateTime at = ZonedDateTime.of(d.date(), LocalTime.of(7, 0), c.zone());
            days.add(obj("Date", ISO.format(at), "EpochDate", at.toEpochSecond(),
                    "Sun", obj("Rise", iso(d.rise(), c), "EpochRise", d.rise(), "Set", iso(d.set(), c), "EpochSet", d.set()),
                    "Temperature", obj("Minimum", temp(d.min()), "Maximum", temp(d.max())),
                    "AirAndPollen", List.of(
                            obj("Name", "AirQuality", "Value", d.aqi(), "Category", AIR[zh ? 0 : 1][airBand(d.aqi())],
                                    "CategoryValue", airBand(d.aqi()) + 1, "Type", "PM2.5"),
                            obj("Name", "UVIndex", "Value", uvLevel(c, d), "Category", uvName(c, d, zh),
                                    "CategoryValue", uvLevel(c, d) + 1)),
                    "Day", half(d.dayCond(), d.windDir(), d.windSpeed(), zh),
                    "Night", half(night(d.nightCond()), d.nightWindDir(), d.nightWindSpeed(), zh),
                    "MobileLink", LINK + "daily-weather-forecast.do?id=" + c.key() + "&day=" + (i + 1)));
        }
        Day tomorrow = day(c, today.plusDays(1));
        return obj("Headline", obj("EffectiveEpochDate", ZonedDateTime.of(tomorrow.date(), LocalTime.of(7, 0), c.zone()).toEpochSecond(),
                        "Text", (zh ? "明天" : "Tomorrow: ") + phrase(tomorrow.dayCond(), zh),
                        "MobileLink", LINK + "daily-weather-forecast.do?id=" + c.key()),
                "DailyForecasts", days);
    }

    private static Object half(int icon, int dir, double speed, boolean zh) {
        return obj("Icon", icon, "IconPhrase", phrase(icon, zh),
                "Wind", obj("Speed", obj("Value", speed, "Unit", "km/h", "UnitType", 7), "Direction", direction(dir, zh)));
    }

    private static Object current(City c, boolean zh) {
        ZonedDateTime now = ZonedDateTime.now(c.zone());
        Hour h = hour(c, now.truncatedTo(ChronoUnit.HOURS));
        ZonedDateTime obs = now.truncatedTo(ChronoUnit.MINUTES).withMinute(now.getMinute() / 10 * 10);
        return List.of(obj("LocalObservationDateTime", ISO.format(obs), "EpochTime", obs.toEpochSecond(),
                "WeatherText", phrase(h.icon(), zh), "WeatherIcon", h.icon(), "IsDayTime", h.daylight(),
                "Temperature", obj("Metric", temp(h.temp()),
                        "Imperial", obj("Value", round1(h.temp() * 9 / 5 + 32), "Unit", "F", "UnitType", 18)),
                "RelativeHumidity", h.humidity(),
                "Wind", obj("Direction", direction(h.windDir(), zh),
                        "Speed", obj("Metric", obj("Value", h.windSpeed(), "Unit", "km/h", "UnitType", 7))),
                "MobileLink", LINK + "current-weather.do?id=" + c.key()));
    }

    private static Object hourly(City c, boolean zh) {
        ZonedDateTime start = ZonedDateTime.now(c.zone()).truncatedTo(ChronoUnit.HOURS);
        List<Object> hours = new ArrayList<>();
        for (int i = 1; i <= 24; i++) {
            Hour h = hour(c, start.plusHours(i));
            hours.add(obj("DateTime", ISO.format(h.time()), "EpochDateTime", h.time().toEpochSecond(),
                    "WeatherIcon", h.icon(), "IconPhrase", phrase(h.icon(), zh), "IsDaylight", h.daylight(),
                    "Temperature", temp(h.temp()), "RelativeHumidity", h.humidity(),
                    "PrecipitationProbability", h.rainChance(),
                    "MobileLink", LINK + "hourly-weather-forecast.do?id=" + c.key() + "&hour=" + i));
        }
        return hours;
    }

    private static Object alerts(City c, boolean zh) {
        LocalDate today = LocalDate.now(c.zone());
        Day d = day(c, today);
        int[] g = group(d.dayCond());
        Random r = rnd(c, today.toEpochDay(), 99);
        List<Integer> types = new ArrayList<>();
        if (g == STORM && r.nextDouble() < 0.7) types.add(0);
        if (g == RAIN && r.nextDouble() < 0.35) types.add(1);
        if (g == SNOW && r.nextDouble() < 0.5) types.add(2);
        if (g == MIX && r.nextDouble() < 0.6) types.add(3);
        if (d.dayCond() == 11 && r.nextDouble() < 0.7) types.add(4);
        if ((d.dayCond() == 5 || d.aqi() > 200) && r.nextDouble() < 0.6) types.add(5);
        if (d.max() >= 35 && r.nextDouble() < 0.8) types.add(6);
        if (d.min() <= -15 && r.nextDouble() < 0.5) types.add(7);
        if (r.nextDouble() < (d.windSpeed() >= 30 ? 0.5 : 0.06)) types.add(8);
        List<Object> list = new ArrayList<>();
        for (int t : types) {
            double w = r.nextDouble();
            int level = w < 0.45 ? 0 : w < 0.8 ? 1 : w < 0.95 ? 2 : 3;
            ZonedDateTime from = today.minusDays(1).atTime(18, 0).atZone(c.zone()).plusMinutes(r.nextInt(12 * 60));
            String text = zh
                    ? c.name() + "气象台" + from.getMonthValue() + "月" + from.getDayOfMonth() + "日" + from.getHour() + "时"
                            + from.getMinute() + "分发布" + ALERTS[t][0] + LEVELS[0][level] + "预警信号，请注意防范。"
                    : c.nameEn() + " Meteorological Observatory issued a " + LEVELS[1][level] + " " + ALERTS[t][1]
                            + " warning at " + from.toLocalTime() + " on " + from.toLocalDate() + ". Please take precautions.";
            list.add(obj("AlertID", Math.abs((c.key() + today + t).hashCode()), "Type", ALERTS[t][zh ? 0 : 1],
                    "Level", LEVELS[0][level],
                    "Area", List.of(obj("Name", zh ? c.name() : c.nameEn(), "Text", text,
                            "EpochStartTime", from.toEpochSecond(), "EpochEndTime", from.plusHours(24).toEpochSecond())),
                    "MobileLink", LINK + "weather-alert.do?id=" + c.key()));
        }
        return list;
    }

    private static Object air(City c, boolean zh) {
        ZonedDateTime hour = ZonedDateTime.now(c.zone()).truncatedTo(ChronoUnit.HOURS);
        Day d = day(c, hour.toLocalDate());
        int aqi = Math.max(5, d.aqi() + rnd(c, d.date().toEpochDay(), 50 + hour.getHour()).nextInt(21) - 10);
        // China AQI breakpoints against PM2.5 in ug/m3, inverted linearly.
        int[] a = {0, 50, 100, 150, 200, 300, 400, 500}, pm = {0, 35, 75, 115, 150, 250, 350, 500};
        int i = 1;
        while (i < a.length - 1 && aqi > a[i]) {
            i++;
        }
        int pm25 = (int) Math.round(pm[i - 1] + (double) (Math.min(aqi, 500) - a[i - 1]) * (pm[i] - pm[i - 1]) / (a[i] - a[i - 1]));
        return obj("EpochDate", hour.toEpochSecond(), "Index", aqi, "ParticulateMatter2_5", pm25,
                "ParticulateMatter10", pm25 * 8 / 5, "Category", AIR[zh ? 0 : 1][airBand(aqi)]);
    }

    private static Object indices(City c, boolean zh) {
        LocalDate today = LocalDate.now(c.zone());
        Day d = day(c, today);
        boolean wet = isWet(d.dayCond());
        double mean = (d.max() + d.min()) / 2;
        int car = wet ? 3 : isWet(day(c, today.plusDays(1)).dayCond()) ? 2 : group(d.dayCond()) == HAZE ? 1 : 0;
        int sport = wet || d.aqi() > 150 || d.max() > 35 || d.min() < -15 ? 2 : d.aqi() > 100 || d.dayCond() >= 6 ? 1 : 0;
        int comfort = mean >= 18 && mean <= 26 ? 0 : mean >= 12 && mean <= 30 ? 1 : mean >= 5 && mean <= 33 ? 2 : 3;
        int dress = mean >= 30 ? 0 : mean >= 25 ? 1 : mean >= 20 ? 2 : mean >= 15 ? 3 : mean >= 8 ? 4 : mean >= 0 ? 5 : 6;
        int fish = wet || d.windSpeed() > 25 ? 2 : d.max() > 33 || d.min() < 0 ? 1 : 0;
        int uv = uvLevel(c, d);
        Object[][] rows = {
                {101, "洗车指数", "Car wash", car, new String[] {"适宜", "较适宜", "较不宜", "不宜"},
                        new String[] {"Suitable", "Fairly suitable", "Not very suitable", "Unsuitable"}},
                {102, "运动指数", "Exercise", sport, new String[] {"适宜", "较适宜", "较不宜"},
                        new String[] {"Suitable", "Fairly suitable", "Not very suitable"}},
                {104, "舒适度指数", "Comfort", comfort, new String[] {"舒适", "较舒适", "较不舒适", "很不舒适"},
                        new String[] {"Comfortable", "Fairly comfortable", "Uncomfortable", "Very uncomfortable"}},
                {106, "紫外线指数", "UV", uv, new String[] {"最弱", "弱", "中等", "强", "很强"},
                        new String[] {"Lowest", "Low", "Moderate", "High", "Very high"}},
                {117, "穿衣指数", "Dressing", dress, new String[] {"炎热", "热", "舒适", "较舒适", "较冷", "冷", "寒冷"},
                        new String[] {"Hot", "Warm", "Comfortable", "Mild", "Cool", "Cold", "Very cold"}},
                {125, "钓鱼指数", "Fishing", fish, new String[] {"适宜", "较适宜", "不宜"},
                        new String[] {"Suitable", "Fairly suitable", "Unsuitable"}}};
        long epoch = ZonedDateTime.of(today, LocalTime.of(7, 0), c.zone()).toEpochSecond();
        List<Object> list = new ArrayList<>();
        for (Object[] row : rows) {
            int v = (Integer) row[3];
            list.add(obj("Name", zh ? row[1] : row[2], "ID", row[0], "Ascending", true, "EpochDateTime", epoch,
                    "Value", v + 1.0, "Category", ((String[]) row[zh ? 4 : 5])[v], "CategoryValue", v + 1,
                    "MobileLink", LINK + "life-index.do?id=" + c.key() + "&index=" + row[0]));
        }
        return list;
    }

    private static Map<String, Object> temp(double v) {
        return obj("Value", v, "Unit", "C", "UnitType", 17);
    }

    private static Object direction(int deg, boolean zh) {
        return obj("Degrees", deg, "Localized", WIND[zh ? 0 : 1][deg / 45], "English", WIND[1][deg / 45]);
    }

    private static String iso(long epoch, City c) {
        return ISO.format(Instant.ofEpochSecond(epoch).atZone(c.zone()));
    }

    // ---- weather model ----

    /** Random seeded by key, day and salt (splitmix64 scrambled, so near seeds do not correlate). */
    private static Random rnd(City c, long epochDay, int salt) {
        long z = c.key().hashCode() * 0x9E3779B97F4A7C15L + epochDay * 1_000_003L + salt;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return new Random(z ^ (z >>> 31));
    }

    static Day day(City c, LocalDate date) {
        long ed = date.toEpochDay();
        Random r = rnd(c, ed, 0);
        double lat = Math.abs(c.lat());
        // -1 at the coldest time of year (mid-January in the north, mid-July in the south), +1 at the warmest.
        double season = -Math.cos(2 * Math.PI * (date.getDayOfYear() - 15) / 365.25) * (c.lat() < 0 ? -1 : 1);
        double noise = 8 * (0.6 * (r.nextDouble() - 0.5) + 0.4 * (rnd(c, ed - 1, 0).nextDouble() - 0.5));
        double mean = 31 - 0.55 * lat + 0.32 * lat * season + noise;
        double range = 5 + r.nextDouble() * 6;
        double roll = r.nextDouble(), wetChance = lat < 35 ? 0.28 + 0.12 * season : 0.22;
        int[] g = roll < wetChance
                ? (mean < -1 ? SNOW : mean < 3 ? (r.nextBoolean() ? MIX : SNOW) : mean > 18 && r.nextBoolean() ? STORM : RAIN)
                : roll < wetChance + 0.07 ? HAZE : CLEAR;
        int dayCond = g[r.nextInt(g.length)];
        int nightCond = r.nextDouble() < 0.6 ? dayCond : g[r.nextInt(g.length)];
        if (isWet(dayCond)) {
            mean -= 2;
            range *= 0.6;
        }
        int aqi = 20 + r.nextInt(60) + (season < -0.3 && lat > 30 && lat < 47 && c.countryEn().equals("China") ? r.nextInt(170) : 0) + (dayCond == 5 ? 80 : 0);
        if (isWet(dayCond)) {
            aqi = aqi * 3 / 5;
        }
        int windDir = r.nextInt(8) * 45;
        double wind = 4 + r.nextInt(20) + (g == STORM || g == SNOW ? 15 : 0);
        int nightDir = r.nextBoolean() ? windDir : r.nextInt(8) * 45;
        double nightWind = round1(wind * (0.5 + r.nextDouble() * 0.4));
        // Sunrise and sunset from the solar declination (refraction included), solar noon from the longitude.
        double decl = Math.toRadians(declination(date));
        double phi = Math.toRadians(c.lat());
        double cosH = (Math.sin(Math.toRadians(-0.833)) - Math.sin(phi) * Math.sin(decl)) / (Math.cos(phi) * Math.cos(decl));
        double halfDay = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosH)))) * 240;
        long noon = ed * 86400 + 43200 - Math.round(c.lon() * 240);
        return new Day(date, dayCond, nightCond, round1(mean + range / 2), round1(mean - range / 2), Math.max(8, aqi),
                windDir, wind, nightDir, nightWind, noon - Math.round(halfDay), noon + Math.round(halfDay));
    }

    /** The hour starting at t (t on a whole hour in the city's zone). */
    static Hour hour(City c, ZonedDateTime t) {
        Day d = day(c, t.toLocalDate());
        Random r = rnd(c, d.date().toEpochDay(), 1 + t.getHour());
        long epoch = t.toEpochSecond();
        boolean light = epoch >= d.rise() && epoch < d.set();
        int cond = light ? d.dayCond() : d.nightCond();
        if (r.nextDouble() < 0.25) {
            int[] g = group(cond);
            cond = g[r.nextInt(g.length)];
        }
        // Daily low near 05:00, high near 14:00.
        double h = t.getHour() < 5 ? t.getHour() + 24 : t.getHour();
        double f = h <= 14 ? (1 - Math.cos(Math.PI * (h - 5) / 9)) / 2 : (1 + Math.cos(Math.PI * (h - 14) / 15)) / 2;
        double temp = round1(d.min() + (d.max() - d.min()) * f + r.nextDouble() - 0.5);
        int humidity = isWet(cond) ? 80 + r.nextInt(19)
                : (int) Math.max(15, Math.min(95, 75 - (temp - d.min()) * 3 + r.nextInt(15)));
        double wind = round1((light ? d.windSpeed() : d.nightWindSpeed()) * (0.7 + r.nextDouble() * 0.6));
        int rain = isWet(cond) ? 50 + r.nextInt(50) : r.nextInt(20);
        return new Hour(t, light ? cond : night(cond), light, temp, humidity, light ? d.windDir() : d.nightWindDir(), wind, rain);
    }

    private static double declination(LocalDate date) {
        return -23.44 * Math.cos(2 * Math.PI * (date.getDayOfYear() + 10) / 365);
    }

    /** 0 (lowest) to 4 (very high), from the noon sun elevation and the day's sky. */
    private static int uvLevel(City c, Day d) {
        double elevation = 90 - Math.abs(c.lat() - declination(d.date()));
        int penalty = isWet(d.dayCond()) ? 9 : group(d.dayCond()) == HAZE || d.dayCond() >= 6 ? 2 : 0;
        return Math.max(0, Math.min(4, (int) (elevation / 15) - 1 - penalty));
    }

    private static String uvName(City c, Day d, boolean zh) {
        return (zh ? new String[] {"最弱", "弱", "中等", "强", "很强"}
                : new String[] {"Lowest", "Low", "Moderate", "High", "Very high"})[uvLevel(c, d)];
    }

    private static int airBand(int aqi) {
        return aqi <= 50 ? 0 : aqi <= 100 ? 1 : aqi <= 150 ? 2 : aqi <= 200 ? 3 : aqi <= 300 ? 4 : 5;
    }

    private static int[] group(int dayFormIcon) {
        for (int[] g : GROUPS) {
            if (Arrays.stream(g).anyMatch(i -> i == dayFormIcon)) {
                return g;
            }
        }
        return CLEAR;
    }

    private static boolean isWet(int dayFormIcon) {
        int[] g = group(dayFormIcon);
        return g == RAIN || g == STORM || g == SNOW || g == MIX;
    }

    private static int night(int dayFormIcon) {
        return NIGHT.getOrDefault(dayFormIcon, dayFormIcon);
    }

    private static String phrase(int icon, boolean zh) {
        return PHRASES.get(icon)[zh ? 0 : 1];
    }

    private static double round1(double v) {
        return Math.round(v * 10) / 10.0;
    }

    // ---- JSON out: maps, lists, strings, numbers, booleans ----

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v instanceof Map<?, ?> m) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : m.entrySet()) {
                sb.append(sep);
                string(sb, e.getKey().toString());
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (v instanceof List<?> l) {
            sb.append('[');
            for (int i = 0; i < l.size(); i++) {
                sb.append(i > 0 ? "," : "");
                write(sb, l.get(i));
            }
            sb.append(']');
        } else if (v instanceof String s) {
            string(sb, s);
        } else {
            sb.append(v);
        }
    }

    private static void string(StringBuilder sb, String s) {
        sb.append('"');
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                sb.append('\\').append(ch);
            } else if (ch < 0x20) {
                sb.append(String.format("\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        sb.append('"');
    }
}
