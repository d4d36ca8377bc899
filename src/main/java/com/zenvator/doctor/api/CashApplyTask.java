/*
 * Sends a cash withdrawal request to the Control.do service. applyCash nests the bank details and
 * amount under a "model" object inside "data" and adds the service code and platform, so it has to
 * run before the request goes out. A failure is passed on with code 2001. A success swaps the
 * server message for a local text and carries no data.
 */
package com.zenvator.doctor.api;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.Logger;

import com.zenvator.doctor.gyt.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请提现
 */
public class CashApplyTask extends ApiRequest<Void> {

    public CashApplyTask(Context context) {
        super(context, "ip_port", "DoctorClient/Control.do");
    }

    /**
     * The amount is sent as a string, as given. If a put fails, the error is only logged and the
     * data object is still attached with whatever keys were already set.
     */
    public void applyCash(String bankId, String bankName, String bankNumber,String cardname,String cash) {
        JSONObject modelJson = new JSONObject();
        JSONObject reqJson = new JSONObject();
        try {
            modelJson.put("bankId", bankId);
            modelJson.put("bankName", bankName);
            modelJson.put("accountNumber", bankNumber);
            modelJson.put("accountName", cardname);
            modelJson.put("money", cash);
            reqJson.put("model", modelJson);
        } catch (JSONException ex) {
            Logger.error(ex);
        }
        putString("servicecode", "IApplyTakecashService_add");
        putString("plant", "ANDROID");
        putJsonObject("data", reqJson);
    }

    @Override
    protected void onFailure(String errorCode, String body, String tag, String message) {
        dispatchFailure(tag, message, 2001);
    }

    @Override
    protected void onSuccess2(String errorCode, String body, String tag, String message) {
        // The server's own message is dropped in favour of the local success text.
        message = getString2(R.string.cash_money_success);
        dispatchSuccess(tag, message, null);
    }

}
