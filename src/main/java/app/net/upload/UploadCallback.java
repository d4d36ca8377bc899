/*
 * Adapts an OkHttp Callback into two abstract methods that run on the main thread. onFailure and
 * onResponse each post a Message to CallbackHandler. Failure posts what 1, and a response posts
 * what 2 with an UploadResult holding the status code, body text and status message. The handler
 * unpacks the message and calls onRequestFailure or onRequestResponse.
 */
package app.net.upload;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.io.Serializable;

/**
 * 功能描述：文件上传回传
 */

public abstract class UploadCallback implements Callback {
    /**
     * Bound to the main looper, so both abstract callbacks run on the main thread whichever thread
     * calls onFailure or onResponse.
     */
    private final Handler handler = new CallbackHandler(this);

    @Override
    public void onFailure(Call call, IOException e) {
        // obtain() takes a pooled Message. The IOException itself is not passed on, so subclasses
        // learn only that the call failed.
        Message message = Message.obtain();
        message.what = 1;
        handler.sendMessage(message);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        Message message = Message.obtain();
        // string() reads the whole body on the calling thread, keeping the network read off the
        // main thread. If it throws, onResponse exits before anything is posted, so neither
        // abstract method runs.
        message.obj = new UploadResult(response.code(), response.body().string(), response.message());
        message.what = 2;
        handler.sendMessage(message);
    }

    public abstract void onRequestFailure();

    public abstract void onRequestResponse(int code, String body, String message);

    /**
     * Plain holder for one response; the handler reads its private fields directly, which the
     * shared outer class allows.
     */
    public static class UploadResult implements Serializable {
        private static final long serialVersionUID = -2816363857296322801L;

        private int code;
        private String body;
        private String message;

        public UploadResult(int code, String body, String message) {
            super();
            this.code = code;
            this.body = body;
            this.message = message;
        }

        public String getBody() {
            return body;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        @Override
        public String toString() {
            return "ProgressModel{" +
                    "code=" + code +
                    ", body='" + body + '\'' +
                    ", message='" + message + '\'' +
                    '}';
        }
    }

    private static class CallbackHandler extends Handler {
        /**
         * Held strongly, so the callback stays reachable while a posted message is pending and
         * every message is delivered.
         */
        private final UploadCallback uploadCallback;

        public CallbackHandler(UploadCallback callback) {
            super(Looper.getMainLooper());
            uploadCallback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            // These cases must match the what values set above, 1 for failure and 2 for a
            // response; any other value is ignored.
            switch (msg.what) {
                case 1:
                    uploadCallback.onRequestFailure();
                    break;
                case 2:
                    // The cast holds because what 2 is always posted with an UploadResult in obj.
                    UploadResult result = (UploadResult) msg.obj;
                    uploadCallback.onRequestResponse(result.code, result.body, result.message);
                    break;
                default:
                    break;
            }
        }
    }
}
