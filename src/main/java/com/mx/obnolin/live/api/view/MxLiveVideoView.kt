/*
 * A concrete live video view that drives an MxPlayer, passing GL renderer callbacks to the player
 * and player events to the OnMxPlayCallback. startPlay tears down any earlier player, builds a new
 * one from dataSource and the options map, and starts it. stopPlay stops, releases and detaches
 * the player and sets STATE_NONE. Errors and timeouts set STATE_ERROR and post RETRY after 2000
 * ms; when the shared counter reaches MAX_RETRY, they post TIME_OUT after 200 ms instead, which
 * calls stopPlay. Events that arrive while the state is STATE_NONE are ignored.
 */
package com.mx.obnolin.live.api.view

import android.content.Context
import android.opengl.GLSurfaceView
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import com.mx.obnolin.live.api.live.AbstractMxMediaPlayer
import com.mx.obnolin.live.api.live.MxPlayer
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class MxLiveVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : BaseVideoControl(context, attrs, defStyleAttr, defStyleRes), GLSurfaceView.Renderer {

    /**
     * Null between stopPlay or resetListener and the next startPlay, and during that time the GL
     * callbacks do nothing.
     */
    private var mMxPlayer: AbstractMxMediaPlayer? = null
    /**
     * Must be set before startPlay, or createPlayer throws.
     */
    var dataSource: String? = null
    /**
     * LinkedHashMap keeps insertion order, so options reach the player in the order they were
     * given.
     */
    private val mUcamPlayerOption: MutableMap<String, String> = LinkedHashMap()


    companion object {
        private const val TAG = "YQLiveVideoControl"
        private const val MAX_RETRY = 5
    }

    /**
     * Counts errors and timeouts together since the last onPlaying or reset.
     */
    private var mTimeoutCount = 0

    private fun createPlayer(): MxPlayer {
        val player = MxPlayer(context)
        val source = dataSource ?: throw NullPointerException("url must be not null,use setDatasource(url).")
        player.setDataSource(source)
        // Options are applied in insertion order, each in the format category.
        for (keyValue in mUcamPlayerOption) {
            player.setOption(MxPlayer.OPT_CATEGORY_FORMAT, keyValue.key, keyValue.value)
        }
        player.onLivePlayListener = this
        return player
    }

    override fun initView(context: Context) {
        super.initView(context)
    }

    override fun onDrawFrame(gl: GL10?) {
        mMxPlayer?.onDrawFrame()
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        Log.d(
            TAG, "onSurfaceChanged: $width,$height,${getIsFullScreen()}"
        )
        // The full-screen flag passed on comes from the orientation check, not from mIsFullScreen.
        mMxPlayer?.onSurfaceChanged(width, height, getIsFullScreen())
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        // Runs on the GL thread and hands the player the app's AssetManager.
        mMxPlayer?.onSurfaceCreated(context.assets)
    }

    override fun onVideoInfo(width: Int, height: Int) {
        super.onVideoInfo(width, height)
    }

    /**
     * Playing clears the retry count, so MAX_RETRY counts failures in a row.
     */
    override fun onPlaying() {
        mTimeoutCount = 0
        mPlayState = STATE_PLAYING
        mMxPlayCallback?.onPlaying()
    }

    /**
     * Only forwards the event and leaves mPlayState as it is.
     */
    override fun onPlayComplete() {
        mMxPlayCallback?.onPlayComplete()
    }

    /**
     * Does not change mPlayState, because startPlay has already set STATE_PREPARING.
     */
    override fun onPreparing() {
        mMxPlayCallback?.onPreparing()
    }

    override fun onError(arg1: Int, arg2: Int, msg: String?) {
        Log.e(TAG, "onError: arg1[$arg1] arg2[$arg2] msg[$msg] count[$mTimeoutCount] ")
        val message = Message()
        // After stopPlay, late errors are dropped without notifying anyone.
        if (mPlayState == STATE_NONE) {
            return
        }
        mMxPlayCallback?.onError(arg1, arg2, msg)
        mTimeoutCount++
        mPlayState = STATE_ERROR
        // Starting at 0, errors one to four post RETRY after 2000 ms. The fifth brings the count
        // to 5, resets it to 0 and posts TIME_OUT after 200 ms, which stops playback.
        val delayTime = if (mTimeoutCount == MAX_RETRY) {
            mTimeoutCount = 0
            message.what = TIME_OUT
            200
        } else {
            message.what = RETRY
            2000
        }
        getMyHandler().sendMessageDelayed(message, delayTime.toLong())
    }

    /**
     * Follows the same counting as onError and shares its counter, but does not call the
     * callback's onError.
     */
    override fun onTimeout() {
        val message = Message()
        if (mPlayState == STATE_NONE) {
            return
        }
        Log.e(TAG, "onTimeout: count[$mTimeoutCount]")
        mTimeoutCount++
        mPlayState = STATE_ERROR
        val delayTime = if (mTimeoutCount == MAX_RETRY) {
            mTimeoutCount = 0
            message.what = TIME_OUT
            200
        } else {
            message.what = RETRY
            2000
        }
        getMyHandler().sendMessageDelayed(message, delayTime.toLong())
    }

    /**
     * Releases the player without calling stop and clears dataSource; the options map is kept.
     */
    override fun resetListener() {
        super.resetListener()
        mTimeoutCount = 0
        mMxPlayer?.release()
        mMxPlayer = null
        dataSource = null
    }

    /**
     * stopPlay runs first so only one player exists. STATE_PREPARING is set before the player is
     * created, so errors during start are counted rather than ignored.
     */
    override fun startPlay() {
        stopPlay()
        mPlayState = STATE_PREPARING
        mMxPlayer = createPlayer()
        mMxPlayer?.start()
    }

    override fun stopPlay() {
        mMxPlayer?.let {
            it.stop()
            it.release()
            it.onLivePlayListener = null
            // The surface is removed only when a player existed.
            textureViewContainer?.removeView(mMxGLSurfaceView)
        }
        mMxPlayer = null
        mPlayState = STATE_NONE
    }

    /**
     * Replaces the whole map; it takes effect at the next startPlay, because createPlayer applies
     * it.
     */
    fun setOption(option: Map<String, String>) {
        mUcamPlayerOption.clear()
        mUcamPlayerOption.putAll(option)
    }

}
