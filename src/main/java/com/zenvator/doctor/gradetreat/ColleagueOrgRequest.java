/*
 * Loads the organizations a doctor may choose from when looking up colleagues, building one
 * OrgInfo per object in the response's "list" array. It maps the same org fields as AllOrgRequest
 * and also copies isOpenRoom onto each entry. The parsed list goes to dispatchSuccess, and an
 * unparsable body or a server failure goes to dispatchFailure with code 2001.
 */
package com.zenvator.doctor.gradetreat;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import com.zenvator.doctor.model.OrgInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询科室内同事  可选择的科室列表
 */

public class ColleagueOrgRequest extends ApiRequest<List<OrgInfo>> {

    /**
     * This class adds no request parameters of its own.
     */
    public ColleagueOrgRequest(Context context) {
        super(context, "ip_port", "api-web/", "guide/colleague/org");
    }

    @Override
    protected void onSuccess2(String tokenId, String resultMsg, String requestAction, String resultRemark) {
        try {
            List<OrgInfo> mList = new ArrayList<>();
            JSONObject response = new JSONObject(resultMsg);
            JSONArray orgArray = JsonUtils.getArray(response, "list");
            // With no list in the response, the success callback still fires with an empty list.
            if (orgArray != null) {
                for (int i = 0; i < orgArray.length(); i++) {
                    JSONObject orgObject = JsonUtils.getObject(orgArray, i);
                    if (orgObject != null) {
                        OrgInfo orgInfo = new OrgInfo();
                        orgInfo.setType(JsonUtils.getString(orgObject, "orgType"));
                        orgInfo.setId(JsonUtils.getString(orgObject, "orgId"));
                        orgInfo.setFullName(JsonUtils.getString(orgObject, "orgFullName"));
                        orgInfo.setShortName(JsonUtils.getString(orgObject, "orgShortName"));
                        orgInfo.setRealName(JsonUtils.getString(orgObject, "orgRealName"));
                        orgInfo.setOrgLogo(JsonUtils.getString(orgObject, "orgLogo"));
                        orgInfo.setStatus(JsonUtils.getString(orgObject, "status"));
                        orgInfo.setIsOpenRoom(JsonUtils.getString(orgObject, "isOpenRoom"));
                        mList.add(orgInfo);
                    }
                }
            }
            dispatchSuccess(requestAction, resultRemark, mList);
        } catch (JSONException e) {
            Logger.error(e);
            dispatchFailure(requestAction, "", 2001);
        }

    }

    @Override
    protected void onFailure(String code, String resultRemark, String requestAction, String resultRemark2) {
        // Passes the fourth argument as the failure message, always with code 2001.
        dispatchFailure(requestAction, resultRemark2, 2001);
    }
}
