package com.syteza.weather.widget.dragslidelist;

import android.graphics.drawable.Drawable;

/**
 * A button of a SlideMenu, shown at the right edge of a row swiped to the left. The icon is the
 * button face, drawn to fit over the background colour, with the title on top.
 */
public class SlideMenuItem extends MenuItem2 {
    int backgroundColor;

    private SlideMenuItem() {
    }

    public static class SlideMenuItemBuilder {
        private final SlideMenuItem item = new SlideMenuItem();

        public SlideMenuItemBuilder setWidth(int width) {
            item.width = width;
            return this;
        }

        public SlideMenuItemBuilder setIcon(Drawable icon) {
            item.fitDrawable = icon;
            return this;
        }

        public SlideMenuItemBuilder setTitle(String title) {
            item.text = title;
            return this;
        }

        public SlideMenuItemBuilder setTitleColor(int color) {
            item.textColor = color;
            return this;
        }

        public SlideMenuItemBuilder setBackgroundColor(int color) {
            item.backgroundColor = color;
            return this;
        }

        public SlideMenuItemBuilder setTextSize(int size) {
            item.textSize = size;
            return this;
        }

        public SlideMenuItem build() {
            return item;
        }
    }
}
