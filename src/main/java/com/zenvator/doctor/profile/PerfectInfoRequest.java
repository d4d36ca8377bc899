/*
 * Submits a doctor's completed profile to doctor/base/perfect: submitPerfectInfo puts the basic
 * fields into a "doctor" JSON object and the expertise items into an "export" array, each entry an
 * icdId and icdName pair. On success the returned status is stored as userStatus and a
 * commit-success message is dispatched, while any failure, including an unparseable body, goes out
 * with code 2001.
 */
package com.zenvator.doctor.profile;

import android.content.Context;

import app.http.request.ApiRequest;
import app.model.IcdItem;
import app.util.JsonUtils;
import app.util.Logger;

import com.zenvator.doctor.gyt.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 完善信息接口
 */
public class PerfectInfoRequest extends ApiRequest<Void> {
    public PerfectInfoRequest(Context context) {
        super(context, "ip_port", "api-web/", "doctor/base/perfect");
    }

    public void submitPerfectInfo(String name, String sex, String provinceId,
                                  String cityId, String hospitalId, String roomId, String title, String exports,List<IcdItem> mList) {

        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            // Values are put as given; under org.json rules a null value removes the key instead
            // of storing null.
            jsonObject.put("doctorName", name);
            jsonObject.put("sex", sex);
            jsonObject.put("hospitalId", hospitalId);
            jsonObject.put("roomId", roomId);
            jsonObject.put("cityId", cityId);
            jsonObject.put("doctorTitle", title);
            jsonObject.put("provinceId", provinceId);
            jsonObject.put("doctorExports", exports);
            // Entries go in at their list index, keeping mList's order; mList must not be null,
            // and an empty list sends an empty array.
            for (int i = 0; i<mList.size(); i++){
                JSONObject object = new JSONObject();
                object.put("icdId", mList.get(i).getIcdId());
                object.put("icdName", mList.get(i).getIcdName());
                jsonArray.put(i, object);
            }
        } catch (JSONException e) {
            // A JSONException is only logged, so the request parameters are still set below with
            // whatever was added before it.
            Logger.e(e);
        }
        putJsonObject("doctor", jsonObject);
        putArray("export",jsonArray);
    }


    @Override
    protected void onFailure(String errorCode, String content, String tag, String errorMessage) {
        // Every error code maps to 2001 here, unlike the certification request.
        dispatchFailure(tag, errorMessage, 2001);
    }

    @Override
    protected void onSuccess2(String resultCode, String content, String tag, String requestMsg) {
        try {

            // The response body must parse as a JSONObject. Otherwise the catch below reports failure,
            // even though the server call succeeded.
            JSONObject jsonObject = new JSONObject(content);
            String status = JsonUtils.getString(jsonObject, "status");

            // 修改配置中的用户状态
            getAppConfig().saveString("userStatus", status);

            // 回调成功
            dispatchSuccess(tag, getString2(R.string.yb_commit_success), null);

        } catch (JSONException e) {
            Logger.e(e);
            dispatchFailure(tag, "", 2001);
        }
    }
}
