/*
 * Draws a soft glow in the top-left corner: three concentric radial-gradient ovals, each pulsing
 * in opacity, then a faint solid circle over them. setSize creates the ovals once, from the first
 * width it sees. drawEffect reuses one GradientDrawable for all of them, so each Circle's applyTo
 * must set bounds, radius and alpha right before that drawable is drawn.
 */
package com.syteza.weather.AnimationView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;

import java.util.ArrayList;

/**
 * 光圈的动画效果
 *
 * @see #setSize(int, int)
 * @see #drawEffect(Canvas, float)
 */
public class CircleView extends AnimationEffect {
    static final String TAG = CircleView.class.getSimpleName();

    private ArrayList<Circle> circles = new ArrayList<>();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float edgeRatio = 0.02f;
    private GradientDrawable gradientDrawable;

    public CircleView(Context context) {
        super(context, false);

        gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[]{
                0x20FFFFFF,
                0x10FFFFFF,
        });
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        paint.setColor(0x33FFFFFF);
    }

    @Override
    public boolean drawEffect(Canvas canvas, float progress) {
        // The same center that setSize gave every Circle: with w = 1000, (20, 20).
        float center = viewWidth * edgeRatio;


        for (Circle x : circles) {
            x.applyTo(gradientDrawable, progress);
            gradientDrawable.draw(canvas);
        }

        // Replaces the constructor's color each frame; progress 1 gives alpha 0.18 × 255 = 45.
        paint.setColor(Color.argb((int) ((0.18f * progress) * 255), 255, 255, 255));
        canvas.drawCircle(center, center, viewWidth * 0.12f, paint);
        return true;
    }

    public static class Circle {
        public float centerX, centerY;
        public float width, height;
        public float alpha;
        private final float minAlpha = 0.5f;
        public final float maxScale = 1.0f;
        public boolean rising = true;

        public Circle(float cx, float cy, float width, float height) {

            centerX = cx;
            centerY = cy;
            this.width = width;
            this.height = height;

            alpha = randomRange(minAlpha, 1.0f);
        }

        public void applyTo(GradientDrawable drawable, float progress) {
            // Alpha steps 0.002 to 0.005 per frame and bounces between minAlpha and 1, so a full
            // rise from 0.5 takes roughly 100 to 250 frames.
            float deltaA = randomRange(0.002f, 0.005f);
            if (rising) {
                alpha += deltaA;
                if (alpha > 1) {
                    alpha = 1;
                    rising = false;
                }
            } else {
                alpha -= deltaA;
                if (alpha < minAlpha) {
                    alpha = minAlpha;
                    rising = true;
                }
            }
            int l = Math.round(centerX - width / 2);
            int r = Math.round(centerX + width / 2);
            int t = Math.round(centerY - height / 2);
            int b = Math.round(centerY + height / 2);
            drawable.setBounds(l, t, r, b);
            // A radius of width / 2.2 ends the gradient just inside the oval edge: width 1500
            // gives about 682, against a half-width of 750.
            drawable.setGradientRadius(width / 2.2f);

            // An alpha of 0.75 at progress 1 gives 191.
            drawable.setAlpha((int) (alpha * 255 * progress));
        }
    }

    @Override
    public void setSize(int w, int h) {
        super.setSize(w, h);


        if (circles.size() == 0) {
            float minSize = w * 0.16f;
            float maxSize = w * 1.5f;
            float center = w * edgeRatio;
            int count = 3;
            // With w = 1000, sizes fall from 1500 by about 447 per step, each step scaled by
            // randomRange(0.9, 1.1): roughly 1500, 1053 and 607. minSize only sets the step, and
            // the smallest oval stays near 607.
            float deltaSize = (maxSize - minSize) / count;
            for (int i = 0; i < count; i++) {
                float cx = center;
                float cy = center;
                float szW = maxSize - i * deltaSize * randomRange(0.9f, 1.1f);
                Circle x = new Circle(cx, cy, szW, szW);
                circles.add(x);
            }
        }
    }

}
