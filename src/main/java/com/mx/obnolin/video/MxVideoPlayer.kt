/*
 * A GSY `StandardGSYVideoPlayer` with its own portrait layout and extra views for resolution,
 * size, thumbnail, download and edit. Each constructor switches the library's static settings to
 * MediaCodec decoding and the Exo2 play manager before playback. The `changeUiTo*` overrides run
 * the base state transitions and then adjust visibility, mostly keeping the start button shown
 * even when controls are cleared. `init` looks up the extra views, which the setters, getters and
 * `loadThumbnail` then use. `release` takes down the surface, the position, and the play and cache
 * managers taken from the shared factories.
 */
package com.mx.obnolin.video

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.mx.obnolin.live.api.R
import com.shuyu.gsyvideoplayer.cache.CacheFactory
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView
import tv.danmaku.ijk.media.exo2.Exo2PlayerManager

class MxVideoPlayer : StandardGSYVideoPlayer {

    private var mTextVideoResolution: TextView? = null
    private var mTextVideoSize: TextView? = null
    private var mIvThumbnail: ImageView? = null
    private var mBtnFileDownload: ImageButton? = null
    private var mBtnVideoEdit: ImageButton? = null

    constructor(context: Context?, fullFlag: Boolean?) : super(context, fullFlag) {
        // These are static calls, so they change the settings for every player in the process, not
        // just this one.
        GSYVideoType.enableMediaCodec()
        GSYVideoType.enableMediaCodecTexture()
        PlayerFactory.setPlayManager(Exo2PlayerManager::class.java)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        GSYVideoType.enableMediaCodec()
        GSYVideoType.enableMediaCodecTexture()
        PlayerFactory.setPlayManager(Exo2PlayerManager::class.java)
    }

    constructor(context: Context?) : super(context) {
        GSYVideoType.enableMediaCodec()
        GSYVideoType.enableMediaCodecTexture()
        PlayerFactory.setPlayManager(Exo2PlayerManager::class.java)
    }


    override fun changeUiToClear() {
        // While in the auto-complete state the clear step is skipped, so the completion controls
        // stay on screen.
        if (mCurrentState == GSYVideoView.CURRENT_STATE_AUTO_COMPLETE) {
            return
        }
        super.changeUiToClear()
        setViewShowState(mStartButton, VISIBLE)
    }

    override fun changeUiToCompleteClear() {
        super.changeUiToCompleteClear()
        setViewShowState(mTopContainer, VISIBLE)
        // In fullscreen, an invisible bottom bar is made visible again so the completed video's
        // controls can be reached.
        if (isIfCurrentIsFullscreen()) {
            mBottomContainer?.let {
                if (it.visibility == INVISIBLE) {
                    setViewShowState(it, VISIBLE)
                }
            }
        }
    }

    override fun changeUiToCompleteShow() {
        super.changeUiToCompleteShow()
    }

    override fun changeUiToNormal() {
        super.changeUiToNormal()
        // `mHadPlay` separates a reset after playback from a first show: after playback, the bars
        // and lock are hidden and the loading bar is shown.
        if (mHadPlay) {
            setViewShowState(mTopContainer, INVISIBLE)
            setViewShowState(mBottomContainer, INVISIBLE)
            setViewShowState(mLoadingProgressBar, VISIBLE)
            setViewShowState(mBottomProgressBar, INVISIBLE)
            setViewShowState(mLockScreen, GONE)
        }
        setViewShowState(mStartButton, VISIBLE)
    }

    override fun changeUiToPauseShow() {
        super.changeUiToPauseShow()
    }

    override fun changeUiToPlayingBufferingClear() {
        super.changeUiToPlayingBufferingClear()
        setViewShowState(mStartButton, VISIBLE)
    }

    override fun changeUiToPlayingBufferingShow() {
        super.changeUiToPlayingBufferingShow()
        setViewShowState(mStartButton, VISIBLE)
    }

    override fun changeUiToPlayingShow() {
        super.changeUiToPlayingShow()
    }

    override fun changeUiToPrepareingClear() {
        super.changeUiToPrepareingClear()
        setViewShowState(mStartButton, VISIBLE)
    }

    override fun changeUiToPreparingShow() {
        super.changeUiToPreparingShow()
        setViewShowState(mStartButton, VISIBLE)
    }

    /**
     * The layout must provide the ids that `init` and the base class look up.
     */
    override fun getLayoutId(): Int {
        return R.layout.mx_video_player_portrait
    }

    override fun hideAllWidget() {
        super.hideAllWidget()

        setViewShowState(mStartButton, VISIBLE)
    }

    override fun init(context: Context?) {
        super.init(context)
        // `findViewById` returns null when an id is missing from the layout, so these fields are
        // nullable and used with `?.`.
        mTextVideoResolution = findViewById(R.id.video_resolution)
        mTextVideoSize = findViewById(R.id.video_size)
        mBtnFileDownload = findViewById(R.id.btn_download)
        mBtnVideoEdit = findViewById(R.id.btn_video_edit)
        mIvThumbnail = findViewById(R.id.iv_thumbnail)
    }

    fun getDownloadButton(): ImageButton? {
        return mBtnFileDownload
    }

    fun getVideoEditButton(): ImageButton? {
        return mBtnVideoEdit
    }

    override fun release() {
        super.release()
        // Clears the old render view so the next playback attaches a fresh surface.
        if (mTextureViewContainer.childCount > 0) {
            mTextureViewContainer.removeAllViews()
        }
        // Resets the saved position so the next start begins at 0 instead of resuming.
        mCurrentPosition = 0
        resetProgressAndTime()
        // The managers come from the shared factories, so this releases state that other players
        // may also use.
        PlayerFactory.getPlayManager().release()
        CacheFactory.getCacheManager().release()

        setViewShowState(mLoadingProgressBar, GONE)
    }

    fun setVideoResolution(resolution: String) {
        mTextVideoResolution?.text = resolution
    }

    fun setVideoSize(size: String) {
        mTextVideoSize?.text = size
    }

    override fun updateStartImage() {
        val startButton = mStartButton
        // Only an ImageButton start button is restyled; any other view type keeps its current
        // image.
        if (startButton is ImageButton) {
            when (mCurrentState) {
                GSYVideoView.CURRENT_STATE_PLAYING -> {
                    startButton.setBackgroundResource(R.drawable.ic_pause)
                }
                GSYVideoView.CURRENT_STATE_ERROR -> {
                    // The error image comes from the GSY library's resources, not this app's.
                    startButton.setBackgroundResource(com.shuyu.gsyvideoplayer.R.drawable.video_click_error_selector)
                }
                else -> {
                    startButton.setBackgroundResource(R.drawable.ic_play)
                }
            }
        }
    }

    fun loadThumbnail(thumbnailPath: String) {
        // Does nothing if the thumbnail view was not found in the layout.
        mIvThumbnail?.let { ivThumbnail ->
            Glide.with(this)
                .load(thumbnailPath)
                .override(ivThumbnail.width, ivThumbnail.height)
                .optionalCenterCrop()
                .into(ivThumbnail)
            // The thumbnail layer is shown only when it is hidden and nothing is playing, so it
            // never covers a running video.
            if (mThumbImageViewLayout.visibility == INVISIBLE || mThumbImageViewLayout.visibility == GONE) {
                if (!isInPlayingState) {
                    mThumbImageViewLayout.visibility = VISIBLE
                }
            }
        }
    }
}
