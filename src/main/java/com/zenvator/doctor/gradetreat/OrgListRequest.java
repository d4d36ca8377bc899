/*
 * Lists the doctor's organizations with a member count. Only orgId, orgShortName, orgLogo and
 * peopleCount are copied from each object in the response's "list" array into an OrgInfo. No
 * request parameters are added here. The list goes to dispatchSuccess, and parse errors and server
 * failures go to dispatchFailure with code 2001.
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

public class OrgListRequest extends ApiRequest<List<OrgInfo>> {
    public OrgListRequest(Context context) {
        super(context, "ip_port", "api-web/", "v32/doctor/org/list");
    }

    @Override
    protected void onSuccess2(String tokenId, String resultMsg, String requestAction, String resultRemark) {
        try {
            List<OrgInfo> mList = new ArrayList<OrgInfo>();
            JSONObject response = new JSONObject(resultMsg);
            JSONArray nursesArray = JsonUtils.getArray(response, "list");
            // A response without a list still succeeds, with nothing in it.
            if (nursesArray != null) {
                for (int i = 0; i < nursesArray.length(); i++) {
                    JSONObject nursesObject = JsonUtils.getObject(nursesArray, i);
                    if (nursesObject != null) {
                        OrgInfo org = new OrgInfo();
                        org.setId(JsonUtils.getString(nursesObject, "orgId"));
                        org.setShortName(JsonUtils.getString(nursesObject, "orgShortName"));
                        org.setOrgLogo(JsonUtils.getString(nursesObject, "orgLogo"));
                        // peopleCount is kept as a string, not parsed into a number.
                        org.setPeopleCount(JsonUtils.getString(nursesObject, "peopleCount"));

                        mList.add(org);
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
        // The fourth argument is forwarded as the message.
        dispatchFailure(requestAction, resultRemark2, 2001);
    }
}
