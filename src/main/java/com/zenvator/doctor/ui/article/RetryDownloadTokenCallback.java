/*
 * Resumes a download after a credential refetch. On success it repeats the download with
 * clientRetried true, so no further refetch follows; on failure it passes the message to the
 * listener.
 */
package com.zenvator.doctor.ui.article;

class RetryDownloadTokenCallback implements ArticleImageUploader.TokenCallback {
    final ObjectDownloadCallback owner;

    RetryDownloadTokenCallback(ObjectDownloadCallback owner) {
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
        owner.uploader.downloadObject(owner.key, owner.listener, true);
    }
}
