/*
 * Callback for playback state changes, errors and timeouts.
 */
package com.mx.obnolin.live.api.listener

interface OnMxPlayCallback {

    fun onPreparing()

    fun onPlaying()

    fun onPlayComplete()

    fun onError(arg1: Int, arg2: Int, msg: String?)

    fun onTimeout()
}
