/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): collects player options and applies them
 * on build(player). The stand-in player has no full-screen window, rotation, network check, touch
 * gestures, drag text or end of video, so those options have nothing to apply to.
 */
package com.shuyu.gsyvideoplayer.builder;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class GSYVideoOptionBuilder {
    private int mDismissControlTime = 2500;

    public GSYVideoOptionBuilder setDismissControlTime(int millis) {
        mDismissControlTime = millis;
        return this;
    }

    public GSYVideoOptionBuilder setShowFullAnimation(boolean showFullAnimation) {
        return this;
    }

    public GSYVideoOptionBuilder setRotateWithSystem(boolean rotateWithSystem) {
        return this;
    }

    public GSYVideoOptionBuilder setLooping(boolean looping) {
        return this;
    }

    public GSYVideoOptionBuilder setNeedShowWifiTip(boolean needShowWifiTip) {
        return this;
    }

    public GSYVideoOptionBuilder setIsTouchWiget(boolean isTouchWiget) {
        return this;
    }

    public GSYVideoOptionBuilder setShowDragProgressTextOnSeekBar(boolean showDragProgressTextOnSeekBar) {
        return this;
    }

    public void build(StandardGSYVideoPlayer player) {
        player.setDismissControlTime(mDismissControlTime);
    }
}
