/*
 * Java proxy for a native custom symbol, held by a raw pointer plus an ownership flag. Each getter
 * and setter forwards that pointer to CustomSymbolModuleJNI; after delete the pointer is 0, and
 * calls pass that 0 on. delete frees the native object only when this proxy owns it, does nothing
 * the second time, and is also run by finalize.
 */
package com.garralin.mobile.components;

import com.garralin.mobile.core.MapPosVectorVector;

public class CustomSymbol {
  protected boolean swigCMemOwn;
  private long swigCPtr;
  
  public CustomSymbol(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  /**
   * Builds a new native symbol from the arguments and takes ownership of it, so delete or finalize
   * will free it.
   */
  public CustomSymbol(CustomSymbolType type, MapPosVectorVector posArray, SWIGTYPE_p_std__string text, long textColor, String icon, int id, boolean visible) {
    this(CustomSymbolModuleJNI.new_CustomSymbol(type.swigValue(), MapPosVectorVector.getCPtr(posArray), posArray, SWIGTYPE_p_std__string.getCPtr(text), textColor, icon, id, visible), true);
  }
  
  /**
   * Gives 0 for null so native code receives a null pointer.
   */
  public static long getCPtr(CustomSymbol obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        CustomSymbolModuleJNI.delete_CustomSymbol(swigCPtr);
      }
      // The pointer is zeroed even when not owned, so the proxy is detached either way.
      swigCPtr = 0;
    }
  }
  
  protected void finalize() {
    delete();
  }
  
  public String getIcon() {
    return CustomSymbolModuleJNI.CustomSymbol_icon_get(swigCPtr, this);
  }
  
  public int getId() {
    return CustomSymbolModuleJNI.CustomSymbol_id_get(swigCPtr, this);
  }
  
  public MapPosVectorVector getPosArray() {
    long cPtr = CustomSymbolModuleJNI.CustomSymbol_posArray_get(swigCPtr, this);
    // Wrapped with ownership false, so deleting the returned vector never frees the native data it
    // points to.
    return (cPtr == 0) ? null : new MapPosVectorVector(cPtr, false);
  }
  
  public String getText() {
    return CustomSymbolModuleJNI.CustomSymbol_text_get(swigCPtr, this);
  }
  
  public long getTextColor() {
    return CustomSymbolModuleJNI.CustomSymbol_textColor_get(swigCPtr, this);
  }
  
  public CustomSymbolType getType() {
    // Maps the native integer back through swigToEnum, which throws on a value no constant holds.
    return CustomSymbolType.swigToEnum(CustomSymbolModuleJNI.CustomSymbol_type_get(swigCPtr, this));
  }
  
  public boolean get_visible() {
    return CustomSymbolModuleJNI.CustomSymbol__visible_get(swigCPtr, this);
  }
  
  public void setIcon(String __icon) {
    CustomSymbolModuleJNI.CustomSymbol_icon_set(swigCPtr, this, __icon);
  }
  
  public void setId(int __id) {
    CustomSymbolModuleJNI.CustomSymbol_id_set(swigCPtr, this, __id);
  }
  
  public void setPosArray(MapPosVectorVector __posArray) {
    CustomSymbolModuleJNI.CustomSymbol_posArray_set(swigCPtr, this, MapPosVectorVector.getCPtr(__posArray), __posArray);
  }
  
  public void setText(String __text) {
    CustomSymbolModuleJNI.CustomSymbol_text_set(swigCPtr, this, __text);
  }
  
  public void setTextColor(long __textColor) {
    CustomSymbolModuleJNI.CustomSymbol_textColor_set(swigCPtr, this, __textColor);
  }
  
  public void setType(CustomSymbolType __type) {
    CustomSymbolModuleJNI.CustomSymbol_type_set(swigCPtr, this, __type.swigValue());
  }
  
  public void set_visible(boolean __visible) {
    CustomSymbolModuleJNI.CustomSymbol__visible_set(swigCPtr, this, __visible);
  }
}
