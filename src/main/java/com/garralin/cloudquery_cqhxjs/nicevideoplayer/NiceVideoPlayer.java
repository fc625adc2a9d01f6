/*
 * Plays one video on a TextureView with a controller view on top, and tells the controller of
 * every state change. start() adds the texture view and enters PREPARING; openMediaPlayer runs
 * once both that state and a SurfaceTexture exist, resolves a server address on a worker thread
 * when needed, then prepares asynchronously. onPrepared starts playback and applies any earlier
 * seek. release() frees player, surface and texture and returns to IDLE; setUp must come before
 * start because the url is read when preparing.
 */
package com.garralin.cloudquery_cqhxjs.nicevideoplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.workmate.Chat.ChatMessage;

import java.util.Map;

/**
 * Video view of the photo pagers, chat media and the cloud-query tip: a MediaPlayer drawing into
 * a NiceTextureView, with a TxVideoPlayerController over it. A remote (OBS) address is first
 * resolved through the app server (SurveyLogic.getObsUrl).
 */
public class NiceVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {
    /**
     * The values are ordered so that any state >= STATE_PLAYING (3, 4 or 7) means the player has
     * been prepared; seekTo, getDuration and getCurrentPosition test exactly that.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_COMPLETED = 7;
    public static final int STATE_ERROR = -1;

    private SurveyApp mApp;
    private String mUrl;
    private Map<String, String> mHeaders;
    /**
     * 0: a local file, 1: a server address (resolved before playing).
     */
    private int mURLMode;
    private MediaPlayer mMediaPlayer;
    private NiceTextureView mTextureView;
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;
    private FrameLayout mContainer;
    private TxVideoPlayerController mController;
    private int mState = STATE_IDLE;
    /**
     * -1 means no seek is waiting; a value from 0 up is a position in milliseconds that is applied
     * once the player is prepared.
     */
    private long mPendingSeek = -1;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;

