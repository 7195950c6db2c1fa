/*
 * Heavy snow: fifteen GradientSnowView.GradientSnowFlake holders all drawn through one shared
 * radial-gradient oval, and a list of LightRainView.LightRainDrop holders drawn through one shared
 * LightRainPainter. onSizeChanged runs the base handler and fills the snowflake list once with a
 * random x, a random size and a common speed. Each draw lets every holder update its shared drawer
 * right before that drawer paints, so the update and draw calls must stay paired inside each loop.
 */
package com.syteza.weather.AnimationView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;

import java.util.ArrayList;

/**
 * 大雪
 */
public class SnowfallView extends AnimationEffect {
    static final String TAG = SnowfallView.class.getSimpleName();


    //  snowflakes动画
    private ArrayList<GradientSnowView.GradientSnowFlake> snowflakes = new ArrayList<>();
    //  bubbles动画
    private ArrayList<LightRainView.LightRainDrop> bubbles = new ArrayList<>();
    // 渐变颜色
    private GradientDrawable gradient = new GradientDrawable(
            GradientDrawable.Orientation.BL_TR, new int[]{0x99ffffff, 0x00ffffff});
    // 白色圆点
    private LightRainView.LightRainPainter renderer;

    public SnowfallView(Context context, boolean isNight) {
        super(context, isNight);
        // The oval with a radial gradient from 0x99ffffff to fully transparent white makes each
        // flake a disc that fades outward.
        gradient.setShape(GradientDrawable.OVAL);
        gradient.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        renderer = new LightRainView.LightRainPainter();
    }

    /**
     *  重复重绘刷新
     */
    @Override
    public boolean draw(Canvas canvas, float alpha) {

        // 画出雪花圆点
        for (GradientSnowView.GradientSnowFlake holder : snowflakes) {
            // Whatever update sets on the shared gradient holds only until the next flake's
            // update.
            holder.update(this.gradient, alpha);
            this.gradient.draw(canvas);
        }

        // 画出白色圆点
        for (LightRainView.LightRainDrop holder : bubbles) {
            holder.update(renderer, alpha);
            renderer.drawRain(canvas, holder.bitmap);
        }
        return true;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);

        // gradientSnow初始化，共15个
        if (this.snowflakes.size() == 0) {
            final float minSize = scale(6f);
            final float maxSize = scale(14f);
            final float speed = scale(200);
            for (int i = 0; i < 15; i++) {
                // Size and x are drawn with bounds minSize to maxSize and 0 to width, while every
                // flake gets the view height and the shared speed.
                float size = randomRange(minSize, maxSize);
                GradientSnowView.GradientSnowFlake holder = new GradientSnowView.GradientSnowFlake(randomRange(0, width), size,
                        height, speed);
                snowflakes.add(holder);
            }
        }

        // lightRain参数计算，不加入列表
        if (this.bubbles.size() == 0) {
            final float minW = scale(2f);
            final float maxW = scale(8f);
            final float minH = scale(14f);
            final float maxH = scale(360f);
            for (int i = 0; i < 30; i++) {
                float centerY = randomRange(0, width);
            }
        }
    }

    @Override
    protected int[] getPalette() {
        return isNight ? ColorSchemes.nightSnow : ColorSchemes.daySnow;
    }

}
