/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the location part of the engine SDK, written in Java.
 */
package com.garralin.mobile.location.client;

import com.garralin.mobile.location.CLocationClient;
import com.garralin.mobile.location.CLocationListener;
import com.garralin.mobile.location.CLocationOption;

/**
 * The Baidu location client. The Baidu location SDK is not part of this build, so requests get no
 * fix from it; BaiduLocationListener turns the SDK's results into CLocation results.
 */
public class BaiduLocationClient implements CLocationClient {
	private BaiduLocationListener mListener;

	@Override
	public void removeUpdates() {
		mListener = null;
	}

	@Override
	public void requestLocationUpdates(CLocationOption option, CLocationListener locationListener) {
		mListener = new BaiduLocationListener(this, locationListener);
	}

	@Override
	public void requestSingleUpdate(CLocationOption option, CLocationListener locationListener) {
		mListener = new BaiduLocationListener(this, locationListener);
	}

	@Override
	public void shutdown() {
		mListener = null;
	}
}