    public NiceVideoPlayer(Context context) {
        this(context, null);
    }

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContainer = new FrameLayout(context);
        // The inner container holds the texture view at index 0 with the controller above it;
        // release removes only the texture view.
        addView(mContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setUp(SurveyApp app, String url, Map<String, String> headers) {
        mApp = app;
        mUrl = url;
        mHeaders = headers;
        // Only an address starting with "http" switches to mode 1; any other url leaves the mode
        // unchanged, so an earlier setmURLMode(1) survives a later setUp with a local path.
        if (url != null && url.startsWith("http")) {
            mURLMode = 1;
        }
    }

    public void setmURLMode(int mode) {
        mURLMode = mode;
    }

    /**
     * The chat message is the one whose video this plays; only the mode is used.
     */
    public void setmURLMode(int mode, ChatMessage message) {
        setmURLMode(mode);
    }

    public void setController(TxVideoPlayerController controller) {
        // Removing the old controller keeps a single overlay; the new one is added last and so is
        // drawn over the texture view.
        if (mController != null) {
            mContainer.removeView(mController);
        }
        mController = controller;
        mController.setNiceVideoPlayer(this);
        mContainer.addView(mController, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void start() {
        // The player registers itself with the manager before any state check, even when the call
        // then returns without doing anything.
        NiceVideoPlayerManager.instance().setCurrentNiceVideoPlayer(this);
        if (mState == STATE_PAUSED || mState == STATE_COMPLETED) {
            restart();
            return;
        }
        // PREPARING and PLAYING return here, so a second tap during loading does not open another
        // player.
        if (mState != STATE_IDLE && mState != STATE_ERROR) {
            return;
        }
        if (mTextureView == null) {
            mTextureView = new NiceTextureView(getContext());
            mTextureView.setSurfaceTextureListener(this);
            mContainer.addView(mTextureView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        setState(STATE_PREPARING);
        // With no surface yet, opening waits for onSurfaceTextureAvailable, which calls
        // openMediaPlayer when it sees PREPARING.
        if (mSurfaceTexture != null) {
            openMediaPlayer();
        }
    }

    public void restart() {
        // After release() there is no player, so restart falls back to a full start.
        if (mMediaPlayer == null) {
            start();
            return;
        }
        if (mState == STATE_PAUSED || mState == STATE_COMPLETED || mState == STATE_PLAYING) {
            NiceVideoPlayerManager.instance().setCurrentNiceVideoPlayer(this);
            mMediaPlayer.start();
            setState(STATE_PLAYING);
        }
    }

    public void pause() {
        if (mMediaPlayer != null && mState == STATE_PLAYING) {
            mMediaPlayer.pause();
            setState(STATE_PAUSED);
        }
    }

    public void seekTo(long position) {
        // Example: seekTo(5000) during PREPARING stores 5000, and onPrepared seeks there right
        // after starting; during PAUSED it seeks at once.
        if (mMediaPlayer != null && mState >= STATE_PLAYING) {
            mMediaPlayer.seekTo((int) position);
        } else {
            mPendingSeek = position;
        }
    }

    public boolean isPlaying() {
        return mState == STATE_PLAYING;
    }

    public boolean isCompleted() {
        return mState == STATE_COMPLETED;
    }

    /**
     * Before preparing, or after an error, this and getCurrentPosition report 0 without asking the
     * player.
     */
    public long getDuration() {
        return mMediaPlayer != null && mState >= STATE_PLAYING ? mMediaPlayer.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return mMediaPlayer != null && mState >= STATE_PLAYING ? mMediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Each resource is freed only if present, so repeated calls only repeat the IDLE notification;
     * the player goes first, the SurfaceTexture last.
     */
    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        if (mTextureView != null) {
            mContainer.removeView(mTextureView);
            mTextureView = null;
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        setState(STATE_IDLE);
    }

    private void setState(int state) {
        mState = state;
        if (mController != null) {
            mController.onPlayStateChanged(state);
        }
    }

    private void openMediaPlayer() {
        // The MediaPlayer and its listeners are built once; a retry after an error reuses them and
        // only prepares again.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    setState(STATE_PLAYING);
                    if (mPendingSeek >= 0) {
                        mp.seekTo((int) mPendingSeek);
                        mPendingSeek = -1;
                    }
                    if (mOnPreparedListener != null) {
                        mOnPreparedListener.onPrepared(mp);
                    }
                }
            });
            mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    if (mTextureView != null) {
                        mTextureView.adaptVideoSize(width, height);
                    }
                }
            });
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    setState(STATE_COMPLETED);
                    if (mOnCompletionListener != null) {
                        mOnCompletionListener.onCompletion(mp);
                    }
                }
            });
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    LogUtil.d("onError: " + what + ", " + extra);
                    setState(STATE_ERROR);
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call the completion listener.
                    return true;
                }
            });
        }
        // Mode 1 without an app falls back to playing mUrl as given.
        if (mURLMode == 1 && mApp != null) {
            // The server address of an OBS object is turned into a download URL off the UI thread.
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    final String url = mApp.getSurveyLogic().getObsUrl(mUrl, new StringBuffer());
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            prepare(url);
                        }
                    });
                }
            });
        } else {
            prepare(mUrl);
        }
    }

    private void prepare(String url) {
        // The player may have been released while the address was being resolved; in that case
        // nothing is prepared.
        if (mMediaPlayer == null) {
            return;
        }
        try {
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(getContext().getApplicationContext(), Uri.parse(url), mHeaders);
            // The Surface is made once from the kept texture and reused for later prepares until
            // release.
            if (mSurface == null) {
                mSurface = new Surface(mSurfaceTexture);
            }
            mMediaPlayer.setSurface(mSurface);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            LogUtil.e("prepare " + url, e);
            // Any failure here ends in ERROR, from which start() can try again.
            setState(STATE_ERROR);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The first texture is kept for the player's lifetime; any later texture that arrives
        // while one is kept is swapped for the kept one, so the Surface the player draws into
        // stays the one shown.
        if (mSurfaceTexture == null) {
            mSurfaceTexture = surface;
            if (mState == STATE_PREPARING) {
                openMediaPlayer();
            }
        } else {
            mTextureView.setSurfaceTexture(mSurfaceTexture);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    /**
     * Returning false tells the TextureView not to release the texture; it returns true only when
     * no texture is kept.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The texture is kept so that the video goes on when the view is shown again.
        return mSurfaceTexture == null;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    protected void onDetachedFromWindow() {
        // After release the view is back to IDLE with no player, so a later start() rebuilds
        // everything from scratch.
        super.onDetachedFromWindow();
        // A page that leaves the pager stops its video.
        release();
    }
}
