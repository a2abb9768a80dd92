/*
 * Base player that holds one OnLivePlayListener, which resetListeners clears.
 */
package com.mx.obnolin.live.api.live

import com.mx.obnolin.live.api.listener.OnLivePlayListener

abstract class AbstractMxMediaPlayer : IMxMediaPlayer {

    var onLivePlayListener: OnLivePlayListener? = null

    open fun resetListeners() {
        onLivePlayListener = null
    }
}
