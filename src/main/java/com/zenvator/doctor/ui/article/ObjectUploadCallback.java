/*
 * Handles the result of one asynchronous upload of in-memory bytes. On AccessDenied or
 * InvalidAccessKeyId, and only when no refetch has been spent yet, it refetches credentials and
 * retries through RetryUploadTokenCallback. Any other error, or a refusal after the retry, goes to
 * onServiceError. The bytes are kept both for that retry and for onSuccess.
 */
package com.zenvator.doctor.ui.article;

class ObjectUploadCallback extends StringRequestCallback {
    final ArticleImageUploader.UploadListener listener;
    final byte[] pictures;
    final boolean retried;
    final String key;
    final ArticleImageUploader uploader;

    ObjectUploadCallback(ArticleImageUploader uploader, ArticleImageUploader.UploadListener listener, byte[] pictures, boolean clientRetried, String key) {
        this.uploader = uploader;
        this.listener = listener;
        this.pictures = pictures;
        this.retried = clientRetried;
        this.key = key;
    }

    @Override
    public void onFailure(String objectKey, final String errorCode) {
        // 凭证失效时只重新获取一次
        if (!retried && ("AccessDenied".equals(errorCode) || "InvalidAccessKeyId".equals(errorCode))) {
            uploader.initClient(new RetryUploadTokenCallback(this), false);
        } else {
            if (listener != null) {
                listener.onServiceError(errorCode);
            }
        }
    }

    @Override
    public void onSuccess(String objectKey) {
        if (listener != null) {
            listener.onSuccess(objectKey, pictures);
        }
    }
}
