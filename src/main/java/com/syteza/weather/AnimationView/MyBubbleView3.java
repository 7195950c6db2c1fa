/*
 * A WeatherBaseView whose start, stop and onDraw have empty bodies; getPre returns 2 and getNext
 * returns 1.
 */
package com.syteza.weather.AnimationView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * 一个基础自定义View
 *
 * @see #onDraw(Canvas)
 */
public class MyBubbleView3 extends WeatherBaseView {


    public MyBubbleView3(Context context) {
        super(context);
    }

    public MyBubbleView3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyBubbleView3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getPre() {
        return 2;
    }

    @Override
    public int getNext() {
        return 1;
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {
    }

    /**
     * Does not call the base onDraw, so the base view's logging there is skipped too.
     */
    @Override
    protected void onDraw(Canvas canvas) {
    }
}
