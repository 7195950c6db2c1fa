/*
 * Keeps the data of the CalendarTimeWeatherWidget class current. On a start with an intent, if a
 * widget instance exists, it posts three handler messages that sync the default city's forecast,
 * conditions and indexes at once. Each message then reschedules itself after the interval
 * DataManager gives for its kind. A scheduled flag plus hasMessages keep one delayed message per
 * kind, so repeated starts add immediate syncs but not extra chains. Each start and each system
 * time change also send a TIME_SPLASH broadcast to the widget class.
 */
package com.syteza.weather.ui;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.syteza.weather.data.DataManager;
import com.syteza.weather.data.WidgetData;

public class WidgetMultiTaskService extends Service {

    private BroadcastReceiver timeReceiver;
    private DataManager dataManager = null;
    /**
     * Each flag is true while a delayed message of its kind is queued. handleMessage clears it
     * just before rescheduling.
     */
    private boolean forecastScheduled = false;
    private boolean conditionsScheduled = false;
    private boolean indexScheduled = false;

    // message 1 syncs the forecast, 2 the conditions, 3 the index; each reschedules itself
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d("weather", "WidgetMultiTaskService handle " + msg.what);
            switch (msg.what) {
                case 1:
                    refreshForecast();
                    // The handled message is already off the queue. Clearing the flag lets
                    // scheduleForecast queue the next run unless another message 1 is still
                    // pending.
                    forecastScheduled = false;
                    scheduleForecast();
                    break;
                case 2:
                    refreshConditions();
                    conditionsScheduled = false;
                    scheduleConditions();
                    break;
                case 3:
                    refreshIndex();
                    indexScheduled = false;
                    scheduleIndex();
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        timeReceiver = new TimeTickReceiver();
        IntentFilter filter = new IntentFilter();
        // Only manual changes of the system time are received.
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        registerReceiver(timeReceiver, filter);
        dataManager = DataManager.getInstance();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            Log.i("weather", "onStartCommand : action=[" + action + "]");
            // The one listed action adds nothing, so every non-null intent goes through the same
            // steps below.
            if (!TextUtils.isEmpty(action)) {
                switch (action) {
                    case "com.syteza.weather.action.ACTION_START_FROM_DATAMANAGER":
                        break;
                }
            }
            SharedPreferences sp = getSharedPreferences("Weather",
                    Context.MODE_PRIVATE);
            if (sp != null) {
                // Widget data is pushed once, on the first start while the flag is unset. The flag
                // is then written on every start.
                boolean init = sp.getBoolean("widget_data_init", false);
                if (!init) {
                    WidgetData.updateWidget(this);
                }
                sp.edit().putBoolean("widget_data_init", true).apply();
            }

            boolean hasWidget = DensityUtils.hasWidgetInstance(this,
                    CalendarTimeWeatherWidget.class);

            // Without a widget instance, nothing is synced, scheduled or located, and only the
            // broadcast below is sent.
            if (hasWidget) {
                if (handler != null) {
                    Log.d("weather", "sync immediately.");
                    // The immediate messages sync now. Each handler branch then queues the next
                    // delayed run for its kind.
                    handler.sendEmptyMessage(1);
                    handler.sendEmptyMessage(2);
                    handler.sendEmptyMessage(3);
                }
                if (dataManager != null) {
                    dataManager.startLocating(false);
                }

            }

            Intent timeSplash = new Intent();
            timeSplash.setClassName(
                    "com.syteza.weather",
                    "com.syteza.weather.ui.CalendarTimeWeatherWidget");
            timeSplash.setAction("com.syteza.weather.TIME_SPLASH");
            this.sendBroadcast(timeSplash);

        }
        // START_STICKY asks the system to recreate the service after killing it, calling
        // onStartCommand with a null intent, which skips all the work above.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timeReceiver != null) {
            unregisterReceiver(timeReceiver);
        }
        // ends the sync chains, which would otherwise reschedule themselves for good
        handler.removeCallbacksAndMessages(null);
    }

    private void refreshForecast() {
        if (dataManager != null) {
            dataManager.syncDefaultCity();
        }
    }

    private void scheduleForecast() {
        if (!forecastScheduled && !handler.hasMessages(1)) {
            // Kind 0 is the forecast interval, and sendEmptyMessageDelayed reads it as
            // milliseconds. Conditions use kind 1 and indexes kind 2.
            long nextTime = dataManager.getUpdateInterval(0);
            Log.d("weather", "sync forcast after " + nextTime);
            handler.sendEmptyMessageDelayed(1, nextTime);
            forecastScheduled = true;
        }
    }

    private void refreshConditions() {
        if (dataManager != null) {
            dataManager.syncDefaultConditions();
        }
    }

    private void scheduleConditions() {
        if (!conditionsScheduled && !handler.hasMessages(2)) {
            long nextTime = dataManager.getUpdateInterval(1);
            Log.d("weather", "sync conditions after " + nextTime);
            handler.sendEmptyMessageDelayed(2, nextTime);
            conditionsScheduled = true;
        }
    }

    private void refreshIndex() {
        if (dataManager != null) {
            dataManager.syncDefaultIndexes();
        }
    }

    private void scheduleIndex() {
        if (!indexScheduled && !handler.hasMessages(3)) {
            long nexttime = dataManager.getUpdateInterval(2);
            Log.d("weather", "sync index after " + nexttime);
            handler.sendEmptyMessageDelayed(3, nexttime);
            indexScheduled = true;
        }
    }

    // refreshes the widget's clock when the system time is set
    private class TimeTickReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
                // Same broadcast as onStartCommand sends, so the widget redraws its time after the
                // clock is set.
                Intent timeSplash = new Intent();
                timeSplash.setClassName(
                        "com.syteza.weather",
                        "com.syteza.weather.ui.CalendarTimeWeatherWidget");
                timeSplash.setAction("com.syteza.weather.TIME_SPLASH");
                WidgetMultiTaskService.this.sendBroadcast(timeSplash);
        }
    }
}
