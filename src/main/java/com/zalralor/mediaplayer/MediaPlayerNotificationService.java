/*
 * Shows a foreground notification with custom media controls and turns taps on its buttons into
 * calls on a MediaPlayerHelper. The inner observer, registered in onCreate, receives player state
 * changes: the first PLAYING state builds the notification and enters the foreground, and later
 * states edit the shared RemoteViews and repost through the shared builder. Button taps come back
 * as intents to this service, and onStartCommand dispatches them by action string. A non-null
 * notification field is the shared signal that a notification is showing. The builder exists once
 * it is set, and removeNotification clears it and releases the WiFi lock.
 */
package com.zalralor.mediaplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.blackhole.app_122540.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.devpackage.music.MusicDetailActivity;
import com.zalralor.framework.AbstractService;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

public class MediaPlayerNotificationService extends AbstractService {

    /**
     * The hash code of TAG doubles as the notification id for startForeground, notify and cancel,
     * so all three address the same notification.
     */
    public static final String TAG = MediaPlayerNotificationService.class.getName();

    /**
     * Actions carried by the PendingIntents on the notification buttons; onStartCommand matches
     * them with equals and ignores any other action.
     */
    public static final String ACTION_PLAY = "com.zalralor.devpackage.ACTION_PLAY";
    public static final String ACTION_PAUSE = "com.zalralor.devpackage.ACTION_PAUSE";
    public static final String ACTION_REWIND_PLUS = "com.zalralor.devpackage.ACTION_PLUS";
    public static final String ACTION_REWIND_MINUS = "com.zalralor.devpackage.ACTION_MINUS";
    public static final String ACTION_NEXT = "com.zalralor.devpackage.ACTION_NEXT";
    public static final String ACTION_CANCEL = "com.zalralor.devpackage.ACTION_CANCEL";
    /**
     * Registered as a channel in onCreate on Android O and later, and set on the builder in
     * createNotification on the same versions, so both must use this id.
     */
    private static final String CHANNEL_ID = "channel_audio";

    /**
     * Set by buildNotification, clearNotification and updateNotification and nulled by
     * removeNotification; the observer treats null as no notification shown and skips updates.
     */
    private Notification notification;
    /**
     * Created only in createNotification and reused by every later rebuild, so the ticker, content
     * intent and views set earlier carry over.
     */
    private NotificationCompat.Builder mBuilder;
    /**
     * Created lazily once and then mutated in place; edits only reach the screen after the builder
     * is rebuilt and notify is called.
     */
    private RemoteViews notificationPlayer;
    private NotificationManager notificationMan;
    private WifiManager.WifiLock wifiLock;
    /**
     * Held in a field so the same instance registered in onCreate is the one unregistered in
     * onDestroy.
     */
    private MediaPlayerObserverImpl observer = new MediaPlayerObserverImpl();
    private MediaPlayerHelper mediaPlayerHelper;

