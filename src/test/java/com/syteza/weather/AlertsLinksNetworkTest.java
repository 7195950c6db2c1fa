/*
 * Drives the main screen under Robolectric against the stub weather server: the alert strip and
 * the alert list it opens, the icon each alert level picks, the outbound links, and the offline
 * layout and dialog. A network change is made by setting the shadow ConnectivityManager's active
 * network and then sending the connectivity broadcast, after which settle() lets the app's reloads
 * finish before anything is asserted. The base class resets the singletons, the proxy properties
 * and its own server after each test, and the server restarted here is stopped by this class's own
 * @After.
 */
package com.syteza.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syteza.weather.data.City;
import com.syteza.weather.data.DataManager;
import com.syteza.weather.network.NetworkManager;
import com.syteza.weather.ui.AddCityActivity;
import com.syteza.weather.ui.AlarmActivity;
import com.syteza.weather.ui.MainInfoActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import weatherstub.WeatherServer;

/** The main screen's alerts, links and no-network jobs. */
@RunWith(RobolectricTestRunner.class)
public class AlertsLinksNetworkTest extends AppTestSupport {

    /**
     * Levels in rising order; a level's index here picks its entry in ICONS, and the fifth icon is
     * the one the alert list shows for a level outside this list.
     */
    private static final List<String> LEVELS = Arrays.asList("蓝色", "黄色", "橙色", "红色");
    private static final int[] ICONS = {R.drawable.alert_blue, R.drawable.alert_yellow, R.drawable.alert_orange,
            R.drawable.alert_red, R.drawable.alert_black};
    /**
     * Every expected link URL ends with this partner parameter.
     */
    private static final String PARTNER = "partner=YOUR_PARTNER_ID";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * A connected Wi-Fi network, used to bring the network back and also sent as the broadcast's
     * network extra when going offline.
     */
    private final NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
    /**
     * A second server started on the first one's port in the offline test; the base class stops
     * only its own server, so this one is stopped here.
     */
    private WeatherServer restarted;

    @After
    public void stopRestarted() {
        if (restarted != null) {
            restarted.stop();
        }
    }

