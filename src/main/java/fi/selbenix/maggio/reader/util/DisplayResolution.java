/*
 * Reads the display's full pixel size, system bars included, and derives both orientations from
 * it: the shorter side is the portrait width and the landscape height. A reading of 2400 by 1080
 * taken in landscape gives portrait 1080 by 2400 and landscape 2400 by 1080.
 */
package fi.selbenix.maggio.reader.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * The screen's size in pixels, as it is in portrait and in landscape.
 */
public class DisplayResolution {
    public final int portraitScreenWidth;
    public final int portraitScreenHeight;
    public final int landscapeScreenWidth;
    public final int landscapeScreenHeight;

    public DisplayResolution(Display display, Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        int shorter = Math.min(metrics.widthPixels, metrics.heightPixels);
        int longer = Math.max(metrics.widthPixels, metrics.heightPixels);
        portraitScreenWidth = shorter;
        portraitScreenHeight = longer;
        landscapeScreenWidth = longer;
        landscapeScreenHeight = shorter;
    }
}
