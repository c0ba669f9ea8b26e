package com.zalralor.helpers;

import android.app.Activity;
import android.content.Intent;

/**
 * Finishes a Twitter sign-in (Twitter itself is a service not rebuilt here): a successful result
 * keeps the account it carries.
 */
public class TwitterHelper {

    public static final String PREF_SCREEN_NAME = "twitter_screen_name";

    public static void proceedTwitterOperation(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            PreferenceManager.get().setString(PREF_SCREEN_NAME, data.getStringExtra("screen_name"));
        }
    }
}
