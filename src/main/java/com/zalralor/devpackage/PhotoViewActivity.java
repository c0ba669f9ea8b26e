/*
 * Shows one photo screen: the title extra goes into the text view, and Glide loads the thumbnail
 * extra into the image view, falling back to the app's placeholder on failure.
 */
package com.zalralor.devpackage;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.blackhole.app_122540.R;
import com.bumptech.glide.Glide;
import com.zalralor.helpers.Utils;

/**
 * Shows one photo, from the "thumbnail" URL, under its "title".
 */
public class PhotoViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        ((TextView) findViewById(R.id.photo_title)).setText(getIntent().getStringExtra("title"));
        // Glide ties the load to this activity's lifecycle and drops it when the screen goes away.
        Glide.with(this)
                .load(getIntent().getStringExtra("thumbnail"))
                .error(Utils.getPlaceholderId())
                .into((ImageView) findViewById(R.id.photo));
    }
}
