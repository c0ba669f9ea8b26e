/*
 * Builds drawables for the media player UI, coloured from the launcher's configured footer colour.
 * It makes a translucent seek handle from a bitmap resource, an arrow-shaped button background and
 * a plain button background with a vertical gradient, and a full-width band tiled with a small
 * dotted texture. Every method is static and builds a new drawable on each call. Colours are read
 * from ConfigManager's K_LAUNCHER_DATA row at call time, so the shapes follow the current
 * configuration.
 */
package com.zalralor.mediaplayer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;

import com.blackhole.app_122540.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.App;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

public class MediaPlayerBuilder {

	public static BitmapDrawable newMediaPlayerHandle() {
		Resources res = App.get().getResources();
		BitmapDrawable handle = (BitmapDrawable) res.getDrawable(R.drawable.mp_playnub2x);
		// Alpha 170 of 255 leaves the handle about two-thirds opaque.
		handle.setAlpha(170);
		return handle;
	}

	public static ShapeDrawable newProMediaPlayerButtonBackground() {
		DataRow data = ConfigManager.get().getData(R.string.K_LAUNCHER_DATA);
		
		Path pathSimple = new Path();
		  pathSimple.moveTo(0, 0);
		  // This moveTo replaces the previous one, so the outline starts at (35,0). It traces a
		  // 35-wide body and then a point at (48,21), halfway down the 42-high shape, giving a
		  // right-pointing arrow inside a 50 x 42 viewport.
		  pathSimple.moveTo(35, 0);
		  pathSimple.lineTo(48, 21);
		  pathSimple.lineTo(35, 42);
		  pathSimple.lineTo(0, 42);
		  pathSimple.lineTo(0, 0);
		  pathSimple.close();
		  ShapeDrawable sd = new ShapeDrawable(new PathShape(pathSimple, 50, 42) );
		  
		  // The base is the footer colour shifted by .3 through GraphicsHelper; the gradient's end
		  // colour is the base shifted by -.30.
		  int baseColor = GraphicsHelper.getHsvChange(data.getInt(R.string.FOOTER_RGBA), .3f);
		  
		  // A vertical gradient along x = 25, from y 0 to y 50; MIRROR reflects it beyond that
		  // range instead of clamping.
		  LinearGradient lg = new LinearGradient(
			        25, 0, 
					25, 50, 
					new int[] {baseColor,  GraphicsHelper.getHsvChange(baseColor, -.30f)}, 
					null, 
					TileMode.MIRROR);
		  sd.getPaint().setColor(baseColor);
		  sd.getPaint().setShader(lg);
		  
		  return sd;
	}

	
	public static ShapeDrawable newProTexturedBackground() {
		
		int width = Utils.getDeviceWidth();
		int color1 = GraphicsHelper.getHsvChange(ConfigManager.get().getData(
				R.string.K_LAUNCHER_DATA).getInt(R.string.FOOTER_RGBA), -.10f);
		int color2 = GraphicsHelper.getHsvChange(color1, .05f);


		// A 4x4 tile filled with color1, with two color2 pixels at (0,0) and (2,2). REPEAT tiling
		// turns it into a staggered dot pattern across the whole band.
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.RGB_565);
		Canvas bitmapCanvas = new Canvas(bitmap);
		bitmapCanvas.drawColor(color1);
		Paint paint = new Paint();
		paint.setColor(color2);
		bitmapCanvas.drawPoint(0, 0, paint);
		bitmapCanvas.drawPoint(2, 2, paint);
		BitmapShader textureShader = new BitmapShader(bitmap,
				Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

		Path pathSimple = new Path();
		pathSimple.moveTo(0, 0);
		// The outline starts at (width,0) and traces a rectangle one device width wide and 35
		// units high, matching the PathShape viewport.
		pathSimple.moveTo(width, 0);
		pathSimple.lineTo(width, 35);
		pathSimple.lineTo(0, 35);
		pathSimple.lineTo(0, 0);
		pathSimple.close();

		ShapeDrawable sd = new ShapeDrawable(new PathShape(pathSimple, width,
				35));
		sd.getPaint().setColor(color1);
		sd.getPaint().setShader(textureShader);

		return sd;
	}
	
	public static ShapeDrawable newProPlainBackground() {
		
		DataRow data = ConfigManager.get().getData(R.string.K_LAUNCHER_DATA);
		
		Path pathSimple = new Path();
		  pathSimple.moveTo(0, 0);
		  pathSimple.lineTo(45, 0);
		  pathSimple.lineTo(45, 35);
		  pathSimple.lineTo(0, 35);
		  pathSimple.lineTo(0, 0);
		  pathSimple.close();
		  // A plain 45 x 35 rectangle that uses the same base colour and gradient as the arrow
		  // button.
		  ShapeDrawable sd = new ShapeDrawable(new PathShape(pathSimple, 45, 35) );
		  
		  int baseColor = GraphicsHelper.getHsvChange(data.getInt(R.string.FOOTER_RGBA), .3f);
		  
		  LinearGradient lg = new LinearGradient(
			        25, 0, 
					25, 50, 
					new int[] {baseColor,  GraphicsHelper.getHsvChange(baseColor, -.30f)}, 
					null, 
					TileMode.MIRROR);
		  sd.getPaint().setColor(baseColor);
		  sd.getPaint().setShader(lg);
		  
		  return sd;
	}
}
