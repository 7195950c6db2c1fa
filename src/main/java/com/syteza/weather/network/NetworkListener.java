/*
 * Callback that NetworkManager invokes with its new STATE_ value.
 */
package com.syteza.weather.network;

public interface NetworkListener {
	void onNetworkStateChanged(int networkState);
}
