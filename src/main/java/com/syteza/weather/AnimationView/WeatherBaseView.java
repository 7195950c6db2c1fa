/*
 * A View base that holds one AnimationEffect and drives it. onSizeChanged stores the size, and
 * setDrawer installs an effect and restarts its fade. drawFrame, reached through safeDraw, ramps
 * progress and hands the size and progress to the effect each frame. Subclasses supply start,
 * stop, getNext and getPre.
 */
package com.syteza.weather.AnimationView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.Calendar;

/**
 * 一个基础自定义View
 *
 * @see #onDraw(Canvas)
 */
public abstract class WeatherBaseView extends View {
    private AnimationEffect drawer;
    private float progress = 0;
    private int viewHeight;
    private int viewWidth;
    private long lastTime;
    private int curId = -1;
    public int drawState = 0;
    private int weatherId;

    public int getWeatherId() {
        return weatherId;
    }

    public void setWeatherId(int weatherId) {
        this.weatherId = weatherId;
    }

    public int getCurId() {
        return curId;
    }

    public void setCurId(int curId) {
        this.curId = curId;
    }

    public WeatherBaseView(Context context) {
        this(context, null);
    }

    public WeatherBaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeatherBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        curId = -1;
        drawState = 0;
        weatherId = -1;

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    /**
     * A null argument only sets drawState to 1 and keeps the current drawer and progress.
     */
    public void setDrawer(AnimationEffect newDrawer) {
        drawState = 1;
        if (newDrawer != null) {
            // Restarting at 0 lets the new effect fade in over the next frames.
            progress = 0;
            if (drawer != null) {
            }
            this.drawer = newDrawer;
            lastTime = Calendar.getInstance().getTimeInMillis();
        }
    }

    /**
     * 绘制控制
     *
     * @param canvas
     */
    private void drawFrame(Canvas canvas) {

        // Skips drawing until onSizeChanged has given a non-zero size, so effects never receive a
        // zero width or height.
        if (this.viewWidth == 0 || this.viewHeight == 0) {
            return;
        }

        if (this.progress < 1) {
            // Steps 0 to 0.6 to 1, so a new drawer reaches progress 1 on its second frame.
            this.progress += 0.6f;
            if (this.progress > 1) {
                this.progress = 1;
            }
        }
        if (this.drawer != null) {

            // Called every frame, so effects that build their layout only once keep the first size
            // they see.
            this.drawer.setSize(this.viewWidth, this.viewHeight);
            this.drawer.draw(canvas, this.progress);
        }
    }

    /**
     * 绘图接口
     *
     * @param canvas 绘图基类
     */
    protected void safeDraw(Canvas canvas) {
        // Any exception from drawing is caught and discarded; the frame just stops where it
        // failed.
        try {
            if (canvas != null) {
                drawFrame(canvas);
            }
        } catch (Exception ignored) {
            ignored.getMessage();
        }
    }

    //触发重绘
    private Runnable redrawer = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        Log.e("base", "draw:00000 " );

    }

    //开始绘图
    public abstract void start();

    //结束绘图
    public abstract void stop();

    public abstract int getNext();

    public abstract int getPre();
}
