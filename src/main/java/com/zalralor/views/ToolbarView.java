package com.zalralor.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

/**
 * Toolbar holding its own title view (@id/toolbar_title), with a switchable background and icon
 * colour.
 */
public class ToolbarView extends Toolbar {

    public ToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBg(Drawable background) {
        setBackground(background);
    }

    /**
     * Tints the navigation icon, if there is one.
     */
    public void setIconsColor(int color) {
        Drawable icon = getNavigationIcon();
        if (icon != null) {
            icon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
