/*
 * Paints a top-to-bottom gradient band 510dp tall across the view's width, then draws four bubble
 * particles over it, each scaled by progress. setSize records the width for the band and fills the
 * particle list once. The gradient drawable itself is built on the first draw, from whatever
 * colors are stored at that time.
 */
package com.syteza.weather.AnimationView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;

import java.util.ArrayList;

/**
 * 云的动画效果
 *
 * @see #drawEffect(Canvas, float)
 * @see #setSize(int, int)
 */

public class CloudView extends AnimationEffect {
    private GradientDrawable gradientDrawable;
    private int width, height;
    private int[] gradientColors;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<BubbleParticle> bubbles = new ArrayList<>();

    public CloudView(Context context, boolean isNight) {
        super(context, isNight);

        int minColor = 0xFFFAE9BF;
        int maxColor = 0xFFFAFAFA;
        // Stored only; drawGradient turns these into the drawable on its first call.
        setGradientColors(new int[]{minColor, maxColor});
    }

    @Override
    public void setSize(int w, int h) {
        // The stored size updates when the width or the height differs from the stored values; the
        // gradient keeps its 510dp height.
        if (width != w || height != h) {
            this.width = w;
            this.height = h;
            if (gradientDrawable != null) {
                gradientDrawable.setBounds(0, 0, this.width, gradientDrawable.getBounds().bottom);
            }
        }
        // Runs on every setSize call but adds particles only while the list is empty.
        initBubbles(w);
    }

    @Override
    public boolean drawEffect(Canvas canvas, float progress) {
        // Order matters: the gradient goes first so the bubbles land on top of it.
        drawGradient(canvas, progress);
        drawBubbles(canvas, progress);
        return true;
    }

    private void initBubbles(int w) {
        if (bubbles.size() == 0) {
            // Fixed arguments, the same for any view size; the order of the adds is the order of
            // drawing.
            bubbles.add(new BubbleParticle(1050, 0, -100, 100, 992, 0.001f, 0xFFFBEED5));
            bubbles.add(new BubbleParticle(1050, 0, -100, 100, 822, 0.0015f, 0xFFFCDD9E));
            bubbles.add(new BubbleParticle(1050, 0, -100, 100, 665, 0.002f, 0xFFFDCD69));
            bubbles.add(new BubbleParticle(1050, 0, -100, 100, 539, 0.0018f, 0xFFFFB629));
        }
    }

    private void drawBubbles(Canvas canvas, float progress) {
        for (BubbleParticle b : bubbles) {
            b.draw(canvas, paint, progress);
        }
    }

    /**
     * 颜色
     *
     * @param gradientColors 要绘制的几种颜色
     */
    public void setGradientColors(int[] gradientColors) {
        // Takes effect only before the first draw; once the drawable exists, new colors are not
        // applied to it.
        this.gradientColors = gradientColors;
    }

    private int[] getGradientColors() {
        return this.gradientColors;
    }

    private void drawGradient(Canvas canvas, float progress) {
        if (gradientDrawable == null) {
            gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, getGradientColors());
            // The width comes from setSize. If no size was stored before the first draw, the
            // bounds stay zero wide until a resize.
            gradientDrawable.setBounds(0, 0, width, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 510, context.getResources().getDisplayMetrics()));
        }
        // Progress 0.6 gives alpha 153.
        gradientDrawable.setAlpha(Math.round(255 * progress));
        gradientDrawable.draw(canvas);
    }
}
