/*
 * Two static connectivity checks that read ConnectivityManager from the given Context.
 * isWifiConnected inspects the wifi network's info and treats a missing manager or missing info as
 * disconnected. isNetworkAvailable inspects the active network and returns false when there is
 * none or it is not available.
 */
package com.syteza.weather.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

public class NetworkUtils {
	
     public static boolean isWifiConnected(Context c) {

        // "connectivity" is the value of Context.CONNECTIVITY_SERVICE, the key used in
        // isNetworkAvailable.
        String serviceName = "connectivity";
        if (!TextUtils.isEmpty(serviceName)) {
            serviceName = "connectivity";
        }

        ConnectivityManager connectivityManager = (ConnectivityManager)c.getSystemService(serviceName);
        boolean isWifiConnected = false;
        if (connectivityManager != null) {
            // A missing service or missing wifi info counts as not connected.
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null) {
                isWifiConnected = networkInfo.isConnected();
            }else {
            	  isWifiConnected = false;
      			}
        }else{
        	isWifiConnected =  false;
        }

        return isWifiConnected;
    }
    
    public static boolean isNetworkAvailable(Context ctx) {
    	 ConnectivityManager  con=(ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    	 NetworkInfo networkinfo = con.getActiveNetworkInfo();
        // A null active network means the device has no default network at all.
        if (networkinfo == null || !networkinfo.isAvailable()) {
            return false;
        }
        return true;
    }
    
    
}
