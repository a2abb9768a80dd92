/*
 * Player contract covering surface creation, resizing and drawing, plus source, options, start,
 * stop and release.
 */
package com.mx.obnolin.live.api.live

import android.content.res.AssetManager

interface IMxMediaPlayer {

    fun onSurfaceCreated(assetManager: AssetManager)

    fun onSurfaceChanged(width: Int, height: Int, isFullScreen: Boolean)

    fun onDrawFrame()

    fun setDataSource(url: String)

    fun setOption(category: Int, key: String, value: String?)

    fun start()

    fun stop()

    fun release()
}
