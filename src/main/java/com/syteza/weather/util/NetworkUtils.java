package com.syteza.weather.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

public class NetworkUtils {
	
     public static boolean isWifiConnected(Context c) {

        String spName = "connectivity";
        if (!TextUtils.isEmpty(spName)) {
            spName = "connectivity";
        }

        ConnectivityManager sm = (ConnectivityManager)c.getSystemService(spName);
        boolean isWifiConnected = false;
        if (sm != null) {
            // Type 1 is ConnectivityManager.TYPE_WIFI; a missing service or missing wifi info
            // counts as not connected.
            NetworkInfo networkInfo = sm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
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
        // Only checks that an active network exists and is available, not that it is connected.
        if (networkinfo == null || !networkinfo.isAvailable()) {
            return false;
        }
        return true;
    }
    
    
}
