/*
 * Mirrors a native record of one account's registration and online state: the account name,
 * whether registration is active, its expiry in seconds, a status int and an online flag. Every
 * accessor reads or writes the native field directly, and the Java object keeps no copy of these
 * values.
 */
package com.zenvator.im.api;

public class IMAccountStateInfo {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected IMAccountStateInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Returns 0 for null so that callers can pass a missing object as a null native pointer.
   */
  protected static long getCPtr(IMAccountStateInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * After this runs, swigCPtr is 0 whether or not the record was owned.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        IMApiJNI.delete_IMAccountStateInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setAccount(String value) {
    IMApiJNI.IMAccountStateInfo_account_set(swigCPtr, this, value);
  }

  public String getAccount() {
    return IMApiJNI.IMAccountStateInfo_account_get(swigCPtr, this);
  }

  public void setRegIsActive(boolean value) {
    IMApiJNI.IMAccountStateInfo_regIsActive_set(swigCPtr, this, value);
  }

  public boolean getRegIsActive() {
    return IMApiJNI.IMAccountStateInfo_regIsActive_get(swigCPtr, this);
  }

  public void setRegExpiresSec(int value) {
    IMApiJNI.IMAccountStateInfo_regExpiresSec_set(swigCPtr, this, value);
  }

  public int getRegExpiresSec() {
    return IMApiJNI.IMAccountStateInfo_regExpiresSec_get(swigCPtr, this);
  }

  public void setRegStatus(int value) {
    IMApiJNI.IMAccountStateInfo_regStatus_set(swigCPtr, this, value);
  }

  public int getRegStatus() {
    return IMApiJNI.IMAccountStateInfo_regStatus_get(swigCPtr, this);
  }

  public void setOnlineStatus(boolean value) {
    IMApiJNI.IMAccountStateInfo_onlineStatus_set(swigCPtr, this, value);
  }

  public boolean getOnlineStatus() {
    return IMApiJNI.IMAccountStateInfo_onlineStatus_get(swigCPtr, this);
  }

  /**
   * Allocates a new native record and owns it.
   */
  public IMAccountStateInfo() {
    this(IMApiJNI.new_IMAccountStateInfo(), true);
  }

}
