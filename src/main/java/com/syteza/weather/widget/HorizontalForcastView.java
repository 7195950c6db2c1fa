package com.syteza.weather.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Horizontally scrolling row of the views an adapter supplies, one per item. The row is rebuilt
 * whenever the adapter reports a data change, and a tap on an item goes to the item click
 * listener (which receives no AdapterView, as this is not one).
 */
public class HorizontalForcastView extends HorizontalScrollView {
    private LinearLayout itemContainer;
    private ListAdapter adapter;
    private AdapterView.OnItemClickListener itemClickListener;
    private int touchSlop;
    private float downX;
    private float downY;
    private boolean directionKnown;

    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillItems();
        }

        @Override
        public void onInvalidated() {
            fillItems();
        }
    };

    public HorizontalForcastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        itemContainer = new LinearLayout(context);
        itemContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(itemContainer, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        itemContainer.removeAllViews();
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        fillItems();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Asks the adapter for every item, offering the view already at that position for reuse.
     */
    private void fillItems() {
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = i < itemContainer.getChildCount() ? itemContainer.getChildAt(i) : null;
            View item = adapter.getView(i, old, itemContainer);
            if (item != old) {
                if (old != null) {
                    itemContainer.removeViewAt(i);
                }
                itemContainer.addView(item, i);
            }
            final int position = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null && adapter != null
                            && position < adapter.getCount()) {
                        itemClickListener.onItemClick(null, v, position,
                                adapter.getItemId(position));
                    }
                }
            });
        }
        if (itemContainer.getChildCount() > count) {
            itemContainer.removeViews(count, itemContainer.getChildCount() - count);
        }
    }

    /**
     * A gesture that starts on the row belongs to it, so the enclosing pager does not take
     * horizontal drags; once the finger moves mainly vertically the enclosing views may take it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                directionKnown = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!directionKnown) {
                    float dx = Math.abs(ev.getX() - downX);
                    float dy = Math.abs(ev.getY() - downY);
                    if (dy > touchSlop && dy > dx) {
                        directionKnown = true;
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else if (dx > touchSlop) {
                        directionKnown = true;
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
