// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): the cache of a playing video.
package com.shuyu.gsyvideoplayer.cache;

public interface ICacheManager {
    void release();
}
