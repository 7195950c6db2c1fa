/*
 * Drives thirty SandFlake grains, created on the first onSizeChanged call and drawn in list order
 * on each frame; draw ignores progress and always returns true. The grains are spread over the
 * view width and over a height capped at 300 dp, so they start and respawn within the top band of
 * a tall view.
 */
package com.syteza.weather.AnimationView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;

import com.syteza.weather.R;

import java.util.ArrayList;

public class SandView extends AnimationEffect {


    private GradientDrawable background;
    private int width;
    private int height;
    private Paint paint;
    private RandomUtil random = new RandomUtil();


    private ArrayList<SandFlake> flakes;
    private Bitmap sandBitmap;

    public SandView(Context context, boolean isNight) {
        super(context, isNight);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFF1B671);
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(random.nextInt(255));
        flakes = new ArrayList<SandFlake>();
    }

    @Override
    public boolean draw(Canvas canvas, float progress) {
        drawFlakes(canvas);
        return true;
    }

    private void drawFlakes(Canvas canvas) {
        for (SandFlake sandFlake : flakes) {
            sandFlake.draw(canvas,sandBitmap);
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {

        if (this.width != width || this.height != height) {
            // The cap is 300 dp converted to pixels. For example, at a density of 3 it is 900, so
            // a 1920-pixel view stores 900 while a 600-pixel view keeps 600.
            int h = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    300,
                    context.getResources().getDisplayMetrics());
            this.width = width;
            this.height = (height > h) ? h : height;
            if (background != null) {
                background.setBounds(0, 0, width, height);
            }
        }
        initFlakes();
    }

    private void initFlakes() {

        if (flakes.size() == 0) {

            for (int i = 0; i < 30; i++) {
                flakes.add(SandFlake.create(width, height,i));
            }

            // The sand bitmap is decoded only once, together with the first batch of grains, and
            // then passed to every grain's draw.
            if(sandBitmap == null){
                sandBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.sand_bg);
            }
        }


    }


}
