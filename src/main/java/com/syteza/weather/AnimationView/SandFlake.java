/*
 * Models one sand grain that moves mostly sideways across the canvas while pulsing in and out of
 * view. Each draw advances a step counter, turns it into an alpha through computeAlpha, and
 * respawns the grain when the pulse ends. It then moves the grain and paints a filled circle with
 * the grain's own paint. Leaving the canvas also triggers a respawn, which picks a point inside
 * the area size given at creation and restarts the pulse from alpha 0.
 */
package com.syteza.weather.AnimationView;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.Log;

class SandFlake {
    private final RandomUtil random;
    private Point position;
    private float angle;
    private final float increment;
    private final float flakeSize;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int areaWidth,areaHeight;
    private long elapsedMillis = 0;

    SandFlake(final RandomUtil random, final Point position, final float angle,
              final float increment, final float flakeSize,int width,int height,int index) {
        this.random = random;
        this.position = position;
        this.angle = angle;
        this.increment = increment;
        this.flakeSize = flakeSize;
        this.areaWidth = width;
        this.areaHeight = height;
        this.paint.setColor(0xFFF1B671);
        this.paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(random.nextInt(255));
        this.index = index;

    }

    private long stepMillis = 0;
    private int index = -1;



    public static SandFlake create(final int width, final int height,int index) {
        Log.d("sandFlake", "reset width: " + width + " height:" + height);
        RandomUtil random = new RandomUtil();
        final int x = random.nextInt(width);
        final int y = random.nextInt(height);

        final Point position = new Point(x, y);
        // The angle lies in [π/2 − 0.5, π/2 + 0.5) radians. move applies sin to x and cos to y, so
        // at π/2 the grain moves its full increment to the right with no vertical change.
        final float angle = random.nextFloat(25) / 25 * 1f + (float) Math.PI / 2 - 0.5f;
        final float increment = random.nextRange(4, 8);
        final float flakeSize = random.nextRange(4, 10);
        return new SandFlake(random, position, angle, increment, flakeSize, width, height,index);
    }

    private void move(final int width, final int height) {
        final double newY = position.y + increment * Math.cos(angle);
        final double newX = position.x + increment * Math.sin(angle);

        angle += random.nextRange(-25, 25) / 10000;
        position.set((int) newX, (int) newY);
        if (!isInside(width, height)) {
            reset();
        }
    }

    private boolean isInside(final int width, final int height) {
        final int x = position.x;
        final int y = position.y;
        // The whole circle must stay inside the left, right and top edges, while at the bottom its
        // centre may sit up to its size below the edge.
        return x >= flakeSize &&
                x + flakeSize <= width &&
                y >= flakeSize && y - flakeSize < height;

    }


    private void reset(){
        int x = random.nextInt(areaWidth);
        int y = random.nextInt(areaHeight);
        position.x = x ;
        position.y = y ;
        // Alpha 0 here makes the next draw skip the random start offset, so only the first cycle
        // after creation begins part-way through.
        paint.setAlpha(0);
        elapsedMillis = 0;
        stepMillis = 0;
        Log.d("fogfall"+index, "resetStatus x:"+x+" y:"+y);
    }

    // Fades in over the first 200 ms, stays opaque until 400 ms, then fades out until 600 ms.
    private int computeAlpha() {
        // The count moves per call, not by clock: draw adds 5 and the first call after stepMillis
        // was picked adds it once as a start offset, so a cycle lasts up to 120 frames.
        elapsedMillis += (stepMillis);
        stepMillis = 0;

        int ret = -1;
        double curTime = 0;
        // Both fades share one parabola, 4t(1 − t). The range 0–200 maps to t from 0 to 0.5 and
        // rises; 400–600 maps to t from 0.5 to 1 and falls. For example, 100 and 500 both give
        // alpha 191.
        if ((elapsedMillis >= 0 && elapsedMillis < 200) ||( elapsedMillis > 400 &&  elapsedMillis < 600)) {
            if(elapsedMillis >= 0 && elapsedMillis < 200) {
                curTime = ((double) elapsedMillis / 400);
            }else if (elapsedMillis > 400 &&  elapsedMillis < 600){
                curTime = (double) (elapsedMillis - 200) / 400;
            }
            ret = (int)(255 * (-4 * curTime * curTime + 4 * curTime));

        } else if (elapsedMillis >= 200 && elapsedMillis <= 400) {
            ret =  255;

        } else {
            // 600 and beyond returns -1, which tells draw to respawn the grain.
            ret = -1;
            Log.d("fogfall" + index, "return -1");
        }
        return ret;
    }

    public void draw(final Canvas canvas, Bitmap sandBitmap) {
        if (elapsedMillis == 0) {
            if(paint.getAlpha() != 0) {
                // i is 0 or 1, and a 1 adds 400, so the grain starts in either its fade-in or its
                // fade-out phase. For example, alpha 127 with i 1 gives 499, and after the first
                // +5 the count is 504, which is fading out.
                int i = random.nextInt(2);
                // A grain that starts more opaque starts further into its cycle: 0 to 200 more.
                stepMillis = (long) (i * 400 + (paint.getAlpha() / 255.0) * 200.0);
                Log.d("fogfall" + index, "i: " + i);
            }else{
	          	stepMillis = 0;
	        }


            Log.d("fogfall" + index, "baseMillis: " + stepMillis + " countMillis:" + elapsedMillis);
        }

        elapsedMillis +=5;

        int alpha = computeAlpha();
        // After a respawn the grain is still moved and drawn this frame, but with the alpha 0 set
        // by reset.
        if (alpha == -1) {
            reset();
        } else {
            paint.setAlpha(alpha);
            Log.d("fogfall" + index, "countMillis: " + elapsedMillis + " alpha:" + alpha);
        }
        final int width = canvas.getWidth();
        final int height = canvas.getHeight();
        move(width, height);
        canvas.drawCircle(position.x, position.y, flakeSize, paint);
    }
}
