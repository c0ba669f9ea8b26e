package com.zalralor.ga;

import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;

/**
 * Stand-in for the analytics service, which is not here: each hit is only logged.
 */
public class GATrackingHelper {

    public static final String TAG = GATrackingHelper.class.getName();

    public static GAScreen getDetailScreenByController(String controller) {
        return new GAScreen(Strings.build(controller, "_detail"));
    }

    public static void trackComment(GAScreen screen) {
        L.d(TAG, Strings.build("comment on ", String.valueOf(screen)));
    }

    public static void trackPlayTrack() {
        L.d(TAG, "play track");
    }
}
