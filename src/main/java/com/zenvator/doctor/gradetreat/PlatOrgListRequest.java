/*
 * Pages through the organizations of one platform and parses each object in "list" into an
 * OrgInfo. The fields parsed are id, short name, logo and level. queryPlatOrgs sets the four
 * request values. A parse error fails with code 2001, and a missing list yields an empty success.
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

public class PlatOrgListRequest extends ApiRequest<List<OrgInfo>> {

    public PlatOrgListRequest(Context context) {
        super(context, "ip_port", "api-web/", "v33/doctor/gradeTreat/platOrgList");
    }

    public void queryPlatOrgs(String platId, String filter, String nextId, int pageNo){
        putString("platId", platId);
        // The filter argument is sent under "orgId" and nextId under "orgShortName", so the keys
        // follow the server's names and not the parameters'.
        putString("orgId", filter);
        putString("orgShortName", nextId);
        // The page number goes out as an int through putInt, while the other three values go out
        // as strings.
        putInt("curPage", pageNo);
    }

    @Override
    protected void onFailure(String tag, String error, String transCd, String msg) {
        dispatchFailure(tag, msg, 2001);
    }

    @Override
    protected void onSuccess2(String tag, String response, String transCd, String msg) {
        try {
            JSONObject root = new JSONObject(response);
            List<OrgInfo> adviceList = new ArrayList<>();
            JSONArray jArr = JsonUtils.getJsonArray(root, "list");
            JSONObject jObj;
            if(null != jArr){
                for (int i = 0; i < jArr.length(); i++) {
                    jObj = JsonUtils.getJsonObjectAt(jArr, i);
                    if(null != jObj){
                        OrgInfo orgInfo = new OrgInfo();
                        // Response "orgId" and "orgShortName" map to OrgInfo's id and short name.
                        orgInfo.setId(JsonUtils.getString(jObj, "orgId"));
                        orgInfo.setShortName(JsonUtils.getString(jObj, "orgShortName"));
                        orgInfo.setOrgLogo(JsonUtils.getString(jObj, "orgLogo"));
                        orgInfo.setOrgLevel(JsonUtils.getString(jObj, "orgLevel"));
                        // A null array entry is skipped and never added.
                        adviceList.add(orgInfo);
                    }
                }
            }

            dispatchSuccess(tag, msg, adviceList);
        } catch (JSONException e){
            Logger.error(e);
            // On a JSONException the partly built list is dropped, and a failure with an empty
            // message and code 2001 is sent.
            dispatchFailure(tag, "", 2001);
        }
    }
}
