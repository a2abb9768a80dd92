/*
 * Adds playback state, a delayed-message handler and GL surface management on top of
 * BaseVideoView. Subclasses report player events through onPreparing, onPlaying and
 * onPlayComplete, which set mPlayState. onVideoInfo stores the video size and rebuilds the GL
 * surface inside the container. RETRY, TIME_OUT and RELEASE messages posted to getMyHandler run on
 * the handler's looper thread and go to the timeout callback, stopPlay or releaseMedia. On Android
 * Q and later, the whole view area is kept out of system gestures, and this area is refreshed
 * whenever the layout bounds change.
 */
package com.mx.obnolin.live.api.view

import android.content.Context
import android.graphics.Rect
import android.opengl.GLSurfaceView
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.CallSuper
import com.mx.obnolin.live.api.R
import com.mx.obnolin.live.api.listener.OnMxPlayCallback
import java.lang.ref.WeakReference

abstract class BaseVideoControl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : BaseVideoView(context, attrs, defStyleAttr, defStyleRes) {
    /**
     * Holds one of the STATE_* constants from BaseVideoView, and isPlaying reads it.
     */
    var mPlayState = 0
    /**
     * Built lazily by getMyHandler; resetListener drops it, so the next getMyHandler call builds a
     * new one.
     */
    private var mHandler: InternalHandler? = null

    /**
     * Reused on every layout change and kept in the view's local coordinates, so its origin is
     * always 0,0.
     */
    private val mExclusionRect = Rect()
    private val mExclusionRectList: MutableList<Rect> = mutableListOf()

    var mMxPlayCallback: OnMxPlayCallback? = null

    companion object {
        private const val TAG = "BaseVideoControl"

        /**
         * Binds to the looper of the thread that first calls getMyHandler, so that thread must
         * have a looper, or the !! throws. The view is held only weakly, so queued messages don't
         * keep it alive, and a message that arrives after the view is collected does nothing.
         */
        internal class InternalHandler(liveVideoView: BaseVideoControl) :
            Handler(Looper.myLooper()!!) {
            private val mWeakReference: WeakReference<BaseVideoControl> =
                WeakReference(liveVideoView)

            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                val liveVideoView = mWeakReference.get() ?: return
                when (msg.what) {
                    RETRY -> liveVideoView.onVideoTimeoutListener()
                    TIME_OUT -> liveVideoView.stopPlay()
                    RELEASE -> liveVideoView.releaseMedia()
                }
            }
        }
    }

    @CallSuper
    open fun releaseMedia() {

    }

    fun addMxVideoCallback(callback: OnMxPlayCallback?) {
        mMxPlayCallback = callback
    }

    /**
     * The lock is the class object, so it is shared by every instance rather than held per view.
     */
    fun getMyHandler(): Handler {
        synchronized(BaseVideoControl::class.java) {
            if (mHandler == null) {
                mHandler = InternalHandler(this)
            }
            return mHandler!!
        }
    }

    /**
     * A RETRY message only forwards to the callback's onTimeout; any actual retry is up to the
     * callback.
     */
    private fun onVideoTimeoutListener() {
        mMxPlayCallback?.onTimeout()
    }

    /**
     * get the player surface view real height
     */
    val surfaceHeight: Int
        get() = mMxGLSurfaceView?.measuredHeight ?: mVideoHeight

    /**
     * get the player surface view real width
     */
    val surfaceWidth: Int
        get() = mMxGLSurfaceView?.measuredWidth ?: mVideoWidth

    /**
     * Runs from BaseVideoView's init block, during construction; clicks on the surface container
     * are routed to onClick.
     */
    override fun initView(context: Context) {
        inflate(context, getLayoutRes(), this)
        textureViewContainer = findViewById<ViewGroup>(R.id.surface_container)?.apply {
            setOnClickListener(this@BaseVideoControl)
        }
    }

    /**
     * Clears the size, callback and handler but leaves mPlayState unchanged.
     */
    open fun resetListener() {
        mVideoWidth = 0
        mVideoHeight = 0
        mMxPlayCallback = null
        mHandler = null
    }

    override fun getLayoutRes(): Int {
        return R.layout.live_video_layout
    }

    /**
     * The rect is updated only when the bounds change; for example, left 0, right 1080, top 0,
     * bottom 600 gives a rect of 0,0,1080,600.
     */
    public override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (changed) {
            mExclusionRect.set(0, 0, right - left, bottom - top)
            updateGestureExclusion()
        }
    }

    /**
     * On Q and later, the list holds the single full-view rect, and assigning it stops system
     * gestures such as the back swipe over the view.
     */
    private fun updateGestureExclusion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mExclusionRectList.clear()
            mExclusionRectList.add(mExclusionRect)
            systemGestureExclusionRects = mExclusionRectList
        }
    }

    /**
     * Replaces any existing surface with a new one that this view renders on demand, with its
     * aspect ratio taken from the arguments; unlike the base version, it does not store width and
     * height.
     */
    override fun addVideoView(width: Int, height: Int) {
        textureViewContainer?.removeView(mMxGLSurfaceView)
        mMxGLSurfaceView = null
        val surfaceView = MxGLSurfaceView(context)
        surfaceView.setRenderer(this)
        surfaceView.setAspectRatio(width, height)
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY)
        mMxGLSurfaceView = surfaceView
        val lp = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        lp.gravity = Gravity.CENTER
        textureViewContainer?.addView(mMxGLSurfaceView, lp)
    }

    val isPlaying: Boolean
        get() = mPlayState == STATE_PLAYING

    override fun onPreparing() {
        mPlayState = STATE_PREPARING
    }

    override fun onPlaying() {
        mPlayState = STATE_PLAYING
    }

    abstract fun startPlay()

    abstract fun stopPlay()

    override fun onPlayComplete() {
        mPlayState = STATE_NONE
    }

    override fun onClick(v: View?) {
        Log.d("TAG", "onClick: ---")
    }

    /**
     * Every size report stores the size and then builds a fresh GL surface, so the renderer's
     * surface callbacks run again.
     */
    override fun onVideoInfo(width: Int, height: Int) {
        mVideoWidth = width
        mVideoHeight = height
        Log.d(TAG, "onVideoInfo: $mVideoWidth,$mVideoHeight")
        addVideoView(mVideoWidth, mVideoHeight)
    }

    /**
     * The surface uses RENDERMODE_WHEN_DIRTY, so a frame is drawn only when requested here.
     */
    override fun onRequestRender() {
        mMxGLSurfaceView?.requestRender()
    }

}
