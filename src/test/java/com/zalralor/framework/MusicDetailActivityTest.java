/*
 * Drives MusicDetailActivity under Robolectric against a local backend and a loopback image
 * server. setUp points the config's API URL at the backend and the first music item's image at a
 * generated PNG, and each test opens the screen for "track-1" through open(). Work done on other
 * threads (image loading, likes, comments) is waited for with TestSupport.await, which pumps the
 * main looper. ConfigManager and PreferenceManager are shared objects, so a test that changes
 * config puts it back in a finally block.
 */
package com.zalralor.framework;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.blackhole.app_122540.R;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultBus;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultEvent;
import com.squareup.otto.Subscribe;
import com.sun.net.httpserver.HttpServer;
import com.zalralor.TestSupport;
import com.zalralor.backend.BackendServer;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.PhotoViewActivity;
import com.zalralor.devpackage.music.MusicDetailActivity;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.TwitterHelper;
import com.zalralor.helpers.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.zalralor.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicDetailActivityTest {

    private BackendServer backend;
    private HttpServer images;

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer(0);
        // The backend's URL replaces the config's API url, so likes, comments and shared links go
        // to this server.
        ConfigManager.get().getData(R.string.K_API_DATA).setValue("url", backend.getUrl());
        images = TestSupport.server();
        // A 40 by 30 red PNG, sent with its length and without an icy-name header.
        String image = TestSupport.serve(images, "/track-1.png", "image/png",
                TestSupport.png(40, 30, 0xFF0000), true, null);
        // The first configured music item now points at the served PNG, which the header and
        // thumbnail tests need to be reachable.
        ConfigManager.get().getList(R.string.K_MUSIC_ITEMS).get(0).setValue("image_url", image);
    }

    @After
    public void tearDown() {
        backend.stop();
        // stop(0) closes the server without waiting for open exchanges.
        images.stop(0);
    }

    private MusicDetailActivity open() {
        // The song is expected to become the title and the artist the description.
        Intent intent = new Intent(getApplication(), MusicDetailActivity.class)
                .putExtra("guid", "track-1").putExtra("song", "Event Horizon").putExtra("artist", "The Singularities");
        // setup() runs the activity through create, start and resume, so views are bound and
        // visible before the asserts.
        return Robolectric.buildActivity(MusicDetailActivity.class, intent).setup().get();
    }

    @Test
    public void opensBoundAndSwitchesTitleAndColoursOnCollapse() {
        MusicDetailActivity activity = open();
        assertSame(activity.findViewById(R.id.toolbar_view), activity.toolbar);
        assertEquals("Event Horizon", activity.titleTV.getText().toString());
        assertEquals("The Singularities", activity.descriptionTV.getText().toString());
        TextView toolbarTitle = activity.findViewById(R.id.toolbar_title);
        // While the app bar is expanded the toolbar title is fully transparent.
        assertEquals(0f, toolbarTitle.getAlpha(), 0f);

        activity.expandAppbarLayout(false);
        // Idling 600 ms of looper time lets the collapse animation finish; then the title is
        // opaque and the toolbar takes the theme's navigation-bar colour.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1f, toolbarTitle.getAlpha(), 0f);
        int barColor = ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR);
        assertEquals(barColor, ((ColorDrawable) activity.toolbar.getBackground()).getColor());

        // Expanding again reverses both: the title fades to 0 and the background goes transparent.
        activity.expandAppbarLayout(true);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0f, toolbarTitle.getAlpha(), 0f);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) activity.toolbar.getBackground()).getColor());
    }

    @Test
    public void headerShowsTheBlurredImageAboveTheTabs() throws Exception {
        MusicDetailActivity activity = open();
        // The image loads off the main thread; waiting ends once Glide has set a bitmap drawable
        // on the app bar.
        await(() -> activity.appBarLayout.getBackground() instanceof GlideBitmapDrawable);
        GlideBitmapDrawable header = (GlideBitmapDrawable) activity.appBarLayout.getBackground();
        // A single tab counts as no tab bar, so the image takes the whole app bar.
        assertEquals(Utils.getDeviceWidth(), header.getBitmap().getWidth());
        // The blurred bitmap is sized to the device width and the app bar's full layout height.
        assertEquals(activity.appBarLayout.getLayoutParams().height, header.getBitmap().getHeight());
    }

    @Test
    public void thumbnailOpensThePhotoWithItsTitle() {
        MusicDetailActivity activity = open();
        // The thumbnail starts PhotoViewActivity with the image URL as "thumbnail"; building that
        // activity from the same intent checks that the song title is carried over.
        activity.thumbnailIV.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(activity.imageUrl, intent.getStringExtra("thumbnail"));
        PhotoViewActivity photo = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
        assertEquals("Event Horizon", ((TextView) photo.findViewById(R.id.photo_title)).getText().toString());
    }

    @Test
    public void actionPanelSharesTogglesFavoriteAndLike() throws Exception {
        MusicDetailActivity activity = open();
        // With sharing and comments on, all four buttons are shown.
        assertEquals(4, activity.actionPanel.getChildCount());

        activity.actionShare.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is wrapped in the chooser, so it is read back from EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("app/track-1"));

        activity.actionFavorite.performClick();
        assertTrue(activity.actionFavorite.isSelected());
        assertTrue(PreferenceManager.get().getBoolean("favortie_music_track-1"));
        // A newly opened screen reads the same preference and starts with the favorite button
        // selected.
        assertTrue("favorite restored on start", open().actionFavorite.isSelected());

        // Waits until the listener exists and the button is unselected, so the click below toggles
        // from not liked to liked.
        await(() -> activity.likeClickListener != null && !activity.actionLike.isSelected());
        activity.actionLike.performClick();
        // The like request is asynchronous; selection shows the backend's reply has reached the
        // callback, which also fills and shows the counter.
        await(() -> activity.actionLike.isSelected());
        TextView counter = (TextView) activity.actionLike.getChildAt(1);
        assertEquals("1", counter.getText().toString());
        assertEquals(View.VISIBLE, counter.getVisibility());
        // A reopened screen asks the backend with the same device id and comes up selected.
        MusicDetailActivity reopened = open();
        await(() -> reopened.actionLike.isSelected());
    }

    @Test
    public void disabledSharingAndCommentsLeaveTheirButtonsOut() {
        // Both features are turned off in the shared config; the finally block turns them back on
        // for the other tests.
        ConfigManager.get().getData(R.string.K_FEATURES_DATA).setValue("sharing", "false");
        ConfigManager.get().getData(R.string.K_FEATURES_DATA).setValue("comments", "false");
        try {
            MusicDetailActivity activity = open();
            // Only favorite and like remain, with favorite first.
            assertEquals(2, activity.actionPanel.getChildCount());
            assertSame(activity.actionFavorite, activity.actionPanel.getChildAt(0));
        } finally {
            ConfigManager.get().getData(R.string.K_FEATURES_DATA).setValue("sharing", "true");
            ConfigManager.get().getData(R.string.K_FEATURES_DATA).setValue("comments", "true");
        }
    }

    @Test
    public void commentButtonSelectsTheTabAndShowsTheKeyboard() {
        MusicDetailActivity activity = open();
        // The comment button selects the first tab's custom view and opens the soft keyboard.
        activity.actionComment.performClick();
        assertTrue(activity.tabLayout.getTabAt(0).getCustomView().isSelected());
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void postedCommentIsListedAndCountedButAnEmptyOneIsNot() throws Exception {
        MusicDetailActivity activity = open();
        EditText input = activity.findViewById(R.id.comment_input);
        ListView list = activity.findViewById(R.id.comments_list);
        // The list is loaded and empty before anything is posted.
        await(() -> list.getCount() == 0);

        input.setText("   ");
        activity.findViewById(R.id.post_button).performClick();
        // Nothing is expected to happen here, so there is no condition to await; a short sleep and
        // an idle give a wrong post time to show up.
        Thread.sleep(200);
        shadowOf(getMainLooper()).idle();
        assertEquals(0, list.getCount());

        input.setText("Great track");
        activity.findViewById(R.id.post_button).performClick();
        // A real comment is listed with the "Guest: " prefix and raises the comment counter to
        // "1".
        await(() -> list.getCount() == 1);
        assertEquals("Guest: Great track", list.getItemAtPosition(0));
        assertEquals("1", ((TextView) activity.actionComment.getChildAt(1)).getText().toString());
    }

    public static class Receiver {
        final List<ActivityResultEvent> events = new ArrayList<>();

        @Subscribe
        public void onResult(ActivityResultEvent event) {
            events.add(event);
        }
    }

    @Test
    public void twitterResultIsKeptAndOthersGoToTheBus() {
        MusicDetailActivity activity = open();
        // A result for request code 140 with a screen_name extra is expected to be stored under
        // PREF_SCREEN_NAME.
        activity.onActivityResult(140, Activity.RESULT_OK, new Intent().putExtra("screen_name", "horizon"));
        assertEquals("horizon", PreferenceManager.get().getString(TwitterHelper.PREF_SCREEN_NAME));

        Receiver receiver = new Receiver();
        ActivityResultBus.getInstance().register(receiver);
        // Any other request code, even a cancelled one without data, is posted to the bus; idling
        // before unregistering lets the event arrive.
        activity.onActivityResult(7, Activity.RESULT_CANCELED, null);
        shadowOf(getMainLooper()).idle();
        ActivityResultBus.getInstance().unregister(receiver);
        assertEquals(1, receiver.events.size());
        assertEquals(7, receiver.events.get(0).getRequestCode());
    }

    @Test
    public void subclassHelpersHideTabsAndShowGradient() {
        MusicDetailActivity activity = open();
        int appBarHeight = activity.appBarLayout.getLayoutParams().height;
        int tabsHeight = activity.tabLayout.getLayoutParams().height;
        // Hiding the tabs also shrinks the app bar by the tab layout's height.
        activity.hideTabLayout();
        assertEquals(View.GONE, activity.tabLayout.getVisibility());
        assertEquals(appBarHeight - tabsHeight, activity.appBarLayout.getLayoutParams().height);
        activity.showGradient();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gradient_layout).getVisibility());
    }
}
