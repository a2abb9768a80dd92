// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): decoding settings. This stand-in decodes nothing, so there is no decoder to switch to MediaCodec.
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {
    public static void enableMediaCodec() {
    }

    public static void enableMediaCodecTexture() {
    }
}
