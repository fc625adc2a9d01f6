/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the location part of the engine SDK, written in Java.
 */
package com.garralin.mobile.location;

public class CLocationException extends Exception {
	private final int code;

	public CLocationException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
