/*
 * Handles the result of one asynchronous object download. On AccessDenied or InvalidAccessKeyId,
 * and only when no refetch has been spent yet, it asks the uploader for fresh credentials and
 * retries through RetryDownloadTokenCallback. Any other error, or a refusal after the retry, goes
 * to onServiceError, and a success passes the key and bytes on.
 */
package com.zenvator.doctor.ui.article;

class ObjectDownloadCallback extends BinaryRequestCallback {
    final ArticleImageUploader.UploadListener listener;
    final boolean retried;
    final String key;
    final ArticleImageUploader uploader;

    ObjectDownloadCallback(ArticleImageUploader uploader, ArticleImageUploader.UploadListener listener, boolean clientRetried, String key) {
        this.uploader = uploader;
        this.listener = listener;
        this.retried = clientRetried;
        this.key = key;
    }

    @Override
    public void onFailure(String key, final String errorCode) {
        // 凭证失效时只重新获取一次
        if (!retried && ("AccessDenied".equals(errorCode) || "InvalidAccessKeyId".equals(errorCode))) {
            ObjectDownloadCallback.this.uploader.initClient(new RetryDownloadTokenCallback(this), false);
        } else {
            if (listener != null) {
                listener.onServiceError(errorCode);
            }
        }
    }

    @Override
    public void onSuccess(String objectKey, byte[] pictures) {
        if (listener != null) {
            listener.onSuccess(objectKey, pictures);
        }
    }
}
