package com.garralin.mobile.styles;

import com.garralin.mobile.graphics.Bitmap;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.utils.Log;

/**
 * The style of balloon popup.
 */
public class BalloonPopupStyle extends PopupStyle {
  /**
   * Same address handed to PopupStyle, kept as this class's own copy for its native calls.
   */
  private long swigCPtr;

  /**
   * Ownership is stored in the inherited swigCMemOwn flag that delete() below reads and clears.
   */
  public BalloonPopupStyle(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(BalloonPopupStyle obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /** 
   * Creates a Java instance for a native pointer, using the director object if there is one,
   * otherwise the class named by the native object.
   */
  public static BalloonPopupStyle swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    // A zero pointer yields null, not a wrapper.
    if (cPtr == 0) {
      return null;
    }
    // No Java wrapper exists yet for this pointer, so null is passed in its place.
    Object swigDirectorObject = BalloonPopupStyleModuleJNI.BalloonPopupStyle_swigGetDirectorObject(cPtr, null);
    // An existing director object is returned as is, and cMemoryOwn is not applied to it.
    if (swigDirectorObject != null) {
      return (BalloonPopupStyle)swigDirectorObject;
    }
    else {
      // The native class name picks the Java class. It must live in com.garralin.mobile.styles and
      // declare a (long, boolean) constructor.
      String swigClassName = BalloonPopupStyleModuleJNI.BalloonPopupStyle_swigGetClassName(cPtr, null);
      try {
        Class swigClass = Class.forName("com.garralin.mobile.styles." + swigClassName);
        Class[] swigParameterTypes = new Class[] {Long.TYPE, Boolean.TYPE};
        java.lang.reflect.Constructor declaredConstructor = swigClass.getDeclaredConstructor(swigParameterTypes);
        // Reflection unboxes these into the constructor's long and boolean parameters.
        Object[] controlArray = new Object[] {new Long(cPtr), new Boolean(cMemoryOwn)};
        return (BalloonPopupStyle) declaredConstructor.newInstance(controlArray);
      }
      catch (Exception ex) {
        // Any failure is logged and null is returned, not thrown. This includes an unknown class,
        // a missing constructor, or a class that is not a BalloonPopupStyle.
        Log.error("garralin Mobile SDK: Could not instantiate class: " + swigClassName + " error: " + ex.getMessage());
        return null;
      }
    }
  }

  /**
   * Frees the native style first and then calls super.delete(). The inherited ownership flag is
   * already false by then.
   */
  public synchronized void delete() {
    // Once the pointer is 0, repeated calls skip the native free.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        BalloonPopupStyleModuleJNI.delete_BalloonPopupStyle(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
  
  /**
   * Creates balloon popup style.
   * @param backgroundColor Color to use for painting balloon body.
   * @param minWidth Minimal width of the popup.
   * @param minHeight Minimal height of the popup.
   * @param showTitle Whether to show title or not.
   * @param showDescription Whether to show description or not.
   * @param anchorX Horizontal anchor point of the popup.
   * @param anchorY Vertical anchor point of the popup.
   * @param cornerRadius The radius of the corner.
   * @param bordered Whether to draw the border or not.
   * @param strokeWidth The line width to use for painting border.
   * @param strokeColor The color to use for painting border.
   * @param leftImage Bitmap to use in left part of popup.
   * @param leftMargins Left image margins.
   * @param rightColor Color to use for right part of the balloon.
   * @param rightImage Bitmap to use in right part of popup.
   * @param rightMargins Right image margins.
   * @param titleColor Color to use for painting title contents.
   * @param titleField Field to use for determining title contents.
   * @param titleFontName Name of the font to use for displaying title contents.
   * @param titleFontSize Size of the font to use for displaying title content.
   * @param titleMargins The margins for title.
   * @param titleWrap Whether text in title should be wrapped if it does not fit on one line.
   * @param descriptionColor Color to use for painting description contents.
   * @param descriptionField Field to use for determining description contents.
   * @param descriptionFontName Name of the font to use for displaying description contents.
   * @param descriptionFontSize Size of the font to use for displaying description content.
   * @param descriptionMargins The margins for description.
   * @param descriptionWrap Whether text in description should be wrapped if it does not fit on one line.
   * @param leftColor The color to use for left part of the balloon.
   * @param triangleHeight Height of triangle.
   * @param triangleWidth Width of triangle.
   * @param triangleOffset Offset of triangle.
   */
  public BalloonPopupStyle(Color backgroundColor, float minWidth, float minHeight, boolean showTitle, boolean showDescription, float anchorX, float anchorY, int cornerRadius, boolean bordered, int strokeWidth, Color strokeColor, Bitmap leftImage, BalloonPopupMargins leftMargins, Color rightColor, Bitmap rightImage, BalloonPopupMargins rightMargins, Color titleColor, String titleField, String titleFontName, int titleFontSize, BalloonPopupMargins titleMargins, boolean titleWrap, Color descriptionColor, String descriptionField, String descriptionFontName, int descriptionFontSize, BalloonPopupMargins descriptionMargins, boolean descriptionWrap, Color leftColor, int triangleHeight, int triangleWidth, int triangleOffset) {
    // Null arguments reach native code as pointer 0 through getCPtr, each next to its Java object.
    // The new style owns its native object.
    this(BalloonPopupStyleModuleJNI.new_BalloonPopupStyle(Color.getCPtr(backgroundColor), backgroundColor, minWidth, minHeight, showTitle, showDescription, anchorX, anchorY, cornerRadius, bordered, strokeWidth, Color.getCPtr(strokeColor), strokeColor, Bitmap.getCPtr(leftImage), leftImage, BalloonPopupMargins.getCPtr(leftMargins), leftMargins, Color.getCPtr(rightColor), rightColor, Bitmap.getCPtr(rightImage), rightImage, BalloonPopupMargins.getCPtr(rightMargins), rightMargins, Color.getCPtr(titleColor), titleColor, titleField, titleFontName, titleFontSize, BalloonPopupMargins.getCPtr(titleMargins), titleMargins, titleWrap, Color.getCPtr(descriptionColor), descriptionColor, descriptionField, descriptionFontName, descriptionFontSize, BalloonPopupMargins.getCPtr(descriptionMargins), descriptionMargins, descriptionWrap, Color.getCPtr(leftColor), leftColor, triangleHeight, triangleWidth, triangleOffset), true);
  }

  /**
   * The color to use for painting balloon body.
   * @return The color to use for painting balloon body.
   */
  public Color getBackgroundColor() {
    // Each call returns a new Color wrapper created with ownership true. Deleting or finalizing it
    // frees that native color.
    return  new Color(BalloonPopupStyleModuleJNI.BalloonPopupStyle_getBackgroundColor(swigCPtr, this), true);
  }

  /**
   * The corner radius.
   * @return The radius of the corner.
   */
  public int getCornerRadius() {
    return BalloonPopupStyleModuleJNI.BalloonPopupStyle_getCornerRadius(swigCPtr, this);
  }

  /**
   * The color to use for description field.
   * @return The color to use for description field.
   */
  public Color getDescriptionColor() {
    return  new Color(BalloonPopupStyleModuleJNI.BalloonPopupStyle_getDescriptionColor(swigCPtr, this), true);
  }

  /**
   * The description field.
   * @return The description field from which to take description value.
   */
  public String getDescriptionField() {
    return BalloonPopupStyleModuleJNI.BalloonPopupStyle_getDescriptionField(swigCPtr, this);
  }

  /**
   * The description font name.
   * @return The name of the font to use for displaying description contents.
   */
  public String getDescriptionFontName() {
    return BalloonPopupStyleModuleJNI.BalloonPopupStyle_getDescriptionFontName(swigCPtr, this);
  }

  /**
   * The description font size.
   * @return The size of the font to use for displaying description content.
   */
  public int getDescriptionFontSize() {
    return BalloonPopupStyleModuleJNI.BalloonPopupStyle_getDescriptionFontSize(swigCPtr, this);
  }

  /**
   * The description margins.
   * @return The margins for description.
   */
  public BalloonPopupMargins getDescriptionMargins() {
    // Created with ownership false, so deleting or finalizing the returned margins never frees
    // native memory. The builder's margin getters pass true instead.
    return new BalloonPopupMargins(BalloonPopupStyleModuleJNI.BalloonPopupStyle_getDescriptionMargins(swigCPtr, this), false);
  }

  /**
   * The color to use for left part of the balloon.
   * @return The color to use for left part of the balloon.
   */
  public Color getLeftColor() {
    return  new Color(BalloonPopupStyleModuleJNI.BalloonPopupStyle_getLeftColor(swigCPtr, this), true);
  }

  /**
   * Left image to use in balloon layout.
   * @return The left image to use in balloon layout, or null.
   */
  public Bitmap getLeftImage() {
    long cPtr = BalloonPopupStyleModuleJNI.BalloonPopupStyle_getLeftImage(swigCPtr, this);
    // Pointer 0 means no image is set and is returned as null.
    return (cPtr == 0) ? null : new Bitmap(cPtr, true);
  }

  /**
   * The margins for left image.
   * @return The margins for left image.
   */
  public BalloonPopupMargins getLeftMargins() {
    // Ownership false, as in getDescriptionMargins().
    return new BalloonPopupMargins(BalloonPopupStyleModuleJNI.BalloonPopupStyle_getLeftMargins(swigCPtr, this), false);
  }

  /**
   * The color to use for right part of the balloon.
   * @return The color to use for right part of the balloon.
   */
  public Color getRightColor() {
    return  new Color(BalloonPopupStyleModuleJNI.BalloonPopupStyle_getRightColor(swigCPtr, this), true);
  }

  /**
   * Right image to use in balloon layout.
   * @return The right image to use in balloon layout, or null.
   */
  public Bitmap getRightImage() {
    long cPtr = BalloonPopupStyleModuleJNI.BalloonPopupStyle_getRightImage(swigCPtr, this);
    return (cPtr == 0) ? null : new Bitmap(cPtr, true);
  }

  /**
   * The margins for right image.
   * @return The margins for right image.
   */
  public BalloonPopupMargins getRightMargins() {
    return new BalloonPopupMargins(BalloonPopupStyleModuleJNI.BalloonPopupStyle_getRightMargins(swigCPtr, this), false);
  }

  /**
   * The color to use for painting border.
   * @return The color to use for painting border.
   */
  public Color getStrokeColor() {
    return  new Color(BalloonPopupStyleModuleJNI.BalloonPopupStyle_getStrokeColor(swigCPtr, this), true);
  }

  /**
   * The line width to use for painting border.
   * @return The line width to use for painting border.
   */
  public int getStrokeWidth() {
    return BalloonPopupStyleModuleJNI.BalloonPopupStyle_getStrokeWidth(swigCPtr, this);
  }

  /**
   * The color to use for title field.
   * @return The color to use for title field.
   */
  public Color getTitleColor() {
    return  new Color(BalloonPopupStyleModuleJNI.BalloonPopupStyle_getTitleColor(swigCPtr, this), true);
  }

  /**
   * The title field.
   * @return The title field from which to take title value.
   */
  public String getTitleField() {
    return BalloonPopupStyleModuleJNI.BalloonPopupStyle_getTitleField(swigCPtr, this);
  }

  /**
   * The title font name.
   * @return The name of the font to use for displaying title contents.
   */
  public String getTitleFontName() {
    return BalloonPopupStyleModuleJNI.BalloonPopupStyle_getTitleFontName(swigCPtr, this);
  }

  /**
   * The title font size.
   * @return The size of the font to use for displaying title content.
   */
  public int getTitleFontSize() {
    return BalloonPopupStyleModuleJNI.BalloonPopupStyle_getTitleFontSize(swigCPtr, this);
  }

  /**
   * The title margins.
   * @return The margins for title.
   */
  public BalloonPopupMargins getTitleMargins() {
    return new BalloonPopupMargins(BalloonPopupStyleModuleJNI.BalloonPopupStyle_getTitleMargins(swigCPtr, this), false);
  }

  /**
   * Height of triangle.
   * @return The height of the triangle.
   */
  public int getTriangleHeight() {
    return BalloonPopupStyleModuleJNI.BalloonPopupStyle_getTriangleHeight(swigCPtr, this);
  }

  /**
   * Width of triangle.
   * @return The width of the triangle.
   */
  public int getTriangleWidth() {
    return BalloonPopupStyleModuleJNI.BalloonPopupStyle_getTriangleWidth(swigCPtr, this);
  }

  /**
   * Whether text in description should be wrapped or not.
   * @return Whether text in description should be wrapped if it does not fit on one line.
   */
  public boolean isDescriptionWrap() {
    return BalloonPopupStyleModuleJNI.BalloonPopupStyle_isDescriptionWrap(swigCPtr, this);
  }

  /**
   * Whether text in title should be wrapped or not.
   * @return Whether text in title should be wrapped if it does not fit on one line.
   */
  public boolean isTitleWrap() {
    return BalloonPopupStyleModuleJNI.BalloonPopupStyle_isTitleWrap(swigCPtr, this);
  }

  /** 
   * Returns the class name of the native object.
   */
  public String swigGetClassName() {
    // swigCreatePolymorphicInstance makes the same query with a null wrapper; here this object is
    // passed.
    return BalloonPopupStyleModuleJNI.BalloonPopupStyle_swigGetClassName(swigCPtr, this);
  }

  /** 
   * Returns the Java director object of the native object, if any.
   */
  public Object swigGetDirectorObject() {
    return BalloonPopupStyleModuleJNI.BalloonPopupStyle_swigGetDirectorObject(swigCPtr, this);
  }

}
