package com.zalralor.mediaplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;

import com.blackhole.app_122540.R;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.devpackage.home.MediaPlayerTask;
import com.zalralor.framework.AbstractService;
import com.zalralor.helpers.L;
import com.zalralor.models.DataRow;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays a playlist: each item is downloaded into the cache by a DownloadThread and played from
 * that file by MediaPlayer once enough is buffered. States go to the observers on the main thread.
 */
public class MediaPlayerService extends AbstractService implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public static final String TAG = MediaPlayerService.class.getName();
    public static final int REWIND_MILLIS = 15000;

    private static final List<IMediaPlayerObserver> observers = new CopyOnWriteArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<DataRow> playlist = new ArrayList<>();
    private int current = -1;
    // Counts the items started, so a late callback can tell whether its download is current.
    private int plays;
    private MediaPlayerStates state = MediaPlayerStates.IDLE;
    private MediaPlayer mediaPlayer;
    private DownloadThread downloadThread;
    private MediaSessionCompat mediaSession;
    private boolean mpegStream;
    private String shoutCastSongTitle = "";

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            for (IMediaPlayerObserver observer : observers) {
                observer.handleNetworkStateChanged(info != null && info.isConnected());
            }
        }
    };

    public static void registerObserver(IMediaPlayerObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public static void unRegisterObserver(IMediaPlayerObserver observer) {
        observers.remove(observer);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaSession = new MediaSessionCompat(this, TAG);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        MediaPlayerTask.setMediaStreamer(this);
    }

    @Override
    public void onDestroy() {
        stop();
        unregisterReceiver(networkReceiver);
        mediaSession.release();
        MediaPlayerTask.setMediaStreamer(null);
        setState(MediaPlayerStates.DESTROYED);
        super.onDestroy();
    }

    public MediaSessionCompat.Token getMediaSessionToken() {
        return mediaSession.getSessionToken();
    }

    public void addPlaylist(List<DataRow> items) {
        playlist.addAll(items);
        notifyObservers(playlist.size() > 1 ? MediaPlayerStates.SHOW_NEXT : MediaPlayerStates.HIDE_NEXT);
    }

    /**
     * Plays the list from its first item, in place of the playlist before.
     */
    public void startStreamingList(List<DataRow> items) {
        playlist.clear();
        current = -1;
        addPlaylist(items);
        startStreaming();
    }

    /**
     * Plays the current item, or the first when none has played yet.
     */
    public void startStreaming() {
        if (!playlist.isEmpty()) {
            play(Math.max(current, 0));
        }
    }

    /**
     * Plays the item, added to the playlist unless an item with its guid is there.
     */
    public void startStreaming(DataRow item) {
        String guid = item.getValue(R.string.K_GUID);
        for (int i = 0; i < playlist.size(); i++) {
            if (guid != null && guid.equals(playlist.get(i).getValue(R.string.K_GUID))) {
                play(i);
                return;
            }
        }
        playlist.add(item);
        play(playlist.size() - 1);
    }

    /**
     * After the last item comes the first again.
     */
    public void playNextItem() {
        if (!playlist.isEmpty()) {
            play((current + 1) % playlist.size());
        }
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            setState(MediaPlayerStates.PAUSED);
        }
    }

    public void resume() {
        if (isPaused()) {
            mediaPlayer.start();
            setState(MediaPlayerStates.PLAYING);
        }
    }

    public void seekTo(int millis) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(millis);
        }
    }

    public void rewindPlus() {
        rewind(REWIND_MILLIS, MediaPlayerStates.REWIND_PLUS);
    }

    public void rewindMinus() {
        rewind(-REWIND_MILLIS, MediaPlayerStates.REWIND_MINUS);
    }

    private void rewind(int millis, MediaPlayerStates rewindState) {
        if (isPlaying() || isPaused()) {
            seekTo(Math.max(0, Math.min(mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition() + millis)));
            notifyObservers(rewindState);
        }
    }

    public DataRow getCurrentPlayingItem() {
        return current < 0 ? null : playlist.get(current);
    }

    public List<DataRow> getCurrentPlaylist() {
        return playlist;
    }

    public boolean isPlaying() {
        return state == MediaPlayerStates.PLAYING;
    }

    public boolean isPaused() {
        return state == MediaPlayerStates.PAUSED;
    }

    public MediaPlayerStates getPlayerState() {
        return state;
    }

    /**
     * True for a live MPEG stream: audio/mpeg answered without a length.
     */
    public boolean getMpegStream() {
        return mpegStream;
    }

    /**
     * The name a ShoutCast server gives the live stream (icy-name), or "".
     */
    public String getShoutCastSongTitle() {
        return shoutCastSongTitle;
    }

    /**
     * The position as m:ss.
     */
    public String getElapsedTime() {
        int seconds = mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition() / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The position in percent of the duration; 0 without one.
     */
    public int getProgress() {
        if (mediaPlayer == null || mediaPlayer.getDuration() <= 0) {
            return 0;
        }
        return (int) (100L * mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration());
    }

    private void play(int index) {
        stop();
        current = index;
        setState(MediaPlayerStates.LOADING);
        final int playId = ++plays;
        downloadThread = new DownloadThread(this, handler, playlist.get(index), new Runnable() {
            @Override
            public void run() {
                // A download replaced by another before it buffered is not played.
                if (playId == plays) {
                    startPlayer();
                }
            }
        });
        downloadThread.start();
    }

    /**
     * Runs once the download has buffered enough: reads the stream's kind and plays the file.
     */
    private void startPlayer() {
        URLConnection connection = downloadThread.getConnection();
        mpegStream = connection.getContentLength() < 0 && "audio/mpeg".equals(connection.getContentType());
        String name = connection.getHeaderField("icy-name");
        shoutCastSongTitle = name == null ? "" : name;
        if (mpegStream) {
            notifyObservers(MediaPlayerStates.REFRESH_TITLE);
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setDataSource(downloadThread.getPath());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            L.e(TAG, "cannot play " + downloadThread.getPath(), e);
            stop();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        setState(MediaPlayerStates.PLAYING);
    }

    /**
     * The next item follows; a single item ends the playback.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(MediaPlayerStates.COMPLETED);
        if (playlist.size() > 1) {
            playNextItem();
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        L.d(TAG, "player error " + what + "/" + extra);
        stop();
        return true;
    }

    /**
     * Ends the download and the player; the state becomes IDLE.
     */
    private void stop() {
        if (downloadThread != null) {
            downloadThread.done();
            downloadThread = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mpegStream = false;
        shoutCastSongTitle = "";
        if (state != MediaPlayerStates.IDLE) {
            setState(MediaPlayerStates.IDLE);
        }
    }

    private void setState(MediaPlayerStates newState) {
        state = newState;
        notifyObservers(newState);
    }

    /**
     * Also sends the events that leave the state as it is: SHOW_NEXT, HIDE_NEXT, REFRESH_TITLE,
     * REWIND_PLUS and REWIND_MINUS.
     */
    private void notifyObservers(MediaPlayerStates event) {
        for (IMediaPlayerObserver observer : observers) {
            observer.handleStateChanged(event);
        }
    }
}
