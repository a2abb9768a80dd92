/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): the player events the app overrides.
 * objects are the title and the player.
 */
package com.shuyu.gsyvideoplayer.listener;

public class GSYSampleCallBack {
    public void onPrepared(String url, Object... objects) {
    }

    public void onClickStop(String url, Object... objects) {
    }

    public void onClickResume(String url, Object... objects) {
    }

    public void onPlayError(String url, Object... objects) {
    }
}
