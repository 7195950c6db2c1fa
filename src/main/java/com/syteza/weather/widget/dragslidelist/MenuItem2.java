package com.syteza.weather.widget.dragslidelist;

import android.graphics.drawable.Drawable;

/**
 * One menu button as ItemBackGroundLayout lays it out.
 */
class MenuItem2 {
    int width;
    String text;
    int textSize;
    int textColor;
    /** Drawn FIT_XY over the whole button, under the text or center image. */
    Drawable fitDrawable;
    Drawable centerDrawable;
    /** 1: laid out from the left edge; otherwise from the right edge. */
    int fromLeft;
}
