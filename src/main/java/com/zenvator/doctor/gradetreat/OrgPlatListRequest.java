/*
 * Loads organizations together with the platforms under each one, and it sends no parameters of
 * its own. The parser walks two levels. Each object in the top "list" becomes an OrgPlatInfo, and
 * each object in its "platList" is filled into a PlatInfo taken from getPlatBean and attached with
 * addPlat. The finished list is dispatched on success, and any JSON error turns the whole response
 * into a failure.
 */
package com.zenvator.doctor.gradetreat;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import com.zenvator.doctor.model.OrgPlatInfo;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class OrgPlatListRequest extends ApiRequest<List<OrgPlatInfo>> {

    public OrgPlatListRequest(Context context) {
        super(context, "ip_port", "api-web/", "v33/doctor/gradeTreat/orgPlatList");
    }

    @Override
    protected void onFailure(String tag, String error, String transCd, String msg) {
        dispatchFailure(tag, msg, 2001);
    }

    @Override
    protected void onSuccess2(String tag, String response, String transCd, String msg) {
        try{
            JSONObject root = new JSONObject(response);
            List<OrgPlatInfo> list = new ArrayList<>();
            // A missing top-level "list" yields an empty result that is still reported as success.
            JSONArray jArr = JsonUtils.getJsonArray(root, "list");
            JSONObject jObj;
            if(null != jArr){
                for (int i = 0; i < jArr.length(); i++) {
                    jObj = JsonUtils.getJsonObjectAt(jArr, i);
                    if(null != jObj){
                        OrgPlatInfo orgPlatInfo = new OrgPlatInfo();
                        orgPlatInfo.setOrgId(JsonUtils.getString(jObj, "orgId"));
                        orgPlatInfo.setOrgShortName(JsonUtils.getString(jObj, "orgShortName"));
                        // The inner array is read from each organization object. A missing
                        // "platList" leaves that organization with no platforms, but the
                        // organization is kept.
                        JSONArray jArr2 = JsonUtils.getJsonArray(jObj, "platList");
                        JSONObject jObj2;
                        if(null != jArr2){
                            for(int i2 = 0; i2 < jArr2.length(); i2++){
                                jObj2 = JsonUtils.getJsonObjectAt(jArr2, i2);
                                if(null != jObj2){
                                    // Each platform object is taken from getPlatBean on the owning
                                    // OrgPlatInfo and is then registered through addPlat after its
                                    // id and name are set.
                                    OrgPlatInfo.PlatInfo platInfo = orgPlatInfo.getPlatBean();
                                    platInfo.setPlatId(JsonUtils.getString(jObj2, "platId"));
                                    platInfo.setPlatName(JsonUtils.getString(jObj2, "platName"));
                                    orgPlatInfo.addPlat(platInfo);
                                }
                            }
                        }
                        // The organization is added after its platforms, whether or not any were
                        // found.
                        list.add(orgPlatInfo);
                    }

                }
            }
            dispatchSuccess(tag, msg, list);
        } catch (JSONException e){
            Logger.error(e);
            // A JSONException at either level discards everything parsed so far and fails with
            // code 2001 and an empty message.
            dispatchFailure(tag, "", 2001);
        }
    }
}
