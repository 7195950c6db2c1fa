/*
 * Checks the home-screen widget CalendarTimeWeatherWidget under Robolectric. A shadow passes the
 * provider-wide updateAppWidget to each placed widget id, so its RemoteViews can be inflated and
 * read. placeWidget creates a widget and keeps its id; widget() reads its current view. Helpers
 * read text only where the user can see it, the weather icon's resource id, and the widget
 * provider's rows. Tests cover locale and clock format, the not-available state, repaints from the
 * app's broadcasts and the tap intent. They also cover WidgetMultiTaskService writing rows and
 * syncing on a schedule, watched through content observers on the weather tables.
 */
package com.syteza.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.syteza.weather.data.AddedCity;
import com.syteza.weather.data.CurrentConditions;
import com.syteza.weather.data.DataManager;
import com.syteza.weather.data.Forecast;
import com.syteza.weather.data.WeatherDataProvider;
import com.syteza.weather.data.WeatherProvider;
import com.syteza.weather.forecast.ForecastProvider;
import com.syteza.weather.ui.CalendarTimeWeatherWidget;
import com.syteza.weather.ui.MainInfoActivity;
import com.syteza.weather.ui.WeatherResources;
import com.syteza.weather.ui.WidgetMultiTaskService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.ShadowWidgetManager.class)
public class WidgetTest extends AppTestSupport {

    /** Robolectric leaves out updateAppWidget(ComponentName, ...); a launcher updates each placed id. */
    @Implements(AppWidgetManager.class)
    public static class ShadowWidgetManager extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Sends the views to each id the provider has placed, or to none if no widget is
            // placed.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private static final String BEIJING = "101924";
    private static final String SHANGHAI = "106577";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests change the default locale, so it is saved here and restored after each test.
     */
    private final Locale locale = Locale.getDefault();
    /**
     * Set by placeWidget and read by widget(), so the last widget placed is the one inspected.
     */
    private int widgetId;

    @Before
    public void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The same preference file and key as WeatherDataTest, marking the first-run dialog as
        // already answered.
        app.getSharedPreferences("Weather", Context.MODE_PRIVATE).edit().putBoolean("CtaDialogShown", true).commit();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** Places the widget as a launcher does (Robolectric calls its onUpdate). */
    private View placeWidget() {
        ShadowAppWidgetManager widgets = Shadow.extract(AppWidgetManager.getInstance(app));
        widgetId = widgets.createWidget(CalendarTimeWeatherWidget.class, R.layout.widget_timeweather_layout);
        return widget();
    }

    private View widget() {
        // Reads the views the widget currently shows, including updates made after it was placed.
        return ((ShadowAppWidgetManager) Shadow.extract(AppWidgetManager.getInstance(app))).getViewFor(widgetId);
    }

    /** Adds a hot city the way the add-city screen does and waits for its weather. */
    private AddedCity addCity(String key) {
        addHotCities(key);
        // addHotCities has already waited for the weather; this returns the added city or fails.
        for (AddedCity city : DataManager.getInstance().getAddedCities()) {
            if (city.getServerId().equals(key)) {
                return city;
            }
        }
        throw new AssertionError("not added: " + key);
    }

