/*
 * Downloads the friend list from doctor/myFriends/findFriendsList, turns each object in the
 * "friendList" array into a DoctorProfile, and mirrors it into the contacts table behind
 * DBProvider.CONTACT_URI, keyed by im_id. For each friend the code queries that table, inserts a
 * row when none matches, and otherwise updates the matching rows. One cursor variable is shared
 * across the loop; it is closed before each new query and again in finally.
 */
package com.zenvator.doctor.api3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import com.zenvator.doctor.db.DBProvider;
import com.zenvator.doctor.model.DoctorProfile;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取好友列表并同步到本地数据库
 */
public class SyncFriendsListTask extends ApiRequest<List<DoctorProfile>> {
    public SyncFriendsListTask(Context context) {
        super(context, "ip_port", "api-web/", "doctor/myFriends/findFriendsList");
    }

    @Override
    protected void onFailure(String requestUrl, String result, String code, String msg) {
        dispatchFailure(code, msg, 2001);
    }

    @Override
    protected void onSuccess2(String requestUrl, String result, String code, String msg) {
        // Declared outside try so that finally can close the cursor left by the last iteration.
        Cursor cursor = null;
        try {
            List<DoctorProfile> list = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(result);
            JSONArray array = JsonUtils.getArray(jsonObject, "friendList");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = JsonUtils.getObject(array, i);
                    if (object != null) {
                        DoctorProfile info = new DoctorProfile();
                        info.setName(JsonUtils.getString(object, "doctorName"));
                        info.setRoomName(JsonUtils.getString(object, "roomName"));
                        info.setHospitalName(JsonUtils.getString(object, "hospitalName"));
                        info.setId(JsonUtils.getString(object, "doctorId"));
                        info.setTitle(JsonUtils.getString(object, "title"));
                        info.setExports(JsonUtils.getString(object, "exportDescription"));
                        info.setAvatar(JsonUtils.getString(object, "avatar"));
                        info.setImid(JsonUtils.getString(object, "IMID"));
                        list.add(info);
                        //整理同步到db
                        ContentValues values = new ContentValues();
                        values.put("name", info.getName());
                        // type, rel and apply_type are written as the fixed values 1, 0 and 0 for
                        // each synced friend.
                        values.put("type", 1);
                        values.put("rel", 0);
                        values.put("img", info.getAvatar());
                        values.put("apply_type", 0);
                        values.put("customer_id", info.getId());
                        values.put("im_id", info.getImid());
                        // Closing the previous friend's cursor before the next query keeps at most
                        // one cursor open at a time.
                        if (cursor != null) {
                            cursor.close();
                        }
                        cursor = getContext().getContentResolver().query(DBProvider.CONTACT_URI, null,
                                "im_id =?", new String[]{info.getImid()}, null);
                        // A null cursor is handled like no match, so the friend is inserted; this
                        // code sets no apply_state on the inserted row.
                        if (cursor == null || cursor.getCount() == 0) {
                            getContext().getContentResolver().insert(DBProvider.CONTACT_URI, values);
                        } else {
                            cursor.moveToFirst();
                            String applyState = cursor.getString(cursor.getColumnIndex("apply_state"));
                            // Only a stored apply_state of "0" is changed, to 1. For any other
                            // value the key is absent from values, so the update leaves that
                            // column as it is: stored 0 becomes 1, stored 2 stays 2.
                            if (Integer.parseInt(applyState)==0){      //审核状态为0的通过
                                values.put("apply_state", 1);
                            }
                            // The update matches on im_id, so each row with that IM id gets the
                            // same name, image and ids.
                            getContext().getContentResolver().update(DBProvider.CONTACT_URI, values,
                                    "im_id =?", new String[]{info.getImid()});
                        }
                    }
                }
            }
            // Dispatch happens only after all rows are written. A JSONException partway through reports
            // failure, but earlier rows stay written.
            dispatchSuccess(code, msg, list);
        } catch (JSONException e) {
            Logger.error(e);
            dispatchFailure(code, "", 2001);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
