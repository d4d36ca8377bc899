/* Stand-in for the NetEase IM SDK (not served by any registry): a result known at once, handed to
 * the callback on the main thread as the SDK does. */
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

public class InvocationFutureImpl<T> implements AbortableFuture<T> {

    private boolean done;
    private T result;
    private int code;
    private RequestCallback<T> callback;

    public void success(T value) {
        result = value;
        code = 200;
        complete();
    }

    public void failure(int errorCode) {
        code = errorCode;
        complete();
    }

    private synchronized void complete() {
        done = true;
        dispatch();
    }

    @Override
    public synchronized void setCallback(RequestCallback<T> requestCallback) {
        callback = requestCallback;
        dispatch();
    }

    private void dispatch() {
        final RequestCallback<T> target = callback;
        if (!done || target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (code == 200) {
                    target.onSuccess(result);
                } else {
                    target.onFailed(code);
                }
            }
        });
    }
}
