/*
 * Paints a 510dp top-to-bottom gradient band and four translucent DotCircleView.Dot circles over
 * it, each drifting 100 pixels down and back. onSizeChanged stores the size, widens an existing
 * gradient and creates the circles once, and drawGradient builds the drawable lazily on the first
 * draw from the colours set in the constructor. Both the band and the circles fade with the alpha
 * given to draw.
 */
package com.syteza.weather.AnimationView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;

import java.util.ArrayList;

public class GradientCircleView extends AnimationEffect {
    private int width;
    private int height;

    private int[] gradientColors;
    private GradientDrawable gradientDrawable;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // 直接使用 DotCircleView.Dot 类
    final ArrayList<DotCircleView.Dot> circles = new ArrayList<>();

    public GradientCircleView(Context context, boolean isNight) {
        super(context, isNight);

        // 背景渐变颜色
        setGradientColors(new int[]{
                0xffc4d3e3,
                0xfffafafa
        });
    }

    @Override
    public void onSizeChanged(int width, int height) {
        // Stored size and bounds update when the width or the height differs; the gradient keeps
        // its 510dp height.
        if (this.width != width || this.height != height) {
            this.width = width;
            this.height = height;
            if (gradientDrawable != null) {
                gradientDrawable.setBounds(0, 0, width, gradientDrawable.getBounds().bottom);
            }
        }

        // The coordinates are fixed pixels that do not depend on width, and the empty check keeps
        // each circle's progress across resizes.
        if (circles.size() == 0) {
            circles.add(new DotCircleView.Dot(
                    500, // 起始坐标x
                    -100, // 起始坐标y

                    0, // x方向移动距离
                    100, // y方向移动距离

                    677, // 半径
                    0.003f, // 移动速度

                    0x339baec4)

            );
            // Each circle only moves in y: this one goes from (700, -50) to (700, 50) at progress
            // 1.
            circles.add(new DotCircleView.Dot(700, -50, 0, 100, 700, 0.003f, 0x339baec4));
            circles.add(new DotCircleView.Dot(650, -80, 0, 100, 640, 0.003f, 0x339baec4));
            circles.add(new DotCircleView.Dot(750, -70, 0, 100, 600, 0.003f, 0x339baec4));
        }
    }

    /**
     * Must be called before the first draw to have an effect, because the drawable is built from
     * these colours once.
     */
    public void setGradientColors(int[] gradientColors) {
        this.gradientColors = gradientColors;
    }

    private int[] getGradientColors() {
        return gradientColors;
    }

    @Override
    public boolean draw(Canvas canvas, float alpha) {
        // 上方画出渐变颜色
        drawGradient(canvas, alpha);
        // 画出上方4个气泡
        for (DotCircleView.Dot holder : circles) {
            // The circles are painted after the gradient so they lie on top of it.
            holder.draw(canvas, paint, alpha);
        }
        return true;
    }

    @Override
    protected int[] getPalette() {
        return isNight ? ColorSchemes.nightCircle : ColorSchemes.dayCircle;
    }

    private void drawGradient(Canvas canvas, float alpha) {
        if (gradientDrawable == null) {
            gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, getGradientColors());
            // applyDimension multiplies dp by the display density, so on a density of 3 the band
            // is 1530 pixels tall.
            gradientDrawable.setBounds(0, 0, width,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 510, context.getResources().getDisplayMetrics()));
        }

        gradientDrawable.setAlpha(Math.round(255 * alpha));
        gradientDrawable.draw(canvas);
    }
}
