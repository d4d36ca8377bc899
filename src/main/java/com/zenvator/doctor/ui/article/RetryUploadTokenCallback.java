/*
 * Resumes an upload after a credential refetch. On success it resends the same key and bytes with
 * clientRetried true, so no further refetch follows; on failure it passes the message to the
 * listener.
 */
package com.zenvator.doctor.ui.article;

class RetryUploadTokenCallback implements ArticleImageUploader.TokenCallback {
    final ObjectUploadCallback owner;

    RetryUploadTokenCallback(ObjectUploadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(String err) {
        if (owner.listener != null) {
            owner.listener.onFailure(err);
        }
    }

    @Override
    public void onLoadSuccess() {
        owner.uploader.uploadObject(owner.key, owner.pictures, owner.listener, true);
    }
}
