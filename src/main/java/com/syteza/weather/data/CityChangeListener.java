package com.syteza.weather.data;

/**
 * DataManager calls these when a city is added, deleted, changed or re-sorted.
 */
public interface CityChangeListener {
	public void onCityChanged(String serverId, int valueType);
	public void onCityDeleted(String serverId, boolean located);
	public void onCitySortChanged();
	public void onCityAdded(AddedCity addedCity);
}
