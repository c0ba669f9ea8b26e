/*
 * Home screen: starts the player services, then lists each configured music item as title - artist
 * and opens the music detail screen for a tapped row. A preference flag records whether any music
 * item exists. The rows come from the same list the click handler indexes, so a row's position and
 * its item stay aligned.
 */
package com.zalralor.devpackage.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.blackhole.app_122540.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.music.MusicDetailActivity;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: starts the media player and lists the config's music items; a tap opens the
 * item's detail screen.
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Started before the list is built, so the player and its notification run while the home
        // screen shows.
        MediaPlayerTask.start(this);

        // An empty list, never null, when the config has no such section, so the loop and the flag
        // need no null check.
        final List<DataRow> items = ConfigManager.get().getList(R.string.K_MUSIC_ITEMS);
        // The notification opens the music detail screen only when there is a music section.
        PreferenceManager.get().setBoolean("has_music_section", !items.isEmpty());

        List<String> lines = new ArrayList<>();
        for (DataRow item : items) {
            // Title, " - " and artist are joined in order; Song and Band give Song - Band.
            lines.add(Strings.build(item.getValue(R.string.K_TITLE), " - ", item.getValue(R.string.K_ARTIST)));
        }
        ListView list = findViewById(R.id.home_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DataRow item = items.get(position);
                Intent intent = new Intent(HomeActivity.this, MusicDetailActivity.class);
                // These extras match what MusicDetailActivity reads: guid, artist, and the title
                // under song.
                intent.putExtra("guid", item.getValue(R.string.K_GUID));
                intent.putExtra("artist", item.getValue(R.string.K_ARTIST));
                intent.putExtra("song", item.getValue(R.string.K_TITLE));
                startActivity(intent);
            }
        });
    }
}
