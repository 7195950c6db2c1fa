/*
 * Checks locating without a real position fix. The @Before method starts the weather server,
 * grants coarse location and marks the consent dialog as shown. The app's locate requests show up
 * as started services: startedLocator runs LocationService for each one and reaches its
 * AmapLocator by reflection. deliver then hands that locator a hand-built AMapLocation, as the
 * SDK's listener call would, and settles. The tests check the DataManager's cities, the add-city
 * screen's result, and toasts. The service controller is kept in a field so that later requests in
 * the same test go to the service already running.
 */
package com.syteza.weather;

import static com.syteza.weather.AddCityTest.assertJump;
import static com.syteza.weather.AddCityTest.cities;
import static com.syteza.weather.AddCityTest.label;
import static com.syteza.weather.AddCityTest.open;
import static com.syteza.weather.AddCityTest.tapHotCity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.APSService;
import com.ixsalor.locationlibrary.AmapLocator;
import com.ixsalor.locationlibrary.LocationService;
import com.syteza.weather.data.AddedCity;
import com.syteza.weather.data.DataManager;
import com.syteza.weather.network.NetworkManager;
import com.syteza.weather.ui.AddCityActivity;
import com.syteza.weather.ui.MainInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LocateTest extends AppTestSupport {

    private Application app;
    /**
     * Null until the first request is run; after that it is reused, so onCreate runs once per
     * test.
     */
    private ServiceController<LocationService> service;

    @Before
    public void agreedAndGranted() {
        startServer();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Written with commit so the flag is stored synchronously before any screen starts.
        app.getSharedPreferences("Weather", Context.MODE_PRIVATE).edit().putBoolean("CtaDialogShown", true).commit();
    }

    /** The next service started, past the AMap SDK's own APSService starts; null when none is left. */
    private Intent nextStartedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        // Skips every APSService intent, which the AMap SDK starts itself; the result is null once
        // the queue runs out.
        while (intent != null && intent.getComponent().getClassName().equals(APSService.class.getName())) {
            intent = shadowOf(app).getNextStartedService();
        }
        return intent;
    }

    /**
     * Runs the LocationService the app started, as Android would (skipping the AMap SDK's own
     * service), and returns its AmapLocator, whose AMap client has started and reports nothing here.
     */
    private AmapLocator startedLocator() throws Exception {
        Intent intent = nextStartedService();
        // The request must name LocationService with the AMap locate action, or the locator read
        // below would be wrong.
        assertEquals(LocationService.class.getName(), intent.getComponent().getClassName());
        assertEquals("com.example.location.action_locate_via_amap", intent.getAction());
        // a running service takes the next request itself
        service = service == null ? Robolectric.buildService(LocationService.class, intent).create() : service.withIntent(intent);
        // Runs onStartCommand with flags 0 and startId 1, as Android would for a start request.
        service.startCommand(0, 1);
        settle();
        AmapLocator locator = (AmapLocator) field(service.get(), "amapLocator");
        // A non-null client shows that the locator started its AMap client for this request.
        assertNotNull(field(locator, "client"));
        return locator;
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass would raise NoSuchFieldException.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** What the AMap SDK hands its listener. */
    private static AMapLocation fix(int errorCode, double lat, double lon, String city, String district, String adCode) {
        // Error code 0 is treated as a successful fix, and the tests use 4 as a failure whose
        // message comes from the amap_error_code array.
        AMapLocation location = new AMapLocation("lbs");
        location.setErrorCode(errorCode);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setCity(city);
        location.setDistrict(district);
        location.setAdCode(adCode);
        return location;
    }

    private static void deliver(AmapLocator locator, AMapLocation location) {
        locator.onLocationChanged(location);
        settle();
    }

    private static AMapLocation beijing() {
        // The tests expect this fix to resolve to the city with server id 101924, shown as
        // "Beijing".
        return fix(0, 39.91, 116.40, "北京市", "东城区", "110101");
    }

    @Test
    public void locatedCityIsAddedFirstAsDefaultAndJumpedToLater() throws Exception {
        // Adds hot city 1 first; the later checks expect it to be Shanghai (106577).
        tapHotCity(open(), 1);
        MainInfoActivity main = Robolectric.buildActivity(MainInfoActivity.class).setup().get();
        // its start asked for a position already; the tap's request is the one run here
        shadowOf(app).clearStartedServices();
        AddCityActivity add = open();
        add.findViewById(R.id.locate_tv).performClick();
        AmapLocator locator = startedLocator();
        // Only Shanghai exists until the fix is delivered.
        assertEquals(1, cities().size());
        deliver(locator, beijing());

        assertTrue(add.isFinishing());
        assertEquals("result_action_locating", shadowOf(add).getResultIntent().getStringExtra("result_action"));
        // The located city is inserted ahead of Shanghai with type 1, and Shanghai drops to type
        // 2.
        AddedCity located = cities().get(0), shanghai = cities().get(1);
        assertEquals("101924", located.getServerId());
        assertTrue(located.isLocated());
        assertEquals(1, located.getType());
        assertNotNull(located.getCurrentConditions());
        assertEquals("106577", shanghai.getServerId());
        assertEquals(2, shanghai.getType());
        assertEquals("Beijing", label(main));

        add = open();
        add.findViewById(R.id.locate_tv).performClick();
        // A second locate tap, once the located city exists, jumps to that city instead of adding
        // it again, so the count stays at 2.
        assertJump(add, "101924");
        assertTrue(((TextView) add.findViewById(R.id.locate_tv)).getText().toString().endsWith("Beijing"));
        assertEquals(2, cities().size());
    }

    @Test
    public void locatedCityFollowsTheFixUntilDeletedByHandAndLocateBringsItBack() throws Exception {
        open().findViewById(R.id.locate_tv).performClick();
        deliver(startedLocator(), beijing());
        // A request started with false, the same kind the main screen's own start is expected to
        // make; a fix from Shanghai then replaces the located city rather than adding a second
        // one.
        DataManager.getInstance().startLocating(false);
        deliver(startedLocator(), fix(0, 31.23, 121.47, "上海市", "黄浦区", "310101"));
        assertEquals(1, cities().size());
        assertEquals("106577", cities().get(0).getServerId());
        assertTrue(cities().get(0).isLocated());
        assertEquals(1, cities().get(0).getType());

        // Deleting the located city with true is the by-hand delete; after it, a fix from a
        // background request no longer adds the city back.
        DataManager.getInstance().deleteCity(cities().get(0), true);
        DataManager.getInstance().startLocating(false);
        deliver(startedLocator(), beijing());
        assertTrue(cities().isEmpty());

        // the known position is taken at once
        AddCityActivity add = open();
        // The last fix is kept, so tapping locate adds Beijing back from it and finishes the
        // screen without a new fix being delivered.
        add.findViewById(R.id.locate_tv).performClick();
        assertTrue(add.isFinishing());
        settle();
        assertEquals("101924", cities().get(0).getServerId());
        assertTrue(cities().get(0).isLocated());
    }

    @Test
    public void errorIsToastedOnlyWhenLocatingInTheForeground() throws Exception {
        Activity add = open();
        add.findViewById(R.id.locate_tv).performClick();
        // A fix with error code 4 while the add-city screen is locating shows entry 4 of
        // amap_error_code as a toast, and the screen stays open.
        deliver(startedLocator(), fix(4, 0, 0, null, null, null));
        assertEquals(app.getResources().getStringArray(R.array.amap_error_code)[4], ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        ShadowToast.reset();
        // A network change to connected starts a background request, and its error must show no
        // toast.
        DataManager.getInstance().onNetworkStateChanged(NetworkManager.STATE_CONNECTED);
        deliver(startedLocator(), fix(4, 0, 0, null, null, null));
        assertEquals(0, ShadowToast.shownToastCount());

        // without the location permission nothing is requested
        shadowOf(app).clearStartedServices();
        // Once the permission is denied, tapping locate must start no LocationService.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        open().findViewById(R.id.locate_tv).performClick();
        // the SDK's own APSService may still be started late by the earlier requests
        assertNull(nextStartedService());
    }
}
