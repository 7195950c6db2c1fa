/*
 * Keeps the app's list of added cities in memory, mirrors it to the content provider and database,
 * and fetches each city's forecast, current conditions and life index on short-lived background
 * threads. Fetch threads and database-load threads hand their results to messageHandler, which
 * saves them, stores them on the matching AddedCity and tells city listeners and widgets. Location
 * fixes are turned into a city by a geo search, and that city is added as the located city at the
 * head of the list and made the default. Failed forecast and condition fetches are kept by server
 * id and retried together by one delayed message each. init must run before the other methods,
 * since almost all of them use the stored context.
 */
package com.syteza.weather.data;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ixsalor.locationlibrary.LocationCallback;
import com.ixsalor.locationlibrary.LocationInfo;
import com.ixsalor.locationlibrary.LocationManager;
import com.syteza.weather.CtaDialogPrefs;
import com.syteza.weather.R;
import com.syteza.weather.dbaccess.CityDao;
import com.syteza.weather.dbaccess.WeatherBroadcaster;
import com.syteza.weather.forecast.ApiResponse;
import com.syteza.weather.forecast.ForecastProvider;
import com.syteza.weather.forecast.WeatherCnSource;
import com.syteza.weather.forecast.WeatherSource;
import com.syteza.weather.forecast.WeatherSourceFactory;
import com.syteza.weather.network.NetworkListener;
import com.syteza.weather.network.NetworkManager;
import com.syteza.weather.ui.DateUtils;
import com.syteza.weather.ui.ToastUtils;
import com.syteza.weather.ui.WidgetMultiTaskService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton that both listens for location results and network changes and drives the city and
 * weather data for the app; methods other than the callbacks are written to run on the thread that
 * owns messageHandler, because results from worker threads come back through it.
 */
public class DataManager implements LocationCallback, NetworkListener {

    /**
     * Created lazily by getInstance; the same object lives for the whole process.
     */
    private static DataManager instance = null;
    private Context context;
    /**
     * Receivers of city added, deleted, sorted and changed events; duplicates are refused in
     * addListener, so each listener is told once per event.
     */
    private List<CityChangeListener> cityListeners = new ArrayList<CityChangeListener>();
    /**
     * Refreshed once preset city data is marked initialised in notifyPresetInited; listeners added
     * after that call are not refreshed.
     */
    private List<Refreshable> presetListeners = new ArrayList<Refreshable>();
    private boolean inited = false;
    /**
     * The two preset flags are set by handler messages 7 and 8; only when both are true are the
     * presets marked initialised and locating started.
     */
    private boolean presetCityLoaded = false;
    private boolean presetWeatherLoaded = false;
    /**
     * Working copy of the added cities, kept in orderNo order; the default city has type 1 and
     * orderNo 0 after addCity or deleteCity rearrange the list.
     */
    private List<AddedCity> addedCities = new ArrayList<AddedCity>();
    /**
     * Guards loadAddedCities, which appends rows to addedCities; without this flag a second load
     * would add every city again.
     */
    private boolean addedCitiesLoaded = false;
    /**
     * Makes startWidgetService start the widget service at most once per process.
     */
    private boolean widgetServiceStarted = false;
    // Fetch threads add and remove ids while the main thread walks and prunes these lists; each
    // walk reads a snapshot, so those changes cannot break it.
    private List<String> failedForecastIds = new CopyOnWriteArrayList<String>();
    private List<String> failedConditionIds = new CopyOnWriteArrayList<String>();
    /**
     * Set by startLocating from its caller; onLocationError shows a toast only when the last
     * location request was a foreground one.
     */
    private boolean locatingForeground = false;
    /**
     * Set by notifyWeatherUpdated as the default city's forecast and conditions arrive; once both
     * are true a widget update is sent and both are cleared.
     */
    private boolean forecastUpdated = false;
    private boolean conditionsUpdated = false;
    /**
     * Lets locating and the widget service start even when the CTA dialog has not been shown.
     */
    private boolean forceLocating = false;
    /**
     * Cleared each time a fetch thread is started and set again once a result is saved;
     * saveForecasts and saveConditions read the other flag to decide whether to merge today's
     * forecast with live conditions. These flags are shared by all cities, not kept per city.
     */
    private boolean forecastReady = false;
    private boolean conditionsReady = false;
    /**
     * Last fetch start time per server id, one list for each kind of data; updateSyncTime writes
     * them and deleteCity removes a city's entries.
     */
    private List<ServerIdTimestamp> forecastSyncTimes = new ArrayList<ServerIdTimestamp>();
    private List<ServerIdTimestamp> conditionsSyncTimes = new ArrayList<ServerIdTimestamp>();
    private List<ServerIdTimestamp> indexSyncTimes = new ArrayList<ServerIdTimestamp>();
    private List<ServerIdTimestamp> alarmSyncTimes = new ArrayList<ServerIdTimestamp>();

    /**
     * Shared monitor for the fetch threads, so that handling forecast or condition results, which
     * reads and writes the failed id lists and the pending retry messages, happens on one thread
     * at a time.
     */
    private static final byte[] LOCK = new byte[0];

