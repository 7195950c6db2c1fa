/*
 * An effect that draws nothing: drawEffect returns true without touching the canvas.
 */
package com.syteza.weather.AnimationView;

import android.content.Context;
import android.graphics.Canvas;

/**
 * 空白View
 */

public class BlankView extends AnimationEffect {
    public BlankView(Context context, boolean isNight) {
        super(context, isNight);
    }

    @Override
    public boolean drawEffect(Canvas canvas, float progress) {
        return true;
    }
}
