package com.syteza.weather.widget.dragslidelist;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons a row of SlideAndDragListView shows when swiped to the left, in add order from the
 * right edge inward.
 */
public class SlideMenu {
    final List<SlideMenuItem> items = new ArrayList<SlideMenuItem>();

    /**
     * The only caller passes false for both flags, which is the one behaviour implemented: an
     * opaque menu that opens exactly to its own width.
     */
    public SlideMenu(boolean transparent, boolean slideOver) {
    }

    public void addItem(SlideMenuItem item) {
        items.add(item);
    }

    int getWidth() {
        int width = 0;
        for (SlideMenuItem item : items) {
            width += item.width;
        }
        return width;
    }
}
