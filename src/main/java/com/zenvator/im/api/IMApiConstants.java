package com.zenvator.im.api;

public interface IMApiConstants {

	/**
	 * Read from native code once, when the interface is first initialized.
	 */
	public final static int INVALID_CAPTURE_DEV_ID = IMApiJNI.INVALID_CAPTURE_DEV_ID_get();

}
