/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the location part of the engine SDK, written in Java.
 */
package com.garralin.mobile.location;

/** Base of the clients' listeners: passes each result on to the caller's listener, then runs the given task. */
public abstract class CAbsLocationListener<T extends CLocationClient> implements CLocationListener {
	protected T mLocationClient;
	protected CLocationListener mListener;
	protected Runnable mRunnable;

	public CAbsLocationListener(T client, CLocationListener listener, Runnable runnable) {
		mLocationClient = client;
		mListener = listener;
		mRunnable = runnable;
	}

	public void onLocateSuccess(CLocationClient client, CLocation location) {
		if (mListener != null) {
			mListener.onLocateSuccess(client, location);
		}
		if (mRunnable != null) {
			mRunnable.run();
		}
	}

	public void onLocateFail(CLocationClient client, CLocationException exception) {
		if (mListener != null) {
			mListener.onLocateFail(client, exception);
		}
		if (mRunnable != null) {
			mRunnable.run();
		}
	}
}
