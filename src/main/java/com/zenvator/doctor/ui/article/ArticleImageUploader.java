/*
 * Uploads article images to object storage and downloads them again, using one storage client
 * built from temporary credentials that the server hands out. The client is made lazily.
 * uploadImage and downloadImage call initClient first when uploadClient is null, then send bytes
 * asynchronously. ObjectUploadCallback or ObjectDownloadCallback then refetch credentials once on
 * AccessDenied or InvalidAccessKeyId. uploadImageFile and uploadImageList instead run AsyncTasks
 * that re-encode each local image, save it under a hash-based file name, and upload that file
 * while blocking their worker thread; they refetch credentials synchronously and retry once on the
 * same two codes, then post the outcome to the UI thread. Every path shares bucket, endpoint,
 * clientConfig and uploadClient, and each successful credential fetch replaces uploadClient.
 */
package com.zenvator.doctor.ui.article;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.widget.Toast;

import app.userconfig.UserConfig;
import app.core.crypto.hash.HashUtils;
import app.dialog.picker.LoadingDialog;
import app.http.request.ApiRequest;
import app.auth.OssCredentialRequest;
import app.model.CredentialInfo;
import app.util.DateUtils;
import app.util.FileUtils;
import app.util.ImageLoader;
import app.util.Logger;
import app.util.NetworkUtils;
import app.http.util.thread.ThreadUtils;

