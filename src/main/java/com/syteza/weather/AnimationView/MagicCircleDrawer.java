/*
 * Fills a shape made of four cubic Bézier segments that starts as a circle of radius 50 and
 * deforms through five phases as progress runs from 0 to 1. A repeating Animation started from the
 * constructor writes its interpolated time into progress and invalidates the view. onDraw then
 * picks the phase, rebuilds the curve points and fills the path. Each phase first replays the
 * previous phase at that phase's end value, so the points at any progress are the sum of all
 * completed phases plus the current partial one. The Animation runs in REVERSE mode, so the shape
 * deforms forward and then back in an endless loop.
 */
package com.syteza.weather.AnimationView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class MagicCircleDrawer extends View {

    private Paint paint;
    private Path path;
    private ArcCurve arcTop, arcBottom;
    private SideCurve sideLeft, sideRight;

    private int width;
    private int height;
    private int centerX;
    private int centerY;

    private float step;
    private float arcControl;
    private float arcOffset;
    private float controlLength;
    private float radius;
    private float drawWidth;
    private float progress;

    /**
     * Constant for approximating a quarter circle with one cubic Bézier: each control point sits
     * radius * kappa from its anchor along the tangent, which is about 27.6 px here.
     */
    private float kappa = 0.55191502449f;

    public MagicCircleDrawer(Context context) {
        this(context, null);
    }

    public MagicCircleDrawer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MagicCircleDrawer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
        startLoop();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(0xfffe626d);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
        path = new Path();
        arcTop = new ArcCurve();
        arcBottom = new ArcCurve();
        sideLeft = new SideCurve();
        sideRight = new SideCurve();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
        centerX = width / 2;
        centerY = height / 2;
        // The radius is fixed at 50 px whatever the view size. From it follow controlLength ≈
        // 27.6, step 50, arcOffset 30, arcControl ≈ 12.4 and drawWidth = width - 100.
        radius = 50;
        controlLength = radius * kappa;
        step = radius;
        arcOffset = radius * 0.6f;
        arcControl = controlLength * 0.45f;
        drawWidth = width - radius - radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        path.reset();
        // The curves are built around (0, 0), and this translation puts that centre 50 px in from
        // the top-left corner so the starting circle fits inside the view.
        canvas.translate(radius, radius);
        if (progress >= 0 && progress <= 0.2) {
            drawPhaseOne(progress);
        } else if (progress > 0.2 && progress <= 0.5) {
            drawPhaseTwo(progress);
        } else if (progress > 0.5 && progress <= 0.8) {
            drawPhaseThree(progress);
        } else if (progress > 0.8 && progress <= 0.9) {
            drawPhaseFour(progress);
        } else if (progress > 0.9 && progress <= 1) {
            drawPhaseFive(progress);
        }
        // The path starts at sideLeft (0, r), passes arcTop (r, 0), sideRight (0, -r) and
        // arcBottom (-r, 0), then closes at the start. Each segment uses one control point on each
        // side of the anchors it joins.
        path.moveTo(sideLeft.anchorX, sideLeft.anchorY);
        path.cubicTo(sideLeft.controlB.x, sideLeft.controlB.y,
                arcTop.controlBottom.x, arcTop.controlBottom.y, arcTop.anchorX, arcTop.anchorY);
        path.cubicTo(arcTop.controlTop.x, arcTop.controlTop.y
                , sideRight.controlB.x, sideRight.controlB.y, sideRight.anchorX, sideRight.anchorY);
        path.cubicTo(sideRight.controlA.x, sideRight.controlA.y, arcBottom.controlTop.x
                , arcBottom.controlTop.y, arcBottom.anchorX, arcBottom.anchorY);
        path.cubicTo(arcBottom.controlBottom.x, arcBottom.controlBottom.y, sideLeft.controlA.x
                , sideLeft.controlA.y, sideLeft.anchorX, sideLeft.anchorY);
        canvas.drawPath(path, paint);
    }

    /**
     * Restores the circle: the anchors lie on the axes at distance radius, and the control points
     * sit ±controlLength along each tangent. Every phase starts from this state through
     * drawPhaseOne.
     */
    private void resetCurves() {
        sideLeft.setY(radius);
        sideRight.setY(-radius);
        sideLeft.anchorX = sideRight.anchorX = 0;
        sideLeft.controlA.x = sideRight.controlA.x = -controlLength;
        sideLeft.controlB.x = sideRight.controlB.x = controlLength;
        arcTop.setX(radius);
        arcBottom.setX(-radius);
        arcTop.anchorY = arcBottom.anchorY = 0;
        arcTop.controlTop.y = arcBottom.controlTop.y = -controlLength;
        arcTop.controlBottom.y = arcBottom.controlBottom.y = controlLength;
    }

    private void drawPhaseOne(float progress) {
        resetCurves();
        // arcTop moves right by up to one step: at progress 0.1 its x is 50 + 50 * 0.1 * 5 = 75,
        // and at 0.2 it is 100.
        arcTop.setX(radius + step * progress * 5);
    }

    private void drawPhaseTwo(float progress) {
        //do the work was done in last phase
        drawPhaseOne(0.2f);
        //compute current progress by linear interpolation
        float currentProgress = (progress - 0.2f) * (1 / (0.5f - 0.2f));
        // Over this phase both side points move right by up to 25 px, and both arcs lengthen their
        // vertical handles by up to arcControl each way. For example, progress 0.35 gives 0.5, a
        // 12.5 px shift.
        sideLeft.shiftX(step / 2 * currentProgress);
        sideRight.shiftX(step / 2 * currentProgress);
        arcTop.spreadY(arcControl * currentProgress);
        arcBottom.spreadY(arcControl * currentProgress);
    }

    private void drawPhaseThree(float progress) {
        drawPhaseTwo(0.5f);
        // Maps 0.5..0.8 onto 0..1. The sides move another 25 px (50 px in all), the arc handles
        // shrink back to circle length, and arcBottom follows right by up to 25 px.
        float currentProgress = (progress - 0.5f) * (1 / (0.8f - 0.5f));
        sideLeft.shiftX(step / 2 * currentProgress);
        sideRight.shiftX(step / 2 * currentProgress);
        arcTop.spreadY(-arcControl * currentProgress);
        arcBottom.spreadY(-arcControl * currentProgress);
        arcBottom.shiftX(step / 2 * currentProgress);
    }

    private void drawPhaseFour(float progress) {
        drawPhaseThree(0.8f);
        // Maps 0.8..0.9 onto 0..1 by the factor 10. arcBottom moves another 25 px, so at 0.9 its x
        // is -50 + 25 + 25 = 0.
        float currentProgress = (progress - 0.8f) * 10;
        arcBottom.shiftX(step / 2 * currentProgress);
    }

    private void drawPhaseFive(float progress) {
        drawPhaseFour(0.9f);
        // sin(π·t) for t from 0 to 1 peaks at progress 0.95, so arcBottom overshoots right by up
        // to 0.2 * radius = 10 px and is back at x = 0 by progress 1.
        double currentProgress = Math.sin(Math.PI * (progress - 0.9f) * 10);
        arcBottom.shiftX((float) (currentProgress * (0.2f * radius)));
    }

    public void startLoop() {
        path.reset();
        progress = 0;
        MorphAnimation morphAnimation = new MorphAnimation();
        // Each sweep takes 5 s with ease-in-out timing; infinite REVERSE repeats make progress go
        // from 0 to 1, then from 1 to 0, again and again.
        morphAnimation.setDuration(5000);
        morphAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        morphAnimation.setRepeatCount(Animation.INFINITE);
        morphAnimation.setRepeatMode(Animation.REVERSE);
        startAnimation(morphAnimation);
    }

    private class MorphAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Storing the interpolated time and invalidating makes the next onDraw rebuild the
            // path at that point.
            progress = interpolatedTime;
            Log.e("animdebug", "applyTransformation: "+progress );
            invalidate();
        }
    }

    /**
     * An anchor with two control points that share its x, one above and one below. setX places all
     * three, spreadY pushes the two controls apart vertically, and shiftX moves all three
     * sideways.
     */
    class ArcCurve {
        public float anchorX, anchorY;
        public PointF controlTop = new PointF();
        public PointF controlBottom = new PointF();

        public void setX(float x) {
            anchorX = x;
            controlTop.x = x;
            controlBottom.x = x;
        }

        public void spreadY(float distance) {
            controlTop.y -= distance;
            controlBottom.y += distance;
        }

        public void shiftX(float distance) {
            anchorX += distance;
            controlTop.x += distance;
            controlBottom.x += distance;
        }
    }

    /**
     * An anchor with two control points that share its y and lie to either side of it
     * horizontally; setY places all three and shiftX moves them together.
     */
    class SideCurve {
        public float anchorX, anchorY;
        public PointF controlA = new PointF();
        public PointF controlB = new PointF();

        public void setY(float y) {
            anchorY = y;
            controlA.y = y;
            controlB.y = y;
        }

        public void shiftX(float distance) {
            anchorX += distance;
            controlA.x += distance;
            controlB.x += distance;
        }
    }

}
