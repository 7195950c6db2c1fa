/*
 * Paints a 280dp gradient band, then fifteen falling streaks, each drawn as one of four bitmaps.
 * Each Raindrop keeps its own x, fall time and speed. On every frame a drop writes its position,
 * length and faded color into the one shared RainDrawer, which then draws that drop's bitmap, so
 * update must run right before drawTo for the same drop. setSize builds the drops once while the
 * list is empty, using the view height as the fall distance.
 */
package com.syteza.weather.AnimationView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.Random;

/**
 * 下雨的动画效果
 *
 * @see #setSize(int, int)
 * @see #drawEffect(Canvas, float)
 *
 */

public class RainView extends AnimationEffect {
    static final String TAG = RainView.class.getSimpleName();
    private GradientDrawable gradientDrawable;
    private int width, height;
    private int[] gradientColors;

    private ArrayList<Raindrop> drops = new ArrayList<>();
    private final int dropCount = 15;
    /**
     * Shared by all drops; between update and drawTo it holds only the most recent drop's values.
     */
    private RainDrawer streak = new RainDrawer();
    private Context context;
    /**
     * setSize picks indices 0 to 3, so this array needs at least four bitmaps.
     */
    private Bitmap[] bitmaps;

    public RainView(Context context, boolean isNight, Bitmap[] mBitmaps) {
        super(context, isNight);

        this.context = context;
        this.bitmaps = mBitmaps;
        int rainMinColor = 0xFF92B3D0;
        int rainMaxColor = 0xFFFAFAFA;
        setGradientColors(new int[]{rainMinColor, rainMaxColor});
    }

    public void setGradientColors(int[] gradientColors) {
        this.gradientColors = gradientColors;
    }

    private int[] getGradientColors() {
        return this.gradientColors;
    }

    @Override
    public boolean drawEffect(Canvas canvas, float progress) {
        drawBackground(canvas, progress);

        // The background is drawn first so the drops appear over it.
        for (Raindrop x : drops) {
            x.update(streak, progress);
            streak.drawTo(canvas, x.bitmap);
        }
        return true;
    }

    public static class Raindrop {
        public float x;
        public final float rainWidth;
        public final float rainHeight;
        public final int color;
        public final float maxY;
        public final float speed;
        public float time;//每个雨线的记时
        public Bitmap bitmap;

        public Raindrop(float x, float rainWidth, float minRainHeight, float maxRainHeight, float maxY, float averageSpeed, Bitmap bitmap) {
            this.x = x;
            this.rainWidth = rainWidth;//每个雨线的宽度，一般为1~1.5
            this.rainHeight = randomRange(minRainHeight, maxRainHeight);//每个雨线的高度
            this.color = Color.argb((int) (randomRange(0.10f, 0.50f) * 255), 0xff, 0xff, 0xff);//每个雨线的颜色
            this.maxY = maxY;//每个雨线下落的最大距离
            this.speed = averageSpeed * randomRange(0.90f, 1.10f);//每个雨线的速度
            // The starting time is spread over a whole fall so the drops do not begin together:
            // with maxY 2000 and speed 840, time starts between 0 and about 2.38.
            float maxTime = maxY / speed;
            this.time = randomRange(0, maxTime);//每个雨线的时间
            this.bitmap = bitmap;
        }

        public void update(RainDrawer drawer, float progress) {
            //把每个雨线的记时时间×上速度，就可以得到雨线的在Y轴的变动坐标，也是雨线下落的距离
            this.time += randomRange(0.02f, 0.05f);
            float curX = x;
            // Each frame adds 0.02 to 0.05 to time; at speed 840 that is 16.8 to 42 pixels of
            // fall.
            float curY = time * speed;
            Log.e("cuxx", "updateRandom: " + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, new DisplayMetrics()));
            // The drop restarts once it has fallen past maxY, at a new random x that it keeps.
            if (curY > maxY) {
                this.time = 0;
                curX = x = randomRange(0, 1000);
            }
            // The drawer's paint carries this drop's opacity, faded by progress.
            drawer.paint.setColor(withAlpha(Color.alpha(color) / 255f * progress, color));
            drawer.set(curX, curY, rainHeight);
        }
    }

    public static class RainDrawer {
        public float x, y;
        public float length;
        public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public RainDrawer() {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xffffffff);
        }

        /**
         * Stores, without drawing, where the next drawTo places the bitmap.
         */
        public void set(float x, float y, float h) {
            this.x = x;
            this.y = y;
            this.length = h;
        }

        //这里绘图只是每次循环靠更新XY的坐标来实现的动画效果，
        public void drawTo(Canvas canvas, Bitmap bitmap) {
            // The bitmap's top edge is placed length pixels above the drop's current y.
            canvas.drawBitmap(bitmap, x, y - length, paint);
        }
    }

    private void drawBackground(Canvas canvas, float progress) {
        if (gradientDrawable == null) {
            // Built on the first frame from the colors stored then; later setGradientColors calls
            // do not reach it.
            gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, getGradientColors());
            gradientDrawable.setBounds(0, 0, width, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280, context.getResources().getDisplayMetrics()));
        }
        // Math.round(255 * progress): progress 0.5 gives 128.
        gradientDrawable.setAlpha(Math.round(255 * progress));
        gradientDrawable.draw(canvas);
    }

    @Override
    public void setSize(int w, int h) {
        // The stored size updates when the width or the height differs from the stored values.
        if (width != w || height != h) {
            this.width = w;
            this.height = h;
            if (gradientDrawable != null) {
                // After a resize the background keeps the 280dp height it was created with.
                gradientDrawable.setBounds(0, 0, this.width, gradientDrawable.getBounds().bottom);
            }
        }
        if (drops.size() == 0) {
            float maxX = w;
            float speed = dpToPx(280);//雨线的下落速度
            // Picked once, so every drop shares the same width.
            float rainWidth = randomRange(1.0f, 1.5f);
            float minRainHeight = dpToPx(9);
            float maxRainHeight = dpToPx(18);
            for (int i = 0; i < dropCount; i++) {


                // Drops fall straight down, so x spans the width, as after a restart.
                float x = randomRange(0, maxX);
                Random rand = new Random();
                int index = rand.nextInt(4);
                Bitmap bit=bitmaps[index];
                // maxY is h, so each drop falls the view's height before it restarts.
                drops.add(new Raindrop(x, rainWidth, minRainHeight, maxRainHeight, h, speed,bit));
            }
        }
    }

    @Override
    protected int[] getColors() {
        // Picks the night or day scheme from isNight.
        return isNight ? ColorSchemes.NIGHT : ColorSchemes.DAY;
    }

}
