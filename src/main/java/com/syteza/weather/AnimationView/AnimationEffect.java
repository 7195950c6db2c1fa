package com.syteza.weather.AnimationView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.TypedValue;

/**
 * Base of the weather effects. A host calls setSize then draw on every frame; an effect either
 * overrides onSizeChanged/draw or setSize/drawEffect.
 */
public abstract class AnimationEffect {
    private static final RandomUtil RANDOM = new RandomUtil();

    protected final Context context;
    protected final boolean isNight;
    protected int viewWidth;
    protected int viewHeight;

    public AnimationEffect(Context context, boolean isNight) {
        this.context = context;
        this.isNight = isNight;
    }

    /**
     * Stores the size and passes it on to onSizeChanged only when it differs from the stored one.
     */
    public void setSize(int width, int height) {
        if (viewWidth != width || viewHeight != height) {
            viewWidth = width;
            viewHeight = height;
            onSizeChanged(width, height);
        }
    }

    public void onSizeChanged(int width, int height) {
    }

    /**
     * alpha runs 0 to 1 as the effect fades in. Returns false when nothing was drawn.
     */
    public boolean draw(Canvas canvas, float alpha) {
        return drawEffect(canvas, alpha);
    }

    public boolean drawEffect(Canvas canvas, float progress) {
        return false;
    }

    protected int[] getColors() {
        return isNight ? ColorSchemes.NIGHT : ColorSchemes.DAY;
    }

    protected int[] getPalette() {
        return getColors();
    }

    protected float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    protected float scale(float dp) {
        return dpToPx(dp);
    }

    protected static float nextRange(float lower, float upper) {
        return RANDOM.nextRange(lower, upper);
    }

    protected static float nextFloat(float upper) {
        return RANDOM.nextFloat(upper);
    }

    protected static float randomRange(float min, float max) {
        return nextRange(min, max);
    }

    protected static float randomBetween(float min, float max) {
        return nextRange(min, max);
    }

    /**
     * Replaces the alpha of color by percent (0 to 1) of full opacity, keeping its RGB.
     */
    protected static int withAlpha(float percent, int color) {
        return BubbleParticle.withAlpha(percent, color);
    }
}
