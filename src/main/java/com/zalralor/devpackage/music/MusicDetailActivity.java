/*
 * Detail screen for one music track, built on BaseDetailMvpActivity with a presenter that only
 * holds its view. onCreate resolves the track from the guid extra, preferring the configured item
 * and otherwise building one from the extras. It then derives the header image and wires the
 * toolbar, the play/pause control and a single comments tab. Play/pause toggles the player when
 * this guid is already streaming, and otherwise starts streaming the item.
 */
package com.zalralor.devpackage.music;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.blackhole.app_122540.R;
import com.google.android.material.tabs.TabLayout;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.framework.BaseDetailMvpActivity;
import com.zalralor.framework.BaseMvpPresenter;
import com.zalralor.framework.BaseMvpView;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.mediaplayer.MediaPlayerHelper;
import com.zalralor.models.DataRow;

/**
 * Detail screen of a music track, opened with the extras "guid", "song" and "artist": the track
 * over its blurred image, a play/pause control, the action panel and the comments tab.
 */
public class MusicDetailActivity extends BaseDetailMvpActivity<BaseMvpView, BaseMvpPresenter<BaseMvpView>> {

    /**
     * Returned by getController; the comments fragment sends it with the guid to address this
     * track's comments.
     */
    public static final String CONTROLLER = "music";

    private MediaPlayerHelper mediaPlayerHelper;
    private DataRow item;

    @Override
    protected BaseMvpPresenter<BaseMvpView> createPresenter() {
        return new BaseMvpPresenter<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView also binds the ButterKnife views in BaseMvpActivity, so it must come
        // before any view use below.
        setContentView(R.layout.activity_music_detail);
        // Runs before findItem, which reads confMan.
        initConfigManager();
        itemId = getIntent().getStringExtra("guid");
        // title must be set before findItem, because its fallback row copies it.
        title = getIntent().getStringExtra("song");
        item = findItem(itemId);
        imageUrl = UrlUtils.getListImageUrl(item);
        mediaPlayerHelper = new MediaPlayerHelper();

        init();
        initAppBar(false);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(title);
        titleTV.setText(title);
        descriptionTV.setText(getIntent().getStringExtra("artist"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.play_pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decides between pausing or resuming the current stream and replacing it with
                // this track.
                if (mediaPlayerHelper.isStreamAlreadyPlaying(getGuid())) {
                    mediaPlayerHelper.togglePlay();
                } else {
                    mediaPlayerHelper.startStreaming(item);
                }
            }
        });

        viewPager = findViewById(R.id.view_pager);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new CommentsListFragment(), getString(R.string.comments).toUpperCase());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // The comment button marks tabs through their custom views, so every tab gets one.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // The custom view repeats the tab's own title, so the tab reads as before.
            TextView tabView = new TextView(this);
            tabView.setText(tab.getText());
            tab.setCustomView(tabView);
        }
        // The header is blurred only when the item yields an image URL; otherwise it keeps the
        // layout's look.
        if (!Utils.isEmpty(imageUrl)) {
            setBlurredHeaderImage(imageUrl);
        }
    }

    /**
     * The config's music item with this guid, or one made of the intent's extras.
     */
    private DataRow findItem(String guid) {
        for (DataRow row : confMan.getList(R.string.K_MUSIC_ITEMS)) {
            // A null guid never matches, so a missing extra always leads to the fallback row.
            if (guid != null && guid.equals(row.getValue(R.string.K_GUID))) {
                return row;
            }
        }
        // The fallback row is not added to the config and lives only as long as this screen.
        DataRow row = new DataRow();
        row.setValue(getString(R.string.K_GUID), guid);
        row.setValue(getString(R.string.K_TITLE), title);
        row.setValue(getString(R.string.K_ARTIST), getIntent().getStringExtra("artist"));
        return row;
    }

    @Override
    public String getController() {
        return CONTROLLER;
    }
}
