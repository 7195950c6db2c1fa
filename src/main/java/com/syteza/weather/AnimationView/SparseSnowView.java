/*
 * Animates ten slow, small DriftSnowFlake objects that share one anti-aliased fill paint. The list
 * is filled once, on the first onSizeChanged call, and on each frame every flake moves and paints
 * itself in list order.
 */
package com.syteza.weather.AnimationView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;

import java.util.ArrayList;

public class SparseSnowView extends AnimationEffect {

    private GradientDrawable background;
    private int width;
    private int height;
    private Paint paint;

    public SparseSnowView(Context context, boolean isNight) {
        super(context, isNight);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xfffafafa);
        paint.setStyle(Paint.Style.FILL);
        flakes = new ArrayList<DriftSnowFlake>();
    }

    private ArrayList<DriftSnowFlake> flakes;

    /**
     * The return value is always true, and progress has no effect on the flakes.
     */
    @Override
    public boolean draw(Canvas canvas, float progress) {
        drawFlakes(canvas);

        return true;
    }

    private void drawFlakes(Canvas canvas) {
        for (DriftSnowFlake snowFlake : flakes) {
            snowFlake.draw(canvas);
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        if (this.width != width || this.height != height) {
            this.width = width;
            this.height = height;
            if (background != null) {
                background.setBounds(0, 0, width, height);
            }
        }
        initFlakes();
    }

    /**
     * The size passed in only sets the flakes' start positions. After that, each flake measures
     * the canvas on every draw, so later resizes need no rebuild.
     */
    private void initFlakes() {

        if (flakes.size() == 0) {

            for (int i = 0; i < 10; i++) {
                flakes.add(DriftSnowFlake.create(width, height, paint));
            }
        }
    }
}
