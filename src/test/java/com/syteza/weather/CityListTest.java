/*
 * Drives the city list screen by touch, as a user would, and checks that the rows, the stored
 * order and the main screen's pages agree afterwards. open seeds the DataManager with cities,
 * starts the main screen, clicks its add button to reach the list, and sets main, list and lv,
 * which every other helper reads, so each test calls it first. touch and its wrappers build
 * MotionEvents and dispatch them straight to the ListView. back hands the list's result to the
 * main screen. The checks compare the visible rows, held (the DataManager's list), stored (the
 * provider's table), pages (the main screen) and widgetTold (the broadcasts).
 */
package com.syteza.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syteza.weather.data.AddedCity;
import com.syteza.weather.data.CityLocation;
import com.syteza.weather.data.DataManager;
import com.syteza.weather.data.Forecast;
import com.syteza.weather.data.WeatherProvider;
import com.syteza.weather.ui.AddCityActivity;
import com.syteza.weather.ui.CityListActivity;
import com.syteza.weather.ui.MainInfoActivity;
import com.syteza.weather.ui.MainWeatherInfoView;
import com.syteza.weather.ui.WeatherResources;
import com.syteza.weather.widget.ScrollLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/** The city list, opened from the main screen's add button, driven by touch as a user does. */
@RunWith(RobolectricTestRunner.class)
public class CityListTest extends AppTestSupport {

    /**
     * Server ids the tests use as city keys; the tests expect server weather for these three and
     * only placeholders for the key "1".
     */
    private static final String BJ = "101924", SH = "106577", GZ = "102255";

    private MainInfoActivity main;
    private CityListActivity list;
    private ListView lv;
    /**
     * Set on ACTION_DOWN and reused by the later MOVE and UP events, so that every event of one
     * gesture carries the same down time.
     */
    private long downTime;

    /** Adds the cities as the add-city screen does ("key:name", "*" = located), then opens the list. */
    private void open(String... cities) {
        startServer();
        for (String s : cities) {
            // The "*" is stripped before splitting, so "*102255:Guangzhou" gives k = {"102255",
            // "Guangzhou"}, while the located flag is still read from the unstripped string.
            String[] k = s.replace("*", "").split(":");
            CityLocation c = new CityLocation();
            c.setServerId(k[0]);
            c.setCityNameEn(k[1]);
            c.setCityNameCn(k[1]);
            // Every city gets the same zone, so the first test can work out "today" in
            // Asia/Shanghai to find each city's forecast for today.
            c.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
            DataManager.getInstance().addCity(c, s.startsWith("*"));
        }
        // Settling before the main screen is built lets the work queued by addCity finish, so the
        // screen starts from all the added cities.
        settle();
        main = Robolectric.buildActivity(MainInfoActivity.class).setup().get();
        settle();
        // With cities already added, the add button is expected to open the city list rather than
        // the add-city screen.
        main.findViewById(R.id.btn_addCity).performClick();
        list = startNext(main, CityListActivity.class).get();
        lv = list.findViewById(R.id.lvCityListview);
        settle();
    }

    /** Hands the list's result back to the main screen as Android does when it closes. */
    private void back() {
        // back must run only after the list has finished itself. Its result code and intent are
        // read from its shadow and passed to the main screen against the list's own starting
        // intent.
        assertTrue(list.isFinishing());
        shadowOf(main).receiveResult(list.getIntent(), shadowOf(list).getResultCode(),
                shadowOf(list).getResultIntent());
        settle();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        MotionEvent e = MotionEvent.obtain(downTime, now, action, x, y, 0);
        lv.dispatchTouchEvent(e);
        e.recycle();
        // Idling after every event runs whatever the list posted in reaction before the next event
        // arrives.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /**
     * The index counts visible children of the ListView, not adapter positions; the result is the
     * row's vertical centre in list coordinates.
     */
    private float rowY(int i) {
        View row = lv.getChildAt(i);
        return (row.getTop() + row.getBottom()) / 2f;
    }

    private void swipeLeft(int i, int distance) {
        // Starts 20 px inside the right edge and moves left in 20 px steps. For distance 150 the
        // moves land at d = 20 … 140 (seven of them) and the UP lands at 150, so the last step is
        // only 10 px; for distance 20 there is a single move, and the UP lands on the same point.
        float x = lv.getWidth() - 20, y = rowY(i);
        touch(MotionEvent.ACTION_DOWN, x, y);
        for (int d = 20; d <= distance; d += 20) {
            touch(MotionEvent.ACTION_MOVE, x - d, y);
        }
        touch(MotionEvent.ACTION_UP, x - distance, y);
    }

    private List<String> rows(int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            View v = lv.getChildAt(i).findViewById(id);
            // Any hidden view reads "-", a visible TextView reads as its text, and any other
            // visible view (such as the locate icon) reads "on".
            texts.add(v.getVisibility() != View.VISIBLE ? "-" : v instanceof TextView
                    ? ((TextView) v).getText().toString() : "on");
        }
        return texts;
    }

