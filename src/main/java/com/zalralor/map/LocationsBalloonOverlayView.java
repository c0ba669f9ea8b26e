/*
 * Builds the info-window view for a location marker on a Google map. The constructor inflates the
 * shared balloon layout into an inner LinearLayout. setData fills that layout from the marker's
 * snippet, which it parses as MarkerSnippet JSON. The image loads asynchronously through Glide;
 * when it arrives, the marker's info window is shown again so the map redraws it with the image.
 * The isSecondTime flag limits that to one re-show until setIsSecondTime resets it.
 */
package com.zalralor.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blackhole.app_122540.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.zalralor.devpackage.locations.MarkerSnippet;
import com.zalralor.helpers.Utils;

public class LocationsBalloonOverlayView extends FrameLayout {
	public static final String TAG = LocationsBalloonOverlayView.class.getName();
	
	private LinearLayout layout;
	private TextView title;
	private TextView snippet;
	private ImageView icon;
	/**
	 * Shared between setData's image callback and setIsSecondTime; true suppresses the re-show
	 * after an image load.
	 */
	private Boolean isSecondTime;

	public void setIsSecondTime(Boolean value) {
	        this.isSecondTime = value;
	    }

	public LocationsBalloonOverlayView(Context context, int bottomOffset, boolean isSecondTime) {
		super(context);
	    // The bottom padding lifts the content by bottomOffset so the balloon sits above the
	    // marker's focal point, with 10 px of padding at each side.
	    setPadding(10, 0, 10, bottomOffset);
	    this.isSecondTime = isSecondTime;

	    layout = new LinearLayout(context);
	    layout.setVisibility(VISIBLE);

	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View v = inflater.inflate(R.layout.map_balloon_overlay, layout);
	    title = v.findViewById(R.id.balloon_item_title);
	    snippet = v.findViewById(R.id.balloon_item_snippet);
	    icon = v.findViewById(R.id.avatar);

	    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
	            ViewGroup.LayoutParams.WRAP_CONTENT,
	            ViewGroup.LayoutParams.WRAP_CONTENT);
	    params.gravity = Gravity.NO_GRAVITY;
	    addView(layout, params);
	}
	
	public void setData(final Marker item) {
		layout.setVisibility(VISIBLE);

		Gson gson = new Gson();
		// The marker's snippet text must be JSON for MarkerSnippet; the title and image come from
		// it, not from the marker's own title.
		MarkerSnippet markerSnippet = gson.fromJson(item.getSnippet(), MarkerSnippet.class);

		String imgUrl = markerSnippet.getImgUrl();

		// An empty URL or the literal "0" hides the icon instead of starting a load.
		if( Utils.isEmpty(imgUrl) || imgUrl.equals("0")  ) {
			icon.setVisibility(GONE);
		} else {
			icon.setVisibility(VISIBLE);
			Glide.with(layout.getContext())
					.load(imgUrl)
					.asBitmap()
					.centerCrop()
					.skipMemoryCache(false)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(new BitmapImageViewTarget(icon) {
						@Override
						protected void setResource(Bitmap resource) {
							super.setResource(resource);
							// re-show the info window once so it picks up the loaded image
							if(!isSecondTime) {
								// The flag is set before the call, so a later load finishing on
								// this view does not re-show the window again.
								isSecondTime = true;
								item.showInfoWindow();
							}
						}
					});
		}

		if( !Utils.isEmpty(markerSnippet.getTitle()) ) {
			title.setVisibility(VISIBLE);
			title.setText(markerSnippet.getTitle());
		} else {
			title.setVisibility(GONE);
		}

		// The snippet field holds JSON rather than display text, so its view always stays hidden.
		snippet.setVisibility(GONE);
	}
}
