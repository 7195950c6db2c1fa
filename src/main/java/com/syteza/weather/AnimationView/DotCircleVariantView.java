/*
 * Draws three translucent grey-blue circles whose start, path and radius are fractions of the view
 * width, using DotCircleView.Dot for motion and colour. The dots are created on the first size
 * change, and each draw advances and paints them at the given alpha.
 */
package com.syteza.weather.AnimationView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

public class DotCircleVariantView extends AnimationEffect {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    final ArrayList<DotCircleView.Dot> dots = new ArrayList<>();

    public DotCircleVariantView(Context context, boolean isNight) {
        super(context, isNight);
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);

        // Created once, from the first width seen; for width 1080 the first dot starts at (216,
        // 324) with radius about 605, and the third starts right of the view at x 1188.
        if (dots.size() == 0) {
            dots.add(new DotCircleView.Dot(0.2f * width, 0.3f * width, -0.06f * width, 0.022f * width, 0.56f * width, 0.0015f, isNight ? 0x44374d5c : 0x4495a2ab));
            dots.add(new DotCircleView.Dot(0.59f * width, 0.45f * width, 0.12f * width, 0.032f * width, 0.5f * width, 0.00125f, isNight ? 0x55374d5c : 0x33627d90));
            dots.add(new DotCircleView.Dot(1.1f * width, 0.25f * width, -0.08f * width, -0.015f * width, 0.42f * width, 0.0025f, isNight ? 0x5a374d5c : 0x556f8a8d));
        }
    }

    @Override
    public boolean draw(Canvas canvas, float alpha) {
        for (DotCircleView.Dot holder : dots) {
            holder.draw(canvas, paint, alpha);
        }
        return true;
    }

    @Override
    protected int[] getPalette() {
        return isNight ? ColorSchemes.nightVariant : ColorSchemes.dayVariant;
    }
}
