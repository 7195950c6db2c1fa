package com.syteza.weather.AnimationView;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

class SnowFlake {

    public static SnowFlake create(final int width, final int height, final Paint paint) {
        RandomUtil random = new RandomUtil();
        final int x = random.nextInt(width);
        final int y = random.nextInt(height);
        final Point position = new Point(x, y);
        // Angle stays within 0.05 rad of π/2; with cos for x and sin for y, flakes fall almost
        // straight down at 10–15 px per frame.
        final float angle = random.nextFloat(25) / 25 * 0.1f + (float) Math.PI / 2 - 0.05f;
        final float increment = random.nextRange(10, 15);
        final float flakeSize = random.nextRange(20, 25);
        return new SnowFlake(random, position, angle, increment, flakeSize, paint);
    }

    private final RandomUtil random;
    private final Point position;
    private float angle;
    private final float increment;
    private final float flakeSize;
    private final Paint paint;

    SnowFlake(final RandomUtil random, final Point position, final float angle,
              final float increment, final float flakeSize, final Paint paint) {
        this.random = random;
        this.position = position;
        this.angle = angle;
        this.increment = increment;
        this.flakeSize = flakeSize;
        this.paint = paint;
    }

    private void move(final int width, final int height) {
        final double newX = position.x + increment * Math.cos(angle);
        final double newY = position.y + increment * Math.sin(angle);
        // Float division keeps the drift to at most ±0.0025 rad per frame.
        angle += random.nextRange(-25, 25) / 10000;
        position.set((int) newX, (int) newY);
        if (!isInside(width, height)) {
            reset(width);
        }
    }

    private boolean isInside(final int width, final int height) {
        final int x = position.x;
        final int y = position.y;
        // The upper bound admits y = -flakeSize - 1, which is exactly where reset puts a flake; a
        // tighter bound would reset it again every frame.
        return x >= -flakeSize - 1 &&
                x + flakeSize <= width &&
                y >= -flakeSize - 1 && y - flakeSize < height;
    }

    /**
     * Respawns just above the top edge at a random x across the current canvas width, with a new
     * near-vertical angle.
     */
    private void reset(final int width) {
        position.x = (int) (random.nextInt(width));
        position.y = (int) (-flakeSize - 1);
        angle = random.nextFloat(25) / 25 * 0.1f + (float) Math.PI / 2 - 0.05f;
    }

    public void draw(final Canvas canvas) {
        final int width = canvas.getWidth();
        final int height = canvas.getHeight();
        move(width, height);
        canvas.drawCircle(position.x, position.y, flakeSize, paint);
    }
}

/**
 * A falling circle whose position and heading change on every draw, so one instance holds the
 * state of one flake across frames.
 */
class Snowflake {
    private final RandomUtil random;
    private final Point position;
    private final float flakeSize;
    private final float increment;
    private float angle;
    private final Paint paint;

    Snowflake(RandomUtil random, Point position, float angle, float increment, float flakeSize, Paint paint) {
        super();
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
        return x >= -flakeSize - 1.0f && x + flakeSize <= ((float)width) && y >= -flakeSize - 1.0f
                && y - flakeSize < height;
    }

    private void move(int width, int height) {
        double x = this.position.x + this.increment * Math.cos(((double)this.angle));
        double y = this.position.y + this.increment * Math.sin(((double)this.angle));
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

    public static Snowflake create(int width, int height, Paint paint) {
        RandomUtil random = new RandomUtil();
        int x = random.nextInt(width);
        int y = random.nextInt(height);
        Point position = new Point(x, y);
        float angle = random.nextFloat(MAX_DEGREE) / MAX_DEGREE * 0.1f + 1.5707964f - 0.05f;
        // This is the speed in pixels per frame, between 5 and 12.
        float increment = random.nextRange(MIN_FLAKE_SIZE_RATIO, MAX_FLAKE_SIZE_RATIO);
        float flakeSize = random.nextRange(MIN_SNOWFLAKE_SIZE, MAX_SNOWFLAKE_SIZE);
        return new Snowflake(random, position, angle, increment, flakeSize, paint);
    }

    /**
     * Each draw call also advances the flake one step.
     */
    public void draw(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        this.move(width, height);
        canvas.drawCircle(((float)this.position.x), ((float)this.position.y), this.flakeSize, this.paint);
    }

    /**
     * These are radii passed to drawCircle.
     */
    private static final float MIN_SNOWFLAKE_SIZE = 10.0f;
    private static final float MAX_SNOWFLAKE_SIZE = 20.0f;
    private static final float MAX_DEGREE = 25.0f;
    private static final float MIN_FLAKE_SIZE_RATIO = 5.0f;
    private static final float MAX_FLAKE_SIZE_RATIO = 12.0f;
}
