/*
 * Holds lower and upper bounds for area, as doubles, and for video, photo and drone counts, as
 * ints, with plain accessors. Nothing here checks that a min is at most its max or applies the
 * limits. Every value defaults to zero, so an unfilled config has each range collapsed to 0 to 0.
 */
package com.garralin.cloudquery_cqhxjs.gallery.bean;

public class PhotoConfig {
    /**
     * Only the area pair can hold fractions; the other six are whole numbers.
     */
    private double areamin;
    private double areamax;
    private int videomin;
    private int videomax;
    private int photomin;
    private int photomax;
    private int dronemin;
    private int dronemax;

    public double getAreamin() {
        return areamin;
    }

    public void setAreamin(double areamin) {
        this.areamin = areamin;
    }

    public double getAreamax() {
        return areamax;
    }

    public void setAreamax(double areamax) {
        this.areamax = areamax;
    }

    public int getVideomin() {
        return videomin;
    }

    public void setVideomin(int videomin) {
        this.videomin = videomin;
    }

    public int getVideomax() {
        return videomax;
    }

    public void setVideomax(int videomax) {
        this.videomax = videomax;
    }

    public int getPhotomin() {
        return photomin;
    }

    public void setPhotomin(int photomin) {
        this.photomin = photomin;
    }

    public int getPhotomax() {
        return photomax;
    }

    public void setPhotomax(int photomax) {
        this.photomax = photomax;
    }

    public int getDronemin() {
        return dronemin;
    }

    public void setDronemin(int dronemin) {
        this.dronemin = dronemin;
    }

    public int getDronemax() {
        return dronemax;
    }

    public void setDronemax(int dronemax) {
        this.dronemax = dronemax;
    }
}
