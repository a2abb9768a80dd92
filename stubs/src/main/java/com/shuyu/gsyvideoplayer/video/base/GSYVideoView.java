/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), written from the app's MxVideoPlayer and
 * PlayerActivity: the player's states. It decodes nothing: startPlayLogic moves to preparing, and
 * the next turn of the main looper to playing (or to error when there is no URL); onVideoPause and
 * onVideoResume move between playing and paused, release back to normal.
 */
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.io.File;

public abstract class GSYVideoView extends FrameLayout {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    protected int mCurrentState = CURRENT_STATE_NORMAL;
    protected boolean mHadPlay;
    protected boolean mIfCurrentIsFullscreen;
    /** Playback position in ms; without a decoder it does not advance. */
    protected long mCurrentPosition;
    protected String mUrl;
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mPrepared = this::onPrepared;

    public GSYVideoView(Context context) {
        super(context);
        init(context);
    }

    public GSYVideoView(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag;
        init(context);
    }

    public GSYVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public abstract int getLayoutId();

    protected void init(Context context) {
        inflate(context, getLayoutId(), this);
    }

    /** Nothing is cached, so cacheWithPlay and cachePath have no use here. */
    public void setUp(String url, boolean cacheWithPlay, File cachePath, String title) {
        mUrl = url;
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    public void startPlayLogic() {
        if (GSYVideoManager.getListener() != this) {
            GSYVideoManager.releaseAllVideos();
            GSYVideoManager.setListener(this);
        }
        setStateAndUi(CURRENT_STATE_PREPAREING);
        mHandler.post(mPrepared);
    }

    private void onPrepared() {
        if (mCurrentState != CURRENT_STATE_PREPAREING) {
            return;
        }
        if (TextUtils.isEmpty(mUrl)) {
            setStateAndUi(CURRENT_STATE_ERROR);
            return;
        }
        mHadPlay = true;
        setStateAndUi(CURRENT_STATE_PLAYING);
    }

    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PREPAREING || mCurrentState == CURRENT_STATE_PLAYING) {
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    /** Paused before it was prepared, it prepares again. */
    public void onVideoResume() {
        if (mCurrentState == CURRENT_STATE_PAUSE) {
            if (mHadPlay) {
                setStateAndUi(CURRENT_STATE_PLAYING);
            } else {
                startPlayLogic();
            }
        }
    }

    public void release() {
        if (GSYVideoManager.getListener() == this) {
            GSYVideoManager.setListener(null);
        }
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
    }

    public boolean isInPlayingState() {
        return mCurrentState == CURRENT_STATE_PREPAREING || mCurrentState == CURRENT_STATE_PLAYING
                || mCurrentState == CURRENT_STATE_PAUSE;
    }

    public boolean isIfCurrentIsFullscreen() {
        return mIfCurrentIsFullscreen;
    }

    /** There is no full-screen copy of the player here, so it is always this one. */
    public GSYVideoView getCurrentPlayer() {
        return this;
    }
}
