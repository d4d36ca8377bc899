/* Stand-in for the Aliyun OSS Android SDK (not served by any registry): a request running on the
 * client's workers. waitUntilFinished blocks until its callback has run. */
package com.alibaba.sdk.android.oss.internal;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class OSSAsyncTask<Result> {

    private final Future<?> future;

    public OSSAsyncTask(Future<?> future) {
        this.future = future;
    }

    public void waitUntilFinished() {
        try {
            future.get();
        } catch (InterruptedException | ExecutionException ignored) {
            // the callback has had the outcome
        }
    }
}
