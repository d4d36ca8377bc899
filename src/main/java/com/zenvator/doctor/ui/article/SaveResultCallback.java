/*
 * Ends a save: on success it shows the server's message, sets RESULT_OK and closes the editor. On
 * failure it shows the message and closes only for a mode 2 save, so a failed publish leaves the
 * user on the screen to try again.
 */
package com.zenvator.doctor.ui.article;

import android.app.Activity;

import app.model.Article;
import app.http.request.ApiRequest;

class SaveResultCallback implements ApiRequest.RequestCallback2<Article> {
    final PublishUploadCallback publishCallback;
    SaveResultCallback(PublishUploadCallback publishCallback) {
        this.publishCallback = publishCallback;
    }

    @Override
    public void onSuccess(String requestId, String description, Article data) {
        publishCallback.activity.showShortToastText(description);
        publishCallback.activity.setResult(Activity.RESULT_OK);
        publishCallback.activity.finish();
    }

    @Override
    public void onFailure(String requestId, String description, int errorCode) {
        publishCallback.activity.showShortToastText(description);
        if (publishCallback.mode == 2) {
            publishCallback.activity.finish();
        }
    }
}
