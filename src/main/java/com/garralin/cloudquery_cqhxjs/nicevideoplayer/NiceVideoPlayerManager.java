package com.garralin.cloudquery_cqhxjs.nicevideoplayer;

/**
 * Keeps the player that plays now, so that starting another one pauses it.
 */
public class NiceVideoPlayerManager {
    private static NiceVideoPlayerManager sInstance;
    private NiceVideoPlayer mCurrentPlayer;

    private NiceVideoPlayerManager() {
    }

    public static synchronized NiceVideoPlayerManager instance() {
        if (sInstance == null) {
            sInstance = new NiceVideoPlayerManager();
        }
        return sInstance;
    }

    void setCurrentNiceVideoPlayer(NiceVideoPlayer player) {
        if (mCurrentPlayer != null && mCurrentPlayer != player) {
            mCurrentPlayer.pause();
        }
        mCurrentPlayer = player;
    }

    /**
     * A back press closes a player that plays in full screen. The players here play in their
     * page only, so the press is never consumed: this stops the playing video and returns false.
     */
    public boolean onBackPressd() {
        if (mCurrentPlayer != null) {
            mCurrentPlayer.pause();
        }
        return false;
    }
}
