/*
 * Checks four helpers under Robolectric: the HSV colour shift, the scaled blur, reading configured
 * values through a DataRow, and tab lookup in TabPagerAdapter. Each test stands alone and shares
 * no state with the others.
 */
package com.zalralor.helpers;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.blackhole.app_122540.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.models.DataRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * NATIVE graphics mode makes Bitmap pixels and Color values come from real drawing code, which the
 * pixel-exact blur assertions rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpersTest {

    @Test
    public void hsvChangeShiftsValueWithinRangeAndKeepsAlpha() {
        // Pure red has value 1, so a -.5 shift gives a red of about 255 × 0.5 = 127.5. The delta
        // of 1 absorbs the rounding, and alpha 0x80 must come through unchanged.
        int darker = GraphicsHelper.getHsvChange(0x80FF0000, -.5f);
        assertEquals(0x80, Color.alpha(darker));
        assertEquals(128, Color.red(darker), 1);
        // A +.5 shift on red that is already at full value returns the same colour, so the value
        // is held at its top.
        assertEquals(0xFFFF0000, GraphicsHelper.getHsvChange(0xFFFF0000, .5f));
    }

    @Test
    public void blurScalesSoftensEdgesAndClearsTheBands() {
        // Halved to 20 x 10, the left 8 columns are black and the rest white, a sharp edge.
        Bitmap source = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.WHITE);
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 16; x++) {
                source.setPixel(x, y, Color.BLACK);
            }
        }
        // The result is expected at the 20 x 10 target size, with rows 1 and 7 fully transparent
        // while row 4 keeps its blurred colour.
        Bitmap blurred = GraphicsHelper.blur(null, source, 2, 20, 10, 2, 3);
        assertEquals(20, blurred.getWidth());
        assertEquals(10, blurred.getHeight());
        assertEquals(Color.TRANSPARENT, blurred.getPixel(5, 1));
        assertEquals(Color.TRANSPARENT, blurred.getPixel(5, 7));
        // Two black and three white pixels are averaged at the edge.
        assertEquals(153, Color.red(blurred.getPixel(8, 4)), 2);
        // Column 19 is far enough from the edge that no black reaches it, so it stays pure white.
        assertEquals(Color.WHITE, blurred.getPixel(19, 4));
    }

    @Test
    public void dataRowReadsKeysByResourceAndHexNumbers() {
        // FOOTER_RGBA is expected as the full ARGB 0xFF37474F. An empty DataRow answers 0 for the
        // same key. The music list has two entries, the same two the home list in MediaPlayerTest
        // shows.
        DataRow launcher = ConfigManager.get().getData(R.string.K_LAUNCHER_DATA);
        assertEquals(0xFF37474F, launcher.getInt(R.string.FOOTER_RGBA));
        assertEquals(0, new DataRow().getInt(R.string.FOOTER_RGBA));
        assertEquals(2, ConfigManager.get().getList(R.string.K_MUSIC_ITEMS).size());
    }

    @Test
    public void tabAdapterFindsTabsByTitleOnly() {
        // The adapter needs a FragmentManager, taken here from an activity driven through setup().
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TabPagerAdapter adapter = new TabPagerAdapter(activity.getSupportFragmentManager());
        Fragment comments = new Fragment();
        adapter.addFragment(new Fragment(), "INFO");
        adapter.addFragment(comments, "COMMENTS");
        // Positions follow the order of addFragment, so INFO is 0 and COMMENTS is 1. Title
        // matching is case-sensitive, so "Comments" gives -1 and null.
        assertEquals(1, adapter.getPositionByTitle("COMMENTS"));
        assertEquals(comments, adapter.getFragmentByTitle("COMMENTS"));
        assertEquals(-1, adapter.getPositionByTitle("Comments"));
        assertNull(adapter.getFragmentByTitle("Comments"));
    }
}
