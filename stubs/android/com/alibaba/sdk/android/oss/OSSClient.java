/* Stand-in for the Aliyun OSS Android SDK (not served by any registry): an object-storage client
 * that stores and fetches objects over HTTP, signing each request with its STS credentials
 * (Authorization "OSS <AccessKeyId>:<signature>", x-oss-security-token). The signature is the
 * Base64 HMAC-SHA1, keyed with the secret, of "<method>\n<Date>\n<object key>". Requests run on a
 * pool of maxConcurrentRequest workers, and the callback runs on the worker.
 *
 * An object's address is virtual-hosted as in OSS: <endpoint scheme>://<bucket>.<endpoint host>/<key>.
 * A bucket that carries its own scheme (an address split at its first dot into bucket and host,
 * as the app does with edu_oss_port) keeps it, so the stand-in server's address comes back whole. */
package com.alibaba.sdk.android.oss;

import android.content.Context;
import android.util.Base64;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OSSClient implements OSS {

    private interface Call<Result> {
        Result run() throws IOException, ServiceException;
    }

    private final String scheme;
    private final String host;
    private final OSSStsTokenCredentialProvider credentials;
    private final ClientConfiguration conf;
    private final ExecutorService workers;

    public OSSClient(Context context, String endpoint, OSSStsTokenCredentialProvider credentialProvider, ClientConfiguration conf) {
        int colon = endpoint.indexOf("://");
        scheme = colon < 0 ? "https" : endpoint.substring(0, colon);
        host = endpoint.substring(colon < 0 ? 0 : colon + 3).replaceAll("/+$", "");
        credentials = credentialProvider;
        this.conf = conf;
        workers = Executors.newFixedThreadPool(conf.maxConcurrentRequest);
    }

    @Override
    public OSSAsyncTask<PutObjectResult> asyncPutObject(final PutObjectRequest request,
            OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        return run(request, callback, new Call<PutObjectResult>() {
            @Override
            public PutObjectResult run() throws IOException, ServiceException {
                byte[] data = request.getUploadData() != null ? request.getUploadData()
                        : Files.readAllBytes(Paths.get(request.getUploadFilePath()));
                send("PUT", request.getBucketName(), request.getObjectKey(), data);
                return new PutObjectResult();
            }
        });
    }

    @Override
    public OSSAsyncTask<GetObjectResult> asyncGetObject(final GetObjectRequest request,
            OSSCompletedCallback<GetObjectRequest, GetObjectResult> callback) {
        return run(request, callback, new Call<GetObjectResult>() {
            @Override
            public GetObjectResult run() throws IOException, ServiceException {
                // The whole object is read into memory before the callback runs, whereas the SDK's
                // getObjectContent hands over the open response body, which the caller must read
                // and close.
                return new GetObjectResult(new ByteArrayInputStream(send("GET", request.getBucketName(), request.getObjectKey(), null)));
            }
        });
    }

    /** A failed connection is tried again up to maxErrorRetry times; a refusal is final. */
    private <Request, Result> OSSAsyncTask<Result> run(final Request request,
            final OSSCompletedCallback<Request, Result> callback, final Call<Result> call) {
        return new OSSAsyncTask<>(workers.submit(new Runnable() {
            @Override
            public void run() {
                ClientException failure = null;
                for (int attempt = 0; attempt <= conf.maxErrorRetry; attempt++) {
                    Result result;
                    try {
                        result = call.run();
                    } catch (ServiceException e) {
                        callback.onFailure(request, null, e);
                        return;
                    } catch (IOException e) {
                        failure = new ClientException(e);
                        continue;
                    }
                    callback.onSuccess(request, result);
                    return;
                }
                callback.onFailure(request, failure, null);
            }
        }));
    }

    private byte[] send(String method, String bucket, String key, byte[] body) throws IOException, ServiceException {
        String address = (bucket.contains("://") ? bucket : scheme + "://" + bucket) + "." + host + "/" + key;
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = format.format(new Date());
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(conf.connectionTimeout);
        connection.setReadTimeout(conf.socketTimeout);
        connection.setRequestMethod(method);
        connection.setRequestProperty("Date", date);
        connection.setRequestProperty("Authorization", "OSS " + credentials.getAccessKeyId() + ":" + sign(method + "\n" + date + "\n" + key));
        connection.setRequestProperty("x-oss-security-token", credentials.getSecurityToken());
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        int status = connection.getResponseCode();
        OSSLog.logDebug(method + " " + address + " -> " + status);
        InputStream in = status < 300 ? connection.getInputStream() : connection.getErrorStream();
        byte[] reply = new byte[0];
        if (in != null) {
            try (InputStream stream = in) {
                reply = stream.readAllBytes();
            }
        }
        if (status >= 300) {
            String error = new String(reply, StandardCharsets.UTF_8);
            throw new ServiceException(status, element(error, "Message"), element(error, "Code"));
        }
        return reply;
    }

    private String sign(String text) throws IOException {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(credentials.getSecretKeyId().getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static String element(String xml, String name) {
        Matcher matcher = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(xml);
        return matcher.find() ? matcher.group(1) : "";
    }
}
