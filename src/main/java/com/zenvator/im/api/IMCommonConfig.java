/*
 * Wraps a native struct of common settings: log level, an id, a user-agent string, a keep-alive
 * interval, a no-stream-data timeout, and a width and height. Each accessor reads or writes one
 * native field through IMApiJNI using swigCPtr, and no value is checked on the Java side.
 */
package com.zenvator.im.api;

public class IMCommonConfig {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  /**
   * Wraps a struct owned elsewhere when cMemoryOwn is false; delete then detaches without freeing
   * it.
   */
  protected IMCommonConfig(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IMCommonConfig obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Lets garbage collection free an owned struct that was never deleted explicitly; the checks in
   * delete make this a no-op after an explicit call.
   */
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        IMApiJNI.delete_IMCommonConfig(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setLogLevel(int value) {
    IMApiJNI.IMCommonConfig_logLevel_set(swigCPtr, this, value);
  }

  public int getLogLevel() {
    return IMApiJNI.IMCommonConfig_logLevel_get(swigCPtr, this);
  }

  public void setId(String value) {
    IMApiJNI.IMCommonConfig_id_set(swigCPtr, this, value);
  }

  public String getId() {
    return IMApiJNI.IMCommonConfig_id_get(swigCPtr, this);
  }

  public void setUserAgent(String value) {
    IMApiJNI.IMCommonConfig_userAgent_set(swigCPtr, this, value);
  }

  public String getUserAgent() {
    return IMApiJNI.IMCommonConfig_userAgent_get(swigCPtr, this);
  }

  public void setKaInterval(int value) {
    IMApiJNI.IMCommonConfig_kaInterval_set(swigCPtr, this, value);
  }

  public int getKaInterval() {
    return IMApiJNI.IMCommonConfig_kaInterval_get(swigCPtr, this);
  }

  public void setNoStreamDataTimeout(int value) {
    IMApiJNI.IMCommonConfig_noStreamDataTimeout_set(swigCPtr, this, value);
  }

  public int getNoStreamDataTimeout() {
    return IMApiJNI.IMCommonConfig_noStreamDataTimeout_get(swigCPtr, this);
  }

  public void setWidth(int value) {
    IMApiJNI.IMCommonConfig_width_set(swigCPtr, this, value);
  }

  public int getWidth() {
    return IMApiJNI.IMCommonConfig_width_get(swigCPtr, this);
  }

  public void setHeight(int value) {
    IMApiJNI.IMCommonConfig_height_set(swigCPtr, this, value);
  }

  public int getHeight() {
    return IMApiJNI.IMCommonConfig_height_get(swigCPtr, this);
  }

  /**
   * Allocates a new native struct and owns it.
   */
  public IMCommonConfig() {
    this(IMApiJNI.new_IMCommonConfig(), true);
  }

}
