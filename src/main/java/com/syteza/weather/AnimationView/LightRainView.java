/*
 * Draws light rain as a vertical gradient band behind ten drops, each one of the first four given
 * bitmaps, tilted by 15 degrees. A single painter serves every drop: update stores a drop's
 * position and alpha in it, and drawRain must follow straight away to use them. Drops are created
 * once, on the first onSizeChanged call; later size changes only widen or narrow the background.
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

public class LightRainView extends AnimationEffect {
    static final String TAG = HeavyRainView.class.getSimpleName();

    private GradientDrawable background;
    private int width;
    private int height;
    private int[] gradientColors;
    private ArrayList<LightRainDrop> drops = new ArrayList<LightRainDrop>();
    private final int dropCount = 10;
    private LightRainPainter painter = new LightRainPainter();
    private Context context;
    private Bitmap bitmaps[];

    public LightRainView(Context context, boolean isNight, Bitmap bitmaps[]) {
        super(context, isNight);
        this.context = context;
        this.bitmaps = bitmaps;
        setGradientColors(new int[]{0xff6e869e, 0xfffafafa});
    }

    public void setGradientColors(final int[] gradientColors) {
        this.gradientColors = gradientColors;
    }

    private int[] getGradientColors() {
        return this.gradientColors;
    }

    @Override
    public boolean draw(Canvas canvas, float progress) {
        drawBackground(canvas, progress);
        for (LightRainDrop holder : drops) {
            holder.update(painter, progress);
            painter.drawRain(canvas, holder.bitmap);
        }

        return true;
    }

    private void drawBackground(Canvas canvas, float progress) {
        // The background is built on the first frame from the stored width and a fixed 382 dp
        // height in pixels. Its alpha is progress scaled to 0–255; for example, 0.25 gives 64.
        if (background == null) {
            background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, getGradientColors());
            background.setBounds(0, 0, width, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 382, context.getResources().getDisplayMetrics()));
        }
        background.setAlpha(Math.round(255 * progress));
        background.draw(canvas);
    }

    @Override
    public void onSizeChanged(int width, int height) {
        if (this.width != width || this.height != height) {
            this.width = width;
            this.height = height;
            if (background != null) {
                // Keeping the previous bottom preserves the 382 dp height while the width follows
                // the view.
                background.setBounds(0, 0, width, background.getBounds().bottom);
        }
    }

    if(drops.size()
    ==0)
    {
        float rainWidth = nextRange(1f, 1.5f);
        float minRainHeight = nextFloat(9f);
        float maxRainHeight = nextFloat(18f);
        float speed = nextFloat(250f);

        for (
                int i = 0;
                i < dropCount; i++) {
            // width / 2 is integer division: width 720 gives x from -360 up to 720, so part of the
            // batch starts left of the view.
            float x = nextRange(-width / 2, width);
            Random r = new Random();
            // nextInt(4) yields 0 to 3, so the bitmap array must hold at least four entries, or
            // ArrayIndexOutOfBoundsException is thrown.
            Bitmap bitmap = bitmaps[r.nextInt(4)];
            LightRainDrop holder = new LightRainDrop(x, rainWidth, minRainHeight, maxRainHeight, height, speed, bitmap);
            drops.add(holder);
        }
    }
}

    @Override
    protected int[] getColors() {
        return isNight ? ColorSchemes.nightGradient : ColorSchemes.dayGradient;
    }

    public static class LightRainDrop {
        public float posX;
        public final float rainWidth;
        public final float rainHeight;
        public final int color;
        public final float maxY;
        public final float speed;
        public float time;
        public Bitmap bitmap;

        public LightRainDrop(float x, float rainWidth, float minRainHeight, float maxRainHeight, float maxY, float speed, Bitmap bitmap) {
            this.posX = x;
            this.rainWidth = rainWidth;
            this.rainHeight = nextRange(minRainHeight, maxRainHeight);
            // A white color whose alpha is 10–50%, about 25 to 127 after the cast; it is chosen
            // once per drop.
            this.color = Color.argb((int) (nextRange(0.1f, 0.5f) * 255f), 255, 255, 255);
            this.maxY = maxY;
            this.speed = speed * nextRange(0.9f, 1.1f);
            float maxTime = maxY / this.speed;
            // The start time lies anywhere before the drop would pass maxY; for example, maxY 1920
            // at speed 250 allows up to 7.68.
            this.time = nextRange(0f, maxTime);
            this.bitmap = bitmap;
        }

        public void update(LightRainPainter painter, float progress) {
            time += nextRange(0.02f, 0.05f);
            float curr_x = this.posX;
            // Both the time step and the 10–20 px offset are random each frame. For example, speed
            // 250, time 0.4 and offset 15 put the bottom at 115.
            float curY = time * speed + nextRange(10, 20);
            if (curY - this.rainHeight > this.maxY) {
                time = 0f;
                // A drop whose top has passed maxY restarts at time 0, with x taken from a fixed
                // -540 to 1080 range instead of the view width.
                curr_x = posX = nextRange(-540, 1080);
            }
            // The painter's paint carries this drop's opacity, faded by progress.
            painter.paint.setColor(withAlpha(Color.alpha(color) / 255f * progress, color));
            painter.setPosition(curr_x, curY, this.rainHeight);
        }
    }

    public static class LightRainPainter {
        public float x;
        public float y;
        public float length;
        public Paint paint;

        public LightRainPainter() {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xffffffff);
        }

        public void setPosition(float x, float y, float length) {
            this.x = x;
            this.y = y;
            this.length = length;
        }

        public void drawRain(Canvas canvas, Bitmap bitmap) {
            canvas.save();
            // The rotation turns around the fixed point (540, 960), not the view centre. save and
            // restore keep each drop's rotation from affecting the next, and the bitmap's top-left
            // corner is drawn length above y.
            canvas.rotate(15f, 540, 960);
            canvas.drawBitmap(bitmap, x, y - length, paint);
            canvas.restore();
        }
    }
}
