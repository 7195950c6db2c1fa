/*
 * Mutable box for one int, read and written through value.
 */
package com.syteza.weather.ui;

public class IntHolder {
    public int value;
}
