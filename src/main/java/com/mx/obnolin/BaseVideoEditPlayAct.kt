/*
 * Lets the user pick a time window of a local video, plays that window in a loop and passes it to
 * a trimmer. A subclass supplies the path and the button handlers, and must call initVideo after
 * onCreate, because onCreate inflates the binding that every later step uses. initVideo sizes the
 * thumbnail strip and starts a background coroutine. That coroutine reads the duration, derives
 * the trim limits and fills the strip frame by frame, while the player is configured 600 ms later
 * on the main thread. Moving the range bar and scrolling the strip both rewrite mLeftProgressPos
 * and mRightProgressPos, and mDataLoadState keeps player callbacks idle until every thumbnail is
 * loaded. videoEditStart sends the window to MediaCrop and reports progress through overridable
 * hooks.
 */
package com.mx.obnolin

import android.animation.ValueAnimator
import android.app.ProgressDialog
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.mx.obnolin.adapter.ThumbnailListAdapter
import com.mx.obnolin.live.api.crop.ExecuteProgress
import com.mx.obnolin.live.api.crop.MediaCrop
import com.mx.obnolin.live.api.databinding.ActVideoEditBinding
import com.mx.obnolin.live.api.metadata.MxMediaMetadataRetriever
import com.mx.obnolin.live.api.utils.DateUtil
import com.mx.obnolin.rangeview.RangeSeekBarView
import com.mx.obnolin.utils.DeviceUtil
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.cache.CacheFactory
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class BaseVideoEditPlayAct : AppCompatActivity(), RangeSeekBarView.TimeLineChangeListener {

    companion object {
        const val EXTRA_VIDEO_PATH = "edit_video_path"
        private const val TAG = "VideoEditPlayAct"
        /**
         * Trim bounds in milliseconds. They are not const, so the rest of the class reads the
         * effective maximum through mMaxTrimTime instead.
         */
        private var MIN_TRIM_TIME = 5 * 1000L
        private var MAX_TRIM_TIME = 30 * 1000L
    }

    abstract fun getVideoPath(): String
    abstract fun onButtonVideoEditClickListener()
    abstract fun onBackClickListener()

    /**
     * Number of thumbnails that fit across the screen. It sets both the frame width and how many
     * thumbnails one maximum window spans.
     */
    private val mVisibleCount = 5
    private var mProgressBarPos = 0L
    /**
     * Initialised in declaration order: the left edge starts at 0 and the right edge at
     * MAX_TRIM_TIME, so the default window is the first 30 s until onVideoUrl shortens it.
     */
    private var mLeftProgressPos = mProgressBarPos
    private var mRightProgressPos = MAX_TRIM_TIME
    /**
     * Milliseconds the strip has scrolled past its start. It is added to every range-bar fraction
     * so that window positions are absolute times in the video.
     */
    private var scrollPos = 0L

    private var averagePxMs = 0F
    /**
     * Milliseconds per thumbnail for the part of the video beyond the first screen, or 0 when
     * every thumbnail fits on screen.
     */
    private var mAverageMsPx = 0F
    private var mValueAnimator: ValueAnimator? = null

    /**
     * Length in ms of the window the full range bar spans. It equals MAX_TRIM_TIME unless the
     * video is shorter, in which case onVideoUrl sets it to the duration.
     */
    private var mMaxTrimTime = mRightProgressPos
    private var mDuration = 0L

    /**
     * Last position reported by the player's progress listener. onResume restarts playback from
     * here.
     */
    private var mPlayingPosition = -1L

    /**
     * First entry handling
     */
    private var mFirstEnter = true

    private lateinit var binding: ActVideoEditBinding
    private var mPlayJob: Job? = null
    private var mVideoInfoJob: Job? = null

    private var mMetadataRetriever: MxMediaMetadataRetriever? = null

    /**
     * Click the "Play" button to play from the cut point.
     */
    private var mClickResume = false

    private val mThumbnailListAdapter by lazy { ThumbnailListAdapter(this) }
    /**
     * IO scope for the metadata and thumbnail work. SupervisorJob keeps one failed child from
     * cancelling the scope, and onDestroy cancels its children.
     */
    private val mScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Video thumbnail width
     */
    private var mFrameWidth = 0

    /**
     * Video thumbnail height
     */
    private var mFrameHeight = 0

    /**
     * Becomes true only after all thumbnails are added. Until then, scroll and player callbacks
     * leave the window and the indicator untouched.
     */
    private var mDataLoadState = false


    /**
     * Calculate the scrolling distance of the video thumbnail strip
     *
     * @return Horizontal sliding distance
     */
    private fun calcScrollXDistance(): Int {
        val layoutManager = binding.recyclerThumbnailList.layoutManager as LinearLayoutManager
        val position = layoutManager.findFirstCompletelyVisibleItemPosition()
        val firstVisibleChildView = layoutManager.findViewByPosition(position)
        // Pixels scrolled = thumbnails fully passed × frame width − left offset of the first fully
        // visible one. For example, position 2, width 216 and left 40 give 392 px; this relies on
        // every item being mFrameWidth wide.
        return position * mFrameWidth - firstVisibleChildView!!.left
    }

    private fun initRangeView(rangeViewWidth: Int) {
        binding.rangeView.layoutParams = binding.rangeView.layoutParams.apply {
            width = rangeViewWidth
            height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        // Smallest selection as a fraction of the bar: 5000 / 30000 ≈ 0.167, or 5000 / 12000 ≈
        // 0.417 for a 12 s video.
        binding.rangeView.setMinValueFactor(MIN_TRIM_TIME.toFloat() / mMaxTrimTime)
        binding.rangeView.addIndicatorChangeListener(this)

        binding.recyclerThumbnailList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (mDataLoadState) {
                    // Converts scrolled pixels to ms. With 6000 ms per thumbnail, 392 px over a
                    // 216 px frame gives about 10888 ms, which shifts both window edges without
                    // changing the window's length.
                    scrollPos = (mAverageMsPx * calcScrollXDistance() / mFrameWidth).toLong()
                    mLeftProgressPos =
                        (binding.rangeView.leftPosition * mMaxTrimTime).toLong() + scrollPos
                    mProgressBarPos = mLeftProgressPos
                    mRightProgressPos =
                        (binding.rangeView.rightPosition * mMaxTrimTime).toLong() + scrollPos
                    updateTime()
                }
            }
        })


    }

    private fun initThumbnailSize() {
        // A 1080 px screen gives 216 px frames and a height of 216 / 1.33 ≈ 162 px. This must run
        // before onVideoUrl, which reads both sizes.
        mFrameWidth = DeviceUtil.getDeviceWidth(this) / mVisibleCount
        mFrameHeight = (mFrameWidth / 1.33).roundToInt()

        binding.flTrimParent.layoutParams = binding.flTrimParent.layoutParams.apply {
            height = mFrameHeight
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
        mThumbnailListAdapter.width = mFrameWidth
        mThumbnailListAdapter.height = mFrameHeight
        binding.recyclerThumbnailList.adapter = mThumbnailListAdapter
    }

    private fun getVideoOptionBuilder(): GSYVideoOptionBuilder {
        return GSYVideoOptionBuilder().setDismissControlTime(3000)
            .setShowFullAnimation(false)
            .setRotateWithSystem(true)
            .setLooping(false)
            .setNeedShowWifiTip(false)
            .setIsTouchWiget(false)
            .setShowDragProgressTextOnSeekBar(true)
    }


    private fun initData() {
        onVideoUrl()
        // The player is configured after a fixed 600 ms on Main, independently of the thumbnail
        // job. The job is kept so onDestroy can cancel it, and any exception, cancellation
        // included, is swallowed.
        mPlayJob = CoroutineScope(Dispatchers.IO).launch(Dispatchers.IO) {
            try {
                delay(600)
                withContext(Dispatchers.Main) {
                    initVideoConfig()
                }
            } catch (e: Exception) {
            }
        }
    }

    private fun initView() {
        binding.btnStartTrim.setOnClickListener {
            binding.videoPlayer.onVideoPause()
            pauseAnim()
            onButtonVideoEditClickListener()
        }
        binding.btnBack.setOnClickListener {
            onBackClickListener()
        }
        // The range bar and trim button stay inert until onVideoUrl finishes loading thumbnails.
        binding.rangeView.isEnabled = false
        binding.btnStartTrim.isClickable = false
    }


    private fun onVideoUrl() {
        mVideoInfoJob = mScope.launch {
            // The retriever is created once and reused; onDestroy releases it and sets it to null.
            if (mMetadataRetriever == null) {
                mMetadataRetriever = MxMediaMetadataRetriever()
            }
            mMetadataRetriever?.let { metadataRetriever ->
                try {
                    metadataRetriever.setDataSource(getVideoPath())
                    //Get video duration
                    val metadata = metadataRetriever.getMetadata()

                    // Duration is treated as milliseconds, and a missing value becomes 0. A video
                    // shorter than MAX_TRIM_TIME shrinks the window to the whole video.
                    mDuration = metadata?.getLong("duration") ?: 0
                    if (mDuration < MAX_TRIM_TIME) {
                        mMaxTrimTime = mDuration
                        mRightProgressPos = mDuration
                    }

                    // The thumbnail count scales with how many windows the video holds: a 60 s
                    // video with a 30 s window gives 60 / 30 × 5 = 10, and a 12 s video gives 12 /
                    // 12 × 5 = 5.
                    val thumbnailViewCount =
                        (mDuration * 1.0f / (mMaxTrimTime * 1.0f) * mVisibleCount).toInt()

                    // For a 60 s video: (60000 − 30000) / (10 − 5) = 6000 ms per extra thumbnail.
                    // The scroll listener uses this value.
                    mAverageMsPx = if (thumbnailViewCount - mVisibleCount > 0) {
                        // ms per thumbnail beyond the visible ones
                        (mDuration - mMaxTrimTime).toFloat() / (thumbnailViewCount - mVisibleCount)
                    } else 0f// All thumbnails fit on screen

                    averagePxMs = DeviceUtil.getDeviceWidth(this@BaseVideoEditPlayAct) * 1.0f /
                            (mRightProgressPos - mLeftProgressPos)

                    // Spacing between sampled frames: 60000 / (10 − 1) ≈ 6666 ms, so the first
                    // frame is at 0 and the last is near the end.
                    val everyFrameTime = ((mDuration - mLeftProgressPos) / (thumbnailViewCount - 1))
                    val thumbnailListViewWidth = mFrameWidth * thumbnailViewCount

                    withContext(Dispatchers.Main) {
                        binding.trimControl.visibility = View.VISIBLE
                        // Ten 216 px frames make a 2160 px strip, wider than a 1080 px screen, so
                        // the bar takes the parent's width. A narrower strip sizes the bar to the
                        // strip instead.
                        if (thumbnailListViewWidth < DeviceUtil.getDeviceWidth(this@BaseVideoEditPlayAct)) {
                            //If the video time is shorter than the maximum cropping time, use the video duration for cropping.
                            initRangeView(
                                thumbnailListViewWidth
                            )
                        } else {
                            //Otherwise use the width of the parent layout
                            initRangeView(ViewGroup.LayoutParams.MATCH_PARENT)
                        }
                    }

                    for (i in 0 until thumbnailViewCount) {
                        // Cancelling mScope's children, as onDestroy does, stops sampling between
                        // frames.
                        if (!isActive) {
                            metadataRetriever.release()
                            break
                        }
                        // The ms time is multiplied by 1000 to give the microsecond value this
                        // call receives, and each frame is scaled to the thumbnail size.
                        val bitmap = metadataRetriever.getScaledFrameAtTime(
                            i * everyFrameTime * 1000,
                            mFrameWidth,
                            mFrameHeight
                        )
                        // Bitmaps are produced on IO and added one at a time on Main, so the strip
                        // fills progressively.
                        withContext(Dispatchers.Main) {
                            mThumbnailListAdapter.addData(bitmap)
                        }
                    }
                    metadataRetriever.release()
                    // Set from the IO thread; updateTime then runs on Main to apply the initial
                    // window and enable the controls.
                    mDataLoadState = true
                    withContext(Dispatchers.Main) {
                        updateTime()
                        binding.rangeView.isEnabled = true
                        binding.btnStartTrim.isClickable = true
                    }
                } finally {
                    // Runs whether the loop finishes, breaks or throws, so the retriever is
                    // released on every path.
                    metadataRetriever.release()
                }
            }
        }
    }

    /**
     * Pause animation
     */
    private fun pauseAnim() {
        mValueAnimator?.pause()
    }

    /**
     * Resume animation
     */
    private fun resumeAnim() {
        mValueAnimator?.resume()
    }

    /**
     * Cancel animation
     */
    private fun cancelAnim() {
        binding.position.clearAnimation()
        mValueAnimator?.let {
            if (it.isRunning) {
                it.cancel()
            }
        }
    }

    private fun initVideoConfig() {
        val imageView = ImageView(this)
        // Glide loads a frame of the video as the thumbnail shown before playback starts.
        Glide.with(this).load(getVideoPath()).fitCenter().into(imageView)
        GSYVideoOptionBuilder()
            .setUrl(getVideoPath())
            .setThumbImageView(imageView)
            .setIsTouchWiget(true)
            .setIsTouchWigetFull(false)
            .setNeedShowWifiTip(false)
            .setCacheWithPlay(true)
            .setLooping(false)
            .setVideoAllCallBack(object : GSYSampleCallBack() {
                override fun onClickResume(url: String?, vararg objects: Any?) {
                    super.onClickResume(url, *objects)
                    // Setting mClickResume makes playingAnim continue the indicator from its
                    // current margin rather than restarting it at the left handle.
                    if (mDataLoadState) {
                        mClickResume = true
                        playingAnim()
                    }
                }

                override fun onClickStop(url: String?, vararg objects: Any?) {
                    super.onClickStop(url, *objects)
                    if (mDataLoadState) cancelAnim()
                }

                override fun onPlayError(url: String?, vararg objects: Any?) {
                    super.onPlayError(url, *objects)
                    if (mDataLoadState) {
                        // After a playback error, the player restarts from the window start.
                        binding.videoPlayer.setSeekOnStart(mLeftProgressPos)
                        binding.videoPlayer.startPlayLogic()
                    }
                }

                override fun onPrepared(url: String?, vararg objects: Any?) {
                    super.onPrepared(url, *objects)
                    if (mDataLoadState) {
                        // A left edge of 0 needs no seek. The indicator animation starts once the
                        // player is prepared.
                        if (mLeftProgressPos > 0) {
                            binding.videoPlayer.seekTo(mLeftProgressPos)
                        }
                        playingAnim()
                    }
                }

            }).setGSYVideoProgressListener { _, _, currentPosition, _ ->
                mPlayingPosition = currentPosition
                // This is what makes playback loop: on reaching the right edge it jumps back to
                // the left edge and the indicator restarts. A left edge of 0 seeks to 1 ms
                // instead.
                if (currentPosition >= mRightProgressPos && mDataLoadState) {
                    if (mLeftProgressPos == 0L) {
                        binding.videoPlayer.seekTo(1)
                    } else {
                        binding.videoPlayer.seekTo(mLeftProgressPos)
                    }
                    playingAnim()
                }
            }.build(binding.videoPlayer)
        binding.videoPlayer.startPlayLogic()
    }

    private fun playingAnim() {
        cancelAnim()
        val params = binding.position.layoutParams as FrameLayout.LayoutParams
        // Handle fractions map onto the full screen width: 0.2 and 0.8 on a 1080 px screen give
        // 216 and 864 px.
        val leftSide = binding.rangeView.leftPosition * DeviceUtil.getDeviceWidth(this)
        val rightSide = binding.rangeView.rightPosition * DeviceUtil.getDeviceWidth(this)

        mValueAnimator = if (mClickResume) {// 点击播放，从游标开始播放
            mClickResume = false
            // Converts the indicator margin back to a time. A margin of 540 on a 1080 px screen,
            // with a 30 s window and scrollPos 0, gives 15000 ms, so the animation lasts
            // mRightProgressPos − 15000 ms.
            val cursorPosition: Long =
                scrollPos + ((params.leftMargin.toFloat() / DeviceUtil.getDeviceWidth(this)) * mMaxTrimTime).toLong()
            ValueAnimator.ofInt(params.leftMargin, rightSide.toInt())
                .setDuration(mRightProgressPos - cursorPosition)
        } else {// 拖动播放
            // The indicator sweeps the window in real time, for example 216 to 864 px over
            // mRightProgressPos − mLeftProgressPos ms. The linear interpolator keeps its pixels in
            // step with playback.
            ValueAnimator.ofInt(leftSide.toInt(), rightSide.toInt())
                .setDuration(mRightProgressPos - mLeftProgressPos)
        }

        mValueAnimator?.let { valueAnimator ->
            valueAnimator.interpolator = LinearInterpolator()
            valueAnimator.addUpdateListener { animation ->
                val value = animation.animatedValue as Int
                mProgressBarPos = value.toLong()
                // Reassigning layoutParams requests a new layout, so the indicator moves on every
                // frame.
                params.leftMargin = value
                binding.position.layoutParams = params
            }
            valueAnimator.start()
        }
    }

    /**
     * Shared by the scroll listener, range moves and load completion. It restarts the indicator,
     * resumes a paused player, refreshes the labels and seeks to the new left edge.
     */
    internal fun updateTime() {
        binding.videoPlayer.setHadSeekTouch(true)
        playingAnim()
        if (binding.videoPlayer.currentState == GSYVideoView.CURRENT_STATE_PAUSE) {
            binding.videoPlayer.onVideoResume()
        }
        binding.tvStartTime.text = DateUtil.convertSecondsToTime(mLeftProgressPos / 1000f)
        binding.tvEndTime.text = DateUtil.convertSecondsToTime(mRightProgressPos / 1000f)
        binding.tvTotalTime.text =
            (((mRightProgressPos - mLeftProgressPos) / 1000f).roundToInt()).toString() + "S"

        binding.videoPlayer.seekTo(mLeftProgressPos)
    }

    /**
     * Initialization
     */
    fun initVideo() {
        getVideoOptionBuilder()
        // Finishes the activity for an empty path or one starting with "http". Otherwise, views,
        // thumbnail sizes and loading are initialised in that order.
        if (getVideoPath().isEmpty()) {
            finish()
            return
        }
        if (getVideoPath().startsWith("http")) {
            finish()
            return
        }
        initView()
        initThumbnailSize()
        initData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Releases any previous player, play manager and cache before this screen's player is
        // built.
        GSYVideoManager.releaseAllVideos()
        PlayerFactory.getPlayManager().release()
        CacheFactory.getCacheManager().release()

        // binding is created here, so initVideo and everything else that uses binding must run
        // after onCreate.
        binding = ActVideoEditBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun onDestroy() {
        super.onDestroy()
        cancelAnim()
        mPlayJob?.cancel()
        mThumbnailListAdapter.clear()
        // Cancels the thumbnail coroutine, whose loop checks isActive. Clearing the disposables
        // stops trim progress from arriving.
        mScope.coroutineContext.cancelChildren()
        mCompositeDisposable.clear()
        binding.videoPlayer.release()
        mMetadataRetriever?.release()
        mMetadataRetriever = null
    }

    override fun onPause() {
        super.onPause()
        binding.videoPlayer.onVideoPause()
        pauseAnim()
    }

    override fun onResume() {
        super.onResume()
        // The first onResume after creation leaves playback alone, because initVideoConfig starts
        // it. Later calls either resume the player or restart it at the last reported position.
        if (binding.videoPlayer.isInPlayingState) {
            binding.videoPlayer.onVideoResume()
        } else if (mFirstEnter) {
            mFirstEnter = false
        } else {
            binding.videoPlayer.setSeekOnStart(mPlayingPosition)
            binding.videoPlayer.startPlayLogic()
        }
        resumeAnim()
    }

    open fun onEditError(e: Throwable) {
        mProgressDialog?.dismiss()
    }

    open fun onSuccess() {
        mProgressDialog?.dismiss()

    }

    open fun onVideoEditStart() {
        // A non-cancelable dialog appears when the trim subscription starts, and onSuccess or
        // onEditError dismisses it.
        mProgressDialog = ProgressDialog(this)
        mProgressDialog?.setCancelable(false)
        mProgressDialog?.show()

    }

    open fun onProgress(maxProgress: Int, progress: Int) {
        Log.d(TAG, "onProgress: $maxProgress,$progress")
    }

    private val mMediaCrop by lazy { MediaCrop() }
    private var mCompositeDisposable = CompositeDisposable()
    private var mProgressDialog: ProgressDialog? = null

    fun videoEditStart(outputPath: String) {
        // Trims using the current absolute window in ms. This method applies no scheduler to the
        // returned stream.
        mMediaCrop.trimVideo(
            this,
            mLeftProgressPos,
            mRightProgressPos,
            getVideoPath(),
            outputPath
        )
            .subscribe(object : Observer<ExecuteProgress> {
                override fun onSubscribe(d: Disposable) {
                    mCompositeDisposable.add(d)
                    onVideoEditStart()
                }

                override fun onNext(progressInfo: ExecuteProgress) {
                    // Max progress is the window length in whole seconds, for example 18000 ms →
                    // 18. A progress value of −3 is reported as complete.
                    val duration = ((mRightProgressPos - mLeftProgressPos) / 1000).toInt()
                    val progress = progressInfo.progress
                    if (progress == -3) {
                        onProgress(duration, duration)
                    } else {
                        onProgress(duration, progress)
                    }
                }

                override fun onError(e: Throwable) {
                    onEditError(e)
                }

                override fun onComplete() {
                    onSuccess()
                }
            })
    }

    override fun onRangeChanged(start: Float, end: Float) {
    }

    override fun onRangeMove(start: Float, end: Float) {
        // Bar fractions × mMaxTrimTime + scrollPos: start 0.2 and end 0.8, with 30000 ms and
        // scrollPos 10888, give 16888 and 34888 ms.
        mLeftProgressPos = (start * mMaxTrimTime).toLong() + scrollPos
        mRightProgressPos = (end * mMaxTrimTime).toLong() + scrollPos
        updateTime()
    }

}
