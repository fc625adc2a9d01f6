package com.garralin.mobile.styles;

/**
 * The encapsulation of balloon popup margins.
 */
public class BalloonPopupMargins {
  /**
   * Native address of the margins; becomes 0 once delete() has run.
   */
  private long swigCPtr;
  /**
   * When true, delete() frees the native margins. Style getters pass false here and builder
   * getters pass true.
   */
  protected boolean swigCMemOwn;

  public BalloonPopupMargins(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(BalloonPopupMargins obj) {
    // A null wrapper maps to native pointer 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Cleared before the native free, so a repeat call, including the one from finalize(),
        // never frees twice.
        swigCMemOwn = false;
        BalloonPopupStyleModuleJNI.delete_BalloonPopupMargins(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  /**
   * Creates balloon popup margins object.
   * @param left The left margin.
   * @param top The top margin.
   * @param right The right margin.
   * @param bottom The bottom margin.
   */
  public BalloonPopupMargins(int left, int top, int right, int bottom) {
    // Margins built here own their native memory.
    this(BalloonPopupStyleModuleJNI.new_BalloonPopupMargins(left, top, right, bottom), true);
  }

  /**
   * Returns the bottom margin.
   * @return The bottom margin.
   */
  public int getBottom() {
    return BalloonPopupStyleModuleJNI.BalloonPopupMargins_getBottom(swigCPtr, this);
  }

  /**
   * Returns the left margin.
   * @return The left margin.
   */
  public int getLeft() {
    return BalloonPopupStyleModuleJNI.BalloonPopupMargins_getLeft(swigCPtr, this);
  }

  /**
   * Returns the right margin.
   * @return The right margin.
   */
  public int getRight() {
    return BalloonPopupStyleModuleJNI.BalloonPopupMargins_getRight(swigCPtr, this);
  }

  /**
   * Returns the top margin.
   * @return The top margin.
   */
  public int getTop() {
    return BalloonPopupStyleModuleJNI.BalloonPopupMargins_getTop(swigCPtr, this);
  }

}
