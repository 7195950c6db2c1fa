/*
 * Initialises the network, location and data singletons when the application is created, and
 * destroys them in the same order from onTerminate.
 */
package com.syteza.weather;

import android.app.Application;

import com.ixsalor.locationlibrary.LocationManager;
import com.syteza.weather.data.DataManager;
import com.syteza.weather.network.NetworkManager;

/**
 * Weather Application
 */
public class WeatherApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        initSdks();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android calls onTerminate only in emulated process environments, so releaseSdks runs
        // only there.
        releaseSdks();
    }

    /**
     * init all sdk when the application create.
     */
    private void initSdks() {
        NetworkManager.getInstance().init(this);
        LocationManager.getInstance().init(this);
        DataManager.getInstance().init(this);
    }

    /**
     * release sdk resources when the application exit.
     */
    private void releaseSdks() {
        NetworkManager.getInstance().destroy();
        LocationManager.getInstance().destroy();
        DataManager.getInstance().destroy();
    }
}
