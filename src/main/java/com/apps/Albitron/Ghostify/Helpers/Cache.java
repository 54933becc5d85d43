package com.apps.Albitron.Ghostify.Helpers;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The process-wide bitmap memory cache behind Options. Its size is counted in kilobytes of bitmap
 * data and bounded by an eighth of the VM's memory, so the least recently used bitmaps go first.
 */
public class Cache {

    private static Cache INSTANCE;

    private final LruCache<String, Bitmap> LRU;

    private Cache() {
        int maxKilobytes = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        LRU = new LruCache<String, Bitmap>(maxKilobytes) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static synchronized Cache getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new Cache();
        }
        return INSTANCE;
    }

    public LruCache<String, Bitmap> getLru() {
        return LRU;
    }
}