    /**
     * Synchronised so that two threads calling at once cannot create two managers; the first
     * caller's thread also becomes the thread of messageHandler, whose no-argument constructor
     * binds to the looper of the thread that builds the object.
     */
    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }

        return instance;
    }

    private DataManager() {

    }

    /**
     * A listener already in the list is ignored, so it is not called twice for one event.
     */
    public void addListener(CityChangeListener listener) {
        if (!cityListeners.contains(listener)) {
            cityListeners.add(listener);
        }
    }

    /**
     * Removing a listener that is not registered does nothing.
     */
    public void removeListener(CityChangeListener listener) {
        if (cityListeners.contains(listener)) {
            cityListeners.remove(listener);
        }
    }

    public void addPresetListener(Refreshable listener) {
        if (!presetListeners.contains(listener)) {
            presetListeners.add(listener);
        }
    }

    /**
     * Stores the context used for preferences, the content resolver and broadcasts, then registers
     * for network and location callbacks and loads saved cities if they are not in memory yet.
     * Calling it again keeps the loaded cities but adds this manager to the two listener lists
     * once more unless those managers refuse duplicates.
     */
    public void init(Context context) {
        this.context = context;

        // The selector is the constant 0, so case 0 runs: the preset flag is written and the
        // preset listeners registered so far are refreshed.
        switch (0) {
            case 0:
                notifyPresetInited();
                break;
            case 1:
                initPresetCities();
                break;
            default:
                break;
        }

        NetworkManager.getInstance().addListener(this);
        LocationManager.getInstance().addListener(this);

        // load the added cities to memory from db
        if (!addedCitiesLoaded) {
            loadAddedCities();
        }

        inited = true;
        Log.d("weather", "DataManager inited!");
    }

    /**
     * Only unregisters the callbacks; the city list, sync times and failed ids stay in memory, so
     * a later init does not reload cities from the database.
     */
    public void destroy() {
        if (inited) {
            NetworkManager.getInstance().removeListener(this);
            LocationManager.getInstance().removeListener(this);
            inited = false;
            Log.d("weather", "DataManager destroyed!");
        }
    }

    /**
     * Locating and the widget service start only if the CTA dialog has been shown or forced
     * locating was requested; otherwise nothing happens here.
     */
    public void onAppStarted() {
        Log.d("weather", "finish Start app.");

        // start locate when app started
        if (CtaDialogPrefs.isCtaDialogShown(context) || forceLocating) {
            startLocating(true);
            if (!widgetServiceStarted) {
                startWidgetService();
            }
        }
    }

    public boolean isInited() {
        return inited;
    }

    /**
     * Reads the same preference flag that notifyPresetInited writes; false when the flag was never
     * stored.
     */
    public boolean isPresetCityInited() {
        boolean inited = false;
        SharedPreferences weatherPrefs = context.getSharedPreferences("Weather", Context.MODE_PRIVATE);
        if (weatherPrefs != null && weatherPrefs.getBoolean("PresetCityInitFlag", false)) {
            Log.d("weather", "preset city inited!");
            inited = true;
        } else {
            Log.d("weather", "preset city is not inited!");
        }

        return inited;
    }

    @Override
    public void onNetworkStateChanged(int state) {
        // Both a connected and a connecting state trigger the refresh; the default city's data is
        // synced only when at least one city is stored, while locating is requested in any case.
        if (state == NetworkManager.STATE_CONNECTED || state == NetworkManager.STATE_CONNECTING) {
            if (this.addedCities != null && this.addedCities.size() > 0) {
                syncDefaultCity();
            }
            startLocating(false);
        }
    }

    @Override
    public void onLocated(LocationInfo info) {
        handleLocation(info);
    }

    @Override
    public void onLocationError(int errorCode) {
        // Error toasts appear only for locating started in the foreground, so background requests
        // fail silently.
        if (locatingForeground) {
            String[] errors = context.getResources().getStringArray(R.array.amap_error_code);
            // The error code is used as an index into a string array resource; a code equal to or
            // past the array length shows no toast.
            if (errorCode < errors.length) {
                String error = errors[errorCode];
                ToastUtils.showToast(context, error);
            }
        }
    }

    /**
     * Reads the hot city table through the content provider, one City per row in cursor order;
     * returns an empty list when the query gives no cursor.
     */
    public List<City> getHotCities() {
        List<City> list = new ArrayList<City>();
        Uri uri = WeatherProvider.hotCityUri;
        Cursor cur = context.getContentResolver().query(uri, null, null, null, null);
        if (cur != null) {
            try {
                if (cur.moveToFirst()) {
                    do {
                        City city = new City(cur);
                        list.add(city);
                    } while(cur.moveToNext());
                }
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        }

        return list;
    }

    /**
     * Returns the server ids of the cities the user added, leaving out the located city, in list
     * order.
     */
    public List<String> getAddedCityIds() {
        List<String> serverIds = new ArrayList<String>();

        if (!this.addedCitiesLoaded) {
            loadAddedCities();
        }

        if (this.addedCities != null) {
            for (int i = 0; i < this.addedCities.size(); i++) {
                AddedCity city = this.addedCities.get(i);
                if (city != null && !city.isLocated()) {
                    serverIds.add(city.getServerId());
                }
            }
        } else {
            serverIds = null;
        }

        return serverIds;
    }

    /**
     * Returns the manager's own list, not a copy, so changes made by the caller change the
     * manager's state.
     */
    public List<AddedCity> getAddedCities() {
        Log.d("weather", "getAddedCities, addedCities size is " + String.valueOf(this.addedCities.size()));

        if (!this.addedCitiesLoaded) {
            loadAddedCities();
        }

        return this.addedCities;
    }

    /**
     * Only sorts once the cities are loaded; listeners are told so they can redraw in the new
     * order.
     */
    public void sortAddedCities() {
        if (this.addedCitiesLoaded) {
            Collections.sort(this.addedCities);
            notifyCitySortChanged();
        }
    }

    /**
     * With a city, the desktop update and default-city broadcast are sent only when it has current
     * conditions, but WidgetData is updated in every case, including with null.
     */
    public void updateCityWidget(AddedCity city) {
        if (city != null) {
            CurrentConditions conditions = city.getCurrentConditions();
            if (conditions != null) {
                WeatherBroadcaster.sendDesktopUpdate(context, 1, conditions.getWeatherId(), conditions.getTemperature());
                WeatherBroadcaster.sendDefaultCityChange(context);
            }
        } else {
            // no default city left: send placeholder weather values
            WeatherBroadcaster.sendDesktopUpdate(context, 1, 99, -273);
            WeatherBroadcaster.sendDefaultCityChange(context);
        }
        WidgetData.updateWidget(context, city);
    }

    /**
     * The first city flagged as located is returned; null when none is in the list.
     */
    public AddedCity getLocatedCity() {
        if (!this.addedCitiesLoaded) {
            loadAddedCities();
        }
        if (addedCities != null) {
            for (int i = 0; i < this.addedCities.size(); i++) {
                AddedCity city = addedCities.get(i);
                if (city != null && city.isLocated()) {
                    return city;
                }
            }
        }

        return null;
    }

    public void setForceLocating(boolean force) {
        this.forceLocating = force;
    }

    /**
     * A cached fix, if any, is handled at once, so the located city can update before a fresh fix
     * arrives. A new request is made only when the network is connected or active and, from
     * Android M on, coarse location permission is granted.
     */
    public void startLocating(boolean foreground) {
        if (CtaDialogPrefs.isCtaDialogShown(context) || forceLocating) {
            Log.d("weather", "start locating in DataManager");
            LocationManager locationManager = LocationManager.getInstance();
            LocationInfo info = locationManager.getCurrentLocation();
            if (info != null) {
                handleLocation(info);
            }
            if (!NetworkManager.getInstance().checkConnected() && !NetworkManager.getInstance().hasActiveNetwork()) {
                Log.e("weather", "network is not connected, do not call locating.");
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    LocationManager.getInstance().requestLocation(0);
                    // Set after the request, so an error reported for this request is shown or
                    // hidden according to this call.
                    locatingForeground = foreground;
                }
            }
        }
    }

    /**
     * A city is a duplicate only when both its server id and its located flag match, so the same
     * city may appear once as located and once as added by the user.
     */
    public void addCity(CityLocation city, boolean located) {
        if (city != null) {
            String serverId = city.getServerId();
            Log.d("weather", "add city: " + city.getServerId());

            AddedCity item = null;
            for (AddedCity c : this.addedCities) {
                if (c.getServerId().equals(serverId) && c.isLocated() == located) {
                    // The added city has been added before.
                    item = c;
                    break;
                }
            }

            if (item == null) {
                // For a user-added city the orderNo is its position at the end of the list; for
                // example with two cities stored it gets orderNo 2, and the first city ever added,
                // orderNo 0, becomes the default.
                int location = -1;
                AddedCity addedCity = null;
                if (!located) {
                    location = 0;
                    if (addedCities != null) {
                        location = addedCities.size();
                    }
                    addedCity = new AddedCity(city, false, location);
                    if (location == 0) {
                        addedCity.setType(1);
                    }
                } else {
                    // A located city always goes first: every existing city moves down one place
                    // in memory and in the database, and the old default is demoted to type 2. For
                    // example orderNos 0 and 1 become 1 and 2, and the new city takes 0 as the
                    // default.
                    for (AddedCity item1 : this.addedCities) {
                        item1.setOrderNo(item1.getOrderNo() + 1);
                        CityDao.updateOrderNo(context, item1.getRowId(), item1.getOrderNo());
                        if (item1.getType() == 1) { // Default city changed
                            item1.setType(2);
                            CityDao.updateType(context, item1.getRowId(), 2);
                        }
                    }
                    addedCity = new AddedCity(city, true, 0);
                    addedCity.setType(1);
                }
                // The list is sorted before the row is stored and listeners are told, so listeners
                // see the city in its final place.
                addedCities.add(addedCity);
                Collections.sort(addedCities);
                CityDao.addCity(context, addedCity);
                notifyCityAdded(addedCity);
                // All three kinds of weather are fetched at once for the new city; the results
                // come back later through messageHandler.
                syncForecast(serverId);
                syncCurrentConditions(serverId);
                syncIndex(serverId);
            } else {
                Log.d("weather", "The city " + serverId + " has been added. Ignore the request!");
            }
        } else {
            Log.d("weather", "addCity city is null!");
        }
    }

    /**
     * Sync times and failed ids of the server id are cleared even when the city was not in the
     * list, so no retry is made for it later.
     */
    public void deleteCity(AddedCity city, boolean manual) {
        if (city != null) {
            boolean removed = false;
            Log.d("weather", "before deleteCity, size is " + addedCities.size());
            if (addedCities != null && addedCities.contains(city)) {
                addedCities.remove(city);
                removed = true;
                CityDao.removeCity(context, city);
            }
            Log.d("weather", "after deleteCity, size is " + addedCities.size());
            String serverId = city.getServerId();
            removeSyncTime(forecastSyncTimes, serverId);
            removeSyncTime(conditionsSyncTimes, serverId);
            removeSyncTime(indexSyncTimes, serverId);
            removeSyncTime(alarmSyncTimes, serverId);
            removeFailedId(failedForecastIds, serverId);
            removeFailedId(failedConditionIds, serverId);

            // Only a located city removed by the user sets this flag; handleLocation then ignores
            // every later location fix. Deletions made by handleLocatedCity pass manual as false.
            if (city.isLocated() && manual) {
                SharedPreferences weatherPrefs = context.getSharedPreferences("Weather", Context.MODE_PRIVATE);
                if (weatherPrefs != null) {
                    weatherPrefs.edit().putBoolean("LocatedCityDeletedManually", true).commit();
                }
            }

            if (removed) {// Rearrange ordernumber
                // OrderNos are renumbered to match list positions, and only changed rows are
                // written. For example, with cities 0, 1 and 2, deleting 1 leaves 0 and 2, and the
                // second becomes 1.
                for (int i = 0; i < addedCities.size(); i++) {
                    AddedCity item = addedCities.get(i);
                    int j = item.getOrderNo();
                    if (j != i) {
                        item.setOrderNo(i);
                        CityDao.updateOrderNo(context, item.getRowId(), i);
                    }
                }
                if (this.addedCities.size() > 0) { // Still have cities left.
                    AddedCity item = this.addedCities.get(0);
                    // The city now at the head becomes the default if it was not one already, and
                    // the widget shows it; with no cities left the widget gets the empty update.
                    if (item != null && item.getType() != 1) { // First item become default city now
                        item.setType(1);
                        CityDao.updateType(context, item.getRowId(), 1);
                        updateCityWidget(item);
                    }
                } else {
                    updateCityWidget(null);
                }
                notifyCityDeleted(city);
            }
        }
    }

    /**
     * Fetches all three kinds of data for each type 1 city; when no city is type 1 nothing is
     * fetched.
     */
    public void syncDefaultCity() {
        if (this.addedCities != null && this.addedCities.size() > 0) {
            for (AddedCity city : this.addedCities) {
                // The default city is the one with type 1. This is not necessarily the located
                // city.
                if (city.getType() == 1) {
                    syncForecast(city.getServerId());
                    syncCurrentConditions(city.getServerId());
                    syncIndex(city.getServerId());
                }
            }
        }
    }

    public void syncForecasts() {
        if (this.addedCities != null && this.addedCities.size() > 0) {
            for (AddedCity city : this.addedCities) {
                syncForecast(city.getServerId());
            }
        }
    }

    /**
     * Iterates a snapshot of the copy-on-write list, so ids removed or added by fetch threads
     * during the loop do not disturb it.
     */
    private void syncFailedForecasts() {
        if (this.failedForecastIds != null && this.failedForecastIds.size() > 0) {
            for (String serverId : this.failedForecastIds) {
                syncForecast(serverId);
            }
        }
    }

    public void syncDefaultConditions() {
        if (this.addedCities != null && this.addedCities.size() > 0) {
            for (AddedCity city : this.addedCities) {
                if (city.getType() == 1) {
                    syncCurrentConditions(city.getServerId());
                }
            }
        }
    }

    public void syncConditions() {
        if (this.addedCities != null && this.addedCities.size() > 0) {
            for (AddedCity city : this.addedCities) {
                syncCurrentConditions(city.getServerId());
            }
        }
    }

    private void syncFailedConditions() {
        if (this.failedConditionIds != null && this.failedConditionIds.size() > 0) {
            for (String serverId : this.failedConditionIds) {
                syncCurrentConditions(serverId);
            }
        }
    }

    public void syncDefaultIndexes() {
        if (this.addedCities != null && this.addedCities.size() > 0) {
            for (AddedCity city : this.addedCities) {
                if (city.getType() == 1) {
                    syncIndex(city.getServerId());
                }
            }
        }
    }

    public void syncIndexes() {
        if (this.addedCities != null && this.addedCities.size() > 0) {
            for (AddedCity city : this.addedCities) {
                syncIndex(city.getServerId());
            }
        }
    }

    /**
     * updateSyncTime only records or refreshes the start time and returns nothing, so the fetch
     * below runs whether or not a fresh stamp was found.
     */
    private void syncForecast(final String serverid) {
        Log.d("weather", "Enter syncForcast");
        updateSyncTime(forecastSyncTimes, serverid);
        fetchForecast(serverid);
    }

    /**
     * Runs the fetch on a new thread and hands the result to handleForecastResult under LOCK. With
     * no matching city, syncResult stays 0 and the list stays empty, so the id counts as a success
     * and nothing is posted.
     */
    public void fetchForecast(final String serverid) {
        // Looked up here, on the thread that changes the city list, not on the fetch thread.
        final AddedCity city = findAddedCity(serverid);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int syncResult = 0;

                WeatherSource source = getDataSource();

                if (source != null) {

                    List<Forecast> forcastList = new ArrayList<Forecast>();

                    if (city != null) {
                        syncResult = source.fetchDailyForecast(context, city, forcastList);
                    }

                    synchronized (LOCK) {
                        handleForecastResult(syncResult, serverid, forcastList);
                    }
                }
            }
        }).start();
        // Cleared on the calling thread right after the thread is started; saveForecasts sets it
        // again when a result is saved.
        this.forecastReady = false;
    }

    private void syncCurrentConditions(String serverid) {
        Log.d("weather", "Enter syncCurrentConditions");
        updateSyncTime(conditionsSyncTimes, serverid);
        fetchConditions(serverid);
    }

    /**
     * With no matching city the conditions stay null, which sendConditionsResult treats as a
     * failure and schedules a retry.
     */
    public void fetchConditions(final String serverid) {
        // Looked up on the calling thread, like in fetchForecast.
        final AddedCity city = findAddedCity(serverid);
        new Thread(new Runnable() {
            @Override
            public void run() {
                WeatherSource source = getDataSource();
                if (source != null) {
                    CurrentConditions conditions = null;
                    if (city != null) {
                        conditions = source.fetchCurrentConditions(context, city);
                    }
                    // Same lock as the forecast results: the failed ids and the retry message
                    // change one thread at a time.
                    synchronized (LOCK) {
                        sendConditionsResult(conditions, serverid);
                    }
                }
            }
        }).start();
        this.conditionsReady = false;
    }

    private void syncIndex(final String serverid) {
        Log.d("weather", "Enter syncIndex");
        updateSyncTime(indexSyncTimes, serverid);
        fetchIndex(serverid);
    }

    /**
     * Unlike forecasts and conditions, the index is fetched by server id without a city lookup,
     * and a null result is dropped without a retry.
     */
    public void fetchIndex(final String serverid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                WeatherSource source = getDataSource();
                if (source != null) {
                    LifeIndex index = source.fetchIndices(context, serverid);
                    sendIndexMessage(index);
                }
            }
        }).start();
    }

    /**
     * Message 2 hands the index to the handler thread, where saveIndex stores it and tells
     * listeners.
     */
    private void sendIndexMessage(LifeIndex index) {
        if (index != null) {
            Message msg = messageHandler.obtainMessage(2, index);
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Runs on a fetch thread under LOCK; anything that touches the city list is left to the
     * handler through message 1.
     */
    private void sendConditionsResult(CurrentConditions conditions, String serverid) {
        boolean success = false;
        if (conditions != null) {
            success = true;
        }

        if (success) {
            if (failedConditionIds.contains(serverid)) {
                failedConditionIds.remove(serverid);
            }

            // The pending retry is cancelled only once no condition failures remain, so one
            // delayed message 9 serves every failed city.
            if (messageHandler.hasMessages(9) && failedConditionIds.size() == 0) {
                messageHandler.removeMessages(9);
            }

            Message conditionsMsg = messageHandler.obtainMessage(1, conditions);
            messageHandler.sendMessage(conditionsMsg);
        } else {
            Log.e("weather", "fail to sync condition, try again after 5 minutes ");
            if (!failedConditionIds.contains(serverid)) {
                failedConditionIds.add(serverid);
            }

            // A retry is scheduled in 300000 ms, five minutes, only if none is pending, so many
            // failures in a row still cause one retry.
            if (!messageHandler.hasMessages(9)) {
                messageHandler.sendEmptyMessageDelayed(9, 300000);
            }
        }
    }

    /**
     * Codes 0 and 1002 count as success; any other code marks the id as failed. A successful
     * result is posted as message 0 only when it holds forecasts.
     */
    private void handleForecastResult(int syncResult, String serverid, List<Forecast> forcastList) {
        Log.d("weather", "forcast size is " + String.valueOf(forcastList.size()) + " in DataManager");
        boolean success = (syncResult == 0 || syncResult == 1002);
        if (success){
            if (failedForecastIds.contains(serverid)) {
                failedForecastIds.remove(serverid);
            }

            // The shared retry message 3 is cancelled only when the last failed forecast id has
            // been cleared.
            if (messageHandler.hasMessages(3) && failedForecastIds.size() == 0) {
                messageHandler.removeMessages(3);
            }

            if (forcastList.size() > 0) {
                Message msg = messageHandler.obtainMessage(0, forcastList);
                messageHandler.sendMessage(msg);
            }

            // 1002: partial result, retry later as well
            if (syncResult == 1002) {
                if (!failedForecastIds.contains(serverid)) {
                    failedForecastIds.add(serverid);
                }

                if (!messageHandler.hasMessages(3)) {
                    messageHandler.sendEmptyMessageDelayed(3, 300000);
                }
            }
        } else {
            Log.e("weather", "Fail to sync forcast, try again after 5 minutes.");
            if (!failedForecastIds.contains(serverid)) {
                failedForecastIds.add(serverid);
            }

            if (!messageHandler.hasMessages(3)) {
                messageHandler.sendEmptyMessageDelayed(3, 300000);
            }
        }
    }

    /**
     * Delegates to ForecastProvider, which decides the delay for the given widget type.
     */
    public long getUpdateInterval(int widgetType) {
        return ForecastProvider.getNextUpdateDelay(widgetType);
    }

    /**
     * Linear search; returns null for a null list or an empty server id, and the first entry with
     * that id otherwise.
     */
    private ServerIdTimestamp findSyncTime(List<ServerIdTimestamp> idList, String serverId) {
        if (idList == null || TextUtils.isEmpty(serverId)) {
            return null;
        }

        ServerIdTimestamp found = null;
        for (int i = 0; i < idList.size(); i++) {
            ServerIdTimestamp idStamp = idList.get(i);
            if (idStamp != null && idStamp.getServerId().equals(serverId)) {
                found = idStamp;
                break;
            }
        }

        return found;
    }

    /**
     * The loop stops right after the removal; continuing to iterate the ArrayList after removing
     * from it would throw a ConcurrentModificationException.
     */
    private void removeSyncTime(List<ServerIdTimestamp> idList, String serverId) {
        if (idList == null || idList.size() <= 0 || TextUtils.isEmpty(serverId)) {
            return;
        }

        for (ServerIdTimestamp item : idList) {
            if (item.getServerId().equals(serverId)) {
                idList.remove(item);
                break;
            }
        }
    }

    /**
     * Only the first matching id is removed; the callers add an id only when it is absent, so at
     * most one is stored.
     */
    private void removeFailedId(List<String> failedIds, String serverId) {
        if (failedIds == null || failedIds.size() <= 0 || TextUtils.isEmpty(serverId)) {
            return;
        }

        for (String id : failedIds) {
            if (id.equals(serverId)) {
                failedIds.remove(id);
                break;
            }
        }
    }

    /**
     * A new source is made from the factory for each fetch, so fetch threads do not share a source
     * object.
     */
    private WeatherSource getDataSource() {
        return WeatherSourceFactory.createSource();
    }

    /**
     * Returns the first city with the server id, whether or not it is the located one.
     */
    private AddedCity findAddedCity(String serverid) {
        if (addedCities != null) {
            if (addedCities.size() > 0) {
                for (AddedCity city : addedCities) {
                    if (city.getServerId().equals(serverid)) {
                        return city;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Starts the widget service once with an action that marks the start as coming from here.
     */
    private void startWidgetService() {
        if (!widgetServiceStarted) {
            Intent intent = new Intent(context, WidgetMultiTaskService.class);
            intent.setAction("com.syteza.weather.action.ACTION_START_FROM_DATAMANAGER");
            context.startService(intent);
            widgetServiceStarted = true;
        }
    }

    // valueType: 0 forecast, 1 conditions, 2 index
    private void notifyCityChanged(AddedCity city, int valueType) {
        Log.d("weather", "notify data changed for " + city.getServerId() + "with type:" + String.valueOf(valueType));

        for (CityChangeListener listener : cityListeners) {
            if (listener != null) {
                listener.onCityChanged(city.getServerId(), valueType);
            }
        }

        if (city.getType() == 1) {
            if (valueType == 1) {
                CurrentConditions conditions = city.getCurrentConditions();
                WeatherBroadcaster.sendDesktopUpdate(context, 1, conditions.getWeatherId(), conditions.getTemperature());
                notifyWeatherUpdated(valueType);
            } else if (valueType == 0) {
                notifyWeatherUpdated(valueType);
            }
            WidgetData.updateWidget(context, city);
        }
    }

    /**
     * A widget update is sent only after both a forecast and a conditions change have been seen
     * since the last one; for example, two forecast updates in a row send nothing until conditions
     * arrive.
     */
    private void notifyWeatherUpdated(int type) {
        switch (type) {
            case 0:
                this.forecastUpdated = true;
                break;

            case 1:
                this.conditionsUpdated = true;
                break;

            default:
                break;
        }

        if (this.forecastUpdated && this.conditionsUpdated) {
            WeatherBroadcaster.sendWidgetUpdate(context);
            this.forecastUpdated = false;
            this.conditionsUpdated = false;
        }
    }

    private void notifyCityAdded(AddedCity city) {
        Log.d("weather", "notify city added for " + city.getServerId());
        for (CityChangeListener listener : cityListeners) {
            listener.onCityAdded(city);
        }
    }

    private void notifyCityDeleted(AddedCity city) {
        Log.d("weather", "notify city added or deleted for " + city.getServerId());
        for (CityChangeListener listener : cityListeners) {
            listener.onCityDeleted(city.getServerId(), city.isLocated());
        }
    }

    private void notifyCitySortChanged() {
        Log.d("weather", "notify city sort changed.");
        for (CityChangeListener listener : cityListeners) {
            listener.onCitySortChanged();
        }
    }

    /**
     * Writes the flag with apply, so the write to disk happens in the background while listeners
     * are refreshed right away.
     */
    private void notifyPresetInited() {
        Log.d("weather", "notify preset city inited.");
        SharedPreferences weatherPrefs = context.getSharedPreferences("Weather", Context.MODE_PRIVATE);
        weatherPrefs.edit().putBoolean("PresetCityInitFlag", true).apply();
        for (Refreshable listener : this.presetListeners) {
            listener.refresh();
        }
    }

    //preset cities
    private void initPresetCities() {
        SharedPreferences weatherPrefs = context.getSharedPreferences("Weather", Context.MODE_PRIVATE);
        if (weatherPrefs != null) {
            boolean presetCityInited = weatherPrefs.getBoolean("PresetCityInitFlag", false);

            if (!presetCityInited) {
                Log.d("weather", "init preset city table");

                presetCityLoaded = false;
                WeatherSource source = new ForecastProvider();
                if (source.supportsForecast(context)) {
                    if (addedCities != null && messageHandler != null) {
                        messageHandler.sendEmptyMessage(7);
                    }
                }

                if (source.supportsLocalization(context)) {
                    if (addedCities != null && messageHandler != null) {
                        messageHandler.sendEmptyMessage(8);
                    }
                }
            } else {
                presetCityLoaded = true;
            }
        }
    }

    /**
     * Runs on the looper of the thread that created the manager; every change to the city list
     * made from fetch and database results happens here, one message at a time.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // fetched forecasts
                    // The list arrives from handleForecastResult, after the fetch thread is done
                    // with it.
                    List<Forecast> list = (ArrayList<Forecast>) msg.obj;
                    if (list != null) {
                        saveForecasts(list);
                    }
                    break;

                case 1: // fetched conditions
                    CurrentConditions conditions = (CurrentConditions) msg.obj;
                    saveConditions(conditions);
                    break;

                case 2: // fetched index
                    LifeIndex index = (LifeIndex) msg.obj;
                    saveIndex(index);
                    break;

                case 3: // retry failed forecasts
                    syncFailedForecasts();
                    break;

                case 4: // forecasts loaded from db
                    List<Forecast> cForecasts = (List<Forecast>) msg.obj;
                    if (cForecasts != null && cForecasts.size() > 0) {
                        // All loaded rows belong to one city, so the first row gives the server
                        // id; an empty load is ignored.
                        String serverId = cForecasts.get(0).getCityServerId();
                        updateCityForecasts(serverId, cForecasts);
                    }
                    break;

                case 5: // conditions loaded from db
                    CurrentConditions cConditions = (CurrentConditions) msg.obj;
                    updateAddedCityConditions(cConditions);
                    break;

                case 6: // index loaded from db
                    LifeIndex cIndex = (LifeIndex) msg.obj;
                    updateIndex(cIndex);
                    break;

                case 7:
                    presetCityLoaded = true;
                    // Whichever of messages 7 and 8 arrives second finishes preset setup and
                    // starts background locating.
                    if (presetCityLoaded && presetWeatherLoaded) {
                        notifyPresetInited();
                        startLocating(false);
                    }
                    break;

                case 8:
                    presetWeatherLoaded = true;
                    if (presetCityLoaded && presetWeatherLoaded) {
                        notifyPresetInited();
                        startLocating(false);
                    }
                    break;

                case 9: // retry failed conditions
                    syncFailedConditions();
                    break;

                case 10: // located city resolved
                    CityLocation cityLoc = (CityLocation) msg.obj;
                    handleLocatedCity(cityLoc);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Stores the list with an added day before the first forecast, so the city always holds the
     * previous day as well as the forecast days.
     */
    private void saveForecasts(List<Forecast> forcastList) {
        if (forcastList == null || forcastList.size() <= 0) {
            return;
        }

        Log.d("weather", "forcast size is " + forcastList.size() + "to save.");

        // Lists longer than six are deduplicated by city and date first.
        if (forcastList.size() > 6) {
            forcastList = stripForecasts(forcastList);
        }

        String serverId = forcastList.get(0).getCityServerId();
        AddedCity city = findAddedCity(serverId);
        if (city != null) {
            // Today's forecast is merged with live conditions only when a conditions result has
            // been saved since the last conditions fetch started.
            if (conditionsReady) {
                updateTodayForecast(forcastList, city);
            }
            // A stored forecast for yesterday is kept as the first entry; otherwise the first
            // forecast is copied and moved back one day.
            Forecast lastDay = getYesterdayForecast(city);
            if (lastDay != null) {
                forcastList.add(0, lastDay);
            } else {
                Forecast firstDay = new Forecast(forcastList.get(0));
                String firstDate = firstDay.getForecastDate();
                // 86400 seconds is one day: the first forecast's date is parsed in the city's time
                // zone, one day is subtracted, and the result is formatted back into the date of
                // the copy.
                long firstDateEpoch = DateUtils.parseToEpochSeconds(firstDate, "yyyy-MM-dd", city.getTimeZone()) - 86400L;
                firstDay.setForecastDate(DateUtils.formatDate(firstDateEpoch, city.getTimeZone()));
                forcastList.add(0, firstDay);
            }

            // The database rows are replaced before the city in memory is updated, so listeners
            // that read from the provider see the new data.
            saveForecastsToDb(serverId, forcastList);
            updateCityForecasts(serverId, forcastList);
            forecastReady = true;
        }
    }

    /**
     * Returns the first stored forecast whose date is yesterday in the city's time zone, or null
     * if there is none.
     */
    private Forecast getYesterdayForecast(AddedCity city) {
        if (city != null) {
            List<Forecast> forecasts = city.getForecasts();
            if (forecasts != null) {
                for (Forecast item : forecasts) {
                    if (DateUtils.isYesterday(item.getForecastDate(), city.getTimeZone())) {
                        return item;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Widens today's temperature range to include the current temperature and copies the current
     * AQI into today's forecast. For example, with max 20, min 12 and current 23, the max becomes
     * 23; only one bound changes because the checks use else if.
     */
    private void updateTodayForecast(List<Forecast> forecasts, AddedCity city) {
        if (forecasts != null && forecasts.size() > 0 && city != null) {
            Forecast today = null;
            for (int i = 0; i < forecasts.size(); i++) {
                // Today is reset to null after each miss so that, when no date matches, no
                // forecast is changed.
                today = forecasts.get(i);
                if (today != null && DateUtils.isToday(today.getForecastDate(), city.getTimeZone())) {
                    break;
                }
                today = null;
            }
            if (today != null) {
                int tempMax = today.getMaxTemperature();
                int tempMin = today.getMinTemperature();
                CurrentConditions latestConditions = city.getCurrentConditions();
                if (latestConditions != null) {
                    int currentTemp = latestConditions.getTemperature();
                    if (tempMax < currentTemp) { // If current temperature exceeds the highest temperature, use current temperature
                        today.setMaxTemperature(currentTemp);
                    } else if (tempMin > currentTemp) {
                        today.setMinTemperature(currentTemp);
                    }

                    if (latestConditions.getAirQuality() != null) {
                        int currentAQI = latestConditions.getAirQuality().getAqi();
                        int todayAQI = today.getAirQuality();
                        if (todayAQI != currentAQI) {
                            today.setAirQuality(currentAQI);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same merge as updateTodayForecast, applied to the city's stored forecasts; the forecasts are
     * saved and listeners told only when the range or the AQI changed.
     */
    private void updateForecastFromConditions(CurrentConditions conditions) {
        if (conditions != null) {
            AddedCity city = findAddedCityById(conditions.getCityServerId());
            if (city != null) {
                List<Forecast> forecasts = city.getForecasts();
                if (forecasts != null && forecasts.size() > 0) {
                    Forecast today = null;
                    for (int i = 0; i < forecasts.size(); i++) {
                        today = forecasts.get(i);
                        if (today != null && DateUtils.isToday(today.getForecastDate(), city.getTimeZone())) {
                            break;
                        }
                        today = null;
                    }
                    if (today != null) {
                        int tempMax = today.getMaxTemperature();
                        int tempMin = today.getMinTemperature();
                        int currentTemp = conditions.getTemperature();
                        boolean updated = false;
                        if (tempMax < currentTemp) { // If current temperature exceeds the highest temperature, use current temperature
                            today.setMaxTemperature(currentTemp);
                            updated = true;
                        } else if (tempMin > currentTemp) {
                            today.setMinTemperature(currentTemp);
                            updated = true;
                        }
                        if (conditions.getAirQuality() != null) {
                            int currentAQI = conditions.getAirQuality().getAqi();
                            int todayAQI = today.getAirQuality();
                            if (todayAQI != currentAQI) {
                                today.setAirQuality(currentAQI);
                                updated = true;
                            }
                        }
                        if (updated) {
                            saveForecastsToDb(conditions.getCityServerId(), forecasts);
                            notifyCityChanged(city, 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike findAddedCity, this skips null entries and returns null for an empty server id.
     */
    private AddedCity findAddedCityById(String serverId) {
        if (addedCities != null && addedCities.size() > 0 && !TextUtils.isEmpty(serverId)) {
            for (AddedCity city : addedCities) {
                if (city != null && city.getServerId().equals(serverId)) {
                    return city;
                }
            }
        }

        return null;
    }

    /**
     * Replaces the city's forecasts and notifies for each city with the server id, which can be
     * both a located and a user-added copy.
     */
    private void updateCityForecasts(String serverId, List<Forecast> forcastList) {
        if (forcastList != null && forcastList.size() > 0 && !TextUtils.isEmpty(serverId)) {
            for (AddedCity city : addedCities) {
                if (city.getServerId().equals(serverId)) {
                    city.setForecasts(forcastList);
                    notifyCityChanged(city, 0);
                }
            }
        }
    }

    /**
     * Deletes every stored forecast of the city before inserting the new rows one by one, so the
     * stored set equals the given list.
     */
    private void saveForecastsToDb(String serverId, List<Forecast> forcastList) {
        if (forcastList == null || forcastList.size() <= 0 || TextUtils.isEmpty(serverId)) {
            return;
        }

        CityDao.deleteCityForecasts(context, serverId);
        for (Forecast item : forcastList) {
            context.getContentResolver().insert(WeatherProvider.forecastUri, item.toContentValues());
        }
    }

    /**
     * Rows are read sorted by the orderNo column and appended to addedCities; stored weather is
     * then read on one thread per kind of data and city.
     */
    private void loadAddedCities() {
        Log.d("weather", "load added cities from DB");
        Uri uri = WeatherProvider.addedCityForSmartUri;
        Cursor cur = context.getContentResolver().query(uri, null, null, null, "orderNo");
        if (cur != null) {
            try {
                if (cur.moveToFirst()) {
                    do {
                        AddedCity city = new AddedCity(cur);
                        addedCities.add(city);
                    } while(cur.moveToNext());
                }
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        }

        // Stored weather is loaded for each city. Results come back to the handler as messages 4, 5
        // and 6.
        for (AddedCity city : addedCities) {
            String serverId = city.getServerId();
            if (!TextUtils.isEmpty(serverId)) {
                loadForecasts(serverId);
                loadConditions(serverId);
                loadIndexes(serverId);
            }
        }
        // Set before the database load threads finish, so the cities may briefly have no weather
        // until messages 4, 5 and 6 are handled.
        addedCitiesLoaded = true;
    }

    /**
     * Reads the city's stored forecasts on a new thread; the list is posted as message 4 even when
     * empty, and the handler ignores an empty list.
     */
    private void loadForecasts(final String serverid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Cursor cur = context.getContentResolver().query(WeatherProvider.forecastUri, null,
                                                          "cityServerId=?",
                                                          new String[]{serverid},
                                                          null);

                List<Forecast> forecasts = new ArrayList<Forecast>();

                if (cur != null) {
                    try {
                        if (cur.moveToFirst()) {
                            Log.d("weather", "cursor size is " + cur.getCount());
                            do {
                                Forecast forecast = new Forecast(cur);
                                forecasts.add(forecast);
                            } while(cur.moveToNext());
                        }
                    } finally {
                        if (cur != null) {
                            cur.close();
                        }
                    }
                }

                if (forecasts.size() > 6) {
                    forecasts = stripForecasts(forecasts);
                }

                Message msg = messageHandler.obtainMessage(4, forecasts);
                messageHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Keys are the server id joined with the forecast date. For example A on day 1, B on day 2 and
     * C on day 1 give C then B, since a repeated key keeps its first place but takes the later
     * value.
     */
    private List<Forecast> stripForecasts(List<Forecast> forecasts) {
        List<Forecast> newList = new ArrayList<Forecast>();
        Map<String, Forecast> map = new LinkedHashMap<String, Forecast>();

        Log.e("weather", "Forcast size is " + forecasts.size() + ". It is larger than 6");

        // Entries with the same server id, date and period collapse into one, and the later entry
        // wins. The returned list keeps the order in which each date first appears.
        for (Forecast forecast : forecasts) {
            Log.e("weather", forecast.toString());
            map.put(forecast.getCityServerId() + forecast.getForecastDate(), forecast);
        }

        Iterator<?> keyValuePairs = map.entrySet().iterator();

        while(keyValuePairs.hasNext()) {
            Map.Entry<String, Forecast> entry = (Map.Entry<String, Forecast>) keyValuePairs.next();
            newList.add(entry.getValue());
        }
        Log.d("weather", "after strip size is " + newList.size());

        return newList;
    }

    /**
     * Order matters: the row is stored first, then the city is updated and listeners are told, and
     * only then, if a forecast has been saved since the last forecast fetch started, today's
     * forecast is merged with these conditions.
     */
    private void saveConditions(CurrentConditions conditions) {
        if (conditions != null) {
            insertConditions(conditions);
            updateAddedCityConditions(conditions);
            conditionsReady = true;
            if (forecastReady) {
                updateForecastFromConditions(conditions);
            }
        }
    }

    private void updateAddedCityConditions(CurrentConditions conditions) {
        if (conditions != null && (this.addedCities != null) && (this.addedCities.size() > 0)) {
            String serverId = conditions.getCityServerId();
            Log.d("weather", "save current conditions for " + serverId);

            for (AddedCity city : this.addedCities) {
                if (city.getServerId().equals(serverId)) {
                    // The conditions take the city's time zone before listeners read them.
                    conditions.setTimeZone(city.getTimeZone());
                    city.setCurrentConditions(conditions);
                    notifyCityChanged(city, 1);
                }
            }
        }
    }

    private void insertConditions(CurrentConditions conditions) {
        if (conditions != null) {
            Uri uri = WeatherProvider.currentConditionsUri;
            // Replace the stored conditions of this city.
            CityDao.deleteCityWeather(context, conditions.getCityServerId());
            context.getContentResolver().insert(uri, conditions.toContentValues());
        }
    }

    /**
     * Only the first row is used; with no stored row nothing is posted and the city keeps no
     * conditions until a fetch succeeds.
     */
    private void loadConditions(final String serverid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Cursor cur = context.getContentResolver().query(WeatherProvider.currentConditionsUri, null,
                        "cityServerId=?",
                        new String[]{serverid},
                        null);

                if (cur != null) {
                    try {
                        if (cur.moveToFirst()) {
                            CurrentConditions conditions = new CurrentConditions(cur);
                            Message msg = messageHandler.obtainMessage(5, conditions);
                            messageHandler.sendMessage(msg);
                        }
                    } finally {
                        if (cur != null) {
                            cur.close();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Like loadConditions, only the first stored index row for the server id is posted, as message
     * 6.
     */
    private void loadIndexes(final String serverid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Cursor cur = context.getContentResolver().query(WeatherProvider.indexUri, null,
                        "serverId=?",
                        new String[]{serverid},
                        null);

                if (cur != null) {
                    try {
                        if (cur.moveToFirst()) {
                            LifeIndex index = new LifeIndex(cur);
                            Message msg = messageHandler.obtainMessage(6, index);
                            messageHandler.sendMessage(msg);
                        }
                    } finally {
                        if (cur != null) {
                            cur.close();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Stored before the city is updated, the same order as saveConditions.
     */
    private void saveIndex(LifeIndex index) {
        if (index != null) {
            insertIndex(index);
            updateIndex(index);
        }
    }

    /**
     * Index rows are matched on their own server id; an index with an empty id is dropped.
     */
    private void updateIndex(LifeIndex index) {
        if (index != null && !TextUtils.isEmpty(index.getServerId()) && (this.addedCities != null) && (this.addedCities.size() > 0)) {
            for (AddedCity city : this.addedCities) {
                if (city.getServerId().equals(index.getServerId())) {
                    city.setLifeIndex(index);
                    notifyCityChanged(city, 2);
                }
            }
        }
    }

    private void insertIndex(LifeIndex index) {
        if (index != null) {
            Uri uri = WeatherProvider.indexUri;
            // Replace the stored index of this city.
            CityDao.deleteCityIndex(context, index.getServerId());
            context.getContentResolver().insert(uri, index.toContentValues());
        }
    }

    /**
     * Turns a fix into a city through a geo search; the first city in the response is handed to
     * the handler as message 10, since the callback may run off the handler thread.
     */
    private void handleLocation(LocationInfo info) {
        SharedPreferences weatherPrefs = context.getSharedPreferences("Weather", Context.MODE_PRIVATE);
        if (weatherPrefs != null) {
            boolean locatedCityDeletedManually = weatherPrefs.getBoolean("LocatedCityDeletedManually", false);
            if (locatedCityDeletedManually) {
                Log.d("weather", "located city is deleted manually. Ignore the located message.");
                return;
            }
        }

        String cityCode = info.getCityCode();
        Log.d("weather", "city code is " + cityCode);
        if (info != null) {
            // A WeatherCnSource is used for the geo search whatever the factory would create for
            // weather fetches.
            final WeatherSource source = new WeatherCnSource();
            try {
                source.searchCitiesByGeo(context, info.getLatitude().doubleValue(), info.getLongitude().doubleValue(), new WeatherRequestThread.ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        List<CityLocation> cityLoclist = source.getParser().parseCities(response);
                        if (cityLoclist != null && cityLoclist.size() > 0) {
                            Message msg = messageHandler.obtainMessage(10, cityLoclist.get(0));
                            messageHandler.sendMessage(msg);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * If a different located city exists, it is deleted first without setting the manual flag;
     * addCity then adds the new city as located, or ignores it when that city is already the
     * located one.
     */
    private void handleLocatedCity(CityLocation cityLoc) {
        if (cityLoc != null) {
            Log.d("weather", "city id is " + cityLoc.getServerId());
            if (!this.addedCitiesLoaded) {
                loadAddedCities();
            }

            if (this.addedCities != null) {
                for (int i = 0; i < this.addedCities.size(); i++) {
                    AddedCity oldCity = this.addedCities.get(i);
                    // Only the first located city is checked; the loop stops after it either way.
                    if (oldCity.isLocated() == true) { // Located city
                        if (!oldCity.getServerId().equals(cityLoc.getServerId())) {
                            this.deleteCity(oldCity, false);
                        }
                        break;
                    }
                }
            }

            this.addCity(cityLoc, true);
        }
    }

    /**
     * Records when a fetch for the server id started: a new entry is added, a stale entry gets the
     * current time, and a fresh entry is left as it is.
     */
    private void updateSyncTime(List<ServerIdTimestamp> idList, String serverid) {
        // A missing list or an empty server id leaves everything unchanged.
        if (idList == null || TextUtils.isEmpty(serverid)) {
            return;
        }

        long currentEpochTime = Calendar.getInstance().getTimeInMillis();

        ServerIdTimestamp lastSyncTimeStamp = findSyncTime(idList, serverid);
        if (lastSyncTimeStamp != null) {
            // A fresh stamp keeps its older time, so repeated calls within the fresh window do not
            // push the stamp forward.
            if (lastSyncTimeStamp.isFresh(currentEpochTime)) {
                Log.d("weather", "serverid is:[" + serverid + "] has been started several minutes ago. return directly");
                Log.d("weather", "currentEpochTime: " + String.valueOf(currentEpochTime));
                Log.d("weather", "lastSyncEpochTime: " + String.valueOf(lastSyncTimeStamp.getEpochTime()));
                return;
            }

            lastSyncTimeStamp.setEpochTime(currentEpochTime);
        } else {
            lastSyncTimeStamp = new ServerIdTimestamp(serverid, currentEpochTime);
            idList.add(lastSyncTimeStamp);
        }
    }
}
