/*
 * Looks up another user's basic profile by uid and stores it as a contact row through the local
 * content provider, then reports that user's IM id. setContactTarget must be called first: it
 * keeps applyType and relType in fields that onSuccess2 later writes into the row, and sends the
 * target id as "uid". The row is inserted when no contact with the returned im_id exists and
 * updated otherwise.
 */
package com.zenvator.doctor.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import com.zenvator.doctor.db.DBProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存联系人到本地数据库
 */
public class ContactSaveTask extends ApiRequest<String> {
    /**
     * Kept until the reply arrives; written to the row only when the returned user type is 1.
     */
    private String applyType;
    private int relType;

    public ContactSaveTask(Context context) {
        super(context, "ip_port", "api-web/", "doctor/otherSimpleInfo");
    }

    /**
     * 设置联系人信息
     *
     * @param targetId  对方ID
     * @param applyType 申请类型
     * @param relType   关系类型
     */
    public void setContactTarget(String targetId, String applyType, int relType) {
        this.applyType = applyType;
        this.relType = relType;
        putString("uid", targetId);
    }

    @Override
    protected void onFailure(String apiFunc, String errMess, String tag, String indexId) {
        dispatchFailure(tag, indexId, 2001);
    }

    @Override
    protected void onSuccess2(String apiFunc, String result, String tag, String indexId) {
        Cursor cursor = null;
        try {
            JSONObject object = new JSONObject(result);
            String imid = JsonUtils.getString(object, "imid");
            ContentValues cv = new ContentValues();
            cv.put("name", JsonUtils.getString(object, "name"));
            cv.put("customer_id", JsonUtils.getString(object, "uid"));
            cv.put("im_id", imid);
            int type = JsonUtils.getInt(object, "utype");
            cv.put("type", type);
            cv.put("img", JsonUtils.getString(object, "avatar"));
            cv.put("rel", relType);

            // apply_type is stored only for utype 1; when applyType is also "0", apply_state is
            // set to 1, otherwise apply_state is not put into the values at all.
            if (type == 1) {
                cv.put("apply_type", applyType);
                if (applyType.equals("0")) {
                    cv.put("apply_state", 1);
                }
            }

            // Queries by im_id to choose between insert and update; a null cursor is treated the
            // same as no matching row.
            cursor = getContext().getContentResolver().query(DBProvider.CONTACT_URI, null, "im_id =?", new String[]{imid}, null);
            if (cursor == null || cursor.getCount() == 0) {
                getContext().getContentResolver().insert(DBProvider.CONTACT_URI, cv);
            } else {
                getContext().getContentResolver().update(DBProvider.CONTACT_URI, cv, "im_id =?", new String[]{imid});
            }

            // The caller receives only the IM id, not the saved profile.
            dispatchSuccess(tag, indexId, imid);
        } catch (JSONException e) {
            Logger.e(e);
            dispatchFailure(tag, "", 2001);
        } finally {
            // Runs on every path, including a parse failure, so the cursor is closed whenever the
            // query was made.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
