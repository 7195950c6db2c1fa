/*
 * Process-wide connectivity tracker that turns system connectivity broadcasts into a three-step
 * state and tells registered listeners when it changes. init must run first: it stores the
 * context, gets the ConnectivityManager and registers the receiver. destroy undoes registration
 * only if init ran. On each broadcast the receiver clears stateChanged and lets hasActiveNetwork
 * and checkConnected update networkState. It calls every listener only if either method flagged a
 * change. Calling those methods directly updates the state without notifying anyone.
 */
package com.syteza.weather.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;

public class NetworkManager {
	
	/**
	 * DISCONNECTED means no active network, CONNECTING means one exists but is not connected, and
	 * CONNECTED means it reports connected.
	 */
	public static int STATE_DISCONNECTED = 0;
	public static int STATE_CONNECTING = 1;
	public static int STATE_CONNECTED = 2;
	
	private Context context;
	private ConnectivityManager connectivityManager;
	private ArrayList<NetworkListener> listeners = new ArrayList<NetworkListener>();
	private int networkState = STATE_DISCONNECTED;
	private boolean stateChanged = false;
	
	private static NetworkManager instance;
	
	private NetworkManager() {
	}
	
    /**
     * Lazily creates the shared instance on first call. The instance is not usable until init has
     * run.
     */
    public static NetworkManager getInstance() {
        if(instance == null) {
            instance = new NetworkManager();
        }
        
        return instance;
    }
    
    private boolean initialized = false;
    
    public boolean isInitialized() {
    	return initialized;
    }

	public void init(Context context) {
		this.context = context;
		connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		registerReceiver();
		
		initialized = true;
		
		Log.d("weather", "NetworkManager inited!");
	}
	
	public void destroy() {
		if(initialized) {
			unregisterReceiver();
			initialized = false;
			
			Log.d("weather", "NetworkManager destroy!");
		}
	}
	
	/**
	 * With an active network this only advances DISCONNECTED to CONNECTING and leaves CONNECTING
	 * or CONNECTED alone. Without one it drops to DISCONNECTED. Before init the manager is null,
	 * so this reports no network.
	 */
	public boolean hasActiveNetwork() {
		boolean hasNetwork = true;
		
		if(connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null) {
			if(networkState == STATE_DISCONNECTED) {
			    networkState = STATE_CONNECTING;
			    stateChanged = true;
			}
		}
		else {
			if(networkState != STATE_DISCONNECTED) {
				networkState = STATE_DISCONNECTED;
				stateChanged = true;
			}
			hasNetwork = false;
		}
		
		return hasNetwork;
	}
	
	/**
	 * Sets CONNECTED when the active network is connected and CONNECTING otherwise, flagging only
	 * real changes. For example, state CONNECTING with a connected network becomes CONNECTED, sets
	 * the flag and returns true. With no manager it returns false and leaves the state alone.
	 */
	public boolean checkConnected() {
		if(connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if(networkInfo != null && networkInfo.isConnected()) {
				if(networkState != STATE_CONNECTED) {
					networkState = STATE_CONNECTED;
					stateChanged = true;
				}
				
				return true;
			}
			else {
				if(networkState != STATE_CONNECTING) {
					networkState = STATE_CONNECTING;
					stateChanged = true;
				}
			}
		}
		
		return false;
	}
	
	public void openWifiSettings(Context ctx) {
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}
	
	/**
	 * Duplicates are found with equals, so a listener is called at most once per change.
	 */
	public void addListener(NetworkListener listener) {
		if(!listeners.contains(listener))
			listeners.add(listener);
	}
	
	public void removeListener(NetworkListener listener) {
		if(listeners.contains(listener))
			listeners.remove(listener);
	}
	
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// Reset first so the flag reflects only this broadcast. Going from CONNECTED to no
				// network sets DISCONNECTED and notifies, while a broadcast that leaves the state
				// CONNECTED notifies nobody.
				stateChanged = false;
			    if(hasActiveNetwork()) {
				    checkConnected();
			    }
			    
			    if(stateChanged && listeners.size() > 0) {
			    	Log.d("weather", "network state changed: "+networkState);
					// Indexed loop, so a listener removing itself during its callback raises no
					// ConcurrentModificationException.
					for(int i = 0; i < listeners.size(); i++) {
						listeners.get(i).onNetworkStateChanged(networkState);
					}
				}
			}
		}
	};
	
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(connectivityReceiver, filter);
	}
	
	/**
	 * Reached only through destroy after init, so the receiver is registered when this runs.
	 */
	private void unregisterReceiver() {
		context.unregisterReceiver(connectivityReceiver);
	}

}
