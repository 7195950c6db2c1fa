package com.syteza.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syteza.weather.AnimationView.WeatherBaseView;
import com.syteza.weather.data.CurrentConditions;
import com.syteza.weather.ui.MainInfoActivity;
import com.syteza.weather.ui.MainWeatherInfoView;
import com.syteza.weather.widget.ScrollLayout;
import com.syteza.weather.widget.Today24HourForcastView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** The main screen's city pages: swiping, pull to refresh, the fold row and the 24-hour strip. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest extends AppTestSupport {

    /** Starts the weather server, adds the hot cities with these keys and opens the main screen. */
    static MainInfoActivity start(AppTestSupport test, String... keys) {
        test.startServer();
        return startMain(keys);
    }

    /** A finger moving on the window from (x0, y0) to (x1, y1), one step every 16 ms. */
    static void drag(Activity a, float x0, float y0, float x1, float y1, int steps) {
        long down = SystemClock.uptimeMillis();
        touch(a, down, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            touch(a, down, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps);
        }
        touch(a, down, MotionEvent.ACTION_UP, x1, y1);
    }

    private static void tap(Activity a, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        drag(a, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, at[0] + v.getWidth() / 2f,
                at[1] + v.getHeight() / 2f, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(Activity a, long down, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        a.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Lets the screen run for ms, drawing a frame every 16 ms as the display does. */
    static void frames(Activity a, int ms) {
        View decor = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(new Canvas(b));
        }
    }

    private static MainWeatherInfoView page(Activity a, int i) {
        return (MainWeatherInfoView) ((ViewGroup) a.findViewById(R.id.scrollLayout)).getChildAt(i);
    }

    private static TextView headerLine(MainWeatherInfoView page, int line) {
        ViewGroup header = (ViewGroup) ((ViewGroup) page.getChildAt(0)).getChildAt(0);
        return (TextView) header.getChildAt(line);
    }

    /** Pulls the page on screen down by distance px, starting near its top. */
    private static void pull(Activity a, int distance) {
        drag(a, 160, 120, 160, 120 + distance, 12);
    }

    /** Waits for the refresh task, which ends once the fetched data is shown. */
    private static void awaitResult(Activity a, TextView state) throws InterruptedException {
        settle();
        for (int i = 0; i < 500 && state.getText().toString().equals(a.getString(R.string.refresh_refreshing)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void assertOnPage(MainInfoActivity a, int i) {
        ScrollLayout pages = a.findViewById(R.id.scrollLayout);
        ViewGroup dots = a.findViewById(R.id.llPageIndicator);
        assertEquals(i * pages.getWidth(), pages.getScrollX());
        assertEquals(page(a, i).city.getDisplayName(), ((TextView) a.findViewById(R.id.city_label)).getText());
        for (int d = 0; d < dots.getChildCount(); d++) {
            assertEquals("dot " + d, d != i, dots.getChildAt(d).isEnabled());
        }
    }

    /** Drags across the pages between these fractions of their width, lets them settle, checks the page. */
    private static void swipe(MainInfoActivity a, float from, float to, int steps, int page) {
        int w = a.findViewById(R.id.scrollLayout).getWidth();
        drag(a, w * from, 150, w * to, 150, steps);
        frames(a, 600);
        assertOnPage(a, page);
    }

    @Test
    public void swipeMovesBetweenCityPages() {
        apiLevel(23); // the lowest level the app runs on (minSdk)
        MainInfoActivity a = start(this, "101924", "106577");
        assertOnPage(a, 0);
        swipe(a, 0.9f, 0.1f, 12, 1);
        // the background has faded over to the new page's weather
        WeatherBaseView bg = a.findViewById(R.id.ivWeatherBg1);
        assertEquals(1f, bg.getAlpha(), 0f);
        assertEquals(page(a, 1).city.getCurrentConditions().getWeatherId(), bg.getWeatherId());
        swipe(a, 0.1f, 0.9f, 12, 0);

        ((ScrollLayout) a.findViewById(R.id.scrollLayout)).setToScreen(1);
        assertOnPage(a, 1);
    }

    @Test
    public void pagerSettlesByDistanceAndSpeed() {
        MainInfoActivity a = start(this, "101924", "106577");
        swipe(a, 0.6f, 0.3f, 30, 0); // slow and short: back to the page it started on
        swipe(a, 0.6f, 0.3f, 3, 1); // short but quick: on to the next page
        swipe(a, 0.9f, 0.1f, 6, 1); // past the last page: stays on it
    }

    @Test
    public void todayAreaOfANewCityOpensTheDefaultPageBeforeItsWeatherComes() {
        MainInfoActivity a = start(this, "101924");
        AddCityTest.hotCity(AddCityTest.open(), 1).performClick();
        page(a, 1).findViewById(R.id.todayWeatherLayout).performClick();
        assertEquals("http://m.weathercn.com?partner=YOUR_PARTNER_ID", shadowOf(a).getNextStartedActivity().getDataString());
        settle();
    }

    @Test
    public void pullDownRefetchesTheCity() throws Exception {
        MainInfoActivity a = start(this, "101924");
        MainWeatherInfoView page = page(a, 0);
        TextView state = headerLine(page, 0);
        CurrentConditions before = page.city.getCurrentConditions();
        before.setWindPower(0); // a calm reading hides the wind number
        page.updateConditions();
        assertEquals(View.GONE, page.findViewById(R.id.wind).getVisibility());

        pull(a, 300);
        assertEquals(a.getString(R.string.refresh_refreshing), state.getText().toString());
        awaitResult(a, state);
        assertEquals(a.getString(R.string.refresh_updated), state.getText().toString());
        CurrentConditions after = page.city.getCurrentConditions();
        assertNotSame(before, after);
        assertEquals(View.VISIBLE, page.findViewById(R.id.wind).getVisibility());
        assertEquals(a.getString(R.string.refresh_last_update, after.getPublishTime().split(" ")[1]),
                headerLine(page, 1).getText().toString());

        // again within 60 s: no fetch
        pull(a, 300);
        assertEquals(a.getString(R.string.refresh_too_soon), state.getText().toString());
        frames(a, 1100);
        assertEquals(0, ((View) state.getParent()).getLayoutParams().height);
    }

    @Test
    public void refreshNeedsAFullPullAndReportsALostNetwork() throws Exception {
        MainInfoActivity a = start(this, "101924");
        CurrentConditions shown = page(a, 0).city.getCurrentConditions();
        // released before the header is fully open: it closes without a refresh
        pull(a, 60);
        settle();
        assertSame(shown, page(a, 0).city.getCurrentConditions());
        TextView state = headerLine(page(a, 0), 0);
        assertEquals(a.getString(R.string.refresh_pull), state.getText().toString());
        assertEquals(0, ((View) state.getParent()).getLayoutParams().height);

        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pull(a, 300);
        awaitResult(a, state);
        assertEquals(a.getString(R.string.refresh_failed), state.getText().toString());
    }

    @Test
    public void foldRowExpandsTheHourlyDetailsOnAllPages() {
        MainInfoActivity a = start(this, "101924", "106577");
        View fold = a.findViewById(R.id.today_tips).findViewById(R.id.foldlayout);
        int itemHeight = a.getResources().getDimensionPixelSize(R.dimen.weather_24_hour_item_height);
        drag(a, 160, 400, 160, 200, 12);
        frames(a, 1200);
        assertEquals((int) a.topDistance, page(a, 1).getScrollY());

        tap(a, fold);
        frames(a, 400);
        for (int i = 0; i < 2; i++) {
            assertEquals(itemHeight, page(a, i).findViewById(R.id.todayWeatherDetail).getHeight());
        }

        // the strip scrolls sideways without turning the page; its last item opens the link
        Today24HourForcastView strip = page(a, 0).findViewById(R.id.weather_slide_list);
        int[] at = new int[2];
        strip.getLocationInWindow(at);
        for (int i = 0; i < 10 && strip.canScrollHorizontally(1); i++) {
            drag(a, 300, at[1] + 20, 20, at[1] + 20, 8);
            frames(a, 300);
        }
        assertEquals(0, a.findViewById(R.id.scrollLayout).getScrollX());
        ViewGroup row = (ViewGroup) strip.getChildAt(0);
        Today24HourForcastView.ForecastItem more = strip.getForecast(row.getChildCount() - 1);
        tap(a, row.getChildAt(row.getChildCount() - 1));
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(more.getLink() + "&partner=YOUR_PARTNER_ID", open.getDataString());

        // a page added while they are open opens them too, and the next tap closes all
        AddCityTest.tapHotCity(AddCityTest.open(), 2);
        frames(a, 400);
        assertEquals(itemHeight, page(a, 2).findViewById(R.id.todayWeatherDetail).getHeight());
        drag(a, 160, 400, 160, 200, 12);
        frames(a, 1200);
        tap(a, fold);
        frames(a, 400);
        for (int i = 0; i < 3; i++) {
            assertEquals(0, page(a, i).findViewById(R.id.todayWeatherDetail).getHeight());
        }
    }

    @Test
    public void releaseSettlesAtBottomOrDetailAndOnlyThereTheFoldRowActs() {
        MainInfoActivity a = start(this, "101924");
        View fold = a.findViewById(R.id.today_tips).findViewById(R.id.foldlayout);
        // a small lift falls back to the bottom
        drag(a, 160, 300, 160, 290, 10);
        frames(a, 1200);
        assertEquals(0, page(a, 0).getScrollY());

        drag(a, 160, 400, 160, 200, 10);
        frames(a, 1200);
        assertEquals((int) a.topDistance, page(a, 0).getScrollY());
        // scrolled on past the detail position the fold row does nothing
        drag(a, 160, 400, 160, 300, 10);
        frames(a, 1200);
        assertTrue(page(a, 0).getScrollY() > a.topDistance);
        tap(a, fold);
        frames(a, 400);
        assertEquals(0, page(a, 0).findViewById(R.id.todayWeatherDetail).getHeight());
        // pulled back well below the detail position: down to the bottom
        drag(a, 160, 200, 160, 400, 10);
        frames(a, 1200);
        assertEquals(0, page(a, 0).getScrollY());
        assertFalse(a.scrolledToTop);
    }
}
