/*
 * Fetches the patient relation groups and returns them as RelationType objects, each carrying its
 * group's peopleCount. The response body is a bare JSON array. Groups with an empty relation or a
 * relation of 0, 1, 2 or 7 are dropped, and the rest reach the caller in response order.
 */
package com.zenvator.doctor.api2;

import android.content.Context;
import android.text.TextUtils;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import com.zenvator.doctor.model.RelationType;
import org.json.JSONException;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

//关系分组接口
public class PatientGroupApi extends ApiRequest<List<RelationType>> {

    public PatientGroupApi(Context context) {
        super(context, "ip_port", "mypatient/findPatientGroup");
    }

    @Override
    protected void onFailure(String s, String msg, String actionId, String token) {
        dispatchFailure(actionId,token,2001);
    }

    @Override
    protected void onSuccess2(String s, String data, String actionId, String token) {
        try {
            List<RelationType> relationList = new ArrayList<>();
            // data is parsed as a top-level array; a body that is a JSON object throws here and
            // ends in failure 2001.
            JSONArray jsonArray = new JSONArray(data);
            int length = jsonArray.length();
            JSONObject object;
            String relation;
            RelationType relationType;
            for(int i=0;i<length;i++){
                object = JsonUtils.getObjectAt(jsonArray, i);
                if(object!=null){
                    relation = JsonUtils.getString(object, "relation");
                    // Uses exact string comparison. For example, relations "0", "3", "7" and ""
                    // yield a single group, for "3", while a value like "07" would pass the
                    // filter.
                    if(!TextUtils.isEmpty(relation)&&!relation.equals("7")&&!relation.equals("0")&&!relation.equals("1")&&!relation.equals("2")){
                        relationType = new RelationType(relation);
                        relationType.setPeopleCount(JsonUtils.getInt(object,"peopleCount"));
                        relationList.add(relationType);
                    }
                }
            }
            dispatchSuccess(actionId, token, relationList);
        } catch (JSONException e) {
            Logger.e(e);
            dispatchFailure(actionId,"",2001);
        }
    }
}
