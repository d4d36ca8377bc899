/*
 * Converts OSS upload callbacks into main-thread callbacks that carry only the object key and, on
 * failure, an error text. Each SDK callback wraps the key and text in a payload, posts it to a
 * main-looper Handler, and the handler calls the matching abstract method.
 */
package com.zenvator.doctor.ui.article;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.Serializable;

public abstract class StringRequestCallback implements OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
    /**
     * Tied to the main looper, so subclasses can update views directly in their callbacks.
     */
    private final Handler handler = new StringCallbackHandler(this);

    private static class StringCallbackHandler extends Handler {
        /**
         * Held strongly, so the callback stays reachable while a queued message is pending and
         * every result is delivered.
         */
        private final StringRequestCallback callback;

        public StringCallbackHandler(StringRequestCallback callback) {
            super(Looper.getMainLooper());
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            StringPayload payload = (StringPayload) msg.obj;
            // 1 means failure and 2 means success, as set by the two posting methods.
            switch (msg.what) {
                case 1:
                    callback.onFailure(payload.requestKey, payload.content);
                    break;
                case 2:
                    callback.onSuccess(payload.requestKey);
                    break;
            }
        }
    }

    @Override
    public void onFailure(PutObjectRequest request, ClientException context, ServiceException e) {
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = new StringPayload(request.getObjectKey(),
                e != null ? e.getErrorCode() : (context != null ? context.getMessage() : null));
        handler.sendMessage(msg);
    }

    @Override
    public void onSuccess(PutObjectRequest request, PutObjectResult response) {
        Message msg = Message.obtain();
        msg.what = 2;
        // The empty content is never read for a success message; the handler passes only the key.
        msg.obj = new StringPayload(request.getObjectKey(), "");
        handler.sendMessage(msg);
    }

    private static class StringPayload implements Serializable {
        private static final long serialVersionUID = 4160384855612839296L;
        private String requestKey;
        private String content;

        StringPayload(String requestKey, String content) {
            this.requestKey = requestKey;
            this.content = content;
        }
    }

    public abstract void onSuccess(String requestKey);

    /**
     * errorCode may be a service code, an exception message or null.
     */
    public abstract void onFailure(String requestKey, String errorCode);
}
