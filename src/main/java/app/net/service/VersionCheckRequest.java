/*
 * Asks the server whether an app update exists. The "update" parameter is "1" for an explicit
 * check, and otherwise it is the stored list of ignored versions.
 */
package app.net.service;

import android.content.Context;

import app.http.request.ApiRequest;

import com.zenvator.library.R;

/**
 * 功能描述：版本检测和更新请求
 */

public class VersionCheckRequest extends ApiRequest<Void> {
    public VersionCheckRequest(Context context, boolean checkNew) {
        super(context, "ip_port", "api-web/", "v35/version/check/update");
        putString("update", checkNew ? "1" : getAppConfig().getIgnoreVersions());
    }

    @Override
    protected void onSuccess2(String bizCode, String dataObject, String message, String result) {
        // Success carries a fixed resource message and no data.
        dispatchSuccess(message, getString2(R.string.yb_version_new_toast), null);
    }

    @Override
    protected void onFailure(String oriCode, String bizCode, String message, String result) {
        // 200001、200002时回传bizCode，错误码2002
        if ("200001".equals(oriCode) || "200002".equals(oriCode)) {
            // For these two codes the caller receives bizCode in place of the raw result, and code
            // 2002 lets it tell them apart from 2001.
            dispatchFailure(message, bizCode, 2002);
        } else {
            dispatchFailure(message, result, 2001);
        }
    }
}
