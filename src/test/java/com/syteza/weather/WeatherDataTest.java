/*
 * Checks a city's weather from fetch to screen against the weather server. A city is added through
 * DataManager, its forecasts, current conditions and life index are stored in WeatherProvider's
 * tables, and MainInfoActivity's pages show them. Helpers read stored rows back through the
 * content resolver and read the server's raw replies to work out expected values. They also reach
 * DataManager's private fields by reflection. setUp marks the first-run dialog as shown, so
 * startApp goes straight through WeatherMainActivity to MainInfoActivity. The tests also cover
 * refetching, a restart rebuilt from the database, retries after the server was unreachable, and
 * rounding of hourly temperatures.
 */
package com.syteza.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syteza.weather.data.City;
import com.syteza.weather.data.CityLocation;
import com.syteza.weather.data.CurrentConditions;
import com.syteza.weather.data.DataManager;
import com.syteza.weather.data.Forecast;
import com.syteza.weather.data.LifeIndex;
import com.syteza.weather.data.WeatherDetail;
import com.syteza.weather.data.WeatherProvider;
import com.syteza.weather.forecast.WeatherCnSource;
import com.syteza.weather.forecast.WeatherJsonParser;
import com.syteza.weather.ui.MainInfoActivity;
import com.syteza.weather.ui.MainWeatherInfoView;
import com.syteza.weather.ui.WeatherResources;
import com.syteza.weather.AnimationView.WeatherBaseView;
import com.syteza.weather.widget.ScrollLayout;
import com.syteza.weather.widget.Today24HourForcastView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import weatherstub.WeatherServer;

/** Each city's weather: fetched from the weather server, stored, loaded again and shown on its page. */
@RunWith(RobolectricTestRunner.class)
public class WeatherDataTest extends AppTestSupport {

