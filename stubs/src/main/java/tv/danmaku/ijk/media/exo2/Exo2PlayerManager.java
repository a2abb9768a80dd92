// Stand-in for GSYVideoPlayer's Exo2 kernel (tv.danmaku.ijk.media.exo2): it decodes nothing, so it holds nothing to release.
package tv.danmaku.ijk.media.exo2;

import com.shuyu.gsyvideoplayer.player.IPlayerManager;

public class Exo2PlayerManager implements IPlayerManager {
    @Override
    public void release() {
    }
}
