package cz.solrano.pepiapp;

import android.graphics.Bitmap;

/**
 * Recolours icons: every pixel gets the given colour and keeps its own alpha, so the shape of the
 * icon stays and only its colour changes.
 */
public class ColorChanger {

    /**
     * The bitmap must be mutable (callers copy it as ARGB_8888). It is changed in place and
     * returned. The alpha of the given colour is ignored.
     */
    public static Bitmap changeImageColor(Bitmap bitmap, int color) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel. A 48x48 icon needs 2304 ints.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int rgb = color & 0x00FFFFFF;
        for (int i = 0; i < pixels.length; i++) {
            // Alpha of the pixel, colour of the parameter
            pixels[i] = (pixels[i] & 0xFF000000) | rgb;
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
