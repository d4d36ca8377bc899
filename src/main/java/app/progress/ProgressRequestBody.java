/*
 * Wraps an OkHttp ResponseBody so that reading it reports progress to a ProgressReporter. The
 * source is wrapped once and cached. Every read adds to a running byte count and publishes it with
 * the inner body's content length, and it marks the report done when the stream returns -1.
 */
package app.progress;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import java.io.IOException;

/**
 * 带进度通知的Body
 */
public class ProgressRequestBody extends ResponseBody {
    private ResponseBody requestBody;
    private BufferedSource bufferedSource;
    private ProgressReporter listener;

    public ProgressRequestBody(ResponseBody requestBody, ProgressReporter listener) {
        this.requestBody = requestBody;
        this.listener = listener;
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            // 当前加载大小
            long bytesRead = 0;
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesReadTmp = super.read(sink, byteCount);
                // End of stream returns -1, which must not be added to the total. For example,
                // reads of 8192, 4000 and -1 publish 8192, then 12192, then 12192 with done set.
                bytesRead += bytesReadTmp != -1 ? bytesReadTmp : 0;
                if (listener != null) {
                    // contentLength is passed through unchanged, including -1 when the size is
                    // unknown.
                    listener.publish(bytesRead, requestBody.contentLength(), bytesReadTmp == -1);
                }
                return bytesReadTmp;
            }
        };
    }

    @Override
    public BufferedSource source() {
        // The source is cached because a second wrapper would start its count again at zero while
        // reading the same inner source.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(requestBody.source()));
        }
        return bufferedSource;
    }

    @Override
    public long contentLength() {
        return requestBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }
}
