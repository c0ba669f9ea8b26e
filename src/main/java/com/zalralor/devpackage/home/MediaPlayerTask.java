package com.zalralor.devpackage.home;

import android.content.Context;
import android.content.Intent;

import com.zalralor.mediaplayer.MediaPlayerNotificationService;
import com.zalralor.mediaplayer.MediaPlayerService;

/**
 * Starts the media player and its notification; the running player registers itself here.
 */
public class MediaPlayerTask {

    private static MediaPlayerService mediaStreamer;

    public static void start(Context context) {
        context.startService(new Intent(context, MediaPlayerService.class));
        context.startService(new Intent(context, MediaPlayerNotificationService.class));
    }

    /**
     * Null while no player runs.
     */
    public static MediaPlayerService getMediaStreamer() {
        return mediaStreamer;
    }

    public static void setMediaStreamer(MediaPlayerService service) {
        mediaStreamer = service;
    }
}
