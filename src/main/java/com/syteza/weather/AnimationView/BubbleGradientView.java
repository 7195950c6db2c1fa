/*
 * Paints a top-to-bottom gradient band 510dp tall with three large white BubbleSprite circles over
 * it, each sliding left and back. The constructor sets the colours, onSizeChanged stores the size,
 * widens an already-built gradient and creates the bubbles once, and drawGradient builds the
 * GradientDrawable lazily on the first draw. Each draw paints the gradient at the given alpha,
 * then advances and paints every bubble at a fixed 0.28.
 */
package com.syteza.weather.AnimationView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;

import java.util.ArrayList;

/**
 * 渐变背景加三个左右飘动的气泡
 */
public class BubbleGradientView extends AnimationEffect {
    /**
     * These hold the last size given to onSizeChanged.
     */
    private int viewWidth;// 宽
    private int viewHeight;// 高

    private int[] gradientColors;// 渐变颜色
    private GradientDrawable gradientDrawable;// 渐变shape
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Filled once by initBubbles; each BubbleSprite keeps its own progress, so rebuilding the list
     * would restart every bubble from its origin.
     */
    private ArrayList<BubbleSprite> bubbles = new ArrayList<>();

    public BubbleGradientView(Context context, boolean isNight) {
        super(context, isNight);
        // 背景从0xff9bd1ff到0xfffafafa渐变
        setGradientColors(new int[]{
                0xff9bd1ff,
                0xfffafafa
        });
    }

    /**
     * The bubbles use a fixed 0.28 rather than alpha, so they do not fade with the gradient; for
     * white that gives an alpha byte of (int)(255 × 0.28) = 71.
     */
    @Override
    public boolean draw(Canvas canvas, float alpha) {
        // 画上方渐变方案
        drawGradient(canvas, alpha);
        // 画气泡
        drawBubbles(canvas, 0.28f);

        return true;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        // The stored size and gradient bounds change when the width or the height differs from
        // the stored values; the gradient keeps its 510dp height.
        if (this.viewWidth != width || this.viewHeight != height) {
            this.viewWidth = width;
            this.viewHeight = height;
            // Before the first draw the drawable is still null, and drawGradient then reads the
            // width stored here.
            if (gradientDrawable != null) {
                gradientDrawable.setBounds(0, 0, width, gradientDrawable.getBounds().bottom);
            }
        }

        // 初始化三个圆形
        initBubbles(width);
    }

    /**
     * 创建三个气泡类
     */
    private void initBubbles(int width) {
        // The width argument is not used, so the bubble coordinates are fixed pixels, and the
        // empty check keeps the bubbles and their progress across resizes.
        if (bubbles.size() == 0) {
            bubbles.add(new BubbleSprite(1050, -50, -100, 0, 567, 0.0015f, 0xffffffff));// 起点坐标（1050,-50）,沿x轴负方向移动100，半径567，步长0.0015
            bubbles.add(new BubbleSprite(800, -100, -50, 0, 567, 0.006f, 0xffffffff));// 起点坐标（800,-100）,沿x轴负方向移动50，半径567，步长0.006
            bubbles.add(new BubbleSprite(850, -200, -150, 0, 891, 0.003f, 0xffffffff));// 起点坐标（850,-200）,沿x轴负方向移动150，半径891，步长0.003
        }
    }

    /**
     * 逐个画气泡
     */
    private void drawBubbles(Canvas canvas, float alpha) {
        for (BubbleSprite bubble : bubbles) {
            bubble.draw(canvas, paint, alpha);
        }
    }

    /**
     * Only colours set before the first draw take effect, since drawGradient creates the drawable
     * from them once.
     */
    public void setGradientColors(int[] gradientColors) {
        this.gradientColors = gradientColors;
    }

    private int[] getGradientColors() {
        return gradientColors;
    }

    /**
     * 画出渐变颜色方案
     */
    private void drawGradient(Canvas canvas, float alpha) {
        // 设置渐变颜色方案
        if (gradientDrawable == null) {
            gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, getGradientColors());
            gradientDrawable.setBounds(0, 0, viewWidth,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 510, context.getResources().getDisplayMetrics()));
        }

        // For alpha 0.5, Math.round(127.5) gives 128.
        gradientDrawable.setAlpha(Math.round(255 * alpha));
        gradientDrawable.draw(canvas);
    }

}
