/*
 * Submits a complaint or suggestion to the Control.do service endpoint. submitComplaint builds the
 * payload and remembers the type. onSuccess2 later uses that type to pick the confirmation
 * message, so submitComplaint must run before the response arrives.
 */
package app.net.service;

import android.content.Context;
import android.text.TextUtils;

import app.http.request.ApiRequest;
import app.util.Logger;

import com.zenvator.library.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：投诉建议
 */

public class ComplaintRequest extends ApiRequest<Void> {
    /**
     * Defaults to 0, so without submitComplaint the success message is the complaint one.
     */
    private int complaintType;

    public ComplaintRequest(Context context) {
        super(context, "ip_port", "PatientClient/Control.do");
    }

    /**
     * @param type        投诉或建议，0为投诉
     * @param content     投诉或建议内容
     * @param imgs        投诉对象ID
     * @param comperdType 投诉对象类型
     */
    public void submitComplaint(int type, String content, String imgs, String comperdType) {
        complaintType = type;
        // The payload shape is {"model":{compType, compContent, comperdId?, comperdType?}}, and it
        // is set as the "data" parameter.
        JSONObject data = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            data.put("compType", type);
            data.put("compContent", content);
            // Both target fields are added only when imgs is non-empty, so a comperdType given
            // alone is dropped.
            if (!TextUtils.isEmpty(imgs)) {
                data.put("comperdId", imgs);
                data.put("comperdType", comperdType);
            }
            json.put("model", data);
        } catch (JSONException e) {
            // On a JSON error the log is the only trace; the service parameters below are still
            // set with whatever was built so far.
            Logger.error(e);
        }
        putString("servicecode", "IComplaintService_add");
        putString("plant", "ANDROID");
        putJsonObject("data", json);
    }

    @Override
    protected void onSuccess2(String code, String dataObject, String message, String result) {
        // The toast text comes from resources, not from the server. Type 0 picks the complaint
        // wording and any other value picks the general feedback wording.
        dispatchSuccess(message, getString2(complaintType == 0
                ? R.string.yb_feed_back_complaint_toast : R.string.yb_feed_back_toast), null);
    }

    @Override
    protected void onFailure(String oriCode, String bizCode, String message, String result) {
        dispatchFailure(message, result, 2001);
    }
}
