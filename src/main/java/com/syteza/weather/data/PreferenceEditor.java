package com.syteza.weather.data;

/**
 * Callers stage values with the put methods and then call apply().
 */
public interface PreferenceEditor {
	public void putInt(String key, int value);
	public void putBoolean2(String key, boolean value);
	public void apply();
	public void putItem(AddedCity addedCity);
}
