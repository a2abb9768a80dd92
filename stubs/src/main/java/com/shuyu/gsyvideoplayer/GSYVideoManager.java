/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): the one playback engine that the players
 * share. Starting a player releases the one that held it before.
 */
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

public class GSYVideoManager {
    private static GSYVideoView sListener;

    /** The player now holding the engine, or null. */
    public static GSYVideoView getListener() {
        return sListener;
    }

    public static void setListener(GSYVideoView player) {
        sListener = player;
    }

    public static void releaseAllVideos() {
        GSYVideoView player = sListener;
        sListener = null;
        if (player != null) {
            player.release();
        }
    }
}
