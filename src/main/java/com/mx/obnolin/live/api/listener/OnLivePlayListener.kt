/*
 * Listener for player state, errors, timeouts, video size and frame-render requests.
 */
package com.mx.obnolin.live.api.listener

interface OnLivePlayListener {

    fun onPreparing()

    fun onPlaying()

    fun onPlayComplete()

    fun onError(arg1: Int, arg2: Int, msg: String?)

    fun onTimeout()

    fun onVideoInfo(width: Int, height: Int)

    fun onRequestRender()
}