    /** Switches the network as Android does: new state, then the connectivity broadcast. */
    private void network(NetworkInfo info) {
        shadowOf(cm).setActiveNetworkInfo(info);
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The network extra is never null: going offline sends the Wi-Fi info with
        // EXTRA_NO_CONNECTIVITY set to true.
        intent.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info != null ? info : wifi);
        intent.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, info == null);
        app.sendBroadcast(intent);
        settle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int icon(View root, int id) {
        // Compares by the resource id the drawable was built from, so the asserts can use
        // R.drawable ids.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs what the click handler posted, such as the dismiss or a
        // startActivity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(ListView list, int i) {
        // Builds the adapter's view for the row directly, with no recycled view, so rows need not
        // be laid out on screen.
        return list.getAdapter().getView(i, null, list);
    }

    private String clickUrl(Activity main, int id) {
        main.findViewById(id).performClick();
        // The click must start an ACTION_VIEW intent; its data string is the URL that is returned.
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        return sent.getDataString();
    }

    @Test
    public void alertStripShowsTheLevelAndOpensTheAlertList() throws Exception {
        WeatherServer server = startServer();
        // the server's alerts vary by city and day: take the hot city with the most today
        City city = null;
        JSONArray alerts = new JSONArray();
        // Asks the server with the same URL and language the app uses, so the expected alerts
        // match what the app shows; only a strictly larger count replaces the choice, so on ties
        // the earlier city stays, and city stays null if no city has alerts.
        for (City c : DataManager.getInstance().getHotCities()) {
            try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/alerts/v1/" + c.getServerId()
                    + "?language=" + LocaleHelper.getLanguage()).openStream()) {
                JSONArray a = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                if (a.length() > alerts.length()) {
                    city = c;
                    alerts = a;
                }
            }
        }
        assertNotNull("no hot city has alerts today", city);
        MainInfoActivity main = startMain(city.getServerId());

        View strip = main.findViewById(R.id.today_alert_layout);
        assertEquals(View.VISIBLE, strip.getVisibility());
        int highest = 0;
        for (int i = 0; i < alerts.length(); i++) {
            // A level missing from LEVELS gives -1, which Math.max drops, so the highest known
            // level decides the strip's icon.
            highest = Math.max(highest, LEVELS.indexOf(alerts.getJSONObject(i).getString("Level")));
        }
        assertEquals(ICONS[highest], icon(strip, R.id.todayAlert));
        JSONObject first = alerts.getJSONObject(0);
        // One alert reads as type, level and the alert suffix, for example "大风蓝色" plus the suffix;
        // two or more read as the count followed by the several-alarms text.
        assertEquals(alerts.length() == 1
                ? first.getString("Type") + first.getString("Level") + main.getString(R.string.alert_str)
                : alerts.length() + main.getString(R.string.several_alarms), text(strip, R.id.todayAlertText));

        strip.performClick();
        AlarmActivity alarm = startNext(main, AlarmActivity.class).get();
        ListView list = alarm.findViewById(R.id.alarm_list_view);
        assertEquals(alerts.length(), list.getCount());
        // Post times are the first area's EpochStartTime, shown in the city's own time zone.
        DateTimeFormatter time = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.of(city.getTimeZone()));
        for (int i = 0; i < alerts.length(); i++) {
            JSONObject a = alerts.getJSONObject(i);
            JSONObject area = a.getJSONArray("Area").getJSONObject(0);
            View row = row(list, i);
            assertEquals(a.getString("Type") + a.getString("Level") + alarm.getString(R.string.alert_str),
                    text(row, R.id.alarm_title_textview));
            assertEquals(time.format(Instant.ofEpochSecond(area.getLong("EpochStartTime")))
                    + alarm.getString(R.string.post_time), text(row, R.id.alarm_post_time_textview));
            assertEquals(area.getString("Text"), text(row, R.id.alarm_content_textview));
        }

        // Up in the action bar closes it, and so does Back on a second opening
        assertTrue((alarm.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The home item is the Up button that DISPLAY_HOME_AS_UP shows.
        shadowOf(alarm).clickMenuItem(android.R.id.home);
        assertTrue(alarm.isFinishing());
        // Opens the list again from the same strip, so Back is checked on a fresh AlarmActivity.
        strip.performClick();
        alarm = startNext(main, AlarmActivity.class).get();
        // Back is sent as a key down followed by a key up, as a device sends it.
        alarm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        alarm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(alarm.isFinishing());
    }

    @Test
    public void alertLevelsPickTheirColourInTheAlertList() {
        // as the alert strip hands them on: the server's text and the city's zone
        String alarms = "[" + alarm("大风", "蓝色") + "," + alarm("暴雨", "红色") + "," + alarm("霾", "橙色") + ","
                + alarm("高温", "黄色") + "," + alarm("null", "白色") + ",{\"Type\":\"雷电\",\"Level\":\"红色\"},"
                + alarm("寒潮", "蓝色") + "]";
        // The list gets the alerts as raw JSON text together with the city's zone id, the way the
        // strip passes them.
        Intent intent = new Intent(app, AlarmActivity.class).putExtra("alarmInfo", alarms)
                .putExtra("timeZoneId", "Asia/Shanghai");
        ListView list = Robolectric.buildActivity(AlarmActivity.class, intent).setup().get()
                .findViewById(R.id.alarm_list_view);
        // an alert without its area ends the list there
        assertEquals(5, list.getCount());
        // Blue, red, orange and yellow map to their indexes in LEVELS, and "白色" gets the fifth
        // icon; the sixth alert has no Area, so the list ends there and "寒潮" is never shown.
        int[] expected = {0, 3, 2, 1, 4};
        for (int i = 0; i < 5; i++) {
            assertEquals(ICONS[expected[i]], icon(row(list, i), R.id.alarm_imageview));
        }
        assertEquals("白色" + app.getString(R.string.alert_str), text(row(list, 4), R.id.alarm_title_textview));
        // EpochStartTime 0 in Asia/Shanghai, eight hours ahead of UTC, gives 1970-01-01 08:00.
        assertEquals("1970-01-01 08:00" + app.getString(R.string.post_time),
                text(row(list, 0), R.id.alarm_post_time_textview));
    }

    private static String alarm(String type, String level) {
        // Builds one alert with a single area whose text is "t" and whose start is the epoch.
        return "{\"Type\":\"" + type + "\",\"Level\":\"" + level + "\",\"Area\":[{\"Text\":\"t\",\"EpochStartTime\":0}]}";
    }

    @Test
    public void linksOpenTheServersPagesWithThePartner() {
        // The server supplies today's forecast, which these links rely on; the page id 101924 is
        // the city key passed to startMain.
        startServer();
        MainInfoActivity main = startMain("101924");
        String site = "http://m.weathercn.com/";
        assertEquals(site + "current-weather.do?id=101924&" + PARTNER, clickUrl(main, R.id.todayWeatherLayout));
        assertEquals(site + "daily-weather-forecast.do?id=101924&" + PARTNER, clickUrl(main, R.id.moreForcast));
        assertEquals(site + "daily-weather-forecast.do?id=101924&" + PARTNER, clickUrl(main, R.id.moreForcast2));
        // The logo link is the only one that adds day=1.
        assertEquals(site + "daily-weather-forecast.do?id=101924&day=1&" + PARTNER, clickUrl(main, R.id.btn_logo));

        // no app resolves the link
        shadowOf(app).checkActivities(true);
        main.findViewById(R.id.btn_logo).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(app.getString(R.string.no_activity_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linkWithoutTodaysForecastOpensTheSite() {
        // The proxy still points at the stopped server, so every fetch fails and no forecast
        // exists; the forecast link then falls back to the site's root.
        startServer().stop();
        MainInfoActivity main = startMain("101924");
        assertEquals("http://m.weathercn.com?" + PARTNER, clickUrl(main, R.id.moreForcast));
    }

    @Test
    public void offlineLayoutAndDialogUntilTheNetworkReturns() {
        WeatherServer server = startServer();
        server.stop();
        // The network is gone before the screen is built, so the screen starts offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainInfoActivity main = startMain("101924", "106577");
        // The second city's page has an empty temperature because nothing could be fetched.
        View second = ((ViewGroup) main.findViewById(R.id.scrollLayout)).getChildAt(1);
        assertEquals("", text(second, R.id.currentTempTextValue));
        assertEquals(View.VISIBLE, main.findViewById(R.id.netInfo).getVisibility());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.network_not_connected), shadowOf(dialog).getTitle());

        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        // With cities already added, the negative button only closes the dialog and starts
        // nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        // the network (and the server behind it) comes back: all pages reload
        restarted = WeatherServer.start(server.port());
        network(wifi);
        assertEquals(View.GONE, main.findViewById(R.id.netInfo).getVisibility());
        // After the reload the temperature is a whole number, which may be negative.
        assertTrue(text(second, R.id.currentTempTextValue).matches("-?\\d+"));

        network(null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.netInfo).getVisibility());
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The positive button opens the Wi-Fi settings and finishes the main screen.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertTrue(main.isFinishing());
    }

    @Test
    public void cancelOfflineWithoutCityOpensAddCity() {
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no city added, the negative button leads to the add-city screen, and startNext
        // fails unless that is the activity started.
        MainInfoActivity main = startMain();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        startNext(main, AddCityActivity.class);
    }

    @Test
    public void listenersHearOnlyChangesOfTheNetworkState() {
        List<Integer> heard = new ArrayList<>();
        // Records every state the manager hands to its listeners, in order.
        NetworkManager.getInstance().addListener(heard::add);
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTING));
        network(wifi);
        // Six broadcasts give four states: the repeated Wi-Fi and the repeated offline broadcast
        // are not passed on.
        network(wifi);
        network(null);
        network(null);
        network(wifi);
        assertEquals(Arrays.asList(NetworkManager.STATE_CONNECTING, NetworkManager.STATE_CONNECTED,
                NetworkManager.STATE_DISCONNECTED, NetworkManager.STATE_CONNECTED), heard);
    }
}
