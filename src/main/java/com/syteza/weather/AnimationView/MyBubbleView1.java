/*
 * A WeatherBaseView that redraws without pause. Each onDraw calls safeDraw and, while state is 0,
 * invalidates again, so frames keep following each other. stop sets state to 1, which ends the
 * chain after the current frame. start sets state back to 0 and restarts the chain with one
 * invalidate. getPre returns 3 and getNext returns 2.
 */
package com.syteza.weather.AnimationView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class MyBubbleView1 extends WeatherBaseView {
    private int state = 0;

    public MyBubbleView1(Context context) {
        super(context);
    }

    public MyBubbleView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyBubbleView1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getPre() {
        return 3;
    }

    @Override
    public int getNext() {
        return 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.safeDraw(canvas);
        if (state == 0) {
            invalidate();
        }
    }

    @Override
    public void start() {
        if (state != 0) {
            state = 0;
            invalidate();
        }
    }

    @Override
    public void stop() {
        state = 1;
    }
}
