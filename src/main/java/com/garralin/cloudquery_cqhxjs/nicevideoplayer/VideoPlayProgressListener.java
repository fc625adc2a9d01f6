/*
 * Callback through which a player reports playback progress as an int.
 */
package com.garralin.cloudquery_cqhxjs.nicevideoplayer;

public interface VideoPlayProgressListener {
	public void progress(int progress);
}
