/*
 * Requests the consulting list and turns each object in the response's "list" array into entries
 * in two maps keyed by that object's IMID. One map holds the entry's type, and the other holds a
 * small map of its orgId and orgShortName. Entries whose type is 4 are also written into the local
 * contact table through the content resolver: a row with the same im_id is updated, otherwise a
 * new row is inserted. Both maps are dispatched together under "consultMap" and "orgMap". A
 * JSONException ends in failure 2001 instead.
 */
package com.zenvator.doctor.api2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import com.zenvator.doctor.db.DBProvider;
import org.json.JSONException;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 咨询患者列表接口
 */
public class ConsultingListApi extends ApiRequest<Map<String,Object>> {

    /**
     * Passes a host key, a path prefix and the endpoint path to the base request; this class puts
     * no request parameters of its own.
     */
    public ConsultingListApi(Context context) {
        super(context,"ip_port","api-web/","v41/doctor/followup/consultingList");
    }

    /**
     * Every failure is reported as 2001, whatever the server code or message.
     */
    @Override
    protected void onFailure(String s, String msg, String actionId, String token) {
        dispatchFailure(actionId,token,2001);
    }

    @Override
    protected void onSuccess2(String s, String data, String actionId, String token) {
        // Declared outside the try so that the finally block can close whichever cursor was opened
        // last, including after an exception.
        Cursor cursor = null;
        try {
            Map<String,Object> consultMap = new HashMap<>();
            Map<String, Map<String, Object>> orgMap = new HashMap<>();

            JSONObject jsonObject = new JSONObject(data);
            JSONArray array = JsonUtils.getArray(jsonObject, "list");
            if(array!=null){
                JSONObject object;
                String imId;
                int type;
                ContentValues values;
                for(int j=0;j<array.length();j++){
                    object = JsonUtils.getObjectAt(array, j);
                    if(object!=null){
                        imId = JsonUtils.getString(object, "IMID");
                        type = JsonUtils.getInt(object, "type");
                        values = new ContentValues();
                        values.put("name", JsonUtils.getString(object, "name"));
                        values.put("customer_id", JsonUtils.getString(object, "uid"));
                        values.put("im_id", imId);
                        values.put("img", JsonUtils.getString(object, "avatar"));
                        // Only type 4 entries touch the contact table; entries of any other type
                        // appear only in the returned maps.
                        if (type == 4) {
                            // 已有联系人则更新，否则插入
                            if (cursor != null) {
                                // Closes the cursor left by an earlier type 4 entry before the
                                // variable is reassigned, so at most one query cursor is open at a
                                // time.
                                cursor.close();
                            }
                            cursor = getContext().getContentResolver().query(DBProvider.CONTACT_URI, null, "im_id =?", new String[]{imId}, null);
                            if (cursor != null && cursor.getCount() != 0) {
                                cursor.moveToFirst();
                                // apply_state is read as a string and parsed. A stored 0 is raised
                                // to 1 in the update, while any other value is left out of values,
                                // so the stored value is kept.
                                int apply_state = Integer.parseInt(cursor.getString(cursor.getColumnIndex("apply_state")));
                                if (apply_state == 0) {
                                    apply_state = 1;
                                    values.put("apply_state", apply_state);
                                }
                                Uri updateUri = DBProvider.CONTACT_URI;
                                // The update matches on im_id, so every contact row with that
                                // im_id receives the same values.
                                getContext().getContentResolver().update(updateUri, values, "im_id =?", new String[]{imId});
                            } else {
                                getContext().getContentResolver().insert(DBProvider.CONTACT_URI, values);
                            }
                        }

                        // Both maps are keyed by IMID, so a later entry with the same IMID
                        // overwrites an earlier one in each map.
                        consultMap.put(imId, type);

                        Map<String,Object> orgInfo = new HashMap<>();
                        orgInfo.put("orgId", JsonUtils.getString(object, "orgId"));
                        orgInfo.put("orgShortName", JsonUtils.getString(object, "orgShortName"));
                        orgMap.put(imId, orgInfo);
                    }
                }
            }
            // Returned even when "list" is absent or empty, in which case both inner maps are
            // empty.
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("consultMap", consultMap);
            dataMap.put("orgMap", orgMap);
            dispatchSuccess(actionId, token, dataMap);
        } catch (JSONException e) {
            Logger.e(e);
            dispatchFailure(actionId, "", 2001);
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }
}
