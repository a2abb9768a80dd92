// Stand-in for GSYVideoPlayer's IJK kernel: this stand-in decodes nothing, so it holds nothing to release.
package com.shuyu.gsyvideoplayer.player;

public class IjkPlayerManager implements IPlayerManager {
    @Override
    public void release() {
    }
}
