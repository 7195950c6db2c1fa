package com.syteza.weather.AnimationView;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

/**
 * A falling circle whose position and heading change on every draw, so one instance holds the
 * state of one flake across frames.
 */
class DenseSnowFlake {
    private final RandomUtil random;
    private final Point position;
    private final float flakeSize;
    private final float increment;
    private float angle;
    private final Paint paint;

    DenseSnowFlake(RandomUtil random, Point position, float angle, float increment, float flakeSize, Paint paint) {
        this.random = random;
        this.position = position;
        this.angle = angle;
        this.increment = increment;
        this.flakeSize = flakeSize;
        this.paint = paint;
    }

    private boolean isOnScreen(int width, int height) {
        int x = this.position.x;
        int y = this.position.y;
        // The left and top edges allow the flake to sit one radius plus a pixel off-screen, and
        // the bottom edge allows it until its top passes the edge. The right edge requires the
        // whole circle to be inside.
        return x >= -flakeSize - 1.0f && x + flakeSize <= width && y >= -flakeSize - 1.0f
                && y - flakeSize < height;
    }

    private void move(int width, int height) {
        double x = this.position.x + this.increment * Math.cos(this.angle);
        double y = this.position.y + this.increment * Math.sin(this.angle);
        // Heading wobbles by at most 0.0025 rad per frame, so the drift bends slowly.
        this.angle += random.nextRange(-25.0f, 25.0f) / 10000.0f;
        // Truncating to int means a step of less than one pixel moves the flake a whole pixel or
        // not at all.
        this.position.set(((int)x), ((int)y));
        if(this.isOnScreen(width, height)) {
            return;
        }

        this.respawn(width);
    }

    // Puts the flake back just above the top edge, heading roughly straight down.
    private void respawn(int width) {
        this.position.x = this.random.nextInt(width);
        // The cast truncates toward zero, so for a radius of 10.5 the value -11.5 becomes -11.
        // That still passes the top-edge check, so the flake is not respawned again at once.
        this.position.y = ((int)(-flakeSize - 1.0f));
        // If nextFloat(MAX_DEGREE) stays within 0..MAX_DEGREE, the heading is π/2 ± 0.05 rad,
        // which points down because screen y grows downward.
        this.angle = this.random.nextFloat(MAX_DEGREE) / MAX_DEGREE * 0.1f + 1.5707964f - 0.05f;
    }

    public static DenseSnowFlake create(int width, int height, Paint paint) {
        RandomUtil random = new RandomUtil();
        int x = random.nextInt(width);
        int y = random.nextInt(height);
        Point position = new Point(x, y);
        float angle = random.nextFloat(MAX_DEGREE) / MAX_DEGREE * 0.1f + 1.5707964f - 0.05f;
        // This is the speed in pixels per frame, between 5 and 12.
        float increment = random.nextRange(MIN_SPEED, MAX_SPEED);
        float flakeSize = random.nextRange(MIN_SNOWFLAKE_SIZE, MAX_SNOWFLAKE_SIZE);
        return new DenseSnowFlake(random, position, angle, increment, flakeSize, paint);
    }

    /**
     * Each draw call also advances the flake one step.
     */
    public void draw(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        this.move(width, height);
        canvas.drawCircle(this.position.x, this.position.y, this.flakeSize, this.paint);
    }

    /**
     * These are radii passed to drawCircle.
     */
    private static final float MIN_SNOWFLAKE_SIZE = 10.0f;
    private static final float MAX_SNOWFLAKE_SIZE = 20.0f;
    private static final float MAX_DEGREE = 25.0f;
    private static final float MIN_SPEED = 5.0f;
    private static final float MAX_SPEED = 12.0f;
}
