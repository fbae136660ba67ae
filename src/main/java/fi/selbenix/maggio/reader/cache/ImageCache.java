/*
 * Caps an LruCache of bitmaps by their total size in bytes.
 */
package fi.selbenix.maggio.reader.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Rendered page images by key, the least recently used dropped first once the byte limit is met.
 */
public class ImageCache extends LruCache<String, Bitmap> {
    public ImageCache(int maxBytes) {
        // LruCache rejects a size of 0 or less, so a zero budget becomes 1 byte.
        super(Math.max(maxBytes, 1));
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }
}
