/*
 * Scrolls a row of full-size child pages horizontally, and settles them on a page after each drag.
 * onInterceptTouchEvent watches each gesture and takes it over once the finger has moved past the
 * touch slop, more sideways than up or down; the children keep every other gesture. onTouchEvent
 * then moves the scroll position with the finger. On release it chooses a page from the fling
 * speed, or else the nearest page, and snapToScreen starts the scroller, which computeScroll
 * follows frame by frame. dispatchTouchEvent wraps all of this and hands releases that were not
 * page drags to the activity.
 */
package com.syteza.weather.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager: the children sit side by side, each one layout wide. A horizontal drag moves
 * the pages and on release they settle on the next, previous or nearest page.
 */
public class ScrollLayout extends ViewGroup {
    /**
     * Fling speed in px/s above which a release turns to the neighbouring page.
     */
    private static final int SNAP_VELOCITY = 600;
    /**
     * Length in milliseconds of the settle animation started by snapToScreen.
     */
    private static final int SNAP_DURATION = 400;

    /**
     * Runs the settle animation; computeScroll reads it on every frame, and a new touch aborts it.
     */
    private Scroller scroller;
    /**
     * Obtained on the first touch event that reaches onTouchEvent, and recycled on up or cancel,
     * so each gesture measures its own speed.
     */
    private VelocityTracker velocityTracker;
    /**
     * Distance in pixels the finger must travel sideways before a gesture counts as a page drag.
     */
    private int touchSlop;
    /**
     * Index of the page shown, or of the page being settled to; it is set as soon as an animation
     * starts, not when it ends.
     */
    private int curScreen = 0;
    // A horizontal page drag is in progress.
    private boolean dragging = false;
    /**
     * Where the gesture began; horizontal travel is compared with vertical travel from this point.
     */
    private float downX;
    private float downY;
    /**
     * X position already turned into scrolling; each move scrolls only by the distance from here.
     */
    private float lastMotionX;
    /**
     * Called with the target page by setToScreen and snapToScreen, even when the page does not
     * change.
     */
    private OnViewChangeListener viewChangeListener;
    private Activity activity;
    // Vertical offset of the pages, and the offset at which they count as scrolled to the top.
    private float topDistance;
    /**
     * dispatchTouchEvent compares this with topDistance before passing a release to the activity.
     */
    private int currentY;

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public interface OnViewChangeListener {
        void onViewChange(int view);
    }

    public void setOnViewChangeListener(OnViewChangeListener listener) {
        viewChangeListener = listener;
    }

