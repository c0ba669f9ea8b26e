/*
 * Tests the streaming player end to end under Robolectric. MediaPlayerService plays tracks that a
 * DownloadThread caches from a local HTTP server. MediaPlayerNotificationService shows the
 * foreground notification and acts on button intents. MediaPlayerHelper is the API the tests drive
 * and query. Downloads run on real threads while player callbacks wait on the paused main looper,
 * so waits both poll and advance that looper. Every test gets fresh services, a fresh server and a
 * fixed 60-second media length. tearDown releases them in reverse order.
 */
package com.zalralor.mediaplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.blackhole.app_122540.R;
import com.sun.net.httpserver.HttpServer;
import com.zalralor.TestSupport;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.devpackage.music.MusicDetailActivity;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.models.DataRow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static com.zalralor.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerTest {

    private HttpServer tracks;
    private ServiceController<MediaPlayerService> player;
    private ServiceController<MediaPlayerNotificationService> notifier;
    /**
     * JUnit builds a new test instance for every test method, so each test gets its own helper.
     */
    private final MediaPlayerHelper helper = new MediaPlayerHelper();

    @Before
    public void setUp() throws Exception {
        // Every data source reports a 60000 ms duration and a preparation delay of 0. The progress
        // and elapsed-time figures below are computed against that length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        tracks = TestSupport.server();
        // create() runs only onCreate. Commands later reach the notification service by calling
        // onStartCommand directly.
        player = Robolectric.buildService(MediaPlayerService.class).create();
        notifier = Robolectric.buildService(MediaPlayerNotificationService.class).create();
    }

    @After
    public void tearDown() {
        notifier.destroy();
        player.destroy();
        tracks.stop(0);
    }

    /**
     * Each track is served as 200000 zero bytes. withLength false serves the body with no length,
     * as a live stream would. icyName, when not null, is sent as the stream's ShoutCast name.
     */
    private DataRow track(String guid, boolean withLength, String icyName) {
        DataRow row = new DataRow();
        row.setValue("guid", guid);
        row.setValue("title", "Song " + guid);
        row.setValue("artist", "Band");
        row.setValue("music_url", TestSupport.serve(tracks, "/" + guid + ".mp3", "audio/mpeg",
                new byte[200000], withLength, icyName));
        return row;
    }

    /** Lets the download buffer and the callback's one-second delay pass. */
    private void awaitPlaying() throws InterruptedException {
        // Each poll moves the main looper's clock 200 ms, so delayed callbacks run in simulated
        // time while the download proceeds in real time.
        await(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
            return helper.getPlayerState() == MediaPlayerStates.PLAYING;
        });
    }

    private void command(String action) {
        // The flags are 0 and the start id is 1. The idle lets the work the command posts run
        // before the caller asserts.
        notifier.get().onStartCommand(new Intent(action), 0, 1);
        shadowOf(getMainLooper()).idle();
    }

    private View shownNotification() {
        Notification notification = shadowOf(notifier.get()).getLastForegroundNotification();
        // bigContentView holds the expanded layout. Applying it into a FrameLayout inflates real
        // views whose text and visibility can be read.
        return notification.bigContentView.apply(getApplication(), new FrameLayout(getApplication()));
    }

    @Test
    public void playsAListFromTheCacheWithAForegroundNotification() throws Exception {
        helper.startStreamingList(Arrays.asList(track("a", true, null), track("b", true, null)));
        awaitPlaying();
        // Playback is expected from a local copy named by guid under the cache's livestream
        // folder. The copy must hold at least BUFFER_BEFORE_PLAY bytes, and the player's data
        // source is that file, not the URL.
        File cached = new File(getApplication().getCacheDir(), "livestream/a.mp3");
        assertTrue(cached.length() >= DownloadThread.BUFFER_BEFORE_PLAY);
        assertEquals(DataSource.toDataSource(cached.getAbsolutePath()), shadowOf(playerOf()).getDataSource());
        // mediaPlayer, downloadThread and notificationPlayer are read by reflection, so renaming
        // those private fields breaks these tests.
        assertTrue(((DownloadThread) ReflectionHelpers.getField(player.get(), "downloadThread")).getFd().valid());

        View shown = shownNotification();
        assertEquals("Song a", ((TextView) shown.findViewById(R.id.track)).getText().toString());
        assertEquals("Band", ((TextView) shown.findViewById(R.id.artist)).getText().toString());
        // With two tracks queued, the next button shows. A one-track list hides it, as the tap
        // test checks.
        assertEquals(View.VISIBLE, shown.findViewById(R.id.next_button).getVisibility());

        // A reconnect keeps the notification; losing the network removes it.
        getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // While a network is still active, the connectivity broadcast leaves exactly one
        // notification.
        shadowOf(getMainLooper()).idle();
        assertEquals(1, shadowOf(manager()).getAllNotifications().size());
        shadowOf((ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        // Once there is no active network, the same broadcast must leave no notifications.
        assertEquals(0, shadowOf(manager()).getAllNotifications().size());
    }

    private MediaPlayer playerOf() {
        return ReflectionHelpers.getField(player.get(), "mediaPlayer");
    }

    @Test
    public void notificationButtonsActOnThePlayer() throws Exception {
        DataRow b = track("b", true, null);
        // The red 8 x 8 cover is attached only to the second track, so it matters only after
        // skipping to it.
        b.setValue("image_url", TestSupport.serve(tracks, "/b.png", "image/png", TestSupport.png(8, 8, 0xFF0000), true, null));
        helper.startStreamingList(Arrays.asList(track("a", true, null), b));
        awaitPlaying();

        command(MediaPlayerNotificationService.ACTION_PAUSE);
        assertTrue(helper.isPaused());
        int position = playerOf().getCurrentPosition();
        command(MediaPlayerNotificationService.ACTION_REWIND_PLUS);
        // While paused, each rewind action moves the position by REWIND_MILLIS. Plus then minus
        // returns exactly to the starting position.
        assertEquals(position + MediaPlayerService.REWIND_MILLIS, playerOf().getCurrentPosition());
        command(MediaPlayerNotificationService.ACTION_REWIND_MINUS);
        assertEquals(position, playerOf().getCurrentPosition());
        command(MediaPlayerNotificationService.ACTION_PLAY);
        assertTrue(helper.isPlaying());

        command(MediaPlayerNotificationService.ACTION_NEXT);
        // The next track must download its own buffer first, so the test waits for playback again.
        awaitPlaying();
        assertTrue(helper.isStreamAlreadyPlaying("b"));

        command(MediaPlayerNotificationService.ACTION_CANCEL);
        // Cancelling pauses rather than stops, and it removes the notification.
        assertTrue(helper.isPaused());
        assertEquals(0, shadowOf(manager()).getAllNotifications().size());

        // The cover arriving late and a playlist change leave the cancelled notification away,
        // and playing again brings it back in the foreground.
        RemoteViews player = ReflectionHelpers.getField(notifier.get(), "notificationPlayer");
        await(() -> ((ImageView) player.apply(getApplication(), new FrameLayout(getApplication()))
                .findViewById(R.id.thumbnail)).getDrawable().getIntrinsicWidth() == 8);
        helper.addPlaylist(Arrays.asList(track("c", true, null)));
        // Adding a playlist must not post the cancelled notification again.
        assertEquals(0, shadowOf(manager()).getAllNotifications().size());
        command(MediaPlayerNotificationService.ACTION_PLAY);
        // Only a play command puts the service back in the foreground.
        assertFalse(shadowOf(notifier.get()).isForegroundStopped());
    }

    @Test
    public void notificationTapOpensTheTrackOrHome() throws Exception {
        // With the music section on, tapping the notification targets MusicDetailActivity with the
        // track's guid, song and artist as extras.
        PreferenceManager.get().setBoolean("has_music_section", true);
        helper.startStreamingList(Arrays.asList(track("a", true, null)));
        awaitPlaying();
        Intent tap = shadowOf(shadowOf(notifier.get()).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(MusicDetailActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("a", tap.getStringExtra("guid"));
        assertEquals("Song a", tap.getStringExtra("song"));
        assertEquals("Band", tap.getStringExtra("artist"));
        // A list of one track hides the next button.
        assertEquals(View.GONE, shownNotification().findViewById(R.id.next_button).getVisibility());

        PreferenceManager.get().setBoolean("has_music_section", false);
        // The pause and play post a new notification after the preference change. That new
        // notification's tap intent must go to HomeActivity.
        command(MediaPlayerNotificationService.ACTION_PAUSE);
        command(MediaPlayerNotificationService.ACTION_PLAY);
        PendingIntent content = shadowOf(manager()).getAllNotifications().get(0).contentIntent;
        assertEquals(HomeActivity.class.getName(), shadowOf(content).getSavedIntent().getComponent().getClassName());
    }

    private NotificationManager manager() {
        return (NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void helperAnswersTitleProgressAndWhatPlays() throws Exception {
        // Before anything starts, no guid counts as playing.
        assertFalse(helper.isStreamAlreadyPlaying("a"));
        helper.startStreamingList(Arrays.asList(track("a", true, null)));
        awaitPlaying();
        assertEquals("Song a", helper.getCurrentTitle());
        assertEquals(40, helper.getProgress(40));
        assertTrue(helper.isStreamAlreadyPlaying("a"));
        // A null guid answers false.
        assertFalse(helper.isStreamAlreadyPlaying(null));
        helper.pause();
        helper.seek(30000);
        // The looper is idled so the seek has taken effect before progress is read.
        shadowOf(getMainLooper()).idle();
        // 30000 of the 60000 ms gives 30000 × 100 / 60000 = 50 percent, shown as elapsed "0:30".
        assertEquals(50, helper.getProgress());
        assertEquals("0:30", helper.getElapsedTime());

        // A live stream has no length: its ShoutCast name is the title and progress stays 0.
        helper.startStreaming(track("live", false, "Radio Horizon"));
        awaitPlaying();
        assertEquals("Radio Horizon", helper.getCurrentTitle());
        assertEquals(0, helper.getProgress(40));

        // A file shorter than the buffer plays once it is whole.
        DataRow shortTrack = new DataRow();
        shortTrack.setValue("guid", "short");
        shortTrack.setValue("music_url", TestSupport.serve(tracks, "/short.mp3", "audio/mpeg", new byte[1000], true, null));
        helper.startStreaming(shortTrack);
        // The file is only 1000 bytes. If playback waited for the full buffer, this wait would
        // never end.
        awaitPlaying();
    }

    @Test
    public void detailScreensButtonPlaysAndPausesItsTrack() throws Exception {
        // The first configured music item gets a URL on the local server. The detail screen is
        // then opened for guid "track-1", which the test takes to be that item.
        ConfigManager.get().getList(R.string.K_MUSIC_ITEMS).get(0)
                .setValue("music_url", track("track-1", true, null).getValue("music_url"));
        Intent intent = new Intent(getApplication(), MusicDetailActivity.class).putExtra("guid", "track-1");
        View button = Robolectric.buildActivity(MusicDetailActivity.class, intent).setup().get().findViewById(R.id.play_pause);
        button.performClick();
        awaitPlaying();
        assertTrue(helper.isStreamAlreadyPlaying("track-1"));
        button.performClick();
        // A second click on the same button pauses the track it started.
        assertTrue(helper.isPaused());
    }

    @Test
    public void playerDrawablesTakeTheLauncherColour() {
        int footer = ConfigManager.get().getData(R.string.K_LAUNCHER_DATA).getInt(R.string.FOOTER_RGBA);
        ShapeDrawable button = MediaPlayerBuilder.newProPlainBackground();
        // The plain background is the launcher's footer colour lightened by .3, and the textured
        // one is the same colour darkened by .10. The handle drawable's alpha is 170.
        assertEquals(GraphicsHelper.getHsvChange(footer, .3f), button.getPaint().getColor());
        assertEquals(GraphicsHelper.getHsvChange(footer, -.10f),
                MediaPlayerBuilder.newProTexturedBackground().getPaint().getColor());
        assertEquals(170, MediaPlayerBuilder.newMediaPlayerHandle().getAlpha());
    }

    @Test
    public void homeStartsThePlayerAndOpensATrack() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Started services come out in start order, so home must start MediaPlayerService before
        // MediaPlayerNotificationService. It must also turn on has_music_section.
        assertEquals(MediaPlayerService.class.getName(),
                shadowOf(getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(MediaPlayerNotificationService.class.getName(),
                shadowOf(getApplication()).getNextStartedService().getComponent().getClassName());
        assertTrue(PreferenceManager.get().getBoolean("has_music_section"));

        ListView list = home.findViewById(R.id.home_list);
        assertEquals(2, list.getCount());
        // Clicking row 1 opens the detail screen for the second configured track. The guid, song
        // and artist travel as extras.
        shadowOf(list).performItemClick(1);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(MusicDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("track-2", open.getStringExtra("guid"));
        assertEquals("Accretion Disk", open.getStringExtra("song"));
        assertEquals("The Singularities", open.getStringExtra("artist"));
    }
}
