package com.zenvator.education.request;

import android.content.Context;

import app.http.request.ApiRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.zenvator.http.ApiCallbacks;

import java.util.Map;

/**
 * Base of the education module's requests: an app request to "ip_port" + "api-web/" + the path
 * (%s = user type), whose data is read into the result type (String: the data text as is).
 * Code IB7A01 (the article does not exist) fails with type 2002, others with 2001.
 */
public abstract class EduRequest<T> extends ApiRequest<T> {
    private final Class<T> resultType;
    private boolean showLoading;

    protected EduRequest(Context context, String path, Class<T> resultType) {
        super(context, "ip_port", "api-web/", path, true);
        this.resultType = resultType;
    }

    public void setParams(Map<String, String> params) {
        for (Map.Entry<String, String> param : params.entrySet()) {
            putString(param.getKey(), param.getValue());
        }
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public void execute(ApiCallbacks.ResultCallback<T> callback) {
        setCallback(callback);
        executeWithProgress(showLoading);
    }

    public void setOnPostRequestListener(final ApiCallbacks.PostRequestListener listener) {
        setOnPostRequestListener(new PostRequestListener() {
            @Override
            public void onCancel() {
                listener.onFinish();
            }
        });
    }

    @Override
    protected void onFailure(String code, String data, String sysTime, String message) {
        dispatchFailure(sysTime, message, "IB7A01".equals(code) ? 2002 : 2001);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onSuccess2(String code, String data, String sysTime, String message) {
        if (resultType == String.class) {
            dispatchSuccess(sysTime, message, (T) data);
        } else {
            dispatchSuccess(sysTime, message, JSON.parseObject(data, resultType, Feature.SupportNonPublicField));
        }
    }
}
