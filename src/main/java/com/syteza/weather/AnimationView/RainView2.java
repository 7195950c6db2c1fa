/*
 * Rain effect: a 382dp gradient band at the top and thirty raindrop bitmaps that fall and are
 * drawn tilted 15 degrees. onSizeChanged stores the size and creates the drops once, each with a
 * random x, length, speed, start time and one of the supplied bitmaps. Every draw paints the
 * gradient. Then, for each drop, Raindrop.update loads the single shared RainRenderer with that
 * drop's position and paint colour, and the renderer draws the drop's bitmap straight away.
 */
package com.syteza.weather.AnimationView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.Random;

/**
 *  雨天效果
 */
public class RainView2 extends AnimationEffect {
    static final String TAG = HeavyRainView.class.getSimpleName();

    private int width;// 宽
    private int height;// 高

    private int[] gradientColors;// 颜色数组
    private GradientDrawable gradientDrawable;// 渐变背景颜色
    private ArrayList<RainView2.Raindrop> raindrops = new ArrayList<>();// Raindrop类数组

    private final int count = 30;// 数量
    private RainRenderer renderer;// 渲染类

    private Context context;
    private Bitmap[] bitmaps;// 雨滴图片数组

    public RainView2(Context context, boolean isNight, Bitmap[] bitmaps) {
        super(context, isNight);

        renderer = new RainRenderer();
        this.context = context;
        this.bitmaps = bitmaps;// 雨滴图片
        // 背景渐变颜色
        setGradientColors(new int[]{
                0xff6e869e,
                0xfffafafa
        });
    }

    /**
     * Only effective before the first draw, which builds the gradient from these colours once.
     */
    public void setGradientColors(int[] gradientColors) {
        this.gradientColors = gradientColors;
    }

    private int[] getGradientColors() {
        return gradientColors;
    }

    @Override
    public boolean draw(Canvas canvas, float alpha) {

        // 画渐变的背景颜色
        drawGradient(canvas, alpha);

        // 刷新画雨滴
        for (Raindrop holder : raindrops) {
            // Order matters: update and then draw for the same drop.
            holder.update(renderer, alpha);
            renderer.draw(canvas, holder.bitmap);
        }
        return true;
    }

    /**
     * 上方382dp高的渐变背景
     */
    private void drawGradient(Canvas canvas, float alpha) {
        // 颜色渐变方式，开始-结束
        if (gradientDrawable == null) {
            gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, getGradientColors());
            // 边界 left,top,right,bottom 左上是原点
            /**
             * applyDimension()方法的第一个参数就是用于指定转换的模式
             * 其余参数没什么好说的，第二个参数需要转换的值
             * 第三个参数则是DisplayMetrics类中属性的值
             */
            // 382dp
            gradientDrawable.setBounds(0, 0, width,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 382, context.getResources().getDisplayMetrics()));
        }

        // 设置你的渐变背景透明度
        gradientDrawable.setAlpha(Math.round(255 * alpha));
        // 画背景并使其生效
        gradientDrawable.draw(canvas);
    }

    /**
     * 初始化30个雨滴，每个随机取一张位图
     */
    @Override
    public void onSizeChanged(int width, int height) {
        // Stored size and bounds update when the width or the height differs; the gradient keeps
        // its 382dp height.
        if (this.width != width || this.height != height) {
            this.width = width;
            this.height = height;
            if (gradientDrawable != null) {
                gradientDrawable.setBounds(0, 0, width, gradientDrawable.getBounds().bottom);
            }
        }

        // 初始化
        if (raindrops.size() == 0) {
            // These are computed once and shared by all thirty drops; each Raindrop then picks its
            // own length between minRainH and maxRainH and scales the speed.
            final float rainWidth = randomRange(1f, 1.5f);
            final float minRainH = scale(9f);
            final float maxRainH = scale(18f);
            final float speed = scale(310);
            for (int i = 0; i < count; i++) {
                // x随机
                float x = randomRange(-width / 2, width);
                Random random = new Random();
                // java.util.Random.nextInt(4) returns 0 to 3, so bitmaps needs at least four
                // entries.
                Bitmap bitmap = bitmaps[random.nextInt(4)];
                // The view height becomes the drop's maxY, the point past which it restarts.
                raindrops.add(new RainView2.Raindrop(x, rainWidth, minRainH, maxRainH, height, speed, bitmap));
            }
        }

    }

    @Override
    protected int[] getPalette() {
        return isNight ? ColorSchemes.nightSnow : ColorSchemes.daySnow;
    }

    // 每个雨滴类
    public static class Raindrop {
        public float x;
        public final float length;//高度
        public final float rainWidth;//宽度
        public float time;
        public final float speed;
        public final float maxY;
        public final int color;
        public Bitmap bitmap;

        public Raindrop(float x, float rainWidth, float minRainH, float maxRainH, float maxY, float speed, Bitmap bitmap) {
            this.x = x;
            this.rainWidth = rainWidth;
            this.length = randomRange(minRainH, maxRainH);
            // White with a random opacity: the bounds 0.1 and 0.5 correspond to alpha bytes 25 and
            // 127.
            this.color = Color.argb((int) (randomRange(0.1f, 0.5f) * 255), 255, 255, 255);
            this.maxY = maxY;
            // The shared speed is scaled by a factor with bounds 0.9 and 1.1, so the drops fall at
            // slightly different rates.
            this.speed = randomRange(0.9f, 1.1f) * speed;
            // time is elapsed time, not pixels. Starting at a random time within one fall staggers
            // the drops. For example, maxY 2000 at speed 1000 gives 0 to 2.
            float maxTime = maxY / this.speed;
            this.time = randomRange(0f, maxTime);// 范围0~maxTime
            this.bitmap = bitmap;
        }

        // 坐标变化
        public void update(RainView2.RainRenderer renderer, float alpha) {
            // 时间在0.02~0.05之间随机增加
            time += randomRange(0.02f, 0.05f);
            float curr_x = x;
            // curY is time times speed plus a fresh 10 to 20 offset each frame; time 1.5 at speed
            // 900 gives about 1360 to 1370.
            float curY = time * speed + randomRange(10, 20);
            // 超出底部后重置时间并随机x
            if (curY - length > maxY) {
                time = 0;
                // The new x has bounds 0 and 1080 pixels, independent of the view width, and it is
                // stored so later frames keep it.
                curr_x = x = randomRange(0f, 1080);

            }
            // The renderer holds only one drop's state at a time, its paint too: the drop's own
            // opacity, faded by alpha.
            renderer.paint.setColor(withAlpha(Color.alpha(color) / 255f * alpha, color));
            // The position is set after the colour so that both describe this drop when the
            // renderer draws.
            renderer.set(curr_x, curY, length);
        }
    }

    public static class RainRenderer {
        public Paint paint;
        public float x;
        public float y;
        public float length;

        public RainRenderer() {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xffffffff);
        }

        public void set(float x, float y, float length) {
            this.x = x;
            this.y = y;
            this.length = length;
        }

        // 绘制旋转15度的雨滴图片
        public void draw(Canvas canvas, Bitmap bitmap) {
            canvas.save();
            // Rotates about the fixed pixel point (540, 960); save and restore stop the rotation
            // from carrying over to the next drop.
            canvas.rotate(15, 540, 960);
            // The bitmap's top-left corner sits length above y, and the paint colour set in update
            // supplies the drop's opacity.
            canvas.drawBitmap(bitmap, x, y - length, paint);
            canvas.restore();
        }
    }
}
