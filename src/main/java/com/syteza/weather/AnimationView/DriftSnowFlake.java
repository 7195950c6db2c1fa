/*
 * Models one slow, small snow flake that falls almost straight down by a fixed step per frame
 * while its heading wanders slowly. It is drawn as a filled circle with a paint shared by its
 * view. Each draw reads the canvas size, moves the flake, respawns it just above the top edge once
 * it leaves the area, and then paints it.
 */
package com.syteza.weather.AnimationView;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

class DriftSnowFlake {

    public static DriftSnowFlake create(final int width, final int height, final Paint paint) {
        RandomUtil random = new RandomUtil();
        final int x = random.nextInt(width);
        final int y = random.nextInt(height);
        final Point position = new Point(x, y);
        // The angle lies in [π/2 − 0.05, π/2 + 0.05) radians. The canvas y axis points down, so
        // sin gives nearly the whole step downward and cos only a small sideways drift.
        final float angle = random.nextFloat(25) / 25 * 0.1f + (float) Math.PI / 2 - 0.05f;
        final float increment = random.nextRange(2, 4);
        final float flakeSize = random.nextRange(7, 20);
        return new DriftSnowFlake(random, position, angle, increment, flakeSize, paint);
    }

    private final RandomUtil random;
    private final Point position;
    private float angle;
    private final float increment;
    private final float flakeSize;
    private final Paint paint;

    DriftSnowFlake(final RandomUtil random, final Point position, final float angle,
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
        // This is a random walk of up to ±0.0025 radians per frame and it is not clamped; only
        // reset restores a near-vertical heading.
        angle += random.nextRange(-25, 25) / 10000;
        position.set((int) newX, (int) newY);
        if (!isInside(width, height)) {
            reset(width);
        }
    }

    private boolean isInside(final int width, final int height) {
        final int x = position.x;
        final int y = position.y;
        return x >= -flakeSize - 1 &&
                x + flakeSize <= width &&
                y >= -flakeSize - 1 && y - flakeSize < height;
    }

    private void reset(final int width) {
        position.x = random.nextInt(width);
        // The cast truncates toward zero, so the start y is never below the limit tested in
        // isInside. A respawned flake therefore passes that check and enters from just above the
        // top edge.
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
