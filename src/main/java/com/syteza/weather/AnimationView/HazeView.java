/*
 * Fog effect made of fifteen HazeFlake particles that start and reset within a band at the top of
 * the view. onSizeChanged stores the width and a height capped at 300dp, then creates the flakes
 * once from that size. draw asks each flake to fade, move and paint itself.
 */
package com.syteza.weather.AnimationView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;

import java.util.ArrayList;

public class HazeView extends AnimationEffect {

    private Paint paint;

    private int width;// 宽
    private int height;// 高
    private RandomUtil random = new RandomUtil();// 随机数

    private GradientDrawable gradientDrawable;// 渐变颜色

    // 创建数组类
    private ArrayList<HazeFlake> flakes;

    public HazeView(Context context, boolean isNighy) {
        super(context, isNighy);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xff88a2d0);
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(random.nextInt(255));
        flakes = new ArrayList<>();
    }

    @Override
    public void onSizeChanged(int width, int height) {
        // 显示区域高度最多为300dp
        if (this.width != width || this.height != height) {
            int size = 300;
            int heightTemp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, context.getResources().getDisplayMetrics());
            // 取height与300dp中较小的值
            this.width = width;
            // On a display of density 3, 300dp is 900 pixels, so a 2000-pixel-tall view stores
            // 900.
            this.height = height <= heightTemp ? height : heightTemp;
            if (gradientDrawable != null) {
                gradientDrawable.setBounds(0, 0, width, height);
            }
        }

        // 初始化雾气
        initFlakes();
    }

    /**
     * 创建15个雾气粒子
     */
    private void initFlakes() {
        // Flakes are built only on the first size change and keep that width and capped height for
        // their resets.
        if (flakes.size() == 0) {
            for (int i = 0; i < 15; i++) {
                flakes.add(HazeFlake.create(width, height, i));
            }
        }
    }


    /**
     * The alpha argument is not used; each flake's own opacity curve is the only fading here.
     */
    @Override
    public boolean draw(Canvas canvas, float alpha) {
        // 画雾气
        drawFlakes(canvas);

        return true;
    }

    /**
     * 画出15个圆形
     */
    private void drawFlakes(Canvas canvas) {
        for (HazeFlake hazeFlake : flakes) {
            hazeFlake.draw(canvas);
        }
    }
}
