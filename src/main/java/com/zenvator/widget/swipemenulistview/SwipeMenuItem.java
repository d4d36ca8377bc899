package com.zenvator.widget.swipemenulistview;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * One action of a row's swipe menu: a titled cell of the given width and background.
 */
public class SwipeMenuItem {

    int id;
    String title;
    int titleColor = Color.WHITE;
    float titleSize;
    int width;
    Drawable background;

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setTitleSize(float titleSize) {
        this.titleSize = titleSize;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }
}
