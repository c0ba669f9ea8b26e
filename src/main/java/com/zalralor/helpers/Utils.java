package com.zalralor.helpers;

import com.blackhole.app_122540.R;

import java.util.UUID;

public class Utils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static int getDeviceWidth() {
        return App.get().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The drawable shown where an image is missing or failed to load.
     */
    public static int getPlaceholderId() {
        return R.drawable.placeholder;
    }

    /**
     * This install's id, made once and kept in the preferences; the backend counts likes by it.
     */
    public static synchronized String getDeviceId() {
        PreferenceManager prefMan = PreferenceManager.get();
        String id = prefMan.getString("device_id");
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefMan.setString("device_id", id);
        }
        return id;
    }
}
