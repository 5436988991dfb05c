package com.garronix.im.base.util;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * The in-memory caches of the session (names, marks, decoded images), emptied on logout.
 */
public class MemoryCache {

    public static void emptyCache() {
        InternDatas.cache.evictAll();
        InternDatas.uidToAvatar.clear();
        if (Fresco.hasBeenInitialized()) {
            Fresco.getImagePipeline().clearMemoryCaches();
        }
    }
}
