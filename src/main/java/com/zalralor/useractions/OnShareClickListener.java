/*
 * Builds a plain-text ACTION_SEND intent whose text is the API URL for the item and opens it
 * through the system chooser; the activity's title becomes the subject and the screen is only
 * logged.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.blackhole.app_122540.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.ga.GAScreen;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;

/**
 * Opens the system share sheet with a link to the item.
 */
public class OnShareClickListener implements View.OnClickListener {

    public static final String TAG = OnShareClickListener.class.getName();

    private final Activity activity;
    private final String guid;
    private final String shareType;
    private final GAScreen screen;

    public OnShareClickListener(Activity activity, String guid, String shareType, GAScreen screen) {
        this.activity = activity;
        this.guid = guid;
        this.shareType = shareType;
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        L.d(TAG, Strings.build("share from ", String.valueOf(screen)));
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, activity.getTitle());
        // The path "<shareType>/<guid>" goes through getApiUrl; the detail test expects the shared
        // text to end in "app/track-1".
        send.putExtra(Intent.EXTRA_TEXT, ConfigManager.get().getApiUrl(Strings.build(shareType, "/", guid)));
        // createChooser shows the picker titled with the share string instead of letting a default
        // app take the intent.
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share)));
    }
}
