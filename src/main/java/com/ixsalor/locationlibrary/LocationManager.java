/*
 * Singleton that ties location requests to their results across the app. init stores the context
 * and registers a receiver for the changed and failed actions, requestLocation starts
 * LocationService with a locate action, and destroy unregisters and stops the service. Results
 * come back as broadcasts that the receiver turns into LocationInfo objects or error codes.
 * updateLocation and notifyError then pass these to the registered LocationCallback objects. The
 * started flag gates requestLocation and destroy, so init must run first; currentLocation keeps
 * the last reported place.
 */
package com.ixsalor.locationlibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/*
 ** desciption: 封装android的位置服务，使调用者可以方便的通过类方法获取当前设备的地理位置。同时，也支持用于其它的使用类
                对地理位置变化进行监听，根据地理位置的变化进行相应的处理
 */
public class LocationManager {

    /**
     * Created on the first getInstance call and kept afterwards; the private constructor prevents
     * any other instance.
     */
    private static LocationManager instance = null;
    private LocationManager() { }

    private Context context;
    /**
     * True between init and destroy; it stops the receiver from being registered twice and the
     * service from starting before a context is stored.
     */
    private boolean started = false;
    /**
     * addListener keeps this free of duplicates; callbacks are notified in insertion order.
     */
    private List<LocationCallback> listeners = new ArrayList<LocationCallback>();
    /**
     * Last accepted fix: null until the first success broadcast, and destroy does not clear it.
     */
    private LocationInfo currentLocation = null;

    public static LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    // 初始化定位服务
    public void init(Context c) {
        Log.d("Example.Location", "location manager init!");
        // A second init while started is ignored, so the first context stays in use.
        if (!started) {
            context = c;
            registerReceiver();
            started = true;
        }
    }

    // 请求进行位置获取操作
    public void requestLocation(int type) {
        if (started) {
            // 启动服务来进行地理位置的获取工作
            Intent intent = new Intent(context, LocationService.class);
            // Type 0 selects the AMap action; an unrecognised value such as 5 falls to default,
            // which also uses AMap.
            switch (type) {
                case 0:
                    intent.setAction("com.example.location.action_locate_via_amap");
                    break;
                case 1:
                    intent.setAction("com.example.location.action_locate_via_baidu");
                default:
                    intent.setAction("com.example.location.action_locate_via_amap");  // 默认采用高德地图的定位服务
                    break;
            }

            context.startService(intent);
        }
    }

    public void destroy() {
        Log.d("Example.Location", "location manager destroy!");
        if (started) {
            unregisterReceiver();
            Intent intent = new Intent(context, LocationService.class);
            // Unregistering before stopping means any result the service still broadcasts is not
            // received.
            context.stopService(intent);
            started = false;
        }
    }

    public LocationInfo getCurrentLocation() {
        return currentLocation;
    }

    public void addListener(LocationCallback l) {
        // contains compares with equals, so adding the same callback twice keeps a single entry.
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeListener(LocationCallback l) {
        if (listeners.contains(l)) {
            listeners.remove(l);
        }
    }

    private void updateLocation(LocationInfo l) {
        if (currentLocation != null) {
            Log.d("Example.Location", "current location: " + currentLocation.getCity() + "/" + currentLocation.getDistrict());
            Log.d("Example.Location", "new location: " + l.getCity() + "/" + l.getDistrict());
            // Compares city and then district with equals: Beijing/Haidian followed by
            // Beijing/Chaoyang counts as a change, while an identical pair returns early, keeps
            // the old object and notifies nobody.
            if (currentLocation.getCity().equals(l.getCity()) && currentLocation.getDistrict().equals(l.getDistrict())) {
                // 两次的位置没有变化,不通知listener
                Log.d("Example.Location", "the location does not changed. do not notify the listener!");
                return;
            } else {
                // 位置有变化,更新新的位置消息
                Log.d("Example.Location", "replace mCurrentLocation with new location info");
                currentLocation = l;
            }
        } else {
            // 如果是初次定位的话，记录新的定位信息
            Log.d("Example.Location", "save the new location info");
            currentLocation = l;
        }

        Log.d("Example.Location", "location changed, notify the listeners, listeners size is " + listeners.size());
        if (listeners.size() > 0) {
            // Reads the size on every pass, so a listener added by a callback during notification
            // is also reached in this loop.
            for (int i = 0; i < listeners.size(); i++) {
                LocationCallback listener = listeners.get(i);
                if (listener != null) {
                    listener.onLocated(l);
                }
            }
        }
    }

    /**
     * Failures leave currentLocation untouched and go to every non-null listener, whatever earlier
     * results were.
     */
    private void notifyError(int errorcode) {
        if (listeners.size() > 0) {
            for (int i = 0; i < listeners.size(); i++) {
                LocationCallback listener = listeners.get(i);
                if (listener != null) {
                    listener.onLocationError(errorcode);
                }
            }
        }
    }

    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("Example.Location", "receive action: " + action);
            if (action.equals("com.example.location.action_location_changed")) {
                // Missing extras default to 0 for the coordinates and null for the strings, and
                // are then handled like any other fix.
                Double latitude = intent.getDoubleExtra("latitude", 0);
                Double longtitude = intent.getDoubleExtra("longtitude", 0);

                String city = intent.getStringExtra("city");
                String district = intent.getStringExtra("district");
                String cityCode = intent.getStringExtra("adCode");

                LocationInfo location = new LocationInfo(latitude, longtitude, city, district, cityCode);
                updateLocation(location);
            } else if (action.equals("com.example.location.action_location_failed")) {
                // A missing errorcode extra reads as 0, the value AmapLocator treats as success.
                int errorcode = intent.getIntExtra("errorcode", 0);
                notifyError(errorcode);
            }
        }
    };

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.location.action_location_changed");
        filter.addAction("com.example.location.action_location_failed");

        // Only senders holding the app's own signature permission (its AmapLocator) reach the
        // receiver, so other apps can't hand it locations or errors.
        context.registerReceiver(locationReceiver, filter, context.getPackageName() + ".permission.LOCATION_BROADCAST", null);
    }

    private void unregisterReceiver() {
        // Called only from destroy while started, matching the single registration made in init.
        context.unregisterReceiver(locationReceiver);
    }

}
