/*
 * Wraps a native window holder; setWindow hands any Java object to native code, and
 * IFC_IMUser.setPreviewWindow or setRenderWindow later passes this holder's address.
 */
package com.zenvator.im.api;

public class IMWindow {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected IMWindow(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IMWindow obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        IMApiJNI.delete_IMWindow(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setWindow(Object value) {
    IMApiJNI.IMWindow_setWindow(swigCPtr, this, value);
  }

  /**
   * Creates and owns a new native holder, which delete or finalize frees.
   */
  public IMWindow() {
    this(IMApiJNI.new_IMWindow(), true);
  }

}
