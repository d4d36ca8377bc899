package com.zenvator.doctor.api;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.Logger;

import com.zenvator.doctor.gyt.R;

import f.b.b_2;
import f.b.c_2;

/**
 * 申请提现
 */
public class CashApplyTask extends ApiRequest<Void> {

    public CashApplyTask(Context context) {
        super(context, "ip_port", "DoctorClient/Control.do");
    }

    /**
     * All values, including the amount, go as strings inside data.model. The amount is not checked
     * or converted here.
     */
    public void applyCash(String bankId, String bankName, String bankNumber,String cardname,String cash) {
        c_2 modelJson = new c_2();
        c_2 reqJson = new c_2();
        try {
            modelJson.F("bankId", bankId);
            modelJson.F("bankName", bankName);
            modelJson.F("accountNumber", bankNumber);
            modelJson.F("accountName", cardname);
            modelJson.F("money", cash);
            reqJson.F("model", modelJson);
        } catch (b_2 ex) {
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
        // The server's message is replaced with a local success text.
        message = getString2(R.string.cash_money_success);
        dispatchSuccess(tag, message, null);
    }

}
