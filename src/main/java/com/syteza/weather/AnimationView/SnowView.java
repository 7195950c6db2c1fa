/*
 * Holds twenty SnowFlake objects that share one anti-aliased fill paint. They are created on the
 * first onSizeChanged call using that size, and on every frame each one moves and draws itself in
 * turn.
 */
package com.syteza.weather.AnimationView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;

import java.util.ArrayList;

public class SnowView extends AnimationEffect {

    private GradientDrawable background;
    private int width;
    private int height;
    private Paint paint;

    public SnowView(Context context, boolean isNight) {
        super(context, isNight);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xfffafafa);
        paint.setStyle(Paint.Style.FILL);
        flakes = new ArrayList<SnowFlake>();
    }

    private ArrayList<SnowFlake> flakes;

    /**
     * progress is not used, so this effect does not fade with it, and the method always returns
     * true.
     */
    @Override
    public boolean draw(Canvas canvas, float progress) {
        drawFlakes(canvas);

        return true;
    }

    private void drawFlakes(Canvas canvas) {
        for (SnowFlake snowFlake : flakes) {
            snowFlake.draw(canvas);
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        if (this.width != width || this.height != height) {
            this.width = width;
            this.height = height;
            if (background != null) {
                background.setBounds(0, 0, width,height);
            }
        }
        initFlakes();
    }

    /**
     * This runs on every size change but only fills an empty list, so the flakes keep the size
     * given first; they read the canvas size themselves when moving.
     */
    private void initFlakes() {

        if (flakes.size() == 0) {

            for (int i = 0; i < 20; i++) {
                flakes.add(SnowFlake.create(width, height, paint));
            }
        }
    }


}
