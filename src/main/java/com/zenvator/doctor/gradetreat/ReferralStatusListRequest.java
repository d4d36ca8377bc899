/*
 * Fetches the status history of one referral, set by setStatusRefId, and turns each "list" object
 * into a ReferralStatus. Each status holds a description, a time and an optional refusal line.
 * Unlike the other requests in this package, a parse error here does not fail the call. The
 * entries parsed so far are still dispatched as success.
 */
package com.zenvator.doctor.gradetreat;

import android.content.Context;
import android.text.TextUtils;

import app.common.model.ReferralStatus;
import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import com.zenvator.doctor.gyt.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ReferralStatusListRequest extends ApiRequest<List<ReferralStatus>> {

    public ReferralStatusListRequest(Context context) {
        super(context, "ip_port", "api-web/", "v33/doctor/gradeTreat/statusList");
    }

    public void setStatusRefId(String refId){
        putString("refId", refId);
    }

    @Override
    protected void onFailure(String tag, String error, String transCd, String msg) {
        dispatchFailure(tag, msg, 2001);
    }

    @Override
    protected void onSuccess2(String tag, String response, String transCd, String msg) {
        // The list is declared outside the try so that the catch path can still hand it to
        // dispatchSuccess.
        List<ReferralStatus> adviceList = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(response);
            JSONObject jObj;
            JSONArray jArr = JsonUtils.getJsonArray(json, "list");
            if(null != jArr){
                for(int i = 0; i < jArr.length(); i++){
                    jObj = JsonUtils.getJsonObjectAt(jArr, i);
                    if(null != jObj){
                        ReferralStatus model = new ReferralStatus();
                        // The response's "curDesc" becomes the status text and "curTime" the time.
                        model.setStatus(JsonUtils.getString(jObj, "curDesc"));
                        model.setTime(JsonUtils.getString(jObj, "curTime"));
                        String refuseDesc = JsonUtils.getString(jObj, "refuseDesc");
                        // TextUtils.isEmpty treats both null and "" as empty, so desc is set only
                        // for a real refusal reason and stays unset otherwise.
                        if(!TextUtils.isEmpty(refuseDesc)) {
                            // The reason is inserted into a localized resource string through the
                            // Context, for example refuseDesc "full" filled into the refuse-reason
                            // template.
                            model.setDesc(getContext().getString(R.string.yb_refuse_reason_colon_param, refuseDesc));
                        }
                        adviceList.add(model);
                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException is only logged. The request still reports success with the entries parsed
            // before the error, which may be none.
            Logger.error(e);
        }
        dispatchSuccess(tag, msg, adviceList);
    }
}
