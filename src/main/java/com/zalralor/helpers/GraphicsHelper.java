package com.zalralor.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Colour and bitmap effects.
 */
public class GraphicsHelper {

    /**
     * Shifts the colour's HSV value by delta, kept within 0..1; alpha, hue and saturation stay.
     */
    public static int getHsvChange(int color, float delta) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = Math.max(0f, Math.min(1f, hsv[2] + delta));
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /**
     * Scales the bitmap to width x height and box-blurs it with the radius, then clears a
     * transparent band of top pixels at the top and of bottom pixels at the bottom.
     */
    public static Bitmap blur(Context context, Bitmap source, int radius, int width, int height, int top, int bottom) {
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        // A horizontal then a vertical pass make one box blur of the square 2 * radius + 1.
        boxBlur(pixels, buffer, width, height, radius, 1, width);
        boxBlur(buffer, pixels, height, width, radius, width, 1);
        for (int i = 0; i < width * Math.min(top, height); i++) {
            pixels[i] = Color.TRANSPARENT;
        }
        for (int i = width * Math.max(0, height - bottom); i < pixels.length; i++) {
            pixels[i] = Color.TRANSPARENT;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each pixel with its neighbours within radius along lines of the given length;
     * step is the distance between a line's pixels and lineStep between lines.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = in[start + k * step];
                    a += Color.alpha(c);
                    r += Color.red(c);
                    g += Color.green(c);
                    b += Color.blue(c);
                    n++;
                }
                out[start + i * step] = Color.argb(a / n, r / n, g / n, b / n);
            }
        }
    }
}
