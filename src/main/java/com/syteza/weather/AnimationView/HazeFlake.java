/*
 * One fog particle: a disc that drifts mostly to the right on a slowly wandering heading while its
 * opacity rises and falls on a timed curve. create picks a random position, heading, speed and
 * radius. Each draw adds 5 to a clock, turns the clock into an opacity with nextAlpha, then moves
 * the disc and paints it. When the curve ends or the disc leaves the canvas bounds, reset moves it
 * to a random spot with the clock and alpha at zero, and the next cycle's first draw adds a start
 * offset taken from the current alpha.
 */
package com.syteza.weather.AnimationView;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.Log;

class HazeFlake {
    private final RandomUtil random;// 随机数实例

    private Point position;// 坐标类 1.
    private float angle;// 弧度角度 2.
    private final float increment;// 速度 3.
    private final float flakeSize;// 半径 4.

    /**
     * Advances by 5 per draw, plus baseMillis once as a start offset on the first nextAlpha call
     * of a cycle.
     */
    private long elapsedMillis = 0;// 用于计算时间，每次绘制加5
    private long baseMillis = 0;// 基础时间

    /**
     * This is the size given at creation; reset picks new positions inside it, while move checks
     * bounds against the canvas size.
     */
    private int width;// 画布宽
    private int height;// 画布高
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int index;// 编号

    HazeFlake(RandomUtil random, Point position, float angle, float increment, float flakeSize, int width, int height, int index) {
        this.random = random;// 随机数对象

        // 各参数
        this.position = position;
        this.angle = angle;
        this.increment = increment;
        this.flakeSize = flakeSize;

        this.width = width;
        this.height = height;

        this.index = index;

        paint.setColor(0xff939eae);
        paint.setStyle(Paint.Style.FILL);
        // This random starting alpha sets the start offset on the first draw.
        paint.setAlpha(random.nextInt(255));
    }

    /**
     * 创建HazeFlake 实例对象
     * @param width 宽
     * @param height 高
     * @param index 编号
     */
    public static HazeFlake create(int width, int height, int index) {
        Log.d("SnowFlake", "reset width: " + width + " height:" + height);

        // 随机实例初始化
        RandomUtil random = new RandomUtil();

        // 坐标 1.
        // 画布内随机位置
        final int x = random.nextInt(width);
        final int y = random.nextInt(height);

        Point position = new Point(
                x,// 画布上的x轴位置
                y// 画布上的y轴位置
        );

        // 弧度角度 2.
        // 在 π/2 - 0.05 ～ π/2 + 0.05 之间随机
        float angle = random.nextFloat(25f) / 25f * 0.1f + (float) (Math.PI / 2) - 0.05f;

        // 速度 3.
        // 随机 2 ~ 4
        final float increment = random.nextRange(2f, 4f);

        // 半径 4.
        // 随机 4 ~ 12
        final float flakeSize = random.nextRange(4f, 12f);

        return new HazeFlake(random, position, angle, increment, flakeSize, width, height, index);
    }

    /**
     * 移动方法
     * @param width 画布宽
     * @param height 画布高
     */
    private void move(int width, int height) {
        // With angle near π/2, cos is near 0 and sin near 1, so y barely changes and x grows by
        // about increment pixels.
        double y = position.y + increment * Math.cos(angle);

        // The int cast in position.set truncates, so a y change of +0.15 is lost while -0.15
        // lowers y by one pixel.
        double x = position.x + increment * Math.sin(angle);

        // 转换角度
        angle += random.nextRange(-25F, 25F) / 10000.0f;

        // x，y传入
        position.set((int) x, (int) y);

        // 越界重置坐标点
        if (!isInside(width, height)) {
            reset();
        }
    }

    /**
     * A disc within flakeSize of the left, right or top edge counts as outside, so one placed
     * there is reset on its next move.
     */
    private boolean isInside(int width, int height) {
        // 传入坐标
        int x = position.x;
        int y = position.y;

        // 外部检测
        return (x >= flakeSize && x + flakeSize <= width
                && y >= flakeSize && y - flakeSize < height);
    }

    private int nextAlpha() {
        // 累加基础时间
        elapsedMillis += baseMillis;
        baseMillis = 0;

        // 透明度 范围：0 ～ 255
        int alpha;

        double fakeTime = 0;

        // 在 0 ～ 100，150 ～ 250 ms走下列逻辑
        if (elapsedMillis >= 0 && elapsedMillis < 100
                || elapsedMillis > 150 && elapsedMillis < 250) {

            // Example: elapsed 50 gives fakeTime 0.25 and alpha (int)(255 × 0.75) = 191; the
            // fade-out branch subtracts 50, so elapsed 200 also gives 0.75 and 191.
            if (elapsedMillis >= 0 && elapsedMillis < 100) {
                fakeTime = elapsedMillis / 200.0;
            } else if (elapsedMillis > 150 && elapsedMillis < 250) {
                fakeTime = (elapsedMillis - 50) / 200.0;
            }
            // y = -4x^2 + 4x
            alpha = (int) (255 * (-4 * fakeTime * fakeTime + 4 * fakeTime));

        } else if (elapsedMillis >= 100 && elapsedMillis <= 150) {// 在 100 ～ 150 ms时透明度为255
            alpha = 255;
        } else {
            Log.d("fogfall" + index, "return -1");
            // From 250 on the curve is finished, and -1 tells draw to reset the flake.
            return -1;
        }

        return alpha;
    }

    /**
     * Zeroing alpha and the clock makes the next draw start the curve at elapsed 5 with no offset,
     * so alpha begins at 24.
     */
    private void reset() {
        final int x = random.nextInt(width);
        final int y = random.nextInt(height);
        position.x = x;
        position.y = y;

        // 透明度设置
        paint.setAlpha(0);
        // 基础时间
        elapsedMillis = baseMillis = 0;

        Log.d("fogfall" + index, "resetStatus x:" + x + " y:" + y);
    }

    public void draw(Canvas canvas) {
        if (elapsedMillis == 0) {
            if (paint.getAlpha() != 0) {
                int i = random.nextInt(2);
                // Example: alpha 128 and i 0 give an offset of (long)50.2 = 50, so the clock reads
                // 55 and alpha is 203; i 1 adds 150 and starts in the fade-out half.
                baseMillis = (long) (i * 150L + paint.getAlpha() / 255.0 * 100.0);

                Log.d("fogfall" + index, "i: " + i);
            } else {
                baseMillis = 0;
            }
            Log.d("fogfall" + index, "baseMillis: " + baseMillis + " countMillis:" + elapsedMillis);
        }

        // 累计时间增加
        elapsedMillis = elapsedMillis + 5;

        // 透明度
        int alpha = nextAlpha();

        if (alpha == -1) {
            reset();
        } else {
            paint.setAlpha(alpha);
            Log.d("fogfall" + index, "countMillis: " + elapsedMillis + " alpha:" + alpha);
        }

        // 画布属性
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // 移动
        move(width, height);

        // 传入原点与半径
        canvas.drawCircle(position.x, position.y, flakeSize, paint);
    }
}
