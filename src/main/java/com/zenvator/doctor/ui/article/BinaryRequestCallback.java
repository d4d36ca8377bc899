/*
 * Turns OSS object-download callbacks into two simpler abstract callbacks that run on the main
 * thread. onSuccess reads the whole object stream into memory and posts the key and bytes to a
 * main-looper Handler. onFailure posts the key and the service error code instead. The handler
 * unpacks the message and calls the matching abstract method, so subclasses only deal with a key
 * plus either data or an error code.
 */
package com.zenvator.doctor.ui.article;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * 支持返回的数据为二进制的请求
 */
public abstract class BinaryRequestCallback implements OSSCompletedCallback<GetObjectRequest, GetObjectResult> {
    /**
     * Bound to the main looper, so the abstract onSuccess/onFailure overloads always run on the UI
     * thread, whichever thread the SDK calls from.
     */
    private final Handler handler = new BinaryCallbackHandler(this);

    /**
     * Holds the callback strongly, so it stays reachable while a posted message is pending and
     * every result is delivered.
     */
    private static class BinaryCallbackHandler extends Handler {
        private final BinaryRequestCallback callback;

        public BinaryCallbackHandler(BinaryRequestCallback callback) {
            super(Looper.getMainLooper());
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            ResultPayload payload = (ResultPayload) msg.obj;
            // what is 1 for failure and 2 for success, matching the two posting methods below.
            // Both methods always attach a ResultPayload, so the cast holds.
            switch (msg.what) {
                case 1:
                    callback.onFailure(payload.requestKey, payload.errorCode);
                    break;
                case 2:
                    callback.onSuccess(payload.requestKey, payload.data);
                    break;
            }
        }
    }

    @Override
    public void onFailure(GetObjectRequest request, ClientException context, ServiceException e) {
        Message msg = Message.obtain();
        msg.what = 1;
        // Only a ServiceException supplies an error code. A client-side failure alone yields a
        // null errorCode.
        msg.obj = new ResultPayload(request.getObjectKey(), e != null ? e.getErrorCode() : null);
        handler.sendMessage(msg);
    }

    @Override
    public void onSuccess(GetObjectRequest request, GetObjectResult response) {
        InputStream is = response.getObjectContent();
        // Reads in 2048-byte chunks, so a 5000-byte object arrives as 2048, 2048 and 904 bytes.
        byte[] buffer = new byte[2048];
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int length;
        try {
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }

            // Closing a ByteArrayOutputStream has no effect on its contents, so toByteArray still
            // returns all the bytes read.
            os.close();
            is.close();
            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = new ResultPayload(request.getObjectKey(), os.toByteArray());
            handler.sendMessage(msg);
        } catch (IOException e) {
            e.printStackTrace();
            try {
                is.close();
            } catch (IOException ignored) {
            }
            // A read error is reported as a failure with both exceptions null, so subclasses
            // receive a null errorCode.
            onFailure(request, null, null);
        }
    }

    /**
     * Carries one result through Message.obj. The constructor used decides whether data or
     * errorCode is set; the other field stays null.
     */
    private static class ResultPayload implements Serializable {

        private static final long serialVersionUID = -5728539781469413733L;
        private String requestKey;
        private String errorCode;
        private byte[] data;

        ResultPayload(String requestKey, byte[] data) {
            this.requestKey = requestKey;
            this.data = data;
        }

        ResultPayload(String requestKey, String errorCode) {
            this.requestKey = requestKey;
            this.errorCode = errorCode;
        }
    }

    /**
     * Receives the full object body, called on the main thread.
     */
    public abstract void onSuccess(String requestKey, byte[] data);

    /**
     * errorCode may be null when the failure was not a service error.
     */
    public abstract void onFailure(String requestKey, String errorCode);
}