    public void onCreate() {
        super.onCreate();
        mediaPlayerHelper = new MediaPlayerHelper();
        mediaPlayerHelper.registerObserver(observer);
        notificationMan = (NotificationManager) App.get().getSystemService(
                Context.NOTIFICATION_SERVICE);

        // The channel gets no sound, and its vibration pattern holds a single zero-length delay.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String appName = getResources().getString(io.rover.R.string.app_name);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, appName,
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setVibrationPattern(new long[]{0L});
            channel.enableVibration(true);
            channel.setSound(null, null);
            notificationMan.createNotificationChannel(channel);
        }
        L.d(TAG, "onCreate()");
    }

    public void onDestroy() {
        // Removing the notification first drops the foreground state and the WiFi lock before the
        // observer is detached.
        removeNotification();
        mediaPlayerHelper.unRegisterObserver(observer);
        stopSelf();
        super.onDestroy();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // A null intent, as after a START_STICKY restart, falls through and dispatches nothing.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_PLAY.equals(action)) {
                // Checking isPlaying first makes togglePlay move only in the requested direction,
                // so a play tap while already playing does nothing.
                if (!mediaPlayerHelper.isPlaying()) {
                    mediaPlayerHelper.togglePlay();
                    GATrackingHelper.trackPlayTrack();
                }
            } else if (ACTION_PAUSE.equals(action)) {
                if (mediaPlayerHelper.isPlaying()) {
                    mediaPlayerHelper.togglePlay();
                }
            } else if (ACTION_NEXT.equals(action)) {
                mediaPlayerHelper.playNextItem();
            } else if (ACTION_CANCEL.equals(action)) {
                // Once the notification is removed, later observer states other than PLAYING find
                // it null and no longer repost it.
                mediaPlayerHelper.pause();
                removeNotification();
            } else if (ACTION_REWIND_PLUS.equals(action)) {
                mediaPlayerHelper.rewindPlus();
            } else if(ACTION_REWIND_MINUS.equals(action)) {
                mediaPlayerHelper.rewindMinus();
            }
        }
        return START_STICKY;
    }

    private void showPlay() {
        // Does nothing before buildNotificationPlayer has created the views.
        if (notificationPlayer != null) {
            notificationPlayer.setViewVisibility(R.id.pause_button, View.GONE);
            notificationPlayer.setViewVisibility(R.id.play_button, View.VISIBLE);
        }
    }

    private void showPause() {
        if (notificationPlayer != null) {
            notificationPlayer.setViewVisibility(R.id.play_button, View.GONE);
            notificationPlayer.setViewVisibility(R.id.pause_button, View.VISIBLE);
        }
    }

    private void buildNotification() {
        DataRow item = mediaPlayerHelper.getCurrentPlayingItem();
        // With no current item, both the builder and the notification field are left as they were.
        if (item == null) {
            return;
        }
        String guid = item.getValue(R.string.K_GUID);
        String title = item.getValue(R.string.K_TITLE);
        String artist = item.getValue(R.string.K_ARTIST);
        String imageUrl = UrlUtils.getListImageUrl(item);
        String tickerText = buildTickerText(artist, title);
        mBuilder.setTicker(tickerText);
        mBuilder.setCustomBigContentView(buildNotificationPlayer(artist, title, imageUrl));
        // Taps open MusicDetailActivity when the has_music_section preference is true, otherwise
        // HomeActivity.
        Class<?> activityClass = prefMan.getBoolean("has_music_section") ? MusicDetailActivity.class
                : HomeActivity.class;
        Intent notificationIntent = new Intent(this, activityClass);
        notificationIntent.putExtra("guid", guid);
        notificationIntent.putExtra("artist", artist);
        notificationIntent.putExtra("song", title);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // on each rebuild, so a tap carries the current track's guid, artist and title.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(contentIntent);
        notification = mBuilder.build();
    }

    private void clearNotification() {
        // A placeholder with an empty artist, the loading text as title and a null URL, so no
        // image load starts, is posted at once.
        mBuilder.setContent(buildNotificationPlayer("", getString(R.string.loading), null));
        notification = mBuilder.build();
        updateNotification();
    }
    
    private String buildTickerText(String artist, String title) {
        // Joins the now_playing text, a space, the title, " - " and the artist; for example, title
        // "Song" and artist "Band" give now_playing followed by " Song - Band".
        return Strings.build(getResources().getString(R.string.now_playing), " ", title, " ", "-", " ", artist);
    }

    private RemoteViews buildNotificationPlayer(String artist, String title, String imageUrl) {
        if (notificationPlayer == null) {
            notificationPlayer = new RemoteViews(getApplicationContext().getPackageName(),
                    R.layout.notification_player);
        }

        notificationPlayer.setTextViewText(R.id.track, title);
        notificationPlayer.setTextViewText(R.id.artist, artist);
        // The thumbnail is reset to the app icon on every rebuild, so an old track's artwork never
        // remains while the new image loads.
        notificationPlayer.setImageViewResource(R.id.thumbnail, R.drawable.notification_icon);

        if (!Utils.isEmpty(imageUrl)) {
            // The memory cache is skipped, so each rebuild fetches the bitmap from the disk cache
            // or the network; on failure Glide shows the placeholder returned by
            // Utils.getPlaceholderId.
            Glide.with(getApplicationContext()).load(imageUrl).asBitmap().centerCrop().skipMemoryCache(true)
                    .error(Utils.getPlaceholderId()).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new SimpleTarget<Bitmap>() {

                        // Runs later, possibly after the track or notification has changed; it
                        // reposts through the shared builder only while a notification is shown.
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> aGlideAnimation) {
                            notificationPlayer.setImageViewBitmap(R.id.thumbnail, bitmap);
                            if (notification != null) {
                                updateNotification();
                            }
                        }

                    });
        }

        // Shows pause while playing and play otherwise, so the visible button is always the one
        // that changes the current state.
        if (mediaPlayerHelper.isPlaying()) {
            showPause();
        } else {
            showPlay();
        }

        // The next button appears only for playlists of more than one item: a count of 1 hides it,
        // 2 shows it.
        if(mediaPlayerHelper.getPlaylistCount() > 1) {
            notificationPlayer.setViewVisibility(R.id.next_button, View.VISIBLE);
        } else {
            notificationPlayer.setViewVisibility(R.id.next_button, View.GONE);
        }

        // All six service PendingIntents use request code 0 but stay distinct, because
        // Intent.filterEquals compares their differing actions.
        Intent play = new Intent(this, MediaPlayerNotificationService.class);
        play.setAction(ACTION_PLAY);
        PendingIntent pendingPlayIntent = PendingIntent.getService(this, 0, play, 0);
        notificationPlayer.setOnClickPendingIntent(R.id.play_button, pendingPlayIntent);
        Intent pause = new Intent(this, MediaPlayerNotificationService.class);
        pause.setAction(ACTION_PAUSE);
        PendingIntent pendingPauseIntent = PendingIntent.getService(this, 0, pause, 0);
        notificationPlayer.setOnClickPendingIntent(R.id.pause_button, pendingPauseIntent);
        Intent next = new Intent(this, MediaPlayerNotificationService.class);
        next.setAction(ACTION_NEXT);
        PendingIntent pendingNextIntent = PendingIntent.getService(this, 0, next, 0);
        notificationPlayer.setOnClickPendingIntent(R.id.next_button, pendingNextIntent);
        Intent cancel = new Intent(this, MediaPlayerNotificationService.class);
        cancel.setAction(ACTION_CANCEL);
        PendingIntent pendingCancelIntent = PendingIntent.getService(this, 0, cancel, 0);
        notificationPlayer.setOnClickPendingIntent(com.facebook.login.R.id.cancel_button, pendingCancelIntent);
        Intent plus = new Intent(this, MediaPlayerNotificationService.class);
        plus.setAction(ACTION_REWIND_PLUS);
        PendingIntent pendingPlusIntent = PendingIntent.getService(this, 0, plus, 0);
        notificationPlayer.setOnClickPendingIntent(R.id.forward_plus, pendingPlusIntent);
        Intent minus = new Intent(this, MediaPlayerNotificationService.class);
        minus.setAction(ACTION_REWIND_MINUS);
        PendingIntent pendingMinusIntent = PendingIntent.getService(this, 0, minus, 0);
        notificationPlayer.setOnClickPendingIntent(R.id.forward_minus, pendingMinusIntent);

        return notificationPlayer;

    }

    /*
     * Build the standard notification
     */
    private void createNotification() {
        try {
            // Builds a fresh builder each time the notification is first shown, marked ongoing so
            // the user cannot swipe it away.
            mBuilder = new NotificationCompat.Builder(this);
            mBuilder.setSmallIcon(R.drawable.notification_icon);
            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setOngoing(true);
            mBuilder.setVibrate(new long[]{0L});

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder.setChannelId(CHANNEL_ID);
            }

            // Must run before startForeground, because startForeground posts whatever the
            // notification field holds.
            buildNotification();
            startForeground(TAG.hashCode(), notification);

            // WiFi lock to stream music.
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "mediaPlayerServiceLock");
            // Acquires only when not already held, so repeated creation does not stack
            // acquisitions.
            if (!wifiLock.isHeld()) {
                wifiLock.acquire();
            }
        } catch (Exception e) {
            // Any failure is only logged, leaving the service outside the foreground and possibly
            // without the WiFi lock.
            L.e(TAG, "Error in createNotification", e);
        }
    }

    private void removeNotification() {
        // stopForeground(true) removes the foreground notification, and cancel also removes a copy
        // posted with notify under the same id.
        stopForeground(true);
        notificationMan.cancel(TAG.hashCode());
        // Nulling the field makes the next PLAYING state build a new notification through
        // createNotification.
        notification = null;
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    private void updateNotification() {
        // Rebuilding from the builder is needed so in-place RemoteViews edits are included in what
        // notify posts.
        notification = mBuilder.build();
        if (notification != null) {
            notificationMan.notify(TAG.hashCode(), notification);
        }
    }

    private class MediaPlayerObserverImpl extends MediaPlayerObserverAdapter {
        @Override
        public void handleStateChanged(MediaPlayerStates state) {
            L.d(TAG, "********* New Play State " + state.toString());

            // Loading, DESTROYED and unknown states show the loading placeholder. Paused,
            // completed and idle states show the play button. REFRESH_TITLE rebuilds the
            // notification from the current item.
            switch (state) {
                case LOADING:
                    makeControlsForLoadingState();
                    break;
                case PAUSED:
                case COMPLETED:
                case IDLE:
                    makeControlsForPausedState();
                    break;
                case PLAYING:
                    makeControlsForPlayingState();
                    break;
                case REFRESH_TITLE:
                    updatePlayerContent(false);
                    break;
                case DESTROYED:
                    updatePlayerContent(true);
                    break;
                case SHOW_NEXT:
                    showNextControls();
                    break;
                case HIDE_NEXT:
                    hideNextControls();
                    break;
                case REWIND_PLUS:
                    rewindPlus();
                    break;
                case REWIND_MINUS:
                    rewindMinus();
                    break;
                default:
                    makeControlsForLoadingState();
                    break;
            }
        }

        public void rewindPlus() {}

        public void rewindMinus() {}

        private void hideNextControls() {
            if(notification != null) {
                // Safe to touch notificationPlayer here because a non-null notification implies
                // buildNotificationPlayer has already created it.
                notificationPlayer.setViewVisibility(R.id.next_button, View.GONE);
                updateNotification();
            }
        }

        private void showNextControls() {
            if(notification != null) {
                notificationPlayer.setViewVisibility(R.id.next_button, View.VISIBLE);
                updateNotification();
            }
        }

        private void updatePlayerContent(boolean clear) {
            if (notification != null) {
                // The clear path shows the loading placeholder; the other path rebuilds from the
                // current item, including ticker, views and tap target.
                if(clear) {
                    clearNotification();
                } else {
                    buildNotification();
                    updateNotification();
                }
            }
        }

        private void makeControlsForLoadingState() {
            updatePlayerContent(true);
        }

        private void makeControlsForPausedState() {
            if (notification != null) {
                showPlay();
                updateNotification();
            }
        }

        private void makeControlsForPlayingState() {
            // The first PLAYING state creates the notification and enters the foreground; later
            // ones switch to the pause button and refresh the content.
            if (notification == null) {
                createNotification();
            } else {
                showPause();
                updatePlayerContent(false);
            }
        }

        @Override
        public void handleNetworkStateChanged(boolean isConnected) {
            // Losing the network removes the notification and releases the WiFi lock; a
            // reconnect leaves them as they are.
            if (!isConnected) {
                // Switching to the play button before removal posts one update that
                // removeNotification then cancels.
                makeControlsForPausedState();
                removeNotification();
            }
        }

    }
}
