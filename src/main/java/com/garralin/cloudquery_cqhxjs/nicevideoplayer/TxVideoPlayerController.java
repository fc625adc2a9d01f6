/*
 * Builds the player's overlay in code and keeps it in step with the player's state. Taps on the
 * center button or anywhere on the frame toggle between start and pause. onPlayStateChanged takes
 * each new state, decides which pieces show, and starts or stops the progress ticker.
 * setNiceVideoPlayer must run before taps or ticks have any effect. The ticker is a Handler
 * runnable that reposts itself, and its chain ends on its own once the player stops playing.
 */
package com.garralin.cloudquery_cqhxjs.nicevideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

/**
 * The controls over a NiceVideoPlayer: the cover image (imageView(), filled by the callers with
 * Glide), a title, the length and a play/pause button. While the video plays it reports the
 * played seconds once a second to the VideoPlayProgressListener (the index of the video track
 * point that the map shows).
 */
public class TxVideoPlayerController extends FrameLayout implements View.OnClickListener {
    /**
     * Set by setNiceVideoPlayer; while it is null, clicks are ignored and the ticker stops on its
     * first run.
     */
    private NiceVideoPlayer mNiceVideoPlayer;
    private final ImageView mImage;
    private final ImageView mCenterStart;
    private final TextView mTitle;
    private final TextView mLength;
    private VideoPlayProgressListener mProgressListener;
    /**
     * Bound to the looper of the thread that builds the view, so ticks run on that same thread.
     */
    private final Handler mHandler = new Handler();

    /**
     * Reports whole seconds by truncating, so at 12,345 ms the listener gets 12. The runnable
     * reposts itself only while the player plays, so a pause or an end breaks the chain without
     * any other call.
     */
    private final Runnable mProgressTicker = new Runnable() {
        @Override
        public void run() {
            if (mNiceVideoPlayer != null && mNiceVideoPlayer.isPlaying()) {
                if (mProgressListener != null) {
                    mProgressListener.progress((int) (mNiceVideoPlayer.getCurrentPosition() / 1000));
                }
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    public TxVideoPlayerController(Context context) {
        super(context);
        // The children are added in this order so the title, length and button draw over the
        // cover.
        mImage = new ImageView(context);
        mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mImage, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setPadding(20, 20, 20, 20);
        addView(mTitle, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        mLength = new TextView(context);
        mLength.setTextColor(Color.WHITE);
        mLength.setPadding(20, 20, 20, 20);
        addView(mLength, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        mCenterStart = new ImageView(context);
        mCenterStart.setImageResource(android.R.drawable.ic_media_play);
        addView(mCenterStart, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mCenterStart.setOnClickListener(this);
        // The whole frame takes clicks too, so a tap anywhere toggles playback, not only a tap on
        // the button.
        setOnClickListener(this);
    }

    void setNiceVideoPlayer(NiceVideoPlayer player) {
        mNiceVideoPlayer = player;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * @param length the video length in milliseconds
     */
    public void setLenght(long length) {
        // Truncates to whole seconds and shows minutes and seconds: 125,000 ms gives 02:05.
        // Minutes are not capped at 59, so 6,000,000 ms gives 100:00.
        long seconds = length / 1000;
        mLength.setText(String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60));
    }

    public ImageView imageView() {
        return mImage;
    }

    public void setVideoPlayProgressListener(VideoPlayProgressListener listener) {
        mProgressListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mNiceVideoPlayer == null) {
            return;
        }
        if (mNiceVideoPlayer.isPlaying()) {
            mNiceVideoPlayer.pause();
        } else {
            mNiceVideoPlayer.start();
        }
    }

    /**
     * Removing the pending tick first keeps at most one ticker chain alive when states repeat; the
     * playing state then restarts the chain at once.
     */
    void onPlayStateChanged(int state) {
        mHandler.removeCallbacks(mProgressTicker);
        switch (state) {
            case NiceVideoPlayer.STATE_PLAYING:
                mImage.setVisibility(GONE);
                mCenterStart.setImageResource(android.R.drawable.ic_media_pause);
                // The pause icon is set even though the button stays hidden while playing; a tap
                // on the frame still pauses.
                mCenterStart.setVisibility(GONE);
                mHandler.post(mProgressTicker);
                break;
            case NiceVideoPlayer.STATE_PREPARING:
                mCenterStart.setVisibility(GONE);
                break;
            case NiceVideoPlayer.STATE_COMPLETED:
            case NiceVideoPlayer.STATE_IDLE:
                mImage.setVisibility(VISIBLE);
                mCenterStart.setImageResource(android.R.drawable.ic_media_play);
                mCenterStart.setVisibility(VISIBLE);
                break;
            // Any other state, such as a pause, shows the play button but leaves the cover's
            // visibility as it was.
            default:
                mCenterStart.setImageResource(android.R.drawable.ic_media_play);
                mCenterStart.setVisibility(VISIBLE);
                break;
        }
    }
}
