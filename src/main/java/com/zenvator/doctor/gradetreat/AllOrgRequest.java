/*
 * Fetches the organizations listed for the doctor's own account and turns each object in the
 * response's "list" array into an OrgInfo. onSuccess2 parses the body and hands the built list to
 * dispatchSuccess. A body that is not a JSON object, like any failure passed to onFailure, ends in
 * dispatchFailure with code 2001.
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

public class AllOrgRequest extends ApiRequest<List<OrgInfo>> {
    public AllOrgRequest(Context context) {
        super(context, "ip_port", "api-web/", "doctor/myOrg/allOrg");
    }

    @Override
    protected void onSuccess2(String tokenId, String resultMsg, String requestAction, String resultRemark) {
        try {
            List<OrgInfo> rnList = new ArrayList<OrgInfo>();
            JSONObject response = new JSONObject(resultMsg);
            JSONArray noviceArray = JsonUtils.getArray(response, "list");
            // A missing "list" array is not an error: the empty list is still dispatched as
            // success.
            if (noviceArray != null) {
                for (int i = 0; i < noviceArray.length(); i++) {
                    JSONObject object = JsonUtils.getObject(noviceArray, i);
                    // Null entries are skipped, so the result may hold fewer items than the array
                    // length.
                    if (object != null) {
                        OrgInfo rn = new OrgInfo();
                        rn.setId(JsonUtils.getString(object, "orgId"));
                        rn.setFullName(JsonUtils.getString(object, "orgFullName"));
                        rn.setShortName(JsonUtils.getString(object, "orgShortName"));
                        rn.setRealName(JsonUtils.getString(object, "orgRealName"));
                        rn.setOrgLogo(JsonUtils.getString(object, "orgLogo"));
                        rn.setType(JsonUtils.getString(object, "orgType"));
                        rn.setStatus(JsonUtils.getString(object, "status"));

                        rnList.add(rn);
                    }
                }
            }
            dispatchSuccess(requestAction, resultRemark, rnList);
        } catch (JSONException e) {
            Logger.error(e);
            dispatchFailure(requestAction, "", 2001);
        }
    }

    @Override
    protected void onFailure(String code, String resultRemark, String requestAction, String resultRemark2) {
        // Reports the fourth argument as the message; the code argument is not examined here.
        dispatchFailure(requestAction, resultRemark2, 2001);
    }
}
