/*
 * Finds and decodes a slot's placeholder image from the ad container directory and works out where
 * to draw it. getPlaceholderImage returns the bitmap or null, and
 * getRectForDrawingPlaceholderImage scales that bitmap to fit a view's bounds without distortion.
 */
package fi.selbenix.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.File;

/**
 * An ad package may carry placeholder.png (and placeholder-tablet.png) to show before the ad page
 * has loaded.
 */
class PlaceholderImages {
    static Bitmap getPlaceholderImage(String slotName, File containerDir, boolean forTablet) {
        File dir = new File(containerDir, slotName);
        File image = new File(dir, forTablet ? "placeholder-tablet.png" : "placeholder.png");
        // A tablet without its own image falls back to the phone one.
        if (!image.exists() && forTablet) {
            image = new File(dir, "placeholder.png");
        }
        // Null when no file exists; decodeFile also returns null for a file it cannot decode.
        return image.exists() ? BitmapFactory.decodeFile(image.getPath()) : null;
    }

    /**
     * The largest rect with the bitmap's aspect ratio that fits in bounds, centred.
     */
    static Rect getRectForDrawingPlaceholderImage(Bitmap bitmap, Rect bounds) {
        // Example: a 200x100 bitmap in 400x400 bounds gives scale min(2, 4) = 2, so a 400x200 rect
        // starts 100 px below the top of the bounds.
        float scale = Math.min((float) bounds.width() / bitmap.getWidth(), (float) bounds.height() / bitmap.getHeight());
        int width = Math.round(bitmap.getWidth() * scale);
        int height = Math.round(bitmap.getHeight() * scale);
        int left = bounds.left + (bounds.width() - width) / 2;
        int top = bounds.top + (bounds.height() - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }
}
