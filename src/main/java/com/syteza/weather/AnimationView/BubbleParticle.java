/*
 * A single circle that slides back and forth along a straight segment by a fixed fraction of the
 * path per draw call, painted in its colour with the opacity scaled by the caller's alpha.
 */
package com.syteza.weather.AnimationView;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * 一个气泡类
 */
public class BubbleParticle {
    /**
     * Final fields fix the bubble's path: it swings between (originX, originY) and that point plus
     * (distanceX, distanceY).
     */
    private final float originX;// 起始坐标
    private final float originY;
    private final float distanceX;// 沿x,y方向的移动距离
    private final float distanceY;
    private final float radius;// 半径
    private final float step;// 移动步长
    private final int color;// 颜色

    // 移动方向与当前移动比例
    private boolean movingForward = true;
    private float progress = 0;

    BubbleParticle(float originX, float originY, float distanceX, float distanceY, float radius, float step, int color) {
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
            // Clamping before reversing keeps the centre on the segment; with step 0.0015 one pass
            // takes about 667 draws.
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

        float curCX = originX + distanceX * progress;
        float curCY = originY + distanceY * progress;
        // The colour's own alpha fraction is multiplied by the caller's alpha, so a colour with
        // alpha 0xff at alpha 0.28 gets percent 0.28.
        int curColor = withAlpha((float) Color.alpha(color) / 255 * alpha, color);
        paint.setColor(curColor);
        canvas.drawCircle(curCX, curCY, radius, paint);
    }

    /**
     * 修改颜色参数
     */
    static int withAlpha(float percent, int originalColor) {
        // The cast truncates, so 0.28 gives 71; the 0xff mask keeps the low byte, so percent 1.2
        // gives 306 & 0xff = 50 instead of 255.
        int newAlpha = ((int) (0xff * percent)) & 0xff;
        // Keeps the RGB bits and swaps in the new alpha: 0x80ffffff at percent 0.5 becomes
        // 0x7fffffff.
        return newAlpha << 24 | (0xffffff & originalColor);
    }
}