    private List<String> pages() {
        ScrollLayout pages = main.findViewById(R.id.scrollLayout);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < pages.getChildCount(); i++) {
            // Page order on the main screen, given as server ids, so it can be compared with the
            // list order.
            ids.add(((MainWeatherInfoView) pages.getChildAt(i)).getAddedCity().getServerId());
        }
        return ids;
    }

    /** The DataManager's cities in list order: serverId:orderNo:type. */
    private static List<String> held() {
        List<String> ids = new ArrayList<>();
        for (AddedCity c : DataManager.getInstance().getAddedCities()) {
            ids.add(c.getServerId() + ":" + c.getOrderNo() + ":" + c.getType());
        }
        return ids;
    }

    /** Rows of the provider's added-city table in stored order: serverId:orderNo:type. */
    private static List<String> stored() {
        List<String> rows = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                WeatherProvider.addedCityForSmartUri, null, null, null, "orderNo")) {
            while (c.moveToNext()) {
                rows.add(c.getString(c.getColumnIndex("serverId")) + ":" + c.getInt(c.getColumnIndex("orderNo"))
                        + ":" + c.getInt(c.getColumnIndex("type")));
            }
        }
        return rows;
    }

    /** Whether the widget was told of a new default city since the broadcasts were cleared. */
    private static boolean widgetTold() {
        boolean told = false;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Any one matching broadcast is enough. Because callers clear the broadcasts first, a
            // true result means "since the clear".
            told |= "com.syteza.weather.action.ACTION_DEFAULT_CITY_CHANGE_WIDGET".equals(i.getAction());
        }
        return told;
    }

    /** Stored forecasts, conditions and life-index rows of a city. */
    private static int weatherRows(String serverId) {
        int n = 0;
        for (Uri uri : new Uri[]{WeatherProvider.forecastUri,
                WeatherProvider.currentConditionsUri, WeatherProvider.indexUri}) {
            // The life-index table keys a city by serverId, while the forecast and conditions
            // tables key it by cityServerId.
            String column = uri == WeatherProvider.indexUri ? "serverId" : "cityServerId";
            try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                    uri, null, column + "=?", new String[]{serverId}, null)) {
                n += c.getCount();
            }
        }
        return n;
    }

    @Test
    public void listShowsEveryCityInOrderWithTodaysWeather() {
        // Guangzhou is added third but marked as located, and it is expected first and marked as
        // default. The others keep their adding order.
        open(BJ + ":Beijing", SH + ":Shanghai", "*" + GZ + ":Guangzhou", "1:Nowhere");
        assertEquals(Arrays.asList("Guangzhou", "Beijing", "Shanghai", "Nowhere"), rows(R.id.tvCityName));
        assertEquals(Arrays.asList("on", "-", "-", "-"), rows(R.id.ivLocate));
        assertEquals(Arrays.asList(list.getString(R.string.default_city), "-", "-", "-"), rows(R.id.tvDefaultCity));
        // no weather from the server: placeholders
        assertEquals("--/--℃", rows(R.id.maxMinTemp).get(3));
        assertEquals("--", rows(R.id.weather_information).get(3));
        assertEquals(R.drawable.nodate132, shadowOf(((ImageView) lv.getChildAt(3)
                .findViewById(R.id.iconWeather)).getDrawable()).getCreatedFromResId());
        List<AddedCity> cities = DataManager.getInstance().getAddedCities();
        String today = LocalDate.now(ZoneId.of("Asia/Shanghai")).toString();
        // Only the first three cities have server weather. For each one the loop keeps the last
        // forecast dated today, and if none matched, f stays null.
        for (int i = 0; i < 3; i++) {
            Forecast f = null;
            for (Forecast each : cities.get(i).getForecasts()) {
                f = each.getForecastDate().equals(today) ? each : f;
            }
            View row = lv.getChildAt(i);
            assertEquals(WeatherResources.getBigWeatherIconRes(f.getWeatherIdDay()), shadowOf(
                    ((ImageView) row.findViewById(R.id.iconWeather)).getDrawable()).getCreatedFromResId());
            assertEquals(f.getMaxTemperature() + "/" + f.getMinTemperature() + "℃",
                    rows(R.id.maxMinTemp).get(i));
            String day = list.getString(WeatherResources.getWeatherStringRes(f.getWeatherIdDay()));
            String night = list.getString(WeatherResources.getWeatherStringRes(f.getWeatherIdNight()));
            // When the day and night texts match, the text is shown once; otherwise it reads
            // "day/night". Anything longer than 12 characters is cut to its first 12 characters
            // plus "...", so a 15-character text shows 12 characters and then "...".
            String text = day.equals(night) ? day : day + "/" + night;
            assertEquals(text.length() > 12 ? text.substring(0, 12) + "..." : text, rows(R.id.weather_information).get(i));
        }
    }

    @Test
    public void tappingARowShowsThatCityOnTheMainScreen() {
        open(BJ + ":Beijing", SH + ":Shanghai");
        tap(100, rowY(1));
        Intent result = shadowOf(list).getResultIntent();
        assertEquals("result_action_jump", result.getStringExtra("result_action"));
        assertEquals(SH, result.getStringExtra("cityId"));
        back();
        assertEquals("Shanghai", ((TextView) main.findViewById(R.id.city_label)).getText().toString());
        ScrollLayout pages = main.findViewById(R.id.scrollLayout);
        // A scroll offset of one page width means the second page, the tapped Shanghai, is
        // showing.
        assertEquals(pages.getWidth(), pages.getScrollX());
    }

    @Test
    public void swipeOpensDeleteAndTappingItDeletesTheCity() {
        open(BJ + ":Beijing", SH + ":Shanghai");
        // Beijing has stored weather before the delete, so the zero after the delete shows that
        // deleting removes a city's weather rows too.
        assertTrue(weatherRows(BJ) > 0);
        swipeLeft(0, 150);
        ViewGroup item = (ViewGroup) lv.getChildAt(0);
        // Each list item holds the menu container as child 0, whose first child is the delete
        // button, and the row content as child 1.
        View button = ((ViewGroup) item.getChildAt(0)).getChildAt(0);
        View row = item.getChildAt(1);
        assertEquals(View.VISIBLE, ((View) button.getParent()).getVisibility());
        // When open, the row is shifted left by exactly the button's width and the button sits
        // flush against the list's right edge.
        assertEquals(-button.getWidth(), row.getTranslationX(), 0);
        assertEquals(lv.getWidth(), button.getRight());
        tap(button.getLeft() + button.getWidth() / 2f, rowY(0));

        assertEquals(Arrays.asList("Shanghai"), rows(R.id.tvCityName));
        assertEquals(Arrays.asList(list.getString(R.string.default_city)), rows(R.id.tvDefaultCity));
        // Once the default city is deleted, Shanghai moves to orderNo 0 and takes type 1, which
        // the expected rows give to the first, default city; the other cities have type 2.
        assertEquals(Arrays.asList(SH + ":0:1"), stored());
        assertEquals(stored(), held());
        assertEquals(0, weatherRows(BJ));
        assertEquals(Arrays.asList(SH), pages());

        swipeLeft(0, 150);
        // Ten px inside the right edge falls on the opened delete button, which removes the last
        // city.
        tap(lv.getWidth() - 10, rowY(0));
        assertEquals(Arrays.asList(), stored());
        // With no cities left, the list asks the main screen to open the add-city screen.
        assertEquals("result_action_addcity", shadowOf(list).getResultIntent().getStringExtra("result_action"));
        back();
        startNext(main, AddCityActivity.class);
    }

    @Test
    public void longPressAndDragReordersTheCities() {
        open(BJ + ":Beijing", SH + ":Shanghai", GZ + ":Guangzhou");
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        // Holding the press past the long-press timeout (plus a 50 ms margin) turns it into a
        // drag. The finger then passes row 1 and drops on row 0.
        touch(MotionEvent.ACTION_DOWN, 100, rowY(2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        touch(MotionEvent.ACTION_MOVE, 100, rowY(1));
        touch(MotionEvent.ACTION_MOVE, 100, rowY(0));
        touch(MotionEvent.ACTION_UP, 100, rowY(0));

        assertEquals(Arrays.asList("Guangzhou", "Beijing", "Shanghai"), rows(R.id.tvCityName));
        // The dragged city becomes the default at orderNo 0 with type 1, and the two cities it
        // passed shift down and take type 2.
        List<String> order = Arrays.asList(GZ + ":0:1", BJ + ":1:2", SH + ":2:2");
        assertEquals(order, stored());
        assertEquals(order, held());
        // Moving a city into first place changes the default, which the app reports to the widget
        // by broadcast.
        assertTrue(widgetTold());
        assertEquals(Arrays.asList(GZ, BJ, SH), pages());
    }

    @Test
    public void onlyTapsFullSwipesAndDropsAct() {
        open(BJ + ":Beijing", SH + ":Shanghai");
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        swipeLeft(0, 20); // less than half the menu: snaps back
        assertEquals(0, ((ViewGroup) lv.getChildAt(0)).getChildAt(1).getTranslationX(), 0);
        float y = rowY(1);
        // The finger moves from x = 50 to x = 200, a rightward drag that must leave the row where
        // it was.
        touch(MotionEvent.ACTION_DOWN, 50, y); // to the right: no menu on that side
        touch(MotionEvent.ACTION_MOVE, 200, y);
        touch(MotionEvent.ACTION_UP, 200, y);
        assertEquals(0, ((ViewGroup) lv.getChildAt(1)).getChildAt(1).getTranslationX(), 0);
        swipeLeft(1, 150);
        tap(100, rowY(1)); // a tap on an open row only closes it
        assertEquals(0, ((ViewGroup) lv.getChildAt(1)).getChildAt(1).getTranslationX(), 0);
        // The row is held long enough to start a drag but released without moving, so nothing is
        // reordered.
        touch(MotionEvent.ACTION_DOWN, 100, rowY(1)); // long press dropped in place
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        touch(MotionEvent.ACTION_UP, 100, rowY(1));
        // The order and types match the adding order, and no default-change broadcast went out.
        assertEquals(Arrays.asList(BJ + ":0:1", SH + ":1:2"), stored());
        assertFalse(widgetTold());
        assertFalse(list.isFinishing());

        // Backing out gives no result action, so the main screen keeps Beijing and starts no other
        // screen.
        list.onBackPressed(); // no choice: the main screen stays as it was
        back();
        assertEquals("Beijing", ((TextView) main.findViewById(R.id.city_label)).getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void deletingAnotherCityKeepsTheDefault() {
        open(BJ + ":Beijing", SH + ":Shanghai", GZ + ":Guangzhou");
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        swipeLeft(1, 150);
        // This removes Shanghai, the middle, non-default row; Beijing keeps type 1, and Guangzhou
        // is renumbered to orderNo 1.
        tap(lv.getWidth() - 10, rowY(1));
        assertEquals(Arrays.asList("Beijing", "Guangzhou"), rows(R.id.tvCityName));
        assertEquals(Arrays.asList(BJ + ":0:1", GZ + ":1:2"), stored());
        // Deleting a different city leaves the default city's weather rows in place.
        assertTrue(weatherRows(BJ) > 0);
        assertEquals(Arrays.asList(BJ, GZ), pages());
        assertFalse(widgetTold());
    }

    @Test
    public void addButtonOpensTheAddCityScreen() {
        open(BJ + ":Beijing");
        // The list has its own add button, which ends the list with the same add-city result as
        // deleting the last city.
        list.findViewById(R.id.addCityButton).performClick();
        assertEquals("result_action_addcity", shadowOf(list).getResultIntent().getStringExtra("result_action"));
        back();
        startNext(main, AddCityActivity.class);
    }
}
