/*
 * Stand-in for AndroidVideoCache's CacheListener (com.danikula:videocache, not served by any registry). The
 * stand-in caches nothing, so it is never called.
 */
package com.danikula.videocache;

import java.io.File;

public interface CacheListener {
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
