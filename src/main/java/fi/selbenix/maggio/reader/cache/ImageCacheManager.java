/*
 * Creates one byte-limited ImageCache per type, sized as a fraction of the heap limit, and can
 * empty them all at once.
 */
package fi.selbenix.maggio.reader.cache;

import android.util.SparseArray;

/**
 * The reader's image caches, by cache type, each given a share of the heap.
 */
public class ImageCacheManager {
    private final SparseArray<ImageCache> mCaches;

    public ImageCacheManager(int cacheCount) {
        mCaches = new SparseArray<>(cacheCount);
    }

    public void setUpCache(int cacheType, float fractionOfMaxMemory) {
        // With a 256 MiB heap limit and a fraction of 0.25, the cache gets 64 MiB; calling again
        // for the same type replaces its cache.
        mCaches.put(cacheType, new ImageCache((int) (Runtime.getRuntime().maxMemory() * fractionOfMaxMemory)));
    }

    /** Null for a type never set up. */
    public ImageCache getCache(int cacheType) {
        return mCaches.get(cacheType);
    }

    public void clear() {
        for (int i = 0; i < mCaches.size(); i++) {
            mCaches.valueAt(i).evictAll();
        }
    }
}
