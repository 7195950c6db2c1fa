/*
 * Draws heavy rain as a vertical gradient band behind twenty-five drops. Each drop is one of the
 * first four given bitmaps, drawn tilted by 15 degrees. All drops share one painter, so draw must
 * call a drop's update, which writes position and alpha into the painter, right before drawRain
 * reads them. The drop list is built on the first onSizeChanged call and then kept; later size
 * changes only resize the background width.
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

public class HeavyRainView extends AnimationEffect {
    static final String TAG = HeavyRainView.class.getSimpleName();

    private GradientDrawable background;
    private int width;
    private int height;
    private int[] gradientColors;
    private ArrayList<HeavyRainDrop> drops = new ArrayList<HeavyRainDrop>();
    private final int dropCount = 25;
    private HeavyRainPainter painter = new HeavyRainPainter();
    private Context context;
    private Bitmap bitmaps[];

    public HeavyRainView(Context context, boolean isNight, Bitmap bitmaps[]) {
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
        for (HeavyRainDrop holder : drops) {
            holder.update(painter, progress);
            painter.drawRain(canvas, holder.bitmap);
        }

        return true;
    }

    private void drawBackground(Canvas canvas, float progress) {
        // The background is created on the first frame, using the width last stored by
        // onSizeChanged and a fixed height of 382 dp in pixels. Its alpha follows progress; for
        // example, 0.5 gives 128.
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
                // Reusing the old bottom keeps the 382 dp height, so only the width follows the
                // view.
                background.setBounds(0, 0, width, background.getBounds().bottom);
        }
    }

    if(drops.size()

    ==0)
    {
        float rainWidth = nextRange(1f, 1.5f);
        float minRainHeight = nextFloat(9f);
        float maxRainHeight = nextFloat(18f);
        float speed = nextFloat(300f);

        for (
                int i = 0;
                i < dropCount; i++) {
            // The lower bound uses integer division, so width 1080 gives x from -540 up to 1080
            // and some drops start left of the view.
            float x = nextRange(-width / 2, width);
            Random r = new Random();
            // r.nextInt(4) returns 0 to 3, so the array needs at least four bitmaps, or this
            // throws ArrayIndexOutOfBoundsException.
            Bitmap bitmap = bitmaps[r.nextInt(4)];
            HeavyRainDrop holder = new HeavyRainDrop(x, rainWidth, minRainHeight, maxRainHeight, height, speed, bitmap);
            drops.add(holder);
        }
    }
}

    @Override
    protected int[] getColors() {
        return isNight ? ColorSchemes.nightGradient : ColorSchemes.dayGradient;
    }

    public static class HeavyRainDrop {
        public float posX;
        public final float rainWidth;
        public final float rainHeight;
        public final int color;
        public final float maxY;
        public final float speed;
        public float time;
        public Bitmap bitmap;

        public HeavyRainDrop(float x, float rainWidth, float minRainHeight, float maxRainHeight, float maxY, float speed, Bitmap bitmap) {
            this.posX = x;
            this.rainWidth = rainWidth;
            this.rainHeight = nextRange(minRainHeight, maxRainHeight);
            // Opacity is 10–50%, about 25 to 127 after the cast, and it stays fixed for the drop's
            // whole life.
            this.color = Color.argb((int) (nextRange(0.1f, 0.5f) * 255f), 255, 255, 255);
            this.maxY = maxY;
            this.speed = speed * nextRange(0.9f, 1.1f);
            float maxTime = maxY / this.speed;
            // The start time falls anywhere before the drop would reach maxY; for example, maxY
            // 1920 at speed 300 allows up to 6.4.
            this.time = nextRange(0f, maxTime);
            this.bitmap = bitmap;
        }

        public void update(HeavyRainPainter painter, float progress) {
            time += nextRange(0.02f, 0.05f);
            float curr_x = this.posX;
            // The random time step and the 10–20 px offset make the drops jitter. For example,
            // speed 300, time 0.5 and offset 15 put the bottom at 165.
            float curY = time * speed + nextRange(10, 20);
            if (curY - this.rainHeight > this.maxY) {
                time = 0f;
                // On respawn, x is drawn from a fixed -540 to 1080 range rather than from the view
                // width.
                curr_x = posX = nextRange(-540, 1080);
            }
            // The painter's paint carries this drop's opacity, faded by progress.
            painter.paint.setColor(withAlpha(Color.alpha(color) / 255f * progress, color));
            painter.setPosition(curr_x, curY, this.rainHeight);
        }
    }

    public static class HeavyRainPainter {
        public float x;
        public float y;
        public float length;
        public Paint paint;

        public HeavyRainPainter() {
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
            // The pivot (540, 960) is fixed and does not follow the view size. restore undoes the
            // rotation so it does not build up across drops, and the bitmap's top-left corner sits
            // length above y.
            canvas.rotate(15f, 540, 960);
            canvas.drawBitmap(bitmap, x, y - length, paint);
            canvas.restore();
        }
    }
}
