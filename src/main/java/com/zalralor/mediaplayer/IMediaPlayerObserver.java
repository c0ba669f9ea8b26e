package com.zalralor.mediaplayer;

import com.zalralor.constants.MediaPlayerStates;

/**
 * Told of the media player's state changes and of network changes.
 */
public interface IMediaPlayerObserver {

    void handleStateChanged(MediaPlayerStates state);

    void handleNetworkStateChanged(boolean isConnected);
}
