/*
 * Scatters eighty twinkling glows over the view, brighter toward the top, each fading in and out.
 * setSize creates the stars once, from the first size it sees. drawEffect then has every Star set
 * bounds, radius and alpha on the one shared radial-gradient drawable before that drawable is
 * drawn.
 */
package com.syteza.weather.AnimationView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;

import java.util.ArrayList;

/**
 * 星星的动画效果
 *
 * @see #setSize(int, int)
 * @see #drawEffect(Canvas, float)
 */

public class StarView extends AnimationEffect {
    static final String TAG = StarView.class.getSimpleName();
    private ArrayList<Star> stars = new ArrayList<>();
    private GradientDrawable glowDrawable;

    public StarView(Context context) {
        super(context, true);

        glowDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[]{
                0xffffffff,
                0x00ffffff,
        });
        glowDrawable.setShape(GradientDrawable.OVAL);
        glowDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        // Sets a starting radius of about 84.85; each Star.applyTo replaces it with its own width
        // / 2.2 before a draw.
        glowDrawable.setGradientRadius((float) (Math.sqrt(2) * 60));
    }


    @Override
    protected int[] getColors() {
        return ColorSchemes.STARS;
    }

    @Override
    public boolean drawEffect(Canvas canvas, float progress) {
        for (Star x : stars) {
            x.applyTo(glowDrawable, progress);
            // A failed draw logs the drawable's bounds, and the loop goes on to the next star.
            try {
                glowDrawable.draw(canvas);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("FUCK", "drawable.draw(canvas)->" + glowDrawable.getBounds().toShortString());
            }
        }
        return true;
    }

    public static class Star {
        public float centerX, centerY;
        public float width, height;
        public float alpha;
        public final float maxAlpha;
        public boolean rising = true;

        public Star(float cx, float cy, float width, float height, float maxAlpha) {
            centerX = cx;
            centerY = cy;
            this.width = width;
            this.height = height;
            this.maxAlpha = maxAlpha;
            alpha = randomRange(0, maxAlpha);

        }

        public void applyTo(GradientDrawable drawable, float progress) {
            // Steps are 0.3% to 1.2% of maxAlpha, so a full rise from 0 takes about 83 to 333
            // frames whatever the maxAlpha.
            float deltaA = randomRange(0.003f * maxAlpha, 0.012f * maxAlpha);
            if (rising) {
                alpha += deltaA;
                if (alpha > maxAlpha) {
                    alpha = maxAlpha;
                    rising = false;
                }
            } else {
                alpha -= deltaA;
                if (alpha < 0) {
                    alpha = 0;
                    rising = true;
                }
            }
            int l = Math.round(centerX - width / 2);
            int r = Math.round(centerX + width / 2);
            int t = Math.round(centerY - height / 2);
            int b = Math.round(centerY + height / 2);
            drawable.setBounds(l, t, r, b);
            drawable.setGradientRadius(width / 2.2f);
            // With alpha 0.5 and progress 1 this is 127.
            drawable.setAlpha((int) (alpha * 255 * progress));
        }
    }

    @Override
    public void setSize(int w, int h) {
        super.setSize(w, h);


        if (stars.size() == 0) {
            int count = 80;
            float minD = dpToPx(2);
            float maxD = dpToPx(6);
            for (int i = 0; i < count; i++) {
                float size = randomRange(minD, maxD);
                // h must be non-zero for y / h; drawFrame in WeatherBaseView returns before
                // calling setSize when either size is zero.
                float y = randomBetween(0, h);
                // Fades with depth: y = 0 gives 1.0, y = h / 2 gives 0.6 and y = h gives 0.2.
                float maxAlpha = 0.2f + 0.8f * (1 - y / h);
                Star x = new Star(randomRange(0, w), y, size, size, maxAlpha);
                stars.add(x);
            }
        }
    }

}
