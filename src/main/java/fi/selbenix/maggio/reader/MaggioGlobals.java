/*
 * A single enum constant holds device facts that are set through setDeviceInfo.
 */
package fi.selbenix.maggio.reader;

import fi.selbenix.maggio.reader.util.DisplayResolution;

/**
 * Facts about the device that page rendering sizes its images by.
 */
public enum MaggioGlobals {
    CANVAS;

    /**
     * False and null until setDeviceInfo runs, so any read before then finds no display
     * resolution.
     */
    private boolean mLowMemoryDevice;
    private DisplayResolution mDisplayResolution;

    public void setDeviceInfo(boolean lowMemoryDevice, DisplayResolution displayResolution) {
        mLowMemoryDevice = lowMemoryDevice;
        mDisplayResolution = displayResolution;
    }

    public boolean isLowMemoryDevice() {
        return mLowMemoryDevice;
    }

    public DisplayResolution getDisplayResolution() {
        return mDisplayResolution;
    }
}