    /**
     * The activity receives the release of every gesture that is not a page drag while the pages
     * are not scrolled past the top distance, so it can settle them vertically.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setTopDistance(float topDistance) {
        this.topDistance = topDistance;
    }

    public void setCurrentY(int y) {
        currentY = y;
    }

    public int getLayoutWidth() {
        return getWidth();
    }

    /**
     * True while a page drag or the settling after it runs.
     */
    public boolean isScrolling() {
        return dragging || !scroller.isFinished();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The sizes are used whatever the spec mode is, and each child is forced to exactly this
        // size, so each page is one layout wide; at 1080 px wide, every child measures 1080.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Places visible children side by side from x = 0; GONE children get no slot.
        int childLeft = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                int childWidth = child.getMeasuredWidth();
                child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
                childLeft += childWidth;
            }
        }
        // A jump made before the width was known, or a width change, lands on the page here.
        if (!dragging && scroller.isFinished()) {
            // Page 2 at width 1080 scrolls to x = 2160; this is skipped while a drag or an
            // animation owns the scroll position.
            scrollTo(curScreen * getWidth(), 0);
        }
    }

    /**
     * Jumps to the page without animation.
     */
    public void setToScreen(int whichScreen) {
        // Clamps into the page range: with 5 pages, 7 becomes 4 and -1 becomes 0; with no
        // children, min gives -1 and max brings it back to 0.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        // Without the abort, computeScroll would keep moving toward the old target and override
        // the jump.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        curScreen = whichScreen;
        scrollTo(whichScreen * getWidth(), 0);
        if (viewChangeListener != null) {
            viewChangeListener.onViewChange(curScreen);
        }
    }

    private void snapToScreen(int whichScreen) {
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        // Distance from the current scroll position to the page: at width 1080, scrollX 1300 and
        // target 1, delta is -220, an animation back to 1080.
        int delta = whichScreen * getWidth() - getScrollX();
        scroller.startScroll(getScrollX(), 0, delta, 0, SNAP_DURATION);
        curScreen = whichScreen;
        // The redraw calls computeScroll, which starts the animation frames.
        invalidate();
        if (viewChangeListener != null) {
            viewChangeListener.onViewChange(curScreen);
        }
    }

    private void snapToDestination() {
        int width = getWidth();
        if (width > 0) {
            // Adding half a width rounds to the nearest page: at width 1080, scrollX 1700 gives
            // 2240 / 1080 = 2, and scrollX 1600 gives 2140 / 1080 = 1; before layout the width is
            // 0, and no snap happens.
            snapToScreen((getScrollX() + width / 2) / width);
        }
    }

    @Override
    public void computeScroll() {
        // Returns false once the animation is done, which ends the chain of
        // postInvalidateOnAnimation frames.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Read both before and after dispatch: a release clears dragging during
        // super.dispatchTouchEvent, and a move can set it, so either value marks a page drag.
        boolean pageDrag = dragging;
        boolean handled = super.dispatchTouchEvent(ev);
        pageDrag |= dragging;
        // Only a release that was not a page drag, while the pages are not past topDistance, is
        // handed on, as the same event object.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && activity != null && !pageDrag
                && currentY <= topDistance) {
            activity.onTouchEvent(ev);
        }
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            // While nothing is settling, intercept returns false here, so the children receive the
            // down.
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastMotionX = downX;
                // A touch during settling catches the pages and drags them on.
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    float xDiff = Math.abs(ev.getX() - downX);
                    float yDiff = Math.abs(ev.getY() - downY);
                    // Once this is true, intercept returns true, so the rest of the gesture goes
                    // to onTouchEvent and the children get a cancel.
                    if (xDiff > touchSlop && xDiff > yDiff) {
                        dragging = true;
                        // Starting from the current x keeps the slop distance from showing up as a
                        // jump.
                        lastMotionX = ev.getX();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // onTouchEvent also gets gestures that no child took, from their down onward.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                    dragging = true;
                }
                downX = x;
                downY = ev.getY();
                lastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // Same drag test as in onInterceptTouchEvent, for touches that land where no child
                // handles them.
                if (!dragging && Math.abs(x - downX) > touchSlop
                        && Math.abs(x - downX) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    lastMotionX = x;
                }
                if (dragging) {
                    if (!scroller.isFinished()) {
                        scroller.abortAnimation();
                    }
                    // Positive when the finger moves left, which scrolls toward later pages: from
                    // lastMotionX 500 to x 479.6, the delta is (int) 20.4 = 20, and lastMotionX
                    // becomes 480, so the 0.4 left over counts on the next move.
                    int deltaX = (int) (lastMotionX - x);
                    scrollBy(deltaX, 0);
                    lastMotionX -= deltaX;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Speed in px/s; a positive speed is a finger moving right, which turns back
                    // one page.
                    velocityTracker.computeCurrentVelocity(1000);
                    int velocityX = (int) velocityTracker.getXVelocity();
                    dragging = false;
                    // A fling at the first or last page has no neighbour in that direction, so it
                    // falls back to the nearest page.
                    if (velocityX > SNAP_VELOCITY && curScreen > 0) {
                        snapToScreen(curScreen - 1);
                    } else if (velocityX < -SNAP_VELOCITY && curScreen < getChildCount() - 1) {
                        snapToScreen(curScreen + 1);
                    } else {
                        snapToDestination();
                    }
                }
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    snapToDestination();
                }
                recycleVelocityTracker();
                break;
        }
        // Claims every event, so the whole gesture keeps arriving here.
        return true;
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
