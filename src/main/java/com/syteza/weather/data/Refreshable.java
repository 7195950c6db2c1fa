/*
 * Declares one refresh callback with no arguments and no result.
 */
package com.syteza.weather.data;

public interface Refreshable {
	public void refresh();
}
