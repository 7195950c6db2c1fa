package com.syteza.weather.widget.dragslidelist;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.Collections;
import java.util.List;

/**
 * A ListView whose rows are reordered by a long press and a vertical drag. While the finger moves
 * over other rows the held item moves through the given list, so the list already holds the new
 * order when onDragStop is called.
 */
public class DragListView extends ListView {

    public interface DragListener {
        void onDragStart(int position);

        void onDragMove(int position);

        void onDragStop(int position);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    protected final int touchSlop;
    private DragListener dragListener;
    private List<?> dragList;
    /** Row a long press is waiting on. */
    private int pressPosition = INVALID_POSITION;
    /** Row being dragged. */
    private int dragPosition = INVALID_POSITION;
    /** Whether the current gesture became a drag. */
    boolean dragStarted;
    private long downTime;
    private float downX, downY;

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            startDrag();
        }
    };

    public DragListView(Context context) {
        this(context, null);
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The list must be the one the adapter shows; its items are moved while dragging.
     */
    public void setOnDragListener(DragListener listener, List<?> list) {
        dragListener = listener;
        dragList = list;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return onDragTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    /**
     * Starts the drag if a long press is due by the event's time but its callback has not run yet.
     */
    void checkLongPress(MotionEvent ev) {
        if (pressPosition != INVALID_POSITION && ev.getActionMasked() != MotionEvent.ACTION_DOWN
                && ev.getEventTime() - downTime >= ViewConfiguration.getLongPressTimeout()) {
            startDrag();
        }
    }

    /** Returns true while a drag owns the gesture. */
    private boolean onDragTouchEvent(MotionEvent ev) {
        checkLongPress(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handler.removeCallbacks(longPress);
                dragStarted = false;
                downTime = ev.getEventTime();
                downX = ev.getX();
                downY = ev.getY();
                pressPosition = dragListener == null || dragList == null ? INVALID_POSITION
                        : pointToPosition((int) downX, (int) downY);
                if (pressPosition != INVALID_POSITION) {
                    handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (dragPosition != INVALID_POSITION) {
                    moveTo(pointToPosition((int) ev.getX(), (int) ev.getY()));
                    return true;
                }
                if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
                    cancelPress();
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancelPress();
                if (dragPosition != INVALID_POSITION) {
                    int position = dragPosition;
                    dragPosition = INVALID_POSITION;
                    requestLayout();
                    dragListener.onDragStop(position);
                    return true;
                }
                return false;
        }
        return dragPosition != INVALID_POSITION;
    }

    private void cancelPress() {
        handler.removeCallbacks(longPress);
        pressPosition = INVALID_POSITION;
    }

    private void startDrag() {
        if (pressPosition == INVALID_POSITION) {
            return;
        }
        dragPosition = pressPosition;
        pressPosition = INVALID_POSITION;
        handler.removeCallbacks(longPress);
        dragStarted = true;
        // The list stops tracking this gesture as a press or scroll.
        long now = SystemClock.uptimeMillis();
        MotionEvent cancel = MotionEvent.obtain(downTime, now, MotionEvent.ACTION_CANCEL, downX, downY, 0);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        requestLayout();
        dragListener.onDragStart(dragPosition);
    }

    private void moveTo(int position) {
        if (position == INVALID_POSITION || position == dragPosition || position >= dragList.size()) {
            return;
        }
        if (dragPosition < position) {
            Collections.rotate(dragList.subList(dragPosition, position + 1), -1);
        } else {
            Collections.rotate(dragList.subList(position, dragPosition + 1), 1);
        }
        dragPosition = position;
        ListAdapter adapter = getAdapter();
        while (adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
        dragListener.onDragMove(position);
    }

    /** The held row is shown half transparent. */
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(getFirstVisiblePosition() + i == dragPosition ? 0.5f : 1f);
        }
    }
}