import com.zenvator.base.BaseApplication;
import com.zenvator.doctor.gyt.R;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ArticleImageUploader {


    /**
     * Result of a credential fetch in initClient. onLoadSuccess runs only after uploadClient has
     * been replaced by a client holding the new credentials, and onFailure receives the server's
     * message.
     */
    interface TokenCallback {
        void onLoadSuccess();

        void onFailure(String err);
    }

    /**
     * Where every upload or download path reports. onSuccess gets the object key and the image
     * bytes, onFailure gets a credential fetch message or a client error message, and
     * onServiceError gets the storage error code.
     */
    interface UploadListener {
        void onSuccess(String objectKey, byte[] pictures);

        void onFailure(String err);

        void onServiceError(String errorCode);
    }

    /**
     * Holds the outcome of a blocking upload. Both callbacks record the request, but only
     * onFailure stores result (a refusal) or clientError (the storage was not reached), so the
     * tasks treat either as failure.
     */
    public static final class UploadCallback implements OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
        PutObjectRequest request;
        ServiceException result;
        ClientException clientError;

        @Override
        public void onFailure(PutObjectRequest request, ClientException clientError, ServiceException e) {
            this.request = request;
            this.result = e;
            this.clientError = clientError;
        }

        @Override
        public void onSuccess(PutObjectRequest request, PutObjectResult result) {
            this.request = request;
        }

        /** Hands the outcome to the listener: the refusal's code, the client error, or the stored key. */
        void report(UploadListener listener, byte[] pictures) {
            // A refusal is checked before a client error, so when onFailure supplied both, only
            // onServiceError is called.
            if (result != null) {
                listener.onServiceError(result.getErrorCode());
            } else if (clientError != null) {
                listener.onFailure(clientError.getMessage());
            } else {
                listener.onSuccess(request.getObjectKey(), pictures);
            }
        }
    }

    private String endpoint;
    /**
     * The part of the edu_oss_port value before its first dot.
     */
    private String bucket;
    /**
     * Null until the first successful initClient, and every later success replaces it. The tasks
     * read it from their worker threads.
     */
    private OSS uploadClient;
    /**
     * Built once in the constructor and passed to each client that initClient creates, so its
     * limits also hold for every refreshed client.
     */
    private ClientConfiguration clientConfig;
    private Context context;

    public ArticleImageUploader(Context context) {
        this.context = context;
        String userInfo = UserConfig.getInstance().getUserValue("edu_oss_port");
        int ii = userInfo.indexOf(".");
        bucket = userInfo.substring(0, ii);
        String end = userInfo.substring(ii + 1);
        endpoint = "https://" + end;
        clientConfig = new ClientConfiguration();
        // Both timeouts are in milliseconds, so each is 15 seconds. At most 5 requests run at
        // once, and the client retries a failed request up to 2 times.
        clientConfig.setConnectionTimeout(15 * 1000);
        clientConfig.setSocketTimeout(15 * 1000);
        clientConfig.setMaxConcurrentRequest(5);
        clientConfig.setMaxErrorRetry(2);

        OSSLog.enableLog();
    }

    /**
     * Needs uploadClient set; downloadImage and RetryDownloadTokenCallback call it only after a
     * client exists. clientRetried is false on a first attempt and true after a credential
     * refetch, which stops ObjectDownloadCallback from refetching again.
     */
    final void downloadObject(final String key, final UploadListener listener, boolean clientRetried) {
        // 构造下载文件请求
        GetObjectRequest getRequest = new GetObjectRequest(bucket, key);
        uploadClient.asyncGetObject(getRequest, new ObjectDownloadCallback(this, listener, clientRetried, key));
    }


    /**
     * Fetches temporary credentials from the server and, on success, builds a new storage client
     * with them. syncCallback true runs the request with executeSync, as the AsyncTasks do from
     * their worker threads; false runs it with executeWithProgress(true), as the byte-based paths
     * do. A null callback is allowed and is skipped.
     */
    final void initClient(final TokenCallback callback, boolean syncCallback) {
        ApiRequest<CredentialInfo> request = new OssCredentialRequest(context);
        ApiRequest.RequestCallback2<CredentialInfo> callback2 = new ApiRequest.RequestCallback2<CredentialInfo>() {
            @Override
            public void onFailure(String resultCode, String resultMsg, int requestType) {
                if (callback != null) {
                    callback.onFailure(resultMsg);
                }
            }

            @Override
            public void onSuccess(String resultCode, String resultMsg, CredentialInfo obj) {
                // The key id, secret and security token all come from one response, so a refetch
                // replaces all three together.
                OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(obj.getAccessKeyId(), obj.getAccessKeySecret(), obj.getSecurityToken());
                // The client is built on BaseApplication.getInstance(), not on the context field.
                uploadClient = new OSSClient(BaseApplication.getInstance(), endpoint, credentialProvider, clientConfig);
                if (callback != null) {
                    callback.onLoadSuccess();
                }
            }
        };
        request.setCallback(callback2);
        if (syncCallback) {
            request.executeSync();
        } else {
            request.executeWithProgress(true);
        }
    }

    /**
     * Sends the bytes held in memory, unlike the tasks, which upload a file path. It has the same
     * precondition and clientRetried meaning as downloadObject.
     */
    final void uploadObject(final String key, final byte[] pictures, final UploadListener listener, boolean clientRetried) {
        // 开始上传
        PutObjectRequest put = new PutObjectRequest(bucket, key, pictures);
        uploadClient.asyncPutObject(put, new ObjectUploadCallback(this, listener, pictures, clientRetried, key));
    }

    /**
     * When no client exists yet, the download waits for a credential fetch, and a fetch failure
     * goes to listener.onFailure; otherwise it starts at once. Either way clientRetried starts as
     * false, which allows one refetch on a credential refusal.
     */
    public void downloadImage(final String key, final UploadListener listener) {
        if (uploadClient == null) {
            TokenCallback callback = new TokenCallback() {
                @Override
                public void onLoadSuccess() {
                    downloadObject(key, listener, false);
                }

                @Override
                public void onFailure(String err) {
                    if (listener != null) {
                        listener.onFailure(err);
                    }
                }
            };
            initClient(callback, false);
        } else {
            downloadObject(key, listener, false);
        }
    }

    /**
     * Same flow as downloadImage, for an upload of pictures under key. listener may be null, in
     * which case every result is dropped.
     */
    public void uploadImage(final String key, final byte[] pictures, final UploadListener listener) {
        if (uploadClient == null) {
            TokenCallback callback = new TokenCallback() {
                @Override
                public void onLoadSuccess() {
                    uploadObject(key, pictures, listener, false);
                }

                @Override
                public void onFailure(String err) {
                    if (listener != null) {
                        listener.onFailure(err);
                    }
                }
            };
            initClient(callback, false);
        } else {
            uploadObject(key, pictures, listener, false);
        }
    }

    /**
     * 上传单张图片
     */
    public void uploadImageFile(String remoteImgPath, String localFile, final UploadListener listener) {
        // THREAD_POOL_EXECUTOR lets this task run beside other AsyncTasks instead of queuing on
        // the default serial executor.
        new ImageUploadTask(remoteImgPath, localFile, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 上传多张文章图片
     */
    public void uploadImageList(final List<String> imagePaths, final UploadListener listener) {
        // All images go through one task, one after another, and the listener may be called once
        // per image, under a key the task generates itself.
        new ImageListUploadTask(imagePaths, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Uploads one local image under the caller's remoteKey. The file sent is not localFile itself
     * but a re-encoded copy written to a hash-named file, which is deleted afterwards.
     */
    private class ImageUploadTask extends AsyncTask<Void, Void, Void> {

        private String remoteKey;
        private String path;
        /**
         * Created in onPreExecute only when the network and context checks pass, so it may stay
         * null.
         */
        private LoadingDialog progressDialog;
        private ArticleImageUploader.UploadListener listener;

        ImageUploadTask(String remoteKey, String localFile, ArticleImageUploader.UploadListener listener) {
            this.remoteKey = remoteKey;
            this.path = localFile;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Decodes the local file and re-encodes it to bytes. The hash of those bytes names the
            // temporary copy, so identical images map to the same file name.
            byte[] pictures = ImageLoader.bitmapToBytes(ImageLoader.decodeBitmap(path), true);
            String hash = HashUtils.hash(pictures);
            final String filePath = FileUtils.getHashedDirPath(context,hash,"image/*",false) + File.separator + hash + ".jpg";
            final File targetFile = new File(filePath);
            FileOutputStream outputStream;
            try {
                // An existing file with this name is taken as already holding the same bytes, so
                // it is not written again.
                if (!targetFile.exists()) {
                    outputStream = new FileOutputStream(filePath);
                    outputStream.write(pictures);
                    outputStream.flush();
                    outputStream.close();
                    // Asks the media scanner to index the new file; the finally block scans the
                    // path again after deleting it.
                    MediaScannerConnection.scanFile(context,new String[]{targetFile.getPath()},new String[]{"image/*"},null);
                }
                // With no client yet, credentials are fetched synchronously on this worker thread.
                // If that fails, the listener gets onFailure, and with uploadClient still null the
                // upload below is skipped.
                if (uploadClient == null) {
                    reinitClient();
                }
                if (uploadClient != null) {
                    // Blocks until the storage answers, so the outcome fields of callback are
                    // filled before they are read.
                    UploadCallback callback = uploadAndWait(remoteKey, filePath);
                    if (callback.result != null) {
                        final String errorCode = callback.result.getErrorCode();
                        boolean retried;
                        // Only these two codes are treated as expired or wrong credentials and
                        // earn one refetch and retry; any other code is reported as it is.
                        if ("AccessDenied".equals(errorCode)) {
                            retried = true;
                        } else {
                            retried = "InvalidAccessKeyId".equals(errorCode);
                        }
                        if (retried) {
                            reinitClient();
                            // One refetch and one more upload. The listener then gets onSuccess
                            // with request.getObjectKey() from this second attempt, or
                            // onServiceError when it is refused too (onFailure when the storage
                            // is not reached).
                            callback = uploadAndWait(remoteKey, filePath);
                            final UploadCallback finalCallback = callback;
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        finalCallback.report(listener, pictures);
                                    }
                                }
                            });
                        } else {
                            // Any other refusal is reported with its code and is not retried.
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onServiceError(errorCode);
                                    }
                                }
                            });
                        }
                    } else {
                        // No refusal here, so report sends onFailure if the storage could not be
                        // reached, or else onSuccess with the key just written.
                        final ArticleImageUploader.UploadCallback finalCallback = callback;
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    finalCallback.report(listener, pictures);
                                }
                            }
                        });
                    }
                }
            } catch (IOException e) {
                // A failure writing the local copy lands here and is only logged; no listener
                // method is called for it.
                Logger.e(e);
            } finally {
                // Runs even when the upload failed or was skipped, so the temporary copy is
                // removed whatever the outcome. The rescan lets the media index drop it.
                new File(filePath).delete();
                MediaScannerConnection.scanFile(context,new String[]{filePath},new String[]{"image/*"},null);
            }
            return null;
        }

        //UI Task
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog is dismissed only while the context is still usable.
            if (NetworkUtils.isContextValid(context)) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (NetworkUtils.isContextValid(context)) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Without a network, a toast is shown and the task is cancelled before doInBackground
            // runs, so onCancelled follows instead of onPostExecute. An unusable context cancels
            // the task without a toast.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                Toast.makeText(context, R.string.yb_net_connect_failure_toast, Toast.LENGTH_SHORT).show();
                cancel(true);
            } else if (!NetworkUtils.isContextValid(context)) {
                cancel(true);
            } else {
                // Back and outside touches cannot close the dialog, so it stays until
                // onPostExecute or onCancelled dismisses it.
                if (progressDialog == null) {
                    progressDialog = new LoadingDialog(context, context.getString(R.string.yb_image_uploading));
                    progressDialog.setCancelable(false);//设置返回键不隐藏
                    progressDialog.setCanceledOnTouchOutside(false);//设置点击外部不隐藏
                    progressDialog.show();
                } else if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        }

        /**
         * Uploads a file path rather than bytes and returns only after the asynchronous put has
         * finished, with the returned callback holding the outcome.
         */
        private UploadCallback uploadAndWait(String key, String localFile) {
            PutObjectRequest put = new PutObjectRequest(bucket, key, localFile);
            UploadCallback uploadCallback = new UploadCallback();
            uploadClient.asyncPutObject(put, uploadCallback).waitUntilFinished();
            return uploadCallback;
        }

        /**
         * Refetches credentials synchronously through initClient. Success needs no action here
         * because initClient has already replaced uploadClient before calling onLoadSuccess; a
         * failure is posted to the listener on the UI thread.
         */
        private void reinitClient() {
            TokenCallback callback = new TokenCallback() {
                @Override
                public void onLoadSuccess() {
                }

                @Override
                public void onFailure(final String err) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (listener != null) {
                                listener.onFailure(err);
                            }
                        }
                    });
                }
            };
            initClient(callback, true);
        }
    }

    /**
     * Uploads several local images one after another on one worker thread, each the same way as
     * ImageUploadTask. Each image gets a key made here rather than one given by the caller.
     */
    private class ImageListUploadTask extends AsyncTask<Void, Void, Void> {

        private List<String> imagePaths;
        private LoadingDialog progressDialog;
        private UploadListener listener;

        ImageListUploadTask(List<String> imagePaths, UploadListener listener) {
            this.imagePaths = imagePaths;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // An empty list makes no uploads and no listener calls; the dialog is still shown and
            // then dismissed.
            for (final String path : imagePaths) {
                // The key is articlePic/ followed by a hash of img, the current time string and
                // the user id, so it depends on the moment the image is handled.
                String remoteImgPath = "articlePic/" + HashUtils.hash("img"+DateUtils.getNowString()+UserConfig.getInstance().getUserValue("userId"));
                byte[] pictures = ImageLoader.bitmapToBytes(ImageLoader.decodeBitmap(path), true);
                String hash = HashUtils.hash(pictures);
                final String filePath = FileUtils.getHashedDirPath(context,hash,"image/*",false) + File.separator + hash + ".jpg";
                final File targetFile = new File(filePath);
                FileOutputStream outputStream;
                try {
                    if (!targetFile.exists()) {
                        outputStream = new FileOutputStream(filePath);
                        outputStream.write(pictures);
                        outputStream.flush();
                        outputStream.close();
                        MediaScannerConnection.scanFile(context,new String[]{targetFile.getPath()},new String[]{"image/*"},null);
                    }
                    if (uploadClient == null) {
                        reinitClient();
                    }
                    if (uploadClient != null) {
                        UploadCallback callback = uploadAndWait(remoteImgPath, filePath);
                        if (callback.result != null) {
                            final String errorCode = callback.result.getErrorCode();
                            boolean retried;
                            if ("AccessDenied".equals(errorCode)) {
                                retried = true;
                            } else {
                                retried = "InvalidAccessKeyId".equals(errorCode);
                            }
                            if (retried) {
                                // The same single refetch and retry as in ImageUploadTask, done
                                // per image, so each image in the list can spend its own refetch.
                                reinitClient();
                                callback = uploadAndWait(remoteImgPath, filePath);
                                final UploadCallback finalCallback = callback;
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            finalCallback.report(listener, pictures);
                                        }
                                    }
                                });
                            } else {
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onServiceError(errorCode);
                                        }
                                    }
                                });
                            }
                        } else {
                            final UploadCallback finalCallback = callback;
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        finalCallback.report(listener, pictures);
                                    }
                                }
                            });
                        }
                    }
                } catch (IOException e) {
                    Logger.e(e);
                } finally {
                    // Each image's copy is deleted before the next image is handled, so two
                    // identical images in the list are each written and uploaded separately.
                    new File(filePath).delete();
                    MediaScannerConnection.scanFile(context,new String[]{filePath},new String[]{"image/*"},null);
                }
            }
            return null;
        }

        //UI Task
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (NetworkUtils.isContextValid(context)) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (NetworkUtils.isContextValid(context)) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!NetworkUtils.isNetworkAvailable(context)) {
                Toast.makeText(context, R.string.yb_net_connect_failure_toast, Toast.LENGTH_SHORT).show();
                cancel(true);
            } else if (!NetworkUtils.isContextValid(context)) {
                cancel(true);
            } else {
                if (progressDialog == null) {
                    progressDialog = new LoadingDialog(context, context.getString(R.string.yb_image_uploading));
                    progressDialog.setCancelable(false);//设置返回键不隐藏
                    progressDialog.setCanceledOnTouchOutside(false);//设置点击外部不隐藏
                    progressDialog.show();
                } else if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        }

        private UploadCallback uploadAndWait(String key, String localFile) {
            PutObjectRequest put = new PutObjectRequest(bucket, key, localFile);
            UploadCallback uploadCallback = new UploadCallback();
            uploadClient.asyncPutObject(put, uploadCallback).waitUntilFinished();
            return uploadCallback;
        }

        private void reinitClient() {
            TokenCallback callback = new TokenCallback() {
                @Override
                public void onLoadSuccess() {
                }

                @Override
                public void onFailure(final String err) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFailure(err);
                            }
                        }
                    });
                }
            };
            initClient(callback, true);
        }
    }
}
