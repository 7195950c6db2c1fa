/*
 * Keeps fifteen DenseSnowFlake objects that share one anti-aliased fill paint, and on each frame
 * asks every flake to draw itself in list order. The list is filled on the first onSizeChanged
 * call, using the size known at that moment. It is not rebuilt when the size changes later.
 */
package com.syteza.weather.AnimationView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;

import java.util.ArrayList;

public class DenseSnowView extends AnimationEffect {

    private GradientDrawable background;
    private int width;
    private int height;
    private Paint paint;

    public DenseSnowView(Context context, boolean isNight) {
        super(context, isNight);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xfffafafa);
        paint.setStyle(Paint.Style.FILL);
        flakes = new ArrayList<DenseSnowFlake>();
    }

    private ArrayList<DenseSnowFlake> flakes;

    /**
     * progress is ignored and the method always reports true, so these flakes do not fade with the
     * effect. Later flakes in the list paint over earlier ones.
     */
    @Override
    public boolean draw(Canvas canvas, float progress) {
        drawFlakes(canvas);

        return true;
    }

    private void drawFlakes(Canvas canvas) {
        for (DenseSnowFlake snowFlake : flakes) {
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

    private void initFlakes() {

        if (flakes.size() == 0) {

            for (int i = 0; i < 15; i++) {
                flakes.add(DenseSnowFlake.create(width, height, paint));
            }
        }
    }
}
