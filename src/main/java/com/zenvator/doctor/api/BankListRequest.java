/*
 * Asks the server's dictionary service for banks matching a name and turns the reply into
 * DictionaryItem objects. requestBankList must run before the request is sent: it nests the name
 * as {"model":{"view":name}} under "data", next to a fixed service code and platform tag.
 * onSuccess2 reads the reply as a JSON array and hands the list to dispatchSuccess. A reply that
 * fails to parse ends as failure code 2001, the same code onFailure uses.
 */
package com.zenvator.doctor.api;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;

import com.zenvator.doctor.model.DictionaryItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BankListRequest extends ApiRequest<List<DictionaryItem>> {

    public BankListRequest(Context context) {
        super(context, "ip_port", "DoctorClient/Control.do");
    }

    public void requestBankList(String bankName) {
        JSONObject model = new JSONObject();
        // model is the inner object and modelWrap the outer one; if a put throws, the error is
        // only logged and whatever was built is still attached below.
        JSONObject modelWrap = new JSONObject();
        try {
            model.put("view", bankName);
            modelWrap.put("model", model);
        } catch (JSONException e) {
            Logger.error(e);
        }
        putString("servicecode", "IDictionaryService_findBank");
        putString("plant", "ANDROID");
        putJsonObject("data", modelWrap);
    }

    @Override
    protected void onFailure(String code, String message, String requdata, String className) {
        // Every server failure maps to 2001, whatever the code or message.
        dispatchFailure(requdata, className, 2001);
    }

    @Override
    protected void onSuccess2(String code, String message, String requdata, String className) {
        try {
            List<DictionaryItem> banks = new ArrayList<>();
            // The message must be JSON array text; an object or other text throws and is caught
            // below.
            JSONArray rsp = new JSONArray(message);
            for (int i = 0; i < rsp.length(); i++) {
                JSONObject row = JsonUtils.getJSONObject(rsp, i);
                // Entries that are not objects are skipped, so the list can be shorter than the
                // array; an empty array still dispatches an empty list as success.
                if (null != row) {
                    DictionaryItem bank = new DictionaryItem();
                    bank.setId(JsonUtils.getString(row, "id"));
                    bank.setType(JsonUtils.getString(row, "type"));
                    bank.setView(JsonUtils.getString(row, "view"));
                    bank.setValue(JsonUtils.getString(row, "value"));
                    bank.setIsValid(JsonUtils.getString(row, "isValid"));
                    banks.add(bank);
                }
            }
            dispatchSuccess(requdata, className, banks);
        } catch (Exception e) {
            Logger.error(e);
            // This path passes an empty class name, unlike onFailure.
            dispatchFailure(requdata, "", 2001);
        }
    }
}
