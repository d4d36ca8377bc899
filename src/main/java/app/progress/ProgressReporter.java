/*
 * Turns progress reports from any thread into callbacks on the main thread. publish queues
 * messages on a handler bound to the main looper: a start message once per reporter, a progress
 * message on every call, and a finish message when done is true. The handler holds the reporter
 * only weakly, so messages still queued after the reporter is collected are dropped. Subclasses
 * implement onProgress and may override onStart and onFinish.
 */
package app.progress;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.Serializable;
import java.lang.ref.WeakReference;

/**
 * 进度通知器
 */
public abstract class ProgressReporter {
    /**
     * Set on the first publish and never reset, so the start message is queued at most once per
     * instance, even if the reporter is reused.
     */
    private boolean started = false;
    /**
     * Built on the main looper, so callbacks run on the UI thread whatever thread calls publish.
     */
    private final Handler handler = new WeakHandler(this);

    /**
     * 进度更新回调
     */
    public abstract void onProgress(long bytesWrite, long contentLength);

    /**
     * 启动回调
     */
    public void onStart() {

    }

    /**
     * 完成回调
     */
    public void onFinish() {

    }

    /**
     * 进度通知
     */
    public void publish(long bytesWrite, long contentLength, boolean done) {
        if (!started) {
            started = true;
            // Messages are handled in queue order, so onStart runs before the first onProgress.
            handler.sendEmptyMessage(2);
        }
        Message msg = Message.obtain();
        msg.what = 1;
        // A new model is made on each call and the values are copied into it, so later publishes
        // cannot change a message already queued.
        msg.obj = new ProgressModel(bytesWrite, contentLength);
        handler.sendMessage(msg);
        if (done) {
            // The final progress message is queued before the finish message, so onFinish runs
            // after the last onProgress.
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * 进度数据模型
     */
    public static class ProgressModel implements Serializable {
        private long bytesWrite;
        private long contentLength;

        public ProgressModel(long bytesWrite, long contentLength) {
            this.bytesWrite = bytesWrite;
            this.contentLength = contentLength;
        }

        public long getBytesWrite() {
            return bytesWrite;
        }

        public long getContentLength() {
            return contentLength;
        }

        public void setBytesWrite(long bytesWrite) {
            this.bytesWrite = bytesWrite;
        }

        public void setContentLength(long contentLength) {
            this.contentLength = contentLength;
        }

        @Override
        public String toString() {
            return "ProgressModel{" +
                    "bytesWrite=" + bytesWrite +
                    ", contentLength=" + contentLength +
                    '}';
        }
    }

    /**
     * 弱引用Handler
     */
    private static class WeakHandler extends Handler {
        /**
         * With a weak reference, a pending message does not keep the reporter alive; once the
         * reporter is collected, handleMessage does nothing.
         */
        private final WeakReference<ProgressReporter> reference;

        public WeakHandler(ProgressReporter listener) {
            super(Looper.getMainLooper());
            reference = new WeakReference<>(listener);
        }

        @Override
        public void handleMessage(Message msg) {
            ProgressReporter listener = reference.get();
            if (listener != null) {
                // Codes 1, 2 and 3 match what publish sends; any other what value is ignored.
                switch (msg.what) {
                    case 1: {
                        ProgressModel progressModel = (ProgressModel) msg.obj;
                        listener.onProgress(progressModel.getBytesWrite(), progressModel.getContentLength());
                        break;
                    }
                    case 2: {
                        listener.onStart();
                        break;
                    }
                    case 3: {
                        listener.onFinish();
                        break;
                    }
                }
            }
        }
    }
}
