/*
 * Wraps a native user object, held by its address in swigCPtr, and forwards each messaging and
 * call operation to a static IMApiJNI entry. Each forward passes that address, this object and the
 * raw arguments, and returns the native int result unchanged. delete, which finalize also runs,
 * frees the native object only if this wrapper owns it, then zeroes the address.
 */
package com.zenvator.im.api;

public class IFC_IMUser {
	  
	  private transient long swigCPtr;
	  protected transient boolean swigCMemOwn;

	  /**
	   * Only constructor here: cPtr is an existing native address and cMemoryOwn says whether
	   * delete should free it.
	   */
	  protected IFC_IMUser(long cPtr, boolean cMemoryOwn) {
	    swigCMemOwn = cMemoryOwn;
	    swigCPtr = cPtr;
	  }

	  protected static long getCPtr(IFC_IMUser obj) {
	    return (obj == null) ? 0 : obj.swigCPtr;
	  }

	  @SuppressWarnings("deprecation")
	  protected void finalize() {
	    delete();
	  }

	  /**
	   * Clearing swigCMemOwn before the native delete means a second call, or finalize after an
	   * explicit call, never frees the same object twice.
	   */
	  public synchronized void delete() {
	    if (swigCPtr != 0) {
	      if (swigCMemOwn) {
	        swigCMemOwn = false;
	        IMApiJNI.delete_IFC_IMUser(swigCPtr);
	      }
	      swigCPtr = 0;
	    }
	  }
	  
	  public int sendMessage(String account, String toAccount,String msgId,String msgText,String file) {
		return IMApiJNI.IFC_IMUser_sendMessage(swigCPtr, this, account, toAccount,msgId,msgText,file);
	 }

	 public int sendTypingIndication(String account,String toAccount, boolean isTyping) {
		return IMApiJNI.IFC_IMUser_sendTypingIndication(swigCPtr, this, account,toAccount ,isTyping);
	 }

	 public int makeCall(String callId, String participant,String srcAccount,String showName,boolean isVideo) {
		return IMApiJNI.IFC_IMUser_makeCall(swigCPtr, this, callId ,participant,srcAccount,showName,isVideo);
	 }

	 public int answer(String callId, int signal) {
		return IMApiJNI.IFC_IMUser_answer(swigCPtr, this, callId, signal);
	 }

	 public int hangup(String callId, int signal) {
		return IMApiJNI.IFC_IMUser_hangup(swigCPtr, this, callId, signal);
	 }

	 /**
	  * IMWindow.getCPtr turns a null window into address 0 instead of throwing.
	  */
	 public int setPreviewWindow(String callId, IMWindow window) {
		return IMApiJNI.IFC_IMUser_setPreviewWindow(swigCPtr, this, callId , IMWindow.getCPtr(window), window);
	 }
	 
	 public int setRenderWindow(String callId, IMWindow window) {
		return IMApiJNI.IFC_IMUser_setRenderWindow(swigCPtr, this, callId , IMWindow.getCPtr(window), window);
	 }

	 /**
	  * Selection values are the ints in IMGlobals.CAMERA_TOGGLE_SELECTION; the one-argument
	  * overload calls a separate native entry with no selection.
	  */
	 public int toggleCamera(String callId, int IMGlobals_CAMERA_TOGGLE_SELECTION) {
		return IMApiJNI.IFC_IMUser_toggleCamera__SWIG_0(swigCPtr, this, callId ,IMGlobals_CAMERA_TOGGLE_SELECTION);
	 }
	 
	 public int toggleCamera(String callId) {
		return IMApiJNI.IFC_IMUser_toggleCamera__SWIG_1(swigCPtr, this, callId);
	 }

	 public int setCodecParam(IMCodecParam codecParam) {
		return IMApiJNI.IFC_IMUser_setCodecParam(swigCPtr, this, IMCodecParam.getCPtr(codecParam), codecParam);
	 }

	 public int startRingbackTone(String callId) {
		return IMApiJNI.IFC_IMUser_startRingbackTone(swigCPtr, this,callId);
	 }

	 public int stopRingbackTone(String callId) {
		return IMApiJNI.IFC_IMUser_stopRingbackTone(swigCPtr, this,callId);
	 }
}
