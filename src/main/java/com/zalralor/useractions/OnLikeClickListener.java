package com.zalralor.useractions;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Utils;

/**
 * Reads and toggles this device's like of an item at the backend; the count and state go to the
 * callback on the main thread.
 */
public class OnLikeClickListener implements View.OnClickListener, HttpClient.Callback {

    private final Activity activity;
    private final String guid;
    private final String controller;
    private final OnUserActionLiked callback;

    public OnLikeClickListener(Activity activity, String guid, String controller, OnUserActionLiked callback) {
        this.activity = activity;
        this.guid = guid;
        this.controller = controller;
        this.callback = callback;
    }

    public void getLikesCount() {
        HttpClient.get().requestAsync(false, ConfigManager.get().getApiUrl("likes"), this,
                "controller", controller, "guid", guid, "device", Utils.getDeviceId());
    }

    @Override
    public void onClick(View v) {
        HttpClient.get().requestAsync(true, ConfigManager.get().getApiUrl("likes"), this,
                "controller", controller, "guid", guid, "device", Utils.getDeviceId());
    }

    /**
     * A failed call or a closed screen changes nothing.
     */
    @Override
    public void onResult(String body) {
        if (body == null || activity.isFinishing()) {
            return;
        }
        JsonObject json = JsonParser.parseString(body).getAsJsonObject();
        callback.onLikedSuccess(json.get("count").getAsInt(), json.get("liked").getAsBoolean());
    }
}
