/*
 * Moves one circle along a straight path and back, advancing a progress value by a fixed step each
 * draw, and paints it in its colour with opacity scaled by the alpha passed in; BubbleGradientView
 * owns three of these.
 */
package com.syteza.weather.AnimationView;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * 一个气泡类
 */
public class BubbleSprite {
    private final float originX;// 起始坐标
    private final float originY;
    private final float distanceX;// 沿x,y方向的移动距离
    private final float distanceY;
    private final float radius;// 半径
    private final float step;// 移动步长
    private final int color;// 颜色

    // 移动方向与当前移动比例
    private boolean movingForward = true;
    /**
     * Progress stays within 0 to 1; together with movingForward it carries the bubble's place from
     * one frame to the next.
     */
    private float progress = 0;

    BubbleSprite(float originX, float originY, float distanceX, float distanceY, float radius, float step, int color) {
        this.originX = originX;
        this.originY = originY;
        this.distanceX = distanceX;
        this.distanceY = distanceY;
        this.radius = radius;
        this.step = step;
        this.color = color;
    }

    /**
     * 画出这个气泡
     */
    void draw(Canvas canvas, Paint paint, float alpha) {
        // 在0~1之间来回移动
        if (movingForward) {
            progress += step;
            // With step 0.006, progress reaches 1 after about 167 draws and then counts back down.
            if (progress > 1) {
                progress = 1;
                movingForward = false;
            }
        } else {
            progress -= step;
            if (progress < 0) {
                progress = 0;
                movingForward = true;
            }
        }

        // Example: originX 1050, distanceX -100 and progress 0.5 give a centre x of 1000.
        float curCX = originX + distanceX * progress;
        float curCY = originY + distanceY * progress;
        // For a white colour at alpha 0.28 the percent is 0.28, giving an alpha byte of 71.
        int curColor = withAlpha((float) Color.alpha(color) / 255 * alpha, color);
        paint.setColor(curColor);
        canvas.drawCircle(curCX, curCY, radius, paint);
    }

    /**
     * 修改颜色参数
     */
    private static int withAlpha(float percent, int originalColor) {
        // The 0xff mask keeps the result in one byte, so percents above 1 wrap instead of
        // clamping.
        int newAlpha = ((int) (0xff * percent)) & 0xff;
        return newAlpha << 24 | (0xffffff & originalColor);
    }
}
