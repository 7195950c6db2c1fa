/*
 * Draws three large translucent circles, in one colour by day and another by night, that drift
 * back and forth with their centres above the top edge. The nested Dot class does the motion and
 * colour, and DotCircleVariantView and GradientCircleView reuse it. onSizeChanged builds the dots
 * once from the first width it sees, and each draw advances every Dot by a jittered step and
 * paints it.
 */
package com.syteza.weather.AnimationView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;

public class DotCircleView extends AnimationEffect {

    final ArrayList<Dot> dots = new ArrayList<>();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DotCircleView(Context context, boolean isNight) {
        super(context, isNight);
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);

        // For width 1080 the first dot starts at (216, -324) with radius about 605 and travels
        // about (65, 24) over a pass, so each circle hangs down from above the view.
        if (dots.size() == 0) {
            // 参数依次为起点、移动距离、半径、速度、颜色（区分白天黑夜）
            dots.add(new Dot(0.2f * width, -0.3f * width, 0.06f * width, 0.022f * width, 0.56f * width, 0.0015f, isNight ? 0x183c6b8c : 0x28ffffff));
            dots.add(new Dot(0.58f * width, -0.35f * width, -0.15f * width, 0.032f * width, 0.6f * width, 0.00125f, isNight ? 0x223c6b8c : 0x33ffffff));
            dots.add(new Dot(0.9f * width, -0.19f * width, 0.08f * width, -0.015f * width, 0.44f * width, 0.0025f, isNight ? 0x153c6b8c : 0x15ffffff));
        }
    }

    @Override
    public boolean draw(Canvas canvas, float alpha) {
        for (Dot holder : dots) {
            holder.draw(canvas, paint, alpha);
        }
        return true;
    }

    @Override
    protected int[] getPalette() {
        return isNight ? ColorSchemes.nightDots : ColorSchemes.dayDots;
    }

    /**
     * 每个气泡类
     * originX：起始x坐标，originY：起始y坐标
     * distanceX：x方向移动距离，distanceY：y方向移动距离，radius：半径
     * speed：气泡移动速度，color：颜色
     */
    public static class Dot {
        private final float originX;
        private final float originY;
        private final float distanceX;
        private final float distanceY;
        private final float radius;
        private final float speed;
        private final int color;

        private boolean forward = true;
        /**
         * Position along the path, 0 at the origin and 1 at origin plus distance; forward says
         * which way it moves next.
         */
        private float progress = 0;

        /**
         * distanceX and distanceY are total travel distances, not distances per frame. speed is
         * the fraction of that travel covered per frame.
         */
        public Dot(float originX, float originY, float distanceX, float distanceY, float radius, float speed, int color) {
            this.originX = originX;
            this.originY = originY;
            this.distanceX = distanceX;
            this.distanceY = distanceY;
            this.radius = radius;
            this.speed = speed;
            this.color = color;
        }

        public void draw(Canvas canvas, Paint paint, float alpha) {
            // 随机化每帧的移动比例
            float randomPercentSpeed = randomRange(speed * 0.7f, speed * 1.3f);
            // 到达指定点后，再次往回反向移动
            if (forward) {
                // randomRange is given 0.7 and 1.3 times speed, so for speed 0.0015 the bounds are
                // 0.00105 and 0.00195, picked afresh on each draw.
                progress += randomPercentSpeed;
                // Clamping and then flipping keeps the centre on the segment, with no overshoot
                // past either end.
                if (progress > 1) {
                    progress = 1;
                    forward = false;
                }
            } else {
                progress -= randomPercentSpeed;
                if (progress < 0) {
                    progress = 0;
                    forward = true;
                }
            }
            // 这里是起始位置+移动距离*百分比
            float curCX = originX + distanceX * progress;
            float curCY = originY + distanceY * progress;
            // The percent passed is the colour's own alpha fraction times alpha: 0x28ffffff has
            // alpha 40, so at alpha 0.5 it is about 0.078.
            int curColor = withAlpha(Color.alpha(color) / 255f * alpha, color);
            paint.setColor(curColor);
            canvas.drawCircle(curCX, curCY, radius, paint);
        }
    }
}
