package com.zenvator.http;

import android.app.Dialog;
import android.content.Context;

import app.http.request.ApiRequest;

/**
 * Callbacks of the education module's requests: a result callback (the app's request callback
 * under the module's name; type 2002 = the article is gone) and a listener that runs once a
 * request has finished, after success or failure.
 */
public class ApiCallbacks {

    public interface ResultCallback<T> extends ApiRequest.RequestCallback2<T> {
    }

    public interface PostRequestListener {
        void onFinish();
    }

    public static Dialog createLoadingDialog(Context context) {
        return ApiRequest.createRequestDialog(context);
    }
}
