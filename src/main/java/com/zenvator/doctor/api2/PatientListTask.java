/*
 * Fetches the patients that match a relation and a name filter and returns them as a list. It also
 * writes each patient's relation and avatar into the local contact table. requestPatientList keeps
 * relation in a field because saveRelationAndAvatar reads it for every parsed entry. The response
 * body is a JSON array, and entries that are not objects are skipped. A parse error fails the
 * whole call with code 2001, but contacts already updated before the error keep their new values.
 */
package com.zenvator.doctor.api2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import com.zenvator.doctor.db.DBProvider;
import com.zenvator.doctor.model.PatientInfo;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取患者列表
 */
public class PatientListTask extends ApiRequest<List<PatientInfo>> {

    /**
     * Filter sent to the server and also the value written into matching local contacts.
     */
    private String relation;

    public PatientListTask(Context context) {
        super(context, "ip_port", "mypatient/findPatientByType");
    }

    /**
     * 请求患者列表
     *
     * @param relation
     *      关系
     * @param patientName
     *      患者姓名
     */
    public void requestPatientList(String relation, String patientName) {
        this.relation = relation;
        putString("relation", relation);
        putString("patientName", patientName);
    }

    @Override
    protected void onFailure(String code, String data, String time, String message) {
        dispatchFailure(time, message, 2001);
    }

    @Override
    protected void onSuccess2(String code, String data, String time, String message) {
        try {
            List<PatientInfo> patientList = new ArrayList<>();
            // The body must be a JSON array, not an object; anything else throws and is reported
            // as failure 2001.
            JSONArray patientJa = new JSONArray(data);
            JSONObject patientJo;
            PatientInfo patientInfo;

            for (int i = 0; i < patientJa.length(); i++) {
                patientJo = JsonUtils.getJSONObject(patientJa, i);

                if (patientJo != null) {
                    patientInfo = new PatientInfo();
                    patientInfo.setPatientId(JsonUtils.getString(patientJo, "patientId"));
                    patientInfo.setPatientName(JsonUtils.getString(patientJo, "patientName"));
                    patientInfo.setAvatar(JsonUtils.getString(patientJo, "avatar"));
                    patientInfo.setCityName(JsonUtils.getString(patientJo, "cityName"));
                    // The remark comes from the key reMark, and the IM id from IMID.
                    patientInfo.setRemark(JsonUtils.getString(patientJo, "reMark"));
                    patientInfo.setImid(JsonUtils.getString(patientJo, "IMID"));

                    // One contact query, and at most one update, runs for each entry before the
                    // list is dispatched.
                    saveRelationAndAvatar(patientInfo.getImid(), patientInfo.getAvatar());

                    patientList.add(patientInfo);
                }
            }

            dispatchSuccess(time, message, patientList);
        } catch (JSONException e) {
            Logger.e(e);
            dispatchFailure(time, "", 2001);
        }
    }

    /**
     * 更新本地联系人的关系和头像
     */
    private void saveRelationAndAvatar(String imid, String headimg) {
        // Only relation values 0, 1, 2 and 5 are written. An empty or any other value leaves the
        // contact table untouched.
        if (!TextUtils.isEmpty(relation) && ("0".equals(relation) || "1".equals(relation) || "2".equals(relation) || "5".equals(relation))) {
            // The query only tests whether a contact with this IM id exists; the projected columns
            // are not read.
            Cursor c = getContext().getContentResolver().query(DBProvider.CONTACT_URI, new String[]{"rel","img"}, "im_id=?", new String[]{imid}, null);

            // Rows are updated only when one already exists, so no new contact is created; the
            // update changes every row with this im_id.
            if (null != c && c.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put("rel", relation);
                values.put("img", headimg);

                getContext().getContentResolver().update(DBProvider.CONTACT_URI, values, "im_id =?", new String[]{imid});
            }

            // The cursor is closed whether or not a row was found.
            if (null != c) {
                c.close();
            }
        }
    }

}
