/*
 * An effect that paints nothing: draw returns false without touching the canvas, and the palette
 * is ColorSchemes.empty.
 */
package com.syteza.weather.AnimationView;

import android.content.Context;
import android.graphics.Canvas;

/**
 * 无任何效果的背景
 */
public class EmptyView extends AnimationEffect {
    public EmptyView(Context context) {
        super(context, true);
    }

    @Override
    public boolean draw(Canvas canvas, float alpha) {
        return false;
    }

    @Override
    protected int[] getPalette() {
        return ColorSchemes.empty;
    }
}