    /** The text of a view the user sees (it and its parents visible), else null. */
    private static String text(View widget, int id) {
        // Walks from the view up to the widget root. The view or any parent that is not visible
        // yields null; the root itself is not checked.
        for (View v = widget.findViewById(id); v != widget; v = (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE) {
                return null;
            }
        }
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private static int icon(View widget) {
        return shadowOf(((ImageView) widget.findViewById(R.id.weather_image)).getDrawable()).getCreatedFromResId();
    }

    private Cursor widgetRows() {
        return app.getContentResolver().query(WeatherDataProvider.CONTENT_URI, null, null, null, null);
    }

    private static Forecast today(AddedCity city) {
        // LocalDate.toString gives yyyy-MM-dd in the city's own zone, which is compared with the
        // stored forecast date.
        String date = LocalDate.now(ZoneId.of(city.getTimeZone().getID())).toString();
        for (Forecast f : city.getForecasts()) {
            if (date.equals(f.getForecastDate())) {
                return f;
            }
        }
        throw new AssertionError("no forecast for " + date);
    }

    private static String temperatures(Forecast f) {
        // For example, a minimum of -2 and a maximum of 5 give "-2/5" followed by U+2103, the
        // degree Celsius sign.
        return f.getMinTemperature() + "/" + f.getMaxTemperature() + "\u2103";
    }

    @Test
    public void placedWidgetShowsTimeDateCityAndWeather() {
        startServer();
        Locale.setDefault(Locale.US);
        // US and 24-hour: the English date and the 24-hour clock should show, and their
        // counterparts should not.
        ShadowSettings.set24HourTimeFormat(true);
        AddedCity beijing = addCity(BEIJING);
        Forecast today = today(beijing);
        CurrentConditions now = beijing.getCurrentConditions();
        String air = app.getString(WeatherResources.getAqiStringRes(now.getAirQuality().getAqi()));
        // tomorrow's (the list's "today" entry) icon, or the current one where that has none
        int expectedIcon = WeatherResources.getWidgetWeatherIconRes(today.getWeatherIdDay());
        // Falls back to the current weather's icon when the day's id maps to the not-available
        // drawable.
        if (expectedIcon == R.drawable.w_weather_icon_na) {
            expectedIcon = WeatherResources.getWidgetWeatherIconRes(now.getWeatherId());
        }

        View w = placeWidget();
        // Each pair shares one slot: exactly one view in it is visible.
        assertNotNull(text(w, R.id.time_clock24));
        assertNull(text(w, R.id.time_clock12));
        assertNotNull(text(w, R.id.date_clock_en));
        assertNull(text(w, R.id.date_clock_zh));
        // The city label starts with two spaces.
        assertEquals("  Beijing", text(w, R.id.city_text_view));
        assertEquals(expectedIcon, icon(w));
        assertEquals(temperatures(today), text(w, R.id.weather_text));
        assertEquals(air, text(w, R.id.city_text));

        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        ShadowSettings.set24HourTimeFormat(false);
        // Placing a new widget picks up the changed locale and clock setting.
        w = placeWidget();
        assertNotNull(text(w, R.id.time_clock12));
        assertNull(text(w, R.id.time_clock24));
        assertNotNull(text(w, R.id.date_clock_zh));
        assertNull(text(w, R.id.date_clock_en));
        assertEquals("  \u5317\u4eac", text(w, R.id.city_text_view));
        // In Chinese the air-quality text gets the weather_airquality_summary prefix.
        assertEquals(app.getString(R.string.weather_airquality_summary) + air, text(w, R.id.city_text));
    }

    @Test
    public void withNoCityTheWidgetShowsNotAvailable() {
        // With no server and no city, the widget shows the not-available icon and hides both
        // texts.
        View w = placeWidget();
        assertEquals(R.drawable.w_weather_icon_na, icon(w));
        assertNull(text(w, R.id.weather_text));
        assertNull(text(w, R.id.city_text));
    }

    @Test
    public void appBroadcastsRepaintTheWidget() {
        ShadowSettings.set24HourTimeFormat(true);
        placeWidget();
        // TIME_SPLASH from the service (started as DataManager starts it) after the clock setting changed
        ShadowSettings.set24HourTimeFormat(false);
        // The service started with DataManager's action repaints the widget, so the 12-hour clock
        // set just before now shows.
        Robolectric.buildService(WidgetMultiTaskService.class,
                new Intent("com.syteza.weather.action.ACTION_START_FROM_DATAMANAGER")).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(text(widget(), R.id.time_clock12));

        // new weather for the default city (ACTION_CURRENT_CONDITIONS_UPDATE_WIDGET)
        startServer();
        AddedCity beijing = addCity(BEIJING);
        // Adding the first city with the server running fills in the widget's city and
        // temperatures.
        assertEquals("  Beijing", text(widget(), R.id.city_text_view));
        assertEquals(temperatures(today(beijing)), text(widget(), R.id.weather_text));

        // the default city changes (ACTION_DEFAULT_CITY_CHANGE_WIDGET)
        AddedCity shanghai = addCity(SHANGHAI);
        // A second city does not replace the default.
        assertEquals("  Beijing", text(widget(), R.id.city_text_view));
        DataManager.getInstance().deleteCity(beijing, true);
        // Idling delivers the default-city broadcast that follows the delete.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("  Shanghai", text(widget(), R.id.city_text_view));
        assertEquals(temperatures(today(shanghai)), text(widget(), R.id.weather_text));
    }

    @Test
    public void removingTheLastCityLeavesNoStaleWeather() {
        startServer();
        AddedCity beijing = addCity(BEIJING);
        placeWidget();
        DataManager.getInstance().deleteCity(beijing, true);
        shadowOf(Looper.getMainLooper()).idle();
        View w = widget();
        // Deleting the last city clears the label and icon, hides both texts and deletes the
        // widget provider's row.
        assertEquals("", text(w, R.id.city_text_view));
        assertEquals(R.drawable.w_weather_icon_na, icon(w));
        assertNull(text(w, R.id.weather_text));
        assertNull(text(w, R.id.city_text));
        try (Cursor c = widgetRows()) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void tappingTheWeatherOpensTheMainScreenOnTheFirstCity() {
        startServer();
        addCity(BEIJING);
        ActivityController<MainInfoActivity> main = Robolectric.buildActivity(MainInfoActivity.class).setup();
        settle();
        addCity(SHANGHAI);
        TextView label = main.get().findViewById(R.id.city_label);
        // The open main screen shows Shanghai, so the later change to Beijing can only come from
        // the tap.
        assertEquals("Shanghai", label.getText().toString());

        placeWidget().findViewById(R.id.weather_layout).performClick();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(WeatherMainActivity.class.getName(), tap.getComponent().getClassName());
        // The tap goes to WeatherMainActivity marked as coming from the widget, which then starts
        // MainInfoActivity.
        assertEquals("widget", tap.getStringExtra("enter_key"));
        WeatherMainActivity entry = Robolectric.buildActivity(WeatherMainActivity.class, tap).setup().get();
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(MainInfoActivity.class.getName(), next.getComponent().getClassName());
        // Delivering that intent to the open screen moves it to Beijing, the first added city.
        main.newIntent(next);
        assertEquals("Beijing", label.getText().toString());
    }

    /** Counts rows the app inserts into one of its weather tables. */
    private static class Inserts extends ContentObserver {
        /**
         * URIs of inserted rows, in the order their notifications arrived.
         */
        final List<Uri> rows = new ArrayList<>();

        Inserts(Uri table) {
            // With no handler, onChange runs on the thread that sent the notification, so counts
            // are ready as soon as settle returns.
            super(null);
            // Notifications for descendant URIs are included, so row URIs under the table arrive
            // here.
            RuntimeEnvironment.getApplication().getContentResolver().registerContentObserver(table, true, this);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Only URIs ending in a number, such as a row id, are counted; notifications for the
            // whole table are ignored.
            if (uri.getLastPathSegment().matches("\\d+")) {
                rows.add(uri);
            }
        }
    }

    @Test
    public void widgetServiceWritesTheRowAndSyncsTheDefaultCityOnSchedule() {
        startServer();
        addCity(BEIJING);
        Robolectric.buildActivity(MainInfoActivity.class).setup();
        settle();
        Intent start;
        // Skips other services the app started until WidgetMultiTaskService's start intent is
        // found.
        do {
            start = shadowOf(app).getNextStartedService();
        } while (!WidgetMultiTaskService.class.getName().equals(start.getComponent().getClassName()));

        // first start: the default city's row goes to the widget provider
        app.getContentResolver().delete(WeatherDataProvider.CONTENT_URI, null, null);
        ServiceController<WidgetMultiTaskService> service = Robolectric.buildService(WidgetMultiTaskService.class, start).create();
        // The observers are registered before the first startCommand, so they see every sync it
        // triggers.
        Inserts forecasts = new Inserts(WeatherProvider.forecastUri);
        Inserts conditions = new Inserts(WeatherProvider.currentConditionsUri);
        Inserts indices = new Inserts(WeatherProvider.indexUri);
        service.startCommand(0, 1);
        settle();
        try (Cursor c = widgetRows()) {
            assertTrue(c.moveToFirst());
            assertEquals("Beijing", c.getString(c.getColumnIndex("city_name")));
        }
        // later starts write no row, and with no widget placed nothing is synced
        app.getContentResolver().delete(WeatherDataProvider.CONTENT_URI, null, null);
        // A later start, while no widget is placed, must write no row and sync nothing.
        service.startCommand(0, 2);
        settle();
        try (Cursor c = widgetRows()) {
            assertEquals(0, c.getCount());
        }
        assertEquals(0, conditions.rows.size() + forecasts.rows.size() + indices.rows.size());

        placeWidget();
        // The delay is read just before and just after the start, so the window below covers it
        // whenever the service computed it.
        long d1 = ForecastProvider.getNextUpdateDelay(1);
        service.startCommand(0, 3);
        settle();
        long d2 = ForecastProvider.getNextUpdateDelay(1);
        assertTrue(forecasts.rows.size() > 0 && conditions.rows.size() > 0 && indices.rows.size() > 0);

        // the next conditions sync runs after ForecastProvider's delay, not before (nor before the
        // forecast sync, which syncs the conditions too)
        conditions.rows.clear();
        // One minute before the earliest expected sync, and never below zero. For example, d1 =
        // 3,600,000, d2 = 3,599,000 and a delay of 1,800,000 for argument 0 give 1,740,000 ms.
        long before = Math.max(0, Math.min(Math.min(d1, d2), ForecastProvider.getNextUpdateDelay(0)) - 60000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(before));
        settle();
        assertEquals(0, conditions.rows.size());
        // Then runs on to a minute past the later delay. With the numbers above that is 3,660,000
        // ms in total, so 1,920,000 ms more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(d1, d2) + 60000 - before));
        settle();
        assertFalse(conditions.rows.isEmpty());

        // a destroyed service syncs no more
        service.destroy();
        conditions.rows.clear();
        // Six hours without any inserts shows that destroying the service stopped every scheduled
        // sync.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(6));
        settle();
        assertTrue(conditions.rows.isEmpty());
    }
}
