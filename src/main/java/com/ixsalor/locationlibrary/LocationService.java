package com.ixsalor.locationlibrary;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/*
 ** desciption: 由LocationManager启动的定位服务，持有AmapLocator并在收到定位请求时启动它
 */
public class LocationService extends Service {

    private AmapLocator amapLocator = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.example.location.action_locate_via_amap".equals(intent.getAction())) {
            if (amapLocator == null) {
                amapLocator = new AmapLocator(getApplicationContext());
            }
            amapLocator.start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (amapLocator != null) {
            amapLocator.stop();
            amapLocator = null;
        }
        super.onDestroy();
    }
}
