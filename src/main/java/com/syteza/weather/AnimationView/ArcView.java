/*
 * Draws thirty thin arc segments that slide along large ovals whose shared center sits above and
 * left of the view. setSize builds the arcs once, on the first call while the list is empty, from
 * that call's width, and later calls keep that layout. On each drawEffect call every Arc advances
 * its angle and draws itself with the one shared stroke paint, with its opacity scaled by
 * progress.
 */
package com.syteza.weather.AnimationView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * 弧线的动画效果
 *
 * @see #setSize(int, int)
 * @see #drawEffect(Canvas, float)
 *
 */

public class ArcView extends AnimationEffect {
    final int arcCount = 30;
    /**
     * Shared by all arcs; Arc.draw sets color and stroke width before each drawArc, so no arc
     * depends on another arc's settings.
     */
    private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<Arc> arcs = new ArrayList<>();

    public ArcView(Context context, boolean isNight) {
        super(context, isNight);

        strokePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void setSize(int w, int h) {
        super.setSize(w, h);

        if (arcs.size() == 0) {
            float cx, cy, width, height, stroke, sizeDegree;
            cx = -w * 0.3f;
            cy = -w * 1.50f;
            for (int i = 0; i < arcCount; i++) {
                width = randomRange(w * 1.30f, w * 3.00f);
                height = width * randomRange(0.92f, 0.96f);
                stroke = dpToPx(randomBetween(1.00f, 2.50f));
                sizeDegree = randomBetween(8, 15);
                // Every arc moves between 30 and 99 degrees; night arcs use alpha 0x33 in place of
                // 0x66.
                arcs.add(new Arc(cx, cy, width, height, stroke, 30, 99, sizeDegree, isNight ? 0x33FFFFFF : 0x66FFFFFF));
            }
        }
    }

    @Override
    public boolean drawEffect(Canvas canvas, float progress) {
        for (Arc x : arcs) {
            x.draw(canvas, strokePaint, progress);
        }
        return true;
    }

    @Override
    protected int[] getColors() {
        return isNight ? ColorSchemes.NIGHT : ColorSchemes.DAY;
    }

    public static class Arc {
        private final float centerX;
        private final float centerY;
        private final float radiusWidth;
        private final float radiusHeight;
        private final float strokeWidth;
        private final float fromDegree; // 起始角度
        private final float endDegree;  // 结束角度
        private final float sizeDegree; // 圆弧大小
        private final int color;
        private float currentDegree; // 某一时刻的角度
        private final float speed;

        private RectF bounds = new RectF();

        public Arc(float centerX, float centerY,
                   float width, float height,
                   float strokeWidth,
                   float fromDegree, float endDegree, float sizeDegree, int color) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.radiusWidth = width;
            this.radiusHeight = height;
            this.strokeWidth = strokeWidth;
            this.fromDegree = fromDegree;
            this.endDegree = endDegree;
            this.sizeDegree = sizeDegree;
            this.color = color;

            currentDegree = randomRange(fromDegree, endDegree);
            speed = randomRange(0.5f, 0.9f);
        }

        public void draw(Canvas canvas, Paint paint, float progress) {
            // Scales the color's own alpha by progress: 0x66 is 0.4, so progress 0.5 gives 0.2,
            // which is passed with the color to withAlpha.
            float alpha = Color.alpha(color) / 255f * progress;
            paint.setColor(withAlpha(alpha, color));
            paint.setStrokeWidth(strokeWidth);
            // Each frame adds speed times a factor from randomRange(0.8, 1.2), so between 0.4 and
            // about 1.08 degrees.
            currentDegree += speed * randomRange(0.8f, 1.2f);
            // Wrapping when the start passes endDegree - sizeDegree keeps the far end within
            // endDegree, and restarting at fromDegree - sizeDegree lets the segment enter with its
            // far end at fromDegree. With sizeDegree 10 the start runs from 20 up to 89.
            if (currentDegree > endDegree - sizeDegree) {
                currentDegree = fromDegree - sizeDegree;
            }

            float startAngle = currentDegree;
            float sweepAngle = sizeDegree;

            // radiusWidth and radiusHeight are half-extents, so the bounds span twice each around
            // the center.
            bounds.left = centerX - radiusWidth;
            bounds.top = centerY - radiusHeight;
            bounds.right = centerX + radiusWidth;
            bounds.bottom = centerY + radiusHeight;
            canvas.drawArc(bounds, startAngle, sweepAngle, false, paint);
        }

    }
}
