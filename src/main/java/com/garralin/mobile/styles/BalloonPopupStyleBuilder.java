package com.garralin.mobile.styles;

import com.garralin.mobile.graphics.Bitmap;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.utils.Log;

/**
 * The builder for balloon style.
 */
public class BalloonPopupStyleBuilder extends PopupStyleBuilder {
  /**
   * Same address handed to PopupStyleBuilder, kept as this class's own copy for its native calls.
   */
  private long swigCPtr;

  /**
   * Ownership is stored in the inherited swigCMemOwn flag that delete() below reads and clears.
   */
  public BalloonPopupStyleBuilder(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(BalloonPopupStyleBuilder obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /** 
   * Creates a Java instance for a native pointer, using the director object if there is one,
   * otherwise the class named by the native object.
   */
  public static BalloonPopupStyleBuilder swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    // A zero pointer yields null, not a wrapper.
    if (cPtr == 0) {
      return null;
    }
    // No Java wrapper exists yet for this pointer, so null is passed in its place.
    Object swigDirectorObject = BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_swigGetDirectorObject(cPtr, null);
    // An existing director object is returned as is, and cMemoryOwn is not applied to it.
    if (swigDirectorObject != null) {
      return (BalloonPopupStyleBuilder)swigDirectorObject;
    }
    else {
      // The native class name picks the Java class. It must live in com.garralin.mobile.styles and
      // declare a (long, boolean) constructor.
      String swigClassName = BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_swigGetClassName(cPtr, null);
      try {
        Class swigClass = Class.forName("com.garralin.mobile.styles." + swigClassName);
        Class[] swigParameterTypes = new Class[] {Long.TYPE, Boolean.TYPE};
        java.lang.reflect.Constructor declaredConstructor = swigClass.getDeclaredConstructor(swigParameterTypes);
        Object[] controlArray = new Object[] {new Long(cPtr), new Boolean(cMemoryOwn)};
        return (BalloonPopupStyleBuilder) declaredConstructor.newInstance(controlArray);
      }
      catch (Exception ex) {
        // Any reflection failure, including a class that is not a BalloonPopupStyleBuilder, is
        // logged and returned as null, not thrown.
        Log.error("garralin Mobile SDK: Could not instantiate class: " + swigClassName + " error: " + ex.getMessage());
        return null;
      }
    }
  }

  /**
   * Frees the native builder first, then calls super.delete(). The inherited ownership flag is
   * already false by then, and the pointer is 0 on later calls.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        BalloonPopupStyleBuilderModuleJNI.delete_BalloonPopupStyleBuilder(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
  
  /**
   * Creates balloon popup style builder.
   */
  public BalloonPopupStyleBuilder() {
    // The builder owns its native object.
    this(BalloonPopupStyleBuilderModuleJNI.new_BalloonPopupStyleBuilder(), true);
  }

  /**
   * Builds a style from the current settings. A zero result gives null. Otherwise the result may
   * be a director object or a subclass named by native code, created with ownership true.
   */
  public BalloonPopupStyle buildStyle() {
    long cPtr = BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_buildStyle(swigCPtr, this);
    return (cPtr == 0) ? null : BalloonPopupStyle.swigCreatePolymorphicInstance(cPtr, true);
  }

  /**
   * The corner radius.
   * @return The radius of the corner.
   */
  public int getCornerRadius() {
    return BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_getCornerRadius(swigCPtr, this);
  }

  /**
   * The color to use for description field.
   * @return The color to use for description field.
   */
  public Color getDescriptionColor() {
    // Each call returns a new Color wrapper with ownership true. Deleting it frees that native
    // color and leaves the builder's setting in place.
    return  new Color(BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_getDescriptionColor(swigCPtr, this), true);
  }

  /**
   * The description field.
   * @return The description field from which to take description value.
   */
  public String getDescriptionField() {
    return BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_getDescriptionField(swigCPtr, this);
  }

  /**
   * The description font name.
   * @return The name of the font to use for displaying description contents.
   */
  public String getDescriptionFontName() {
    return BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_getDescriptionFontName(swigCPtr, this);
  }

  /**
   * The description font size.
   * @return The size of the font to use for displaying description content.
   */
  public int getDescriptionFontSize() {
    return BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_getDescriptionFontSize(swigCPtr, this);
  }

  /**
   * The description margins.
   * @return The margins for description.
   */
  public BalloonPopupMargins getDescriptionMargins() {
    // Unlike BalloonPopupStyle, margins returned here are created with ownership true. Deleting or
    // finalizing them frees their native object.
    return new BalloonPopupMargins(BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_getDescriptionMargins(swigCPtr, this), true);
  }

  /**
   * The color to use for left part of the balloon.
   * @return The color to use for left part of the balloon.
   */
  public Color getLeftColor() {
    return  new Color(BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_getLeftColor(swigCPtr, this), true);
  }

  /**
   * Left image to use in balloon layout.
   * @return The left image to use in balloon layout, or null.
   */
  public Bitmap getLeftImage() {
    long cPtr = BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_getLeftImage(swigCPtr, this);
    // Pointer 0 means no image is set and is returned as null.
    return (cPtr == 0) ? null : new Bitmap(cPtr, true);
  }

  /**
   * The margins for left image.
   * @return The margins for left image.
   */
  public BalloonPopupMargins getLeftMargins() {
    // Ownership true, as in getDescriptionMargins().
    return new BalloonPopupMargins(BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_getLeftMargins(swigCPtr, this), true);
  }

  /**
   * The color to use for right part of the balloon.
   * @return The color to use for right part of the balloon.
   */
  public Color getRightColor() {
    return  new Color(BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_getRightColor(swigCPtr, this), true);
  }

  /**
   * Right image to use in balloon layout.
   * @return The right image to use in balloon layout, or null.
   */
  public Bitmap getRightImage() {
    long cPtr = BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_getRightImage(swigCPtr, this);
    return (cPtr == 0) ? null : new Bitmap(cPtr, true);
  }

  /**
   * The margins for right image.
   * @return The margins for right image.
   */
  public BalloonPopupMargins getRightMargins() {
    return new BalloonPopupMargins(BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_getRightMargins(swigCPtr, this), true);
  }

  /**
   * The color to use for painting border.
   * @return The color to use for painting border.
   */
  public Color getStrokeColor() {
    return  new Color(BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_getStrokeColor(swigCPtr, this), true);
  }

  /**
   * The line width to use for painting border.
   * @return The line width to use for painting border.
   */
  public int getStrokeWidth() {
    return BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_getStrokeWidth(swigCPtr, this);
  }

  /**
   * The color to use for title field.
   * @return The color to use for title field.
   */
  public Color getTitleColor() {
    return  new Color(BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_getTitleColor(swigCPtr, this), true);
  }

  /**
   * The title field.
   * @return The title field from which to take title value.
   */
  public String getTitleField() {
    return BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_getTitleField(swigCPtr, this);
  }

  /**
   * The title font name.
   * @return The name of the font to use for displaying title contents.
   */
  public String getTitleFontName() {
    return BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_getTitleFontName(swigCPtr, this);
  }

  /**
   * The title font size.
   * @return The size of the font to use for displaying title content.
   */
  public int getTitleFontSize() {
    return BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_getTitleFontSize(swigCPtr, this);
  }

  /**
   * The title margins.
   * @return The margins for title.
   */
  public BalloonPopupMargins getTitleMargins() {
    return new BalloonPopupMargins(BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_getTitleMargins(swigCPtr, this), true);
  }

  /**
   * Height of triangle.
   * @return The height of the triangle.
   */
  public int getTriangleHeight() {
    return BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_getTriangleHeight(swigCPtr, this);
  }

  /**
   * Width of triangle.
   * @return The width of the triangle.
   */
  public int getTriangleWidth() {
    return BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_getTriangleWidth(swigCPtr, this);
  }

  /**
   * Whether text in description should be wrapped or not.
   * @return Whether text in description should be wrapped if it does not fit on one line.
   */
  public boolean isDescriptionWrap() {
    return BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_isDescriptionWrap(swigCPtr, this);
  }

  /**
   * Whether text in title should be wrapped or not.
   * @return Whether text in title should be wrapped if it does not fit on one line.
   */
  public boolean isTitleWrap() {
    return BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_isTitleWrap(swigCPtr, this);
  }

  /**
   * Sets corner radius.
   * @param size The radius of the corner.
   */
  public void setCornerRadius(int size) {
    // Values pass to native code unchanged; this wrapper checks no range.
    BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_setCornerRadius(swigCPtr, this, size);
  }

  /**
   * The color to use for description field.
   * @param color The color to use for description field.
   */
  public void setDescriptionColor(Color color) {
    // A null color reaches native code as pointer 0.
    BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_setDescriptionColor(swigCPtr, this, Color.getCPtr(color), color);
  }

  /**
   * The description field.
   * @param descriptionField The description field from which to take description value.
   */
  public void setDescriptionField(String descriptionField) {
    BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_setDescriptionField(swigCPtr, this, descriptionField);
  }

  /**
   * The description font name.
   * @param descriptionFontName The name of the font to use for displaying description contents.
   */
  public void setDescriptionFontName(String descriptionFontName) {
    BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_setDescriptionFontName(swigCPtr, this, descriptionFontName);
  }

  /**
   * The description font size.
   * @param descriptionFontSize The size of the font to use for displaying description content.
   */
  public void setDescriptionFontSize(int descriptionFontSize) {
    BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_setDescriptionFontSize(swigCPtr, this, descriptionFontSize);
  }

  /**
   * The description margins.
   * @param descriptionMargins The margins for description.
   */
  public void setDescriptionMargins(BalloonPopupMargins descriptionMargins) {
    // Margins are passed by pointer. This call leaves the passed wrapper's ownership flag
    // unchanged, so it still frees its own native object.
    BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_setDescriptionMargins(swigCPtr, this, BalloonPopupMargins.getCPtr(descriptionMargins), descriptionMargins);
  }

  /**
   * Sets description wrap.
   * @param descriptionWrap Whether text in description should be wrapped if it does not fit on one line.
   */
  public void setDescriptionWrap(boolean descriptionWrap) {
    BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_setDescriptionWrap(swigCPtr, this, descriptionWrap);
  }

  /**
   * Sets the color to use for left part of the balloon.
   * @param color The color to use for left part of the balloon.
   */
  public void setLeftColor(Color color) {
    BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_setLeftColor(swigCPtr, this, Color.getCPtr(color), color);
  }

  /**
   * Sets left image.
   * @param leftImage The left image to use in balloon layout.
   */
  public void setLeftImage(Bitmap leftImage) {
    // A null bitmap reaches native code as pointer 0.
    BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_setLeftImage(swigCPtr, this, Bitmap.getCPtr(leftImage), leftImage);
  }

  /**
   * Set margins for left image.
   * @param leftMargins The margins for left image.
   */
  public void setLeftMargins(BalloonPopupMargins leftMargins) {
    BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_setLeftMargins(swigCPtr, this, BalloonPopupMargins.getCPtr(leftMargins), leftMargins);
  }

  /**
   * Set the color to use for right part of the balloon.
   * @param color The color to use for right part of the balloon.
   */
  public void setRightColor(Color color) {
    BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_setRightColor(swigCPtr, this, Color.getCPtr(color), color);
  }

  /**
   * Sets right image.
   * @param rightImage The right image to use in balloon layout.
   */
  public void setRightImage(Bitmap rightImage) {
    BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_setRightImage(swigCPtr, this, Bitmap.getCPtr(rightImage), rightImage);
  }

  /**
   * Set margins for right image.
   * @param rightMargins The margins for right image.
   */
  public void setRightMargins(BalloonPopupMargins rightMargins) {
    BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_setRightMargins(swigCPtr, this, BalloonPopupMargins.getCPtr(rightMargins), rightMargins);
  }

  /**
   * Sets the color to use for painting border.
   * @param color The color to use for painting border.
   */
  public void setStrokeColor(Color color) {
    BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_setStrokeColor(swigCPtr, this, Color.getCPtr(color), color);
  }

  /**
   * Sets stroke width.
   * @param strokeWidth The line width to use for painting border.
   */
  public void setStrokeWidth(int strokeWidth) {
    BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_setStrokeWidth(swigCPtr, this, strokeWidth);
  }

  /**
   * The color to use for title field.
   * @param color The color to use for title field.
   */
  public void setTitleColor(Color color) {
    BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_setTitleColor(swigCPtr, this, Color.getCPtr(color), color);
  }

  /**
   * The title field.
   * @param titleField The title field from which to take title value.
   */
  public void setTitleField(String titleField) {
    BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_setTitleField(swigCPtr, this, titleField);
  }

  /**
   * Sets title font name.
   * @param titleFontName The name of the font to use for displaying title contents.
   */
  public void setTitleFontName(String titleFontName) {
    BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_setTitleFontName(swigCPtr, this, titleFontName);
  }

  /**
   * The title font size.
   * @param titleFontSize The size of the font to use for displaying title content.
   */
  public void setTitleFontSize(int titleFontSize) {
    BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_setTitleFontSize(swigCPtr, this, titleFontSize);
  }

  /**
   * The title margins.
   * @param titleMargins The margins for title.
   */
  public void setTitleMargins(BalloonPopupMargins titleMargins) {
    BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_setTitleMargins(swigCPtr, this, BalloonPopupMargins.getCPtr(titleMargins), titleMargins);
  }

  /**
   * Sets title wrap.
   * @param titleWrap Whether text in title should be wrapped if it does not fit on one line.
   */
  public void setTitleWrap(boolean titleWrap) {
    BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_setTitleWrap(swigCPtr, this, titleWrap);
  }

  /**
   * Sets triangle height.
   * @param height Height of triangle.
   */
  public void setTriangleHeight(int height) {
    BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_setTriangleHeight(swigCPtr, this, height);
  }

  /**
   * Sets triangle width.
   * @param width Width of triangle.
   */
  public void setTriangleWidth(int width) {
    BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_setTriangleWidth(swigCPtr, this, width);
  }

  /** 
   * Returns the class name of the native object.
   */
  public String swigGetClassName() {
    // swigCreatePolymorphicInstance makes the same query with a null wrapper; here this object is
    // passed.
    return BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_swigGetClassName(swigCPtr, this);
  }

  /** 
   * Returns the Java director object of the native object, if any.
   */
  public Object swigGetDirectorObject() {
    return BalloonPopupStyleBuilderModuleJNI.BalloonPopupStyleBuilder_swigGetDirectorObject(swigCPtr, this);
  }

}
