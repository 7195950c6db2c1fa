/*
 * Runs a single AMap location fix and passes the result on as a broadcast inside this app. start
 * builds a client on first use, set for battery-saving, one-shot fixes with address lookup, makes
 * this object its listener and starts locating. onLocationChanged turns a successful result into
 * an action_location_changed intent carrying coordinates, city, district and adCode. Any other
 * result becomes an action_location_failed intent with the error code. After either outcome the
 * client is destroyed and cleared, so the next start builds a fresh one; stop does the same
 * teardown early.
 */
package com.ixsalor.locationlibrary;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/*
 ** desciption: 通过高德地图定位服务来获取当前的地理位置，包括纬度、经度等信息
 */
public class AmapLocator implements AMapLocationListener {

    private Context context;
    /**
     * Null until start builds it, and null again after a fix arrives or stop runs; the null checks
     * in start and stop rely on this.
     */
    private AMapLocationClient client = null;
    private AMapLocationClientOption option = null;

    public AmapLocator(Context c) {
        context = c;
    }

    public void start() {
        if (client == null ) {
            Log.d("Example.Location", "new location client.");
            client = new AMapLocationClient(context);
            option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
            // One-shot mode gives one result per startLocation, which matches the teardown at the
            // end of onLocationChanged.
            option.setOnceLocation(true);
            option.setNeedAddress(true);
            client.setLocationListener(this);
            client.setLocationOption(option);
        }
        // Runs on every call, so calling start again while a client exists restarts locating on
        // that same client.
        client.startLocation();
    }

    public void stop() {
        if (client != null) {
            client.onDestroy();
            client = null;
            option = null;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // An error code of 0 counts as success; any other code takes the failure branch.
        if (aMapLocation != null && aMapLocation.getErrorCode() ==  0) {
            Double geoLat = aMapLocation.getLatitude();
            Double geoLng = aMapLocation.getLongitude();
            String city = aMapLocation.getCity();
            String district = aMapLocation.getDistrict();
            String citycode = aMapLocation.getAdCode();
            Log.d("Example.Location", "Network location result: Lat=" + geoLat + ", Long=" + geoLng + ",city=" + city + "district=" + district + "adCode=" + citycode);

            Intent contentBroadcasterIntent = new Intent();
            contentBroadcasterIntent.setAction("com.example.location.action_location_changed");
            // Limiting the intent to this app's package keeps the broadcast inside the app, where
            // LocationManager's receiver handles it.
            contentBroadcasterIntent.setPackage(context.getPackageName());
            contentBroadcasterIntent.putExtra("latitude", geoLat);
            // The key is spelled longtitude and must match the key LocationManager reads back.
            contentBroadcasterIntent.putExtra("longtitude", geoLng);
            contentBroadcasterIntent.putExtra("city", city);
            contentBroadcasterIntent.putExtra("district", district);
            contentBroadcasterIntent.putExtra("adCode", citycode);
            context.sendBroadcast(contentBroadcasterIntent);
        } else {
            Log.d("Example.Location", "error code is " + aMapLocation.getErrorCode());
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.example.location.action_location_failed");
            broadcastIntent.setPackage(context.getPackageName());
            broadcastIntent.putExtra("errorcode", aMapLocation.getErrorCode());
            context.sendBroadcast(broadcastIntent);
        }

        // Releases the client after a single result so that the next start creates a new one.
        if (client != null) {
            client.onDestroy();
            client = null;
            option = null;
        }
    }
}
