/*
 * Holds one page's fixed attributes, set once in the constructor and read through getters.
 * IssueViewModel hands pages out by index, and the renderer sizes page images from width times
 * scale and height times scale. The ad id and the tag may each be null.
 */
package fi.selbenix.maggio.reader.model;

import androidx.annotation.Nullable;

/**
 * One page of an issue: its 0-based index, its size in points, and the ad slot it carries, if any.
 */
public class Page {
    private final int mIndex;
    private final int mWidth;
    private final int mHeight;
    @Nullable
    private final String mAdID;
    @Nullable
    private final String mTag;

    public Page(int index, int width, int height, @Nullable String adID, @Nullable String tag) {
        mIndex = index;
        mWidth = width;
        mHeight = height;
        mAdID = adID;
        mTag = tag;
    }

    public int getIndex() {
        return mIndex;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    @Nullable
    public String getAdID() {
        return mAdID;
    }

    @Nullable
    public String getTag() {
        return mTag;
    }
}
