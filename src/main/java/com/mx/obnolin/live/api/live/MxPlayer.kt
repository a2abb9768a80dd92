/*
 * Wraps a native media player behind IMxMediaPlayer, with each surface, drawing, source, option
 * and playback call going straight to an external function. Construction loads the native
 * libraries and hands a weak reference to native_setup. Native events arrive through
 * postEventFromNative, which queues them as Messages on an EventHandler. handleMessage maps each
 * event code to one OnLivePlayListener callback, and release frees native state and then clears
 * the listener.
 */
package com.mx.obnolin.live.api.live

import android.content.Context
import android.content.res.AssetManager
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import com.mx.obnolin.live.api.listener.OnLivePlayListener
import java.lang.ref.WeakReference

class MxPlayer(
    context: Context
) : AbstractMxMediaPlayer() {

    companion object {
        // format
        const val OPT_CATEGORY_FORMAT = 1

        // decoder
        const val OPT_CATEGORY_CODEC = 2

        // sws
        const val OPT_CATEGORY_SWS = 3

        // player
        const val OPT_CATEGORY_PLAYER = 4

        /**
         * Event codes arrive as msg.what, and handleMessage maps each to one listener method; for
         * example, 6 goes to onVideoInfo with width in arg1 and height in arg2.
         */
        private const val MEDIA_VIDEO_PLAY_PREPARE = 1
        private const val MEDIA_VIDEO_PLAY_FAIL = 2
        private const val MEDIA_VIDEO_PLAY_START = 3
        private const val MEDIA_VIDEO_PLAY_STOP = 4
        private const val MEDIA_READ_TIMEOUT = 5
        private const val MEDIA_VIDEO_SIZE = 6

        /**
         * 刷新播放帧
         */
        private const val MEDIA_VIDEO_REFRESH = 7

        private const val TAG = "MxPlayer"

        @JvmStatic
        private fun postEventFromNative(
            mediaplayer_ref: Any?,
            what: Int,
            arg1: Int,
            arg2: Int,
            obj: Any?
        ) {
            val mp = (mediaplayer_ref as WeakReference<*>).get() as MxPlayer? ?: return

            // 触发播放事件
            val message = mp.mEventHandler?.obtainMessage(what, arg1, arg2, obj)
            // Without a handler, obtainMessage yields null and the event is dropped.
            if (message != null) {
                mp.mEventHandler?.sendMessage(message)
            }
        }
    }

    /**
     * This block runs before the second init block, so both libraries are loaded before
     * native_setup. A missing library throws UnsatisfiedLinkError out of the constructor.
     */
    init {
        val libraries = arrayOf("yqffmpeg", "mxplayer")
        for (library in libraries) {
            System.loadLibrary(library)
        }
    }

    /**
     * handleMessage treats this as a liveness flag; it starts at 0, and no Kotlin code here writes
     * it.
     */
    private var mNativeContext: Long = 0
    private var mEventHandler: EventHandler? = null

    /**
     * It must follow the field declarations, because placed above them the null initializer would
     * overwrite the handler built here.
     */
    init {
        // The constructing thread's looper is preferred so that callbacks arrive on that thread; a
        // thread without one falls back to the main looper.
        val looper = Looper.myLooper()
        if (looper != null) {
            mEventHandler = EventHandler(this, looper)
        } else {
            val mainLooper = Looper.getMainLooper()
            mEventHandler = if (mainLooper != null) {
                EventHandler(this, mainLooper)
            } else {
                null
            }
        }
        native_setup(WeakReference(this), context)
    }

    override fun onSurfaceCreated(assetManager: AssetManager) {
        _surfaceCreated(assetManager)
    }

    override fun onSurfaceChanged(width: Int, height: Int, isFullScreen: Boolean) {
        _surfaceChanged(width, height, isFullScreen)
    }

    override fun onDrawFrame() {
        _drawFrame()
    }

    override fun setDataSource(url: String) {
        _setDataSource(url)
    }

    override fun setOption(category: Int, key: String, value: String?) {
        _setOption(category, key, value)
    }

    override fun start() {
        _start()
    }

    override fun stop() {
        _stop()
    }

    /**
     * The listener is cleared after the native release, so events still queued find no listener.
     */
    override fun release() {
        _release()
        resetListeners()
    }

    private external fun _surfaceCreated(assetManager: AssetManager)

    private external fun _surfaceChanged(width: Int, height: Int, isFullScreen: Boolean)

    private external fun _drawFrame()

    private external fun _setDataSource(url: String)

    private external fun _setOption(category: Int, key: String, value: String?)

    private external fun _start()

    private external fun _stop()

    private external fun _release()

    private external fun native_setup(mediaplayer_this: Any, context: Context)

    inner class EventHandler(
        private val mxPlayer: MxPlayer,
        looper: Looper
    ) : Handler(looper) {

        // Runs on the handler's looper thread. What values outside 1 to 7 are ignored, and after
        // release each callback becomes a no-op.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (mxPlayer.mNativeContext == 0L) {
                Log.w(TAG, "mediaplayer went away with unhandled events")
                return
            }

            when (msg.what) {
                MEDIA_VIDEO_PLAY_PREPARE -> {
                    mxPlayer.onLivePlayListener?.onPreparing()
                }

                MEDIA_VIDEO_PLAY_FAIL -> {
                    mxPlayer.onLivePlayListener?.onError(msg.arg1, msg.arg2, msg.obj?.toString())
                }

                MEDIA_VIDEO_PLAY_START -> {
                    mxPlayer.onLivePlayListener?.onPlaying()
                }

                MEDIA_VIDEO_PLAY_STOP -> {
                    mxPlayer.onLivePlayListener?.onPlayComplete()
                }

                MEDIA_READ_TIMEOUT -> {
                    mxPlayer.onLivePlayListener?.onTimeout()
                }

                MEDIA_VIDEO_SIZE -> {
                    mxPlayer.onLivePlayListener?.onVideoInfo(msg.arg1, msg.arg2)
                }

                MEDIA_VIDEO_REFRESH -> {
                    mxPlayer.onLivePlayListener?.onRequestRender()
                }
            }
        }
    }
}
