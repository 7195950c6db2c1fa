/*
 * Models one large, fast snow flake. Each draw reads the canvas size and moves the flake 10–15 px
 * along a heading close to straight down. Once the flake leaves the area, it is respawned just
 * above the top edge at a random x. It is painted as a circle of radius 20–25 with the paint its
 * view shares.
 */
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
        // The heading stays within 0.05 rad of π/2. Because y grows downward, increment 12 at π/2
        // + 0.05, for example, moves about 11.99 down and 0.6 left before the coordinates are
        // truncated to ints.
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
        // Each frame nudges the heading by up to ±0.0025 rad; only reset brings it back near
        // vertical.
        angle += random.nextRange(-25, 25) / 10000;
        position.set((int) newX, (int) newY);
        if (!isInside(width, height)) {
            reset(width);
        }
    }

    private boolean isInside(final int width, final int height) {
        final int x = position.x;
        final int y = position.y;
        // The x test needs the circle's right edge inside the width. The y test lets the centre go
        // up to the flake's size below the bottom before the flake counts as gone.
        return x >= -flakeSize - 1 &&
                x + flakeSize <= width &&
                y >= -flakeSize - 1 && y - flakeSize < height;
    }

    private void reset(final int width) {
        position.x = random.nextInt(width);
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
