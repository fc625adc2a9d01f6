/*
 * Keeps one rotation angle in a static field, shared by all callers through static accessors.
 */
package com.garralin.cloudquery_cqhxjs.camera.orientation;

public class RotationHolder {

	private static float angle;

	public static float getAngle() {
		return angle;
	}

	public static void setAngle(float angle) {
		RotationHolder.angle = angle;
	}
}
