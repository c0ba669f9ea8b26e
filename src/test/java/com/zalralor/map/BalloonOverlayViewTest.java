/*
 * Tests the map info-window balloons against a local HTTP server that serves one 8 x 8 PNG.
 * BalloonOverlayView shows the marker's title, hides an empty snippet and loads the row's avatar
 * asynchronously. Clicking the avatar opens a dialog about the row's device.
 * LocationsBalloonOverlayView takes its title and image from JSON in the marker's snippet instead.
 * setUp starts the server and registers the image before building the activity, and tearDown stops
 * the server after every test.
 */
package com.zalralor.map;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.blackhole.app_122540.R;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;
import com.zalralor.TestSupport;
import com.zalralor.models.DataRow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static com.zalralor.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BalloonOverlayViewTest {

    private HttpServer images;
    private String imageUrl;
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        images = TestSupport.server();
        // The same serve helper feeds tracks in MediaPlayerTest. There true serves the body with
        // its length and null sends no stream name, as here.
        imageUrl = TestSupport.serve(images, "/face.png", "image/png", TestSupport.png(8, 8, 0x00FF00), true, null);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // A delay of 0 closes the server at once, without waiting for open exchanges.
        images.stop(0);
    }

    /**
     * Only the title and snippet are stubbed. Any other call, such as showInfoWindow, does nothing
     * but is recorded for verify.
     */
    private static Marker marker(String title, String snippet) {
        Marker marker = mock(Marker.class);
        when(marker.getTitle()).thenReturn(title);
        when(marker.getSnippet()).thenReturn(snippet);
        return marker;
    }

    @Test
    public void showsTheMarkerAndTheRowsAvatarWhichNamesTheUser() throws Exception {
        // The second constructor argument is passed as 0 in every test here.
        BalloonOverlayView view = new BalloonOverlayView(activity, 0);
        DataRow row = new DataRow();
        row.setValue("profile_image", imageUrl);
        row.setValue("device_id", "dev-7");
        row.setValue("nickname", "Ada");
        Marker marker = marker("Cafe", "");
        view.setData(marker, row);

        assertEquals("Cafe", ((TextView) view.findViewById(R.id.balloon_item_title)).getText().toString());
        // An empty snippet hides its view rather than showing blank text.
        assertEquals(View.GONE, view.findViewById(R.id.balloon_item_snippet).getVisibility());
        ImageView avatar = view.findViewById(R.id.avatar);
        // The avatar loads on another thread, so the test polls for the drawable. Afterwards the
        // marker must have been told to show its info window again. The map draws info windows as
        // a still image, so without that call the loaded picture would not appear.
        await(() -> avatar.getDrawable() != null);
        verify(marker).showInfoWindow();

        avatar.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's message is built from device_id, not from the nickname also set on the row.
        assertEquals("Device dev-7", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // Reused for a row without an image, it shows no avatar and opens nobody.
        dialog.dismiss();
        // After the dismiss, the latest dialog is still the old one. Its isShowing being false
        // proves the click on the cleared avatar opened no new dialog.
        view.setData(marker, new DataRow());
        assertNull(avatar.getDrawable());
        avatar.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void locationBalloonShowsTheSnippetsTitleAndImageButNeverItsJson() throws Exception {
        LocationsBalloonOverlayView view = new LocationsBalloonOverlayView(activity, 0, false);
        // The marker has no title of its own, so "Museum" can only come from the JSON. The snippet
        // view stays hidden, so the raw JSON is never displayed.
        Marker marker = marker(null, "{\"title\":\"Museum\",\"imgUrl\":\"" + imageUrl + "\"}");
        view.setData(marker);
        assertEquals("Museum", ((TextView) view.findViewById(R.id.balloon_item_title)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.balloon_item_snippet).getVisibility());
        ImageView icon = view.findViewById(R.id.avatar);
        await(() -> icon.getDrawable() != null);
        // times(1) requires exactly one showInfoWindow call after the image loads.
        verify(marker, times(1)).showInfoWindow();

        // Both an empty imgUrl and "0" count as no image, and either one hides the avatar.
        for (String none : new String[] {"", "0"}) {
            LocationsBalloonOverlayView empty = new LocationsBalloonOverlayView(activity, 0, false);
            empty.setData(marker(null, "{\"title\":\"Park\",\"imgUrl\":\"" + none + "\"}"));
            assertEquals(View.GONE, empty.findViewById(R.id.avatar).getVisibility());
        }
        // A no-image snippet hides the icon, then the imaged snippet must make it visible again.
        // So setData has to reset visibility on every call, not only hide.
        view.setData(marker(null, "{\"imgUrl\":\"0\"}"));
        view.setData(marker);
        assertEquals(View.VISIBLE, icon.getVisibility());
    }
}
