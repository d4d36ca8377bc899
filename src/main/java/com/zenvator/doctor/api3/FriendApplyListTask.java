/*
 * Downloads pending friend applications and stores each one as a contact row through the content
 * provider at DBProvider.CONTACT_URI, inserting or updating by IM id. It extends the raw
 * ApiRequest type and never calls dispatchSuccess or dispatchFailure. Other code sees the result
 * only through the change notification on CONTACT_URI sent after saving. Server failures are
 * ignored.
 */
package com.zenvator.doctor.api3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import com.zenvator.doctor.db.DBProvider;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendApplyListTask extends ApiRequest {

	public FriendApplyListTask(Context context) {
		super(context, "ip_port", "api-web/", "doctor/myFriends/findApplyList");

	}
	
	/**
	 * synchronized makes two saves on the same task object run one after another, so their
	 * query-then-write steps do not interleave.
	 */
	private synchronized void saveApplyList(String json) {
		Cursor cursor = null;
		try {
			JSONObject obj = new JSONObject(json);
			JSONArray array = JsonUtils.getJsonArray(obj, "applyList");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					obj = JsonUtils.getJsonObjectAt(array, i);
					if (obj != null) {
						String imid = JsonUtils.getString(obj, "IMID");
						ContentValues values = new ContentValues();
						values.put("name", JsonUtils.getString(obj, "doctorName"));
						// Each application row gets type 1, rel 0 and apply_state 0, whatever the
						// server sends; apply_type holds the messId value.
						values.put("type", 1);
						values.put("rel", 0);
						values.put("img", JsonUtils.getString(obj, "avatar"));
						values.put("apply_message", JsonUtils.getString(obj, "message"));
						values.put("apply_time", JsonUtils.getString(obj, "applyTime"));
						values.put("apply_type", JsonUtils.getString(obj, "messId"));
						values.put("apply_state", 0);
						values.put("customer_id", JsonUtils.getString(obj, "doctorId"));
						values.put("im_id", imid);
						// The previous entry's cursor is closed before the next query, so only one
						// stays open; the finally block closes the last one.
						if(cursor != null) {
							cursor.close();
						}
						cursor =  getContext().getContentResolver().query(DBProvider.CONTACT_URI, null, "im_id =?", new String[] {imid}, null);
						// Upserts by im_id: with no matching row the values are inserted,
						// otherwise every matching row is overwritten. If one IMID appears twice
						// in a reply, the later entry wins.
						if(cursor == null || cursor.getCount() == 0) {
							getContext().getContentResolver().insert(DBProvider.CONTACT_URI, values);
						} else {
							getContext().getContentResolver().update(DBProvider.CONTACT_URI, values, "im_id =?", new String[] {imid});
						}
					}

				}
			}

		} catch (JSONException e) {
			// A parse error stops the loop, and entries already written stay in the database.
			Logger.error(e);
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		// Runs after the catch, so observers are notified even when parsing failed partway or
		// nothing was saved.
		getContext().getContentResolver().notifyChange(DBProvider.CONTACT_URI, null);
	}

	@Override
	protected void onSuccess2(String returnCode,
			String returnMessage, String otherDate, String param) {
		saveApplyList(returnMessage);
	}

	@Override
	protected void onFailure(String returnCode,
			String returnMessage, String otherDate, String param) {

	}

}
