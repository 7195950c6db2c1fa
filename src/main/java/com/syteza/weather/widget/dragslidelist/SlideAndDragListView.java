/*
 * Runs ahead of DragListView's touch handling, with a small state machine in mode. While a row is
 * open, every gesture is used up here: a down on a menu button arms a click, which fires if the
 * release lands on the same button, and a down anywhere else closes the row. With no row open, a
 * move past the slop that is leftward and mostly sideways, starting on a wrapped row, starts a
 * slide; the row follows the finger and opens if it is released past half the menu width. All
 * other gestures go to DragListView and ListView as usual. MenuAdapter wraps each row in an
 * ItemView that holds the menu buttons behind it, and it clears openItem when that view is reused.
 */
package com.syteza.weather.widget.dragslidelist;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * A DragListView whose rows slide to the left under a horizontal swipe to show the SlideMenu at
 * their right edge. Each row view of the adapter is wrapped in a frame holding the menu behind it.
 * A tap on a menu button closes the row and reports the button with direction -1; a tap anywhere
 * else while a row is open only closes it.
 */
public class SlideAndDragListView extends DragListView {

    /**
     * The direction passed is always -1 here, since only left swipes open the menu.
     */
    public interface OnMenuItemClickListener {
        /** Returns 2 to delete the item. */
        int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction);
    }

    public interface OnItemDeleteListener {
        void onItemDelete(View view, int position);
    }

    public interface OnListItemClickListener {
        void onListItemClick(View v, int position);
    }

    /**
     * No gesture has been claimed; events go on to the list and to dragging.
     */
    private static final int MODE_NONE = 0;
    /**
     * The row under the down is following the finger sideways.
     */
    private static final int MODE_SLIDE = 1;
    /**
     * The gesture began on a button of the open row.
     */
    private static final int MODE_MENU = 2;
    /**
     * The gesture began elsewhere while a row was open; it only closes the row and is swallowed.
     */
    private static final int MODE_IGNORE = 3;

    private SlideMenu menu;
    private OnMenuItemClickListener menuItemClickListener;
    private OnItemDeleteListener itemDeleteListener;
    private OnListItemClickListener listItemClickListener;

    private int mode = MODE_NONE;
    private float downX, downY;
    /**
     * List position under the down; it is used for the click and for finding the row to slide, and
     * is INVALID_POSITION when the down is not on a row.
     */
    private int downPosition = INVALID_POSITION;
    /**
     * Set once the slop is first passed, so the slide test runs only once per gesture and no click
     * is reported.
     */
    private boolean moved;
    /**
     * Button under the down in MODE_MENU; the release must land on the same index.
     */
    private int menuButton;
    private ItemView slideItem;
    /**
     * The row now open, or null; a down with a row open closes it first, so at most one row is
     * open.
     */
    private ItemView openItem;

    public SlideAndDragListView(Context context) {
        super(context);
    }

    public SlideAndDragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenu(SlideMenu menu) {
        this.menu = menu;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    public void setOnItemDeleteListener(OnItemDeleteListener listener) {
        itemDeleteListener = listener;
    }

    public void setOnListItemClickListener(OnListItemClickListener listener) {
        listItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The list's own adapter becomes the wrapper, and DragListView.moveTo unwraps it to reach
        // the inner adapter.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Starts a due long-press drag before dragStarted is tested below, so a late move becomes
        // a drag, not a slide.
        checkLongPress(ev);
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning without super keeps the list and the drag logic from seeing this
                // gesture at all.
                if (openItem != null) {
                    menuButton = menuButtonAt(x, y);
                    if (menuButton >= 0) {
                        mode = MODE_MENU;
                    } else {
                        mode = MODE_IGNORE;
                        closeMenu();
                    }
                    return true;
                }
                mode = MODE_NONE;
                moved = false;
                downX = x;
                downY = y;
                downPosition = pointToPosition((int) x, (int) y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_MENU || mode == MODE_IGNORE) {
                    return true;
                }
                if (mode == MODE_NONE && !moved && !dragStarted
                        && (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop)) {
                    moved = true;
                    // For an invalid downPosition the index is out of range, and getChildAt
                    // returns null, which fails the ItemView test.
                    View child = getChildAt(downPosition - getFirstVisiblePosition());
                    // If this test fails, moved is still set and mode stays MODE_NONE, so the
                    // gesture carries on as a list scroll or drag.
                    if (x < downX && Math.abs(x - downX) > Math.abs(y - downY) && menu != null
                            && menu.getWidth() > 0 && child instanceof ItemView) {
                        mode = MODE_SLIDE;
                        slideItem = (ItemView) child;
                        // A copy turned into a cancel makes ListView and DragListView drop their
                        // press, scroll and long-press tracking.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }
                if (mode == MODE_SLIDE) {
                    // Keeps the offset between minus the menu width and 0: with a 240 px menu, a
                    // finger 300 px left of the down gives -240, and any point right of the down
                    // gives 0.
                    slideItem.slide(Math.max(-menu.getWidth(), Math.min(0, x - downX)));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (mode == MODE_IGNORE) {
                    mode = MODE_NONE;
                    return true;
                }
                if (mode == MODE_MENU) {
                    mode = MODE_NONE;
                    if (up && menuButtonAt(x, y) == menuButton) {
                        clickMenu(menuButton);
                    }
                    return true;
                }
                if (mode == MODE_SLIDE) {
                    mode = MODE_NONE;
                    int width = menu.getWidth();
                    // Only a release opens the row, not a cancel: with width 240, a translation of
                    // -130 is at most -120 and opens, while -100 closes.
                    boolean open = up && slideItem.row.getTranslationX() <= -width / 2f;
                    slideItem.slide(open ? -width : 0);
                    openItem = open ? slideItem : null;
                    return true;
                }
                // Lets the list finish the gesture first, which also ends any drag, and then
                // reports the click itself.
                super.dispatchTouchEvent(ev);
                View child = getChildAt(downPosition - getFirstVisiblePosition());
                // A click counts only when the finger never passed the slop and no drag began; it
                // is reported for the position under the down.
                if (up && !moved && !dragStarted && child instanceof ItemView
                        && listItemClickListener != null) {
                    listItemClickListener.onListItemClick(((ItemView) child).row, downPosition);
                }
                return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Index in the menu of the button of the open row under (x, y), or -1. */
    private int menuButtonAt(float x, float y) {
        // Only the open row's height can hit a button.
        if (y < openItem.getTop() || y >= openItem.getBottom()) {
            return -1;
        }
        // Same placement as ItemBackGroundLayout: from the right edge inward, in add order.
        float right = openItem.getRight();
        // With the open row's right edge at 1080 and widths 200 and 160, button 0 covers 880 to
        // 1079 and button 1 covers 720 to 879, so x = 800 gives 1.
        for (int i = 0; i < menu.items.size(); i++) {
            int width = menu.items.get(i).width;
            if (x >= right - width && x < right) {
                return i;
            }
            right -= width;
        }
        return -1;
    }

    private void closeMenu() {
        openItem.slide(0);
        openItem = null;
    }

    private void clickMenu(int button) {
        ItemView item = openItem;
        // The position is read before the row closes, and is INVALID_POSITION if the view no
        // longer shows an item.
        int position = getPositionForView(item);
        closeMenu();
        if (menuItemClickListener == null || position == INVALID_POSITION) {
            return;
        }
        // The index counts in menu.items order and picks the matching view from the row's menu
        // layout.
        View buttonView = item.menuLayout.getItemViews().get(button);
        if (menuItemClickListener.onMenuItemClick(buttonView, position, button, -1) == 2
                && itemDeleteListener != null) {
            itemDeleteListener.onItemDelete(item.row, position);
        }
    }

    /** A row view with the menu laid out behind it. */
    private class ItemView extends FrameLayout {
        final ItemBackGroundLayout menuLayout;
        View row;

        /**
         * The buttons are built from the menu as it is at construction; a menu set later does not
         * change existing wrappers.
         */
        ItemView(Context context) {
            super(context);
            menuLayout = new ItemBackGroundLayout(context);
            // Added first, so it lies beneath the row, which FrameLayout draws after it.
            addView(menuLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (menu != null) {
                for (SlideMenuItem item : menu.items) {
                    menuLayout.addMenuItem(item).setBackgroundColor(item.backgroundColor);
                }
            }
        }

        /**
         * The row is swapped only when the adapter returns a different view; it fills the width
         * and keeps its own height, or wraps its content.
         */
        void setRow(View view) {
            if (row != view) {
                if (row != null) {
                    removeView(row);
                }
                row = view;
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                addView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
                        lp != null ? lp.height : LayoutParams.WRAP_CONTENT));
            }
        }

        /**
         * Moves only the row; the menu behind it is hidden whenever the row is closed.
         */
        void slide(float offset) {
            row.setTranslationX(offset);
            menuLayout.setVisibility(offset == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /** Hands out the adapter's rows wrapped in an ItemView; everything else is passed through. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is always an ItemView made here, and the inner adapter gets back the
            // row inside it to reuse.
            ItemView item = (ItemView) convertView;
            View row = adapter.getView(position, item == null ? null : item.row, parent);
            if (item == null) {
                item = new ItemView(getContext());
            }
            item.setRow(row);
            // A rebound row starts closed.
            item.slide(0);
            // The view now shows another item, so it can no longer be the open row.
            if (item == openItem) {
                openItem = null;
            }
            return item;
        }

        /**
         * DragListView.moveTo reaches the inner adapter through this, to call
         * notifyDataSetChanged.
         */
        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers are registered on the inner adapter, so its change notices refresh this
            // list directly.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
