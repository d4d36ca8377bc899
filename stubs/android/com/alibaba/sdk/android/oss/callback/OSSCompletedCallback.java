/* Stand-in for the Aliyun OSS Android SDK (not served by any registry): a request's outcome,
 * called on the client's worker thread. onFailure gets a ClientException when the server could
 * not be reached, else a ServiceException with the server's error code. */
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

public interface OSSCompletedCallback<Request, Result> {

    void onSuccess(Request request, Result result);

    void onFailure(Request request, ClientException clientException, ServiceException serviceException);
}
