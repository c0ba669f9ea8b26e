package com.zalralor;

import android.content.Intent;

import com.zalralor.devpackage.music.MusicDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void opens() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MusicDetailActivity.class);
        i.putExtra("guid", "track-1").putExtra("song", "S").putExtra("artist", "A");
        MusicDetailActivity a = Robolectric.buildActivity(MusicDetailActivity.class, i).setup().get();
        assertNotNull(a.getViewPager());
    }
}
