package com.zalralor.map;

import android.app.Activity;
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
import com.zalralor.helpers.App;
import com.zalralor.helpers.OnAvatarClickListener;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

/**
 * Map balloon that shows a marker's title and snippet, plus an avatar loaded from the row's
 * profile image URL.
 */
public class BalloonOverlayView extends FrameLayout {
	
	public static final String TAG = BalloonOverlayView.class.getName();
	
	private LinearLayout layout;
	private TextView title;
	private TextView snippet;
	private ImageView avatar;
	private Activity activity;
	
	
	
	/**
	 * Create a view for a balloon to be displayed on the map.
	 * 
	 * bottomOffset allows the focal point of the overlay to
	 * 	be adjusted.  The overlay normally sits on top of the 
	 * 	point which it is meant to describe.  If the overlay has
	 * 	a View that should act as the focal point, then that offset 
	 * 	can be specified here.
	 * 
	 * Note that the bottomOffset expects the offset from the bottom of the
	 * 	image, but the y of the point will be taken from the top of the image.  
	 * 	Thus, you must subtract the height of the focal area from the height of 
	 * 	the image in order to achieve the desired offset.
	 */
	public BalloonOverlayView(final Activity activity, int bottomOffset) {
		super(activity);
		this.activity = activity;
		// Bottom padding moves the balloon's focal point up by bottomOffset; the sides get a fixed
		// 10 px.
		setPadding(10, 0, 10, bottomOffset);
		
		layout = new LinearLayout(activity);
		layout.setVisibility(VISIBLE);
		
		LayoutInflater inflater = (LayoutInflater) App.get().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// With layout as the root, the inflated views are attached to it and v is layout itself,
		// so the lookups below search inside it.
		View v = inflater.inflate(R.layout.map_balloon_overlay, layout);
		title = v.findViewById(R.id.balloon_item_title);
		snippet = v.findViewById(R.id.balloon_item_snippet);
		avatar = v.findViewById(R.id.avatar);
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, 
			ViewGroup.LayoutParams.WRAP_CONTENT);
		// NO_GRAVITY pins the content to the frame's top-left.
		params.gravity = Gravity.NO_GRAVITY;
		addView(layout, params);
	}
	
	/**
	 * An empty title or snippet is set to GONE so it takes no space. The avatar is loaded and made
	 * clickable only when the row has a profile image URL.
	 */
	public void setData(final Marker item, DataRow dataRow) {
		layout.setVisibility(VISIBLE);
		
		if( !Utils.isEmpty(item.getTitle()) ) {
			title.setVisibility(VISIBLE);
			title.setText(item.getTitle());
		} else 
			title.setVisibility(GONE);
		
		if( !Utils.isEmpty(item.getSnippet()) ) {
			snippet.setVisibility(VISIBLE);
			snippet.setText(item.getSnippet());
		} else {
			snippet.setVisibility(GONE);
		}
		
		String avatarUrl = dataRow.getValue(R.string.K_PROFILE_IMAGE);
		if (!Utils.isEmpty(avatarUrl)) {
			Glide.with(activity)
					.load(avatarUrl)
					.asBitmap()
					.centerCrop()
					.skipMemoryCache(false)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(new BitmapImageViewTarget(avatar) {
						// The info window is shown again after the bitmap arrives so that it is
						// redrawn with the avatar.
						@Override
						protected void setResource(Bitmap resource) {
							super.setResource(resource);
							item.showInfoWindow();
						}
					});
			// The click listener gets this row's device id and nickname.
			avatar.setOnClickListener(new OnAvatarClickListener(activity,
					dataRow.getValue(R.string.K_DEVICE_ID),
					dataRow.getValue(R.string.K_NICKNAME)));
		} else {
			// A reused view drops the previous row's avatar, its pending load and its listener.
			Glide.clear(avatar);
			avatar.setOnClickListener(null);
		}
	}
}
