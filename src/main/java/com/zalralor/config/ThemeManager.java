package com.zalralor.config;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.blackhole.app_122540.R;
import com.zalralor.framework.BaseDetailMvpActivity;

/**
 * Theme colours from the config's theme section, written as #RRGGBB or #AARRGGBB.
 */
public class ThemeManager {

    private static final ThemeManager instance = new ThemeManager();

    public static final Factory FACTORY = new Factory();

    public static ThemeManager get() {
        return instance;
    }

    public int getColor(int keyResId) {
        return Color.parseColor(ConfigManager.get().getData(R.string.K_THEME_DATA).getValue(keyResId));
    }

    /**
     * Builds themed drawables.
     */
    public static class Factory {

        /**
         * The navigation bar colour; a translucent one is at 60% opacity.
         */
        public Drawable newActionBarBackground(boolean translucent) {
            ColorDrawable drawable = new ColorDrawable(get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR));
            if (translucent) {
                drawable.setAlpha(BaseDetailMvpActivity.BG_ALPHA);
            }
            return drawable;
        }
    }
}
