/*
 * Animates thirty falling flakes by reusing a single radial-gradient oval drawable. For each
 * flake, draw first calls update, which sets the drawable's bounds, radius and alpha, and then
 * paints it, so those two calls must stay in that order. Each flake keeps its own fall time and
 * derives its y from it; update never changes x.
 */
package com.syteza.weather.AnimationView;

import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;

import java.util.ArrayList;

public class GradientSnowView extends AnimationEffect {
    private GradientDrawable background = new GradientDrawable(
            GradientDrawable.Orientation.BL_TR, new int[]{0x99ffffff, 0x00ffffff});
    private ArrayList<GradientSnowFlake> holders = new ArrayList<>();

    public static class GradientSnowFlake {
        public float posX;
        public final float snowSize;
        public final float maxY;
        public final float speed;
        public float time;

        public GradientSnowFlake(float x, float snowSize, float maxY, float averageSpeed) {
            this.posX = x;
            this.snowSize = snowSize;
            this.maxY = maxY;
            // Each flake falls at 85–115% of the batch speed. Its start time is random up to the
            // time needed to reach maxY, so the flakes begin spread over the height; for example,
            // maxY 1000 at speed 40 gives a start time below 25.
            this.speed = averageSpeed * nextRange(0.85f, 1.15f);
            float maxTime = maxY / this.speed;
            this.time = nextRange(0f, maxTime);
        }

        public void update(GradientDrawable drawable, float progress) {
            // Time advances by a fixed 0.025 per frame, so a flake at speed 40 moves one pixel per
            // frame. curY is computed before the reset check, so the frame that finds the flake
            // past maxY still draws it there, and the next frame starts it from the top.
            time += 0.025f;
            float curY = time * speed;
            if (curY - snowSize > maxY) {
                time = 0f;
            }
            int left = Math.round(posX - snowSize / 2);
            int right = Math.round(posX + snowSize / 2);
            int top = Math.round(curY - snowSize);
            int bottom = Math.round(curY);
            drawable.setBounds(left, top, right, bottom);
            drawable.setGradientRadius(snowSize / 2.2f);
            drawable.setAlpha((int) (progress * 255));
        }

    }

    @Override
    public boolean draw(Canvas canvas, float progress) {
        for (GradientSnowFlake holder : holders) {
            holder.update(background, progress);
            background.draw(canvas);
        }
        return true;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width,height);
        if (holders.size() == 0) {
            float minSize = nextFloat(12f);
            float maxSize = nextFloat(30f);
            float speed = nextFloat(50f);

            for (int i = 0; i < 30; i++) {
                float size = nextRange(minSize, maxSize);
                GradientSnowFlake holder = new GradientSnowFlake(nextRange(0f, width), size, height, speed);
                holders.add(holder);
            }
        }
    }

    @Override
    protected int[] getColors() {
        return isNight ? ColorSchemes.nightSnow : ColorSchemes.daySnow;
    }

    protected GradientSnowView() {
        super(null,false);
        // Each flake is a soft oval dot, white at its centre and fading out towards its edge.
        background.setShape(GradientDrawable.OVAL);
        background.setGradientType(GradientDrawable.RADIAL_GRADIENT);
    }
}
