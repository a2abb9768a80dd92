// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): this stand-in caches nothing, so its cache manager has nothing to release.
package com.shuyu.gsyvideoplayer.cache;

public class CacheFactory {
    private static final ICacheManager NO_CACHE = () -> { };

    public static ICacheManager getCacheManager() {
        return NO_CACHE;
    }
}
