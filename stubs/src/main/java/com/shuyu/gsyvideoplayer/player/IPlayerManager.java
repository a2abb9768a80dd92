// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): a player kernel, chosen through PlayerFactory.
package com.shuyu.gsyvideoplayer.player;

public interface IPlayerManager {
    void release();
}
