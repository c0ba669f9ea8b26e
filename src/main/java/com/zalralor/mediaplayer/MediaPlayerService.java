package com.zalralor.mediaplayer;

import android.support.v4.media.session.MediaSessionCompat;

import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.framework.AbstractService;
import com.zalralor.models.DataRow;

import java.util.List;

// SKELETON: filled in under issue 4.
public class MediaPlayerService extends AbstractService {
    public static void registerObserver(IMediaPlayerObserver observer) {}
    public static void unRegisterObserver(IMediaPlayerObserver observer) {}
    public MediaSessionCompat.Token getMediaSessionToken() { return null; }
    public void addPlaylist(List<DataRow> playlist) {}
    public void startStreaming() {}
    public void startStreaming(DataRow item) {}
    public void startStreamingList(List<DataRow> list) {}
    public void pause() {}
    public void resume() {}
    public void playNextItem() {}
    public DataRow getCurrentPlayingItem() { return null; }
    public List<DataRow> getCurrentPlaylist() { return null; }
    public boolean getMpegStream() { return false; }
    public String getShoutCastSongTitle() { return ""; }
    public boolean isPlaying() { return false; }
    public boolean isPaused() { return false; }
    public void seekTo(int millis) {}
    public MediaPlayerStates getPlayerState() { return MediaPlayerStates.IDLE; }
    public String getElapsedTime() { return ""; }
    public int getProgress() { return 0; }
    public void rewindPlus() {}
    public void rewindMinus() {}
}
