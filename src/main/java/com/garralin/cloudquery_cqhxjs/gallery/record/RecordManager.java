package com.garralin.cloudquery_cqhxjs.gallery.record;

/**
 * Entry for screens that only need to end a voice recording when they close. The recording itself
 * is made by the shared AudioRecorder (AudioRecordButton).
 */
public class RecordManager {

	/**
	 * Stops and releases the shared recorder's MediaRecorder if a recording is running; the
	 * recorded file stays.
	 */
	public static void stop() {
		AudioRecorder.getInstance(null).stopRecord();
	}
}