    /**
     * Zone for the stored conditions and for turning sunrise and sunset times into epoch seconds.
     */
    private static final TimeZone CHINA = TimeZone.getTimeZone("Asia/Shanghai");
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void ctaAccepted() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // WidgetTest writes the same preference file and key. With it set, WeatherMainActivity
        // shows no dialog and hands on at once, which startApp depends on.
        app.getSharedPreferences("Weather", Context.MODE_PRIVATE).edit().putBoolean("CtaDialogShown", true).commit();
    }

    /** The app's start: WeatherMainActivity hands on to MainInfoActivity. */
    private static MainInfoActivity startApp() {
        Activity main = Robolectric.buildActivity(WeatherMainActivity.class).setup().get();
        // startNext builds whatever activity main started. Settling afterwards lets the pages fill
        // before the caller reads them.
        MainInfoActivity info = startNext(main, MainInfoActivity.class).get();
        settle();
        return info;
    }

    /** Searches the server by name and adds the first result, as the add-city screen does. */
    private String addCity(String name, boolean located) throws Exception {
        WeatherCnSource source = new WeatherCnSource();
        CompletableFuture<List<CityLocation>> found = new CompletableFuture<>();
        // The search answers through a callback, so the parsed list is handed over through a
        // future.
        source.searchCities(app, name, r -> found.complete(source.getParser().parseCities(r)));
        // The 10-second timeout makes a search with no answer fail the test instead of hanging it.
        // An empty result makes get(0) throw.
        CityLocation city = found.get(10, TimeUnit.SECONDS).get(0);
        // With located true the city goes to the front of the list, as the restart test checks.
        DataManager.getInstance().addCity(city, located);
        settle();
        return city.getServerId();
    }

    private static MainWeatherInfoView page(MainInfoActivity info, int i) {
        // Each added city is one child of the ScrollLayout, in the order the pages are shown.
        return (MainWeatherInfoView) ((ScrollLayout) info.findViewById(R.id.scrollLayout)).getChildAt(i);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static boolean shown(View v, int id) {
        return v.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The rows of the 24-hour strip as the user reads them: time and text. */
    private static List<String> strip(View page) {
        // The strip's first child is the row that holds one child per hour or sun event.
        ViewGroup row = (ViewGroup) ((ViewGroup) page.findViewById(R.id.weather_slide_list)).getChildAt(0);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            items.add(text(row.getChildAt(i), R.id.time) + " " + text(row.getChildAt(i), R.id.text));
        }
        return items;
    }

    /** What a page shows, once the fold has opened its 24-hour strip. */
    private static List<String> shows(MainWeatherInfoView page) {
        // The strip comes first, followed by each listed field in a fixed order. This lets two
        // pages be compared list to list.
        List<String> all = new ArrayList<>(strip(page));
        for (int id : new int[]{R.id.currentTempTextValue, R.id.todayWeaText, R.id.humidity, R.id.wind, R.id.three_down,
                R.id.tempUpDesc, R.id.todayTempText, R.id.airQualityDesc, R.id.week_1, R.id.temp1, R.id.temp2,
                R.id.temp6, R.id.wind_1_text, R.id.feeling_text, R.id.todayAlertText}) {
            all.add(text(page, id));
        }
        return all;
    }

    private List<Forecast> storedForecasts(String id) {
        List<Forecast> days = new ArrayList<>();
        // Rows come out in the provider's order; the tests treat index 0 as yesterday and index 1
        // as today.
        try (Cursor c = query(WeatherProvider.forecastUri, "cityServerId", id)) {
            while (c.moveToNext()) {
                days.add(new Forecast(c));
            }
        }
        return days;
    }

    private CurrentConditions storedConditions(String id) {
        try (Cursor c = query(WeatherProvider.currentConditionsUri, "cityServerId", id)) {
            // Fails the test if no conditions row is stored for the id.
            assertTrue(c.moveToFirst());
            CurrentConditions now = new CurrentConditions(c);
            now.setTimeZone(CHINA); // the cities used here all keep UTC+8
            return now;
        }
    }

    private Cursor query(Uri uri, String column, String serverId) {
        // Only the column name is concatenated into the selection; the server id is passed as a
        // bound argument.
        return app.getContentResolver().query(uri, null, column + "=?", new String[]{serverId}, null);
    }

    /** A reply of the weather server, read past the app. */
    private static String serverReply(String path) throws Exception {
        // The reply is read outside the app, so expected values come from the raw JSON and not
        // from the app's own parsing.
        try (InputStream in = new URL("http://api.weathercn.com" + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A private field of the data manager: its handler or a list of ids to retry. */
    @SuppressWarnings("unchecked")
    private static <T> T dataField(String name) throws Exception {
        Field f = DataManager.class.getDeclaredField(name);
        f.setAccessible(true);
        // getDeclaredField throws if the field is renamed, and the unchecked cast fails only where
        // the caller uses the value.
        return (T) f.get(DataManager.getInstance());
    }

    private static void openFold(MainWeatherInfoView page) {
        page.findViewById(R.id.foldlayout).performClick();
        // One second of main-looper time runs the fold's delayed work, so the chart and strip are
        // open when the test reads them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void addedCityIsFetchedStoredAndShown() throws Exception {
        startServer();
        MainInfoActivity info = startApp();
        String id = null; // a hot city with alerts today (there always is one)
        for (City hot : DataManager.getInstance().getHotCities()) {
            // The first hot city with a non-empty alerts array is picked, so the alert checks
            // further down have something to check.
            if (id == null && new JSONArray(serverReply("/alerts/v1/" + hot.getServerId())).length() > 0) {
                id = hot.getServerId();
            }
        }
        addHotCities(id);
        MainWeatherInfoView page = page(info, 0);

        // stored through the provider: yesterday and the five days, the conditions, the indices
        List<Forecast> days = storedForecasts(id);
        // Six rows: yesterday plus the server's five days.
        assertEquals(6, days.size());
        // with none stored, yesterday is today's copy, sunrise and sunset times included
        assertEquals(days.get(1).getSunRiseTime() + "|" + days.get(1).getSunSetTime(),
                days.get(0).getSunRiseTime() + "|" + days.get(0).getSunSetTime());
        CurrentConditions now = storedConditions(id);
        LifeIndex index;
        // The index table is keyed by serverId, not cityServerId like the other two tables.
        try (Cursor c = query(WeatherProvider.indexUri, "serverId", id)) {
            assertTrue(c.moveToFirst());
            index = new LifeIndex(c);
        }
        // the later days are the server's, rounded half up (below zero too)
        JSONArray daily = new JSONObject(serverReply("/forecasts/v1/daily/5day/" + id)).getJSONArray("DailyForecasts");
        // Server day i is stored at index i + 1 because index 0 is yesterday. Today (server day 0)
        // is skipped because its temperatures can take in the current one. Math.round rounds half
        // up, so -2.5 becomes -2 and 2.5 becomes 3.
        for (int i = 1; i < 5; i++) {
            JSONObject t = daily.getJSONObject(i).getJSONObject("Temperature");
            assertEquals(Math.round(t.getJSONObject("Maximum").getDouble("Value")), days.get(i + 1).getMaxTemperature());
            assertEquals(Math.round(t.getJSONObject("Minimum").getDouble("Value")), days.get(i + 1).getMinTemperature());
        }

        // the city's page shows them
        assertEquals(now.getWeatherId(), ((WeatherBaseView) info.findViewById(R.id.ivWeatherBg2)).getWeatherId());
        assertEquals(String.valueOf(now.getTemperature()), text(page, R.id.currentTempTextValue));
        assertEquals(app.getString(WeatherResources.getWeatherStringRes(now.getWeatherId())), text(page, R.id.todayWeaText));
        assertEquals(now.getHumidity() + "%", text(page, R.id.humidity));
        assertEquals(now.getWindDirection(), text(page, R.id.three_down));
        // Index 1 is today and index 0 is yesterday.
        Forecast today = days.get(1);
        assertEquals(today.getMaxTemperature() + WeatherResources.getCelsiusSign(), text(page, R.id.tempUpDesc));
        assertEquals(today.getMinTemperature() + WeatherResources.getCelsiusSign(), text(page, R.id.todayTempText));
        assertTrue(shown(page, R.id.airLayout));
        assertEquals(String.valueOf(now.getAirQuality().getAqi()), text(page, R.id.airQualityDesc));
        assertEquals(app.getString(R.string.yesterday), text(page, R.id.week_0));
        assertEquals(app.getString(R.string.today), text(page, R.id.week_1));
        int[] icons = {R.id.weather_icon_0, R.id.weather_icon_1, R.id.weather_icon_2, R.id.weather_icon_3,
                R.id.weather_icon_4, R.id.weather_icon_5};
        // The six icons run from yesterday to the fifth day, each taken from its day's daytime
        // weather id.
        for (int i = 0; i < 6; i++) {
            assertEquals(WeatherResources.getWeatherIconRes(days.get(i).getWeatherIdDay()),
                    shadowOf(((ImageView) page.findViewById(icons[i])).getDrawable()).getCreatedFromResId());
        }
        assertEquals(today.getMinTemperature() + "°/" + today.getMaxTemperature() + "°", text(page, R.id.temp2));
        assertTrue(shown(page, R.id.index_layout));
        assertEquals(index.getDressingIndex(), text(page, R.id.wind_1_text));
        assertEquals(index.getCarWashIndex(), text(page, R.id.car_text));
        // With more than one alarm the text is the count and a suffix, for example 3 alarms give
        // "3" followed by several_alarms. With exactly one alarm it is that alarm's title followed
        // by alert_str.
        int alarms = now.getAlarms().size();
        assertTrue(alarms > 0 && shown(page, R.id.today_alert_layout));
        assertEquals(alarms > 1 ? alarms + app.getString(R.string.several_alarms)
                : now.getAlarms().get(0).getTitle() + app.getString(R.string.alert_str), text(page, R.id.todayAlertText));

        // the fold opens the chart and the 24-hour strip, whose sunrise and sunset rows sit
        // between the hours they fall in
        openFold(page);
        // A chart alpha of exactly 1 means the fold has finished opening.
        assertEquals(1f, page.chartView.getAlpha(), 0f);
        Today24HourForcastView hours = page.findViewById(R.id.weather_slide_list);
        // The span starts at the first hour. It ends at the last entry that has an icon, with the
        // 24th entry as the starting value; the loop stops at the first null entry.
        long first = hours.getForecast(0).getTime();
        long last = hours.getForecast(23).getTime();
        for (int i = 0; hours.getForecast(i) != null; i++) {
            if (hours.getForecast(i).getIconRes() > 0) {
                last = hours.getForecast(i).getTime();
            }
        }
        List<String> sun = new ArrayList<>();
        // Sun events are expected for today and tomorrow only.
        for (Forecast day : days.subList(1, 3)) {
            String[][] events = {{day.getSunRiseTime(), app.getString(R.string.sunrise)},
                    {day.getSunSetTime(), app.getString(R.string.sunset)}};
            for (String[] e : events) {
                // A time such as 06:12 is joined to its date as a local date-time in UTC+8 and
                // turned into epoch seconds.
                long at = LocalDateTime.parse(day.getForecastDate() + "T" + e[0]).atZone(CHINA.toZoneId()).toEpochSecond();
                // Only events strictly inside the span get a row of their own. An event on a whole
                // hour is left out; UTC+8 is a whole-hour offset, so a local 06:00 gives at % 3600
                // == 0.
                if (first < at && at < last && at % 3600 != 0) {
                    sun.add(e[0] + " " + e[1]);
                }
            }
        }
        List<String> rows = strip(page);
        // The strip holds the hourly entries, plus one row per expected sun event, plus one more
        // row.
        assertEquals(now.getTwentyHoursForecast().size() + sun.size() + 1, rows.size());
        // Only the sunrise and sunset rows are kept. Comparing them with sun checks both which
        // events appear and that they appear in time order.
        rows.removeIf(r -> !r.endsWith(app.getString(R.string.sunrise)) && !r.endsWith(app.getString(R.string.sunset)));
        assertFalse(sun.isEmpty());
        assertEquals(sun, rows);
    }

    @Test
    public void refetchedForecastTakesTheCurrentTemperatureAndAqiIntoToday() throws Exception {
        startServer();
        startApp();
        String id = addCity("Beijing", false);
        // A second forecast fetch for a city whose current conditions are already stored.
        DataManager.getInstance().fetchForecast(id);
        settle();

        List<Forecast> days = storedForecasts(id);
        CurrentConditions now = storedConditions(id);
        List<Forecast> fetched = new ArrayList<>();
        // A direct fetch of the server's five days; index 4 there is the fifth day, stored at
        // index 5.
        new WeatherCnSource().fetchDailyForecast(app, DataManager.getInstance().getAddedCities().get(0), fetched);
        // Today takes the current AQI, and its range is widened where needed so it contains the
        // current temperature. Later days stay as the server sent them.
        assertEquals(now.getAirQuality().getAqi(), days.get(1).getAirQuality());
        assertTrue(days.get(1).getMinTemperature() <= now.getTemperature() && now.getTemperature() <= days.get(1).getMaxTemperature());
        assertEquals(fetched.get(4).getAirQuality(), days.get(5).getAirQuality());
        assertEquals(fetched.get(4).getMaxTemperature(), days.get(5).getMaxTemperature());

        // fresh conditions replace the stored ones, which a restart would show
        DataManager.getInstance().fetchConditions(id);
        settle();
        try (Cursor c = query(WeatherProvider.currentConditionsUri, "cityServerId", id)) {
            assertEquals(1, c.getCount());
        }
        assertEquals(6, storedForecasts(id).size());
    }

    @Test
    public void restartShowsStoredCitiesInOrderWithTheirWeatherWithoutServer() throws Exception {
        WeatherServer server = startServer();
        MainInfoActivity before = startApp();
        addHotCities("101924");
        addCity("Shanghai", false);
        addCity("Guangzhou", true); // the located city goes to the front
        // Only page 0's fold is opened, both here and after the restart, so each page is captured
        // in the same state twice.
        openFold(page(before, 0));
        List<List<String>> shown = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            shown.add(shows(page(before, i)));
        }
        // With the server gone, anything shown after the restart can only come from the database.
        server.stop();

        // a new process: the singletons go, the application starts them again from the database
        dropSingletons();
        ((WeatherApplication) app).onCreate();
        MainInfoActivity info = startApp();
        List<String> order = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) info.findViewById(R.id.scrollLayout)).getChildCount(); i++) {
            order.add(page(info, i).getAddedCity().getServerId());
        }
        // The located Guangzhou comes first, then the hot city, then Shanghai. This is the stored
        // order, not the order the cities were added in.
        assertEquals(Arrays.asList("102255", "101924", "106577"), order);
        assertEquals("Guangzhou", text(info.getWindow().getDecorView(), R.id.city_label));
        openFold(page(info, 0));
        for (int i = 0; i < 3; i++) {
            // Each page must show exactly what it showed before the restart, strip included.
            assertEquals(shown.get(i), shows(page(info, i)));
        }
    }

    @Test
    public void unreachableServerLeavesThePagesEmptyAndRetriesEveryCityAfterFiveMinutes() throws Exception {
        WeatherServer server = startServer();
        // Stopping the server before the app starts makes every fetch for every city fail.
        server.stop();
        MainInfoActivity info = startApp();
        for (City hot : DataManager.getInstance().getHotCities().subList(0, 3)) {
            addHotCities(hot.getServerId());
        }
        Handler handler = dataField("messageHandler");
        for (int i = 0; i < 3; i++) {
            // A failed city's page keeps its placeholder: no temperature, no index row, and the
            // sun image.
            assertEquals("", text(page(info, i), R.id.currentTempTextValue));
            assertFalse(shown(page(info, i), R.id.index_layout));
            assertTrue(shown(page(info, i), R.id.sun_image));
        }
        // Handler messages 3 and 9 are pending after the failures.
        assertTrue(handler.hasMessages(3) && handler.hasMessages(9));

        startServer();
        // 299 seconds is one short of five minutes, so no retry has run yet even though the server
        // is back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(299));
        settle();
        assertEquals("", text(page(info, 0), R.id.currentTempTextValue));
        // a slow main thread, as on a phone: each fetch it starts takes a while to log, so answers
        // come back while the retry still walks its list of failed ids
        ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String line) {
                if (line.contains("Enter sync") && Looper.getMainLooper().isCurrentThread()) {
                    LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(100));
                }
            }
        };
        // The final second reaches the five-minute mark and the retry runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        // Puts back the default log stream so later tests are not slowed down.
        ShadowLog.stream = null;
        for (int i = 0; i < 3; i++) {
            String id = page(info, i).getAddedCity().getServerId();
            JSONObject now = new JSONArray(serverReply("/currentconditions/v1/" + id + ".json")).getJSONObject(0);
            // The expected value is the server's metric temperature rounded half up, as the app
            // shows it.
            long temperature = Math.round(now.getJSONObject("Temperature").getJSONObject("Metric").getDouble("Value"));
            assertEquals(String.valueOf(temperature), text(page(info, i), R.id.currentTempTextValue));
            assertEquals(6, storedForecasts(id).size());
        }
        // Every failed id has been retried and removed, and no retry message is still queued.
        assertTrue(((List<?>) dataField("failedForecastIds")).isEmpty());
        assertTrue(((List<?>) dataField("failedConditionIds")).isEmpty());
        assertFalse(handler.hasMessages(3) || handler.hasMessages(9));
    }

    @Test
    public void hourlyTemperaturesRoundHalfUpBelowZeroToo() {
        StringBuilder json = new StringBuilder("[");
        for (double t : new double[]{-3.7, -3.5, -0.4, 21.5}) {
            // A comma goes before every element after the first, because the builder holds more
            // than "[" once an element has been added.
            json.append(json.length() > 1 ? "," : "").append("{\"EpochDateTime\":0,\"WeatherIcon\":1,\"IconPhrase\":\"\","
                    + "\"IsDaylight\":true,\"Temperature\":{\"Value\":").append(t).append(",\"Unit\":\"C\"},\"MobileLink\":\"\"}");
        }
        List<WeatherDetail> hours = new WeatherJsonParser().parseHourlyConditions(json.append("]").toString(), CHINA);
        // Math.round rounds half up toward positive infinity, so -3.7 gives -4, -3.5 gives -3,
        // -0.4 gives 0 and 21.5 gives 22.
        assertEquals(-4, hours.get(0).getTemperature());
        assertEquals(-3, hours.get(1).getTemperature());
        assertEquals(0, hours.get(2).getTemperature());
        assertEquals(22, hours.get(3).getTemperature());
    }
}
