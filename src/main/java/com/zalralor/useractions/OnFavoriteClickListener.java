/*
 * Flips one boolean preference per item on each click and hands the new value to the callback; the
 * key is built once in the constructor, so every click on the same listener reads and writes the
 * same entry.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.view.View;

import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;

/**
 * Toggles the item's favorite preference, the key the detail screen reads on start.
 */
public class OnFavoriteClickListener implements View.OnClickListener {

    private final String key;
    private final OnUserActionFavorite callback;

    public OnFavoriteClickListener(Activity activity, String guid, String controller, OnUserActionFavorite callback) {
        // With controller "music" and guid "track-1" the key is "favortie_music_track-1", the
        // entry the detail test checks.
        this.key = Strings.build("favortie", "_", controller, "_", guid);
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        PreferenceManager prefMan = PreferenceManager.get();
        // The stored value is negated before it is written back, so two clicks return the entry to
        // its first state.
        boolean isFavorite = !prefMan.getBoolean(key);
        prefMan.setBoolean(key, isFavorite);
        callback.onFavoriteSuccess(isFavorite);
    }
}
