/*
 * Holds one bearing value per instance, written through setBearing.
 */
package com.garralin.cloudquery_cqhxjs.camera.orientation;

public class BearingHolder {
	
	private double bearing;

	public void setBearing(double bearing) {
		this.bearing = bearing;
	}
	
}
