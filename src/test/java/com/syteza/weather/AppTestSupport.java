package com.syteza.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.ixsalor.locationlibrary.LocationManager;
import com.syteza.weather.data.City;
import com.syteza.weather.data.CityLocation;
import com.syteza.weather.data.DataManager;
import com.syteza.weather.data.WeatherRequestThread;
import com.syteza.weather.network.NetworkManager;
import com.syteza.weather.ui.MainInfoActivity;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.TimeZone;

import weatherstub.WeatherServer;

/**
 * Base of the tests: the app's singletons live for the JVM, while Robolectric makes a new
 * WeatherApplication for every test, so they are dropped after each test.
 */
public abstract class AppTestSupport {

    private WeatherServer server;

    /**
     * Starts the replacement weather server on a free loopback port; the JVM's proxy setting sends
     * the app's unchanged URLs to it.
     */
    public WeatherServer startServer() {
        server = WeatherServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Runs the app as a device at this API level would; the framework itself stays Robolectric's. */
    public static void apiLevel(int level) {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", level);
    }

    @After
    public void restoreApiLevel() {
        apiLevel(RuntimeEnvironment.getApiLevel());
    }

    @After
    public void dropSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{DataManager.class, LocationManager.class, NetworkManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /**
     * Runs what background threads have posted to the main thread, until no fetch thread is left
     * and nothing is due on the main looper (an answer may start further fetches).
     */
    public static void settle() {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                // the app's fetch and load threads: plain Threads and WeatherRequestThreads
                boolean work = (t.getClass() == Thread.class && t.getName().startsWith("Thread-"))
                        || t instanceof WeatherRequestThread;
                busy |= work && t.isAlive();
            }
            if (!busy && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Adds the hot cities with these keys, in this order, as the add-city screen's grid does. */
    public static void addHotCities(String... keys) {
        DataManager dm = DataManager.getInstance();
        for (String key : keys) {
            for (City c : dm.getHotCities()) {
                if (c.getServerId().equals(key)) {
                    CityLocation city = new CityLocation();
                    city.setServerId(key);
                    city.setCityNameEn(c.getCityNameCn());
                    city.setCityNameCn(c.getCityNameEn());
                    city.setCityNameTw(c.getCityNameTw());
                    city.setTimeZone(TimeZone.getTimeZone(c.getTimeZone()));
                    dm.addCity(city, false);
                }
            }
        }
        settle();
    }

    /** Adds the hot cities, then opens the main screen. */
    public static MainInfoActivity startMain(String... keys) {
        addHotCities(keys);
        MainInfoActivity main = Robolectric.buildActivity(MainInfoActivity.class).setup().get();
        settle();
        return main;
    }

    /** Starts the activity the given one started last, as Android would. */
    public static <T extends Activity> ActivityController<T> startNext(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !cls.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " to be started, got " + next);
        }
        return Robolectric.buildActivity(cls, next).setup();
    }
}
