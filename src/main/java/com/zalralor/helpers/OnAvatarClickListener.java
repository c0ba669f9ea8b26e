/*
 * A click listener fixed at construction to one user. Each tap shows a new dialog titled with the
 * nickname, whose message is the user_device string formatted with the device id; its OK button
 * only dismisses it.
 */
package com.zalralor.helpers;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.blackhole.app_122540.R;

/**
 * A tap on a user's avatar shows a dialog naming that user.
 */
public class OnAvatarClickListener implements View.OnClickListener {

    private final Activity activity;
    private final String deviceId;
    private final String nickname;

    public OnAvatarClickListener(Activity activity, String deviceId, String nickname) {
        this.activity = activity;
        this.deviceId = deviceId;
        this.nickname = nickname;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(activity)
                .setTitle(nickname)
                .setMessage(activity.getString(R.string.user_device, deviceId))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
