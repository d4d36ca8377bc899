/*
 * Continues a save once the article HTML has been uploaded: the object name becomes the draft's
 * content, the uploaded page becomes the activity's new originalHtml, and the draft is sent with
 * ArticleSaveTask, whose result goes to SaveResultCallback. Upload failures show a toast, and a
 * mode 2 save closes the screen anyway.
 */
package com.zenvator.doctor.ui.article;

import android.text.TextUtils;

import com.zenvator.doctor.api.article.ArticleSaveTask;
import com.zenvator.doctor.gyt.R;

class PublishUploadCallback implements ArticleImageUploader.UploadListener {

    final ArticleEditActivity activity;
    final String html;
    final int mode;
    PublishUploadCallback(ArticleEditActivity activity, String html, int mode) {
        this.activity = activity;
        this.html = html;
        this.mode = mode;
    }

    @Override
    public void onSuccess(String objectName, byte[] data) {
        activity.draft.setContent(objectName);
        activity.originalHtml = html;
        // The flag passed is true when the draft has no article id yet.
        ArticleSaveTask task = new ArticleSaveTask(activity, TextUtils.isEmpty(activity.draft.getArticleId()));
        task.submit(activity.draft, mode);
        task.setCallback(new SaveResultCallback(this));
        task.executeWithProgress(true);
    }

    @Override
    public void onFailure(String path) {
        activity.showShortToast(R.string.upload_failure);
        if (mode == 2) {
            activity.finish();
        }
    }

    @Override
    public void onServiceError(String path) {
        activity.showShortToast(R.string.upload_failure);
        if (mode == 2) {
            activity.finish();
        }
    }
}
