package com.garralin.cloudquery_cqhxjs.gallery.record;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * One shared player for voice notes (情况说明, chat voice). play starts a local file or a URL and
 * replaces whatever was playing; stop ends it; release frees the player when a screen closes.
 */
public class AudioPlayer {
	private static MediaPlayer mediaPlayer;

	public static void play(String path, MediaPlayer.OnCompletionListener listener) {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		} else {
			mediaPlayer.reset();
		}
		try {
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(listener);
			mediaPlayer.setDataSource(path);
			// A URL (online preview) is prepared in the background; it starts once ready.
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e("AudioPlayer", "play " + path + " failed: " + e.getMessage());
		}
	}

	public static void stop() {
		if (mediaPlayer != null) {
			try {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
			} catch (IllegalStateException e) {
				Log.e("AudioPlayer", "stop failed: " + e.getMessage());
			}
			mediaPlayer.reset();
		}
	}

	public static void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
