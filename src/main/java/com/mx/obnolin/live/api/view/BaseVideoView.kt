/*
 * A FrameLayout base class for the video views that holds the video size, a full-screen flag, the
 * GL surface and its container. Its companion defines the handler message codes and the play
 * states. initView is called from the init block, so subclasses inflate their layout before their
 * own property initializers have run. It declares the play-listener, click and GL renderer
 * interfaces and leaves their methods to subclasses. addVideoView swaps in a new GL surface sized
 * to the video.
 */
package com.mx.obnolin.live.api.view

import android.content.Context
import android.content.res.Configuration
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import com.mx.obnolin.live.api.listener.OnLivePlayListener

abstract class BaseVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes),
    OnLivePlayListener, View.OnClickListener, GLSurfaceView.Renderer {

    companion object {
        const val SCREEN_TYPE_DEFAULT = 0
        const val SCREEN_TYPE_16_9 = 1

        /**
         * 重试
         */
        const val RETRY = 5

        /**
         * 超时
         */
        const val TIME_OUT = 6

        /**
         * 销毁
         */
        const val RELEASE = 7

        /**
         * These values are stored in BaseVideoControl.mPlayState.
         */
        const val STATE_NONE = 0
        const val STATE_PREPARING = 1
        const val STATE_PREPARED = 2
        const val STATE_PLAYING = 3
        const val STATE_ERROR = 4

    }

    /**
     * Only setIsFullScreen writes this, and getIsFullScreen does not read it.
     */
    var mIsFullScreen = false
    var mVideoWidth = 0
    var mVideoHeight = 0
    var mVideoRenderType = 0
    var mMxGLSurfaceView: MxGLSurfaceView? = null
    var textureViewContainer: ViewGroup? = null

    val videoContainer: ViewGroup?
        get() = textureViewContainer

    val videoWidth: Int
        get() = mVideoWidth

    val videoHeight: Int
        get() = mVideoHeight

    val videoRenderType: Int
        get() = mVideoRenderType

    /**
     * Returns true only when the current configuration's orientation is landscape.
     */
    open fun getIsFullScreen(): Boolean =
        resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    init {
        initView(context)
    }

    abstract fun initView(context: Context)


    fun setIsFullScreen(fullScreen: Boolean) {
        mIsFullScreen = fullScreen
    }

    @LayoutRes
    abstract fun getLayoutRes(): Int


    /**
     * Stores the size first, so the videoWidth and videoHeight getters reflect the newest surface,
     * then replaces any previous surface with one rendered on demand by this view.
     */
    open fun addVideoView(width: Int, height: Int) {
        mVideoWidth = width
        mVideoHeight = height
        textureViewContainer?.removeView(mMxGLSurfaceView)
        mMxGLSurfaceView = null
        val surfaceView = MxGLSurfaceView(context)
        surfaceView.setRenderer(this)
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY)
        surfaceView.setAspectRatio(mVideoWidth, mVideoHeight)
        mMxGLSurfaceView = surfaceView
        val lp = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        lp.gravity = Gravity.CENTER
        textureViewContainer?.addView(mMxGLSurfaceView, lp)
    }

}
