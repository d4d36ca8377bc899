/*
 * Fetches the wallet balance and hands the "restMoney" field of the response data, as a string, to
 * the success callback.
 */
package app.net.service;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：查询钱包余额
 */

public class AccountBalanceRequest extends ApiRequest<String> {

    public AccountBalanceRequest(Context context) {
        super(context, "ip_port", "api-web/", "v43/me/myAccount");
    }

    @Override
    protected void onSuccess2(String code, String dataObject, String message, String result) {
        try {
            // dataObject must be JSON object text. A parse error is logged and becomes failure
            // code 2001 with an empty result in place of the raw response.
            JSONObject json = new JSONObject(dataObject);
            String balance = JsonUtils.getStringValue(json, "restMoney");
            dispatchSuccess(message, result, balance);
        } catch (JSONException e) {
            Logger.error(e);
            dispatchFailure(message, "", 2001);
        }
    }

    @Override
    protected void onFailure(String oriCode, String bizCode, String message, String result) {
        dispatchFailure(message, result, 2001);
    }
}
