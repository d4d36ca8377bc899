/* Stand-in for the Aliyun OSS Android SDK (not served by any registry): the storage server's
 * refusal, with the error code of its <Error> reply (AccessDenied, InvalidAccessKeyId, NoSuchKey,
 * ...). */
package com.alibaba.sdk.android.oss;

public class ServiceException extends Exception {

    private final String errorCode;

    public ServiceException(int statusCode, String message, String errorCode) {
        super("[StatusCode]: " + statusCode + ", [Code]: " + errorCode + ", [Message]: " + message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
