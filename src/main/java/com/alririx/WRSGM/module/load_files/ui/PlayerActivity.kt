package com.alririx.WRSGM.module.load_files.ui

import android.app.ProgressDialog
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.alririx.WRSGM.R
import com.mx.obnolin.video.MxVideoPlayer
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager
import com.shuyu.gsyvideoplayer.player.PlayerFactory

class PlayerActivity : AppCompatActivity() {

    private var videoView: MxVideoPlayer? = null
    private var mProgressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.video_play)
        videoView = findViewById(R.id.video_view)
        // A clip on the camera ("phone" 0) comes by name and plays from its folder there ("isLock" 1: RO)
        val url = if (intent.getIntExtra("phone", 1) == 0) "http://192.168.1.254/CARDV/MOVIE/" +
                (if (intent.getIntExtra("isLock", 0) == 1) "RO/" else "") + intent.getStringExtra("video_play")
            else intent.getStringExtra("video_play")
        val name = intent.getStringExtra("file_name")
        val builder = getVideoOptionBuilder()
        // videoPlayer reads the view found above, so this must follow findViewById;
        // getVideoOptionBuilder also picks the player kernel before setUp runs.
        builder.build(videoPlayer)
        // 首次播放
        videoView?.setUp(url, false, null, name)
        videoView?.setVideoResolution("")
        videoView?.setVideoSize("")
        // 点击关闭事件
        videoPlayer.getDownloadButton()?.setOnClickListener {
            videoPlayer.release()
            finish()
        }
    }

    private fun getVideoOptionBuilder(): GSYVideoOptionBuilder {
        // Android 10 以下使用 IJK 内核
        if (isAndroid10Below()) {
            PlayerFactory.setPlayManager(IjkPlayerManager::class.java)
        }
        // 控制栏延迟自动隐藏时间
        val controlPlayer = GSYVideoOptionBuilder().setDismissControlTime(3000)
            .setShowFullAnimation(false)
            .setRotateWithSystem(true)
            .setLooping(false)
            .setNeedShowWifiTip(false)
            .setIsTouchWiget(false)
            // 控制栏上的播放进度
            .setShowDragProgressTextOnSeekBar(true)

        return controlPlayer
    }

    /**
     * Re-read on every access; the cast throws if videoView or its current player is null.
     */
    private val videoPlayer: MxVideoPlayer
        get() = videoView?.currentPlayer as MxVideoPlayer

    /**
     * Runs after onCreate too, so playback starts on first show; a return resumes where onPause
     * paused it, and starts again only a video that is no longer playing or paused.
     */
    override fun onResume() {
        super.onResume()
        if (videoPlayer.isInPlayingState) videoPlayer.onVideoResume() else videoPlayer.startPlayLogic()
    }

    override fun onPause() {
        super.onPause()
        videoPlayer.onVideoPause()
    }

    /**
     * Releases every video held by GSYVideoManager, not just this screen's.
     */
    override fun onDestroy() {
        super.onDestroy()
        GSYVideoManager.releaseAllVideos()
    }

    /**
     * Q is API 29, Android 10.
     */
    private fun isAndroid10Below(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
}
