package com.zalralor.devpackage.home;

import com.zalralor.mediaplayer.MediaPlayerService;

// SKELETON: filled in under issue 4.
public class MediaPlayerTask {
    public static MediaPlayerService getMediaStreamer() { return null; }
}
