/*
 * Holds account, password, server domain and token strings in a native struct; each getter and
 * setter reads or writes one field through IMApiJNI using the stored address.
 */
package com.zenvator.im.api;

public class IMAccountConfig {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  /**
   * Wraps an existing native address; with cMemoryOwn false, delete only drops the address and
   * leaves the struct alive.
   */
  protected IMAccountConfig(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IMAccountConfig obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so that two threads, such as a caller and the finalizer, cannot both see
   * ownership set and free the struct twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        IMApiJNI.delete_IMAccountConfig(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setAccount(String value) {
    IMApiJNI.IMAccountConfig_account_set(swigCPtr, this, value);
  }

  public String getAccount() {
    return IMApiJNI.IMAccountConfig_account_get(swigCPtr, this);
  }

  public void setPassword(String value) {
    IMApiJNI.IMAccountConfig_password_set(swigCPtr, this, value);
  }

  public String getPassword() {
    return IMApiJNI.IMAccountConfig_password_get(swigCPtr, this);
  }

  public void setImServerDomain(String value) {
    IMApiJNI.IMAccountConfig_imServerDomain_set(swigCPtr, this, value);
  }

  public String getImServerDomain() {
    return IMApiJNI.IMAccountConfig_imServerDomain_get(swigCPtr, this);
  }

  public void setToken(String value) {
    IMApiJNI.IMAccountConfig_token_set(swigCPtr, this, value);
  }

  public String getToken() {
    return IMApiJNI.IMAccountConfig_token_get(swigCPtr, this);
  }

  /**
   * Allocates a fresh native struct and takes ownership, so delete or finalize frees it.
   */
  public IMAccountConfig() {
    this(IMApiJNI.new_IMAccountConfig(), true);
  }

}
