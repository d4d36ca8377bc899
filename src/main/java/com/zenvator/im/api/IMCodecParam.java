/*
 * Holds a codec choice plus width, height, frame rate and bitrate in a native struct, which
 * IFC_IMUser.setCodecParam passes on by its address. Accessors go straight to the native fields
 * through IMApiJNI.
 */
package com.zenvator.im.api;

public class IMCodecParam {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected IMCodecParam(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IMCodecParam obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees the native struct only when this wrapper owns it, then zeroes the address so any later
   * call skips the free.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        IMApiJNI.delete_IMCodecParam(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The enum is stored as its int via swigValue, so a null value throws NullPointerException
   * before any native call.
   */
  public void setCodec(IM_SUPPORTED_CODECS value) {
    IMApiJNI.IMCodecParam_codec_set(swigCPtr, this, value.swigValue());
  }

  /**
   * Converts the stored int back with swigToEnum; how an unknown int is handled depends on that
   * method.
   */
  public IM_SUPPORTED_CODECS getCodec() {
    return IM_SUPPORTED_CODECS.swigToEnum(IMApiJNI.IMCodecParam_codec_get(swigCPtr, this));
  }

  public void setWidth(int value) {
    IMApiJNI.IMCodecParam_width_set(swigCPtr, this, value);
  }

  public int getWidth() {
    return IMApiJNI.IMCodecParam_width_get(swigCPtr, this);
  }

  public void setHeight(int value) {
    IMApiJNI.IMCodecParam_height_set(swigCPtr, this, value);
  }

  public int getHeight() {
    return IMApiJNI.IMCodecParam_height_get(swigCPtr, this);
  }

  public void setFps(int value) {
    IMApiJNI.IMCodecParam_fps_set(swigCPtr, this, value);
  }

  public int getFps() {
    return IMApiJNI.IMCodecParam_fps_get(swigCPtr, this);
  }

  public void setKbps(int value) {
    IMApiJNI.IMCodecParam_kbps_set(swigCPtr, this, value);
  }

  public int getKbps() {
    return IMApiJNI.IMCodecParam_kbps_get(swigCPtr, this);
  }

  public IMCodecParam() {
    this(IMApiJNI.new_IMCodecParam(), true);
  }

}
