/* Stand-in for the Aliyun OSS Android SDK (not served by any registry): a request that got no
 * answer from the storage server (the connection failed). */
package com.alibaba.sdk.android.oss;

public class ClientException extends Exception {

    public ClientException(Throwable cause) {
        super(cause);
    }
}
