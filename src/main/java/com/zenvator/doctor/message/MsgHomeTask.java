/*
 * Fetches the home message summary and records each usable entry through
 * MessageManager.updateHomeMessage together with a read flag. Neither the success nor the failure
 * callback dispatches a result, so the only effect is the local update.
 */
package com.zenvator.doctor.message;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;

import com.zenvator.doctor.model.MessageInfo;
import com.zenvator.doctor.db.DBProvider;
import com.zenvator.doctor.message3.MessageManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息列表接口
 * 
 */
public class MsgHomeTask extends ApiRequest {

    public MsgHomeTask(Context context) {
        super(context, "ip_port", "api-web/", "doctor/home/msgHome");
    }

    @Override
    protected void onSuccess2(String url, String result, String tag, String msg) {
        try {
            JSONObject root = new JSONObject(result);
            JSONArray data = JsonUtils.getJSONArray(root, "list");
            if (data == null) {
                return;
            }
            MessageManager messageDBManager = MessageManager.getInstance();
            JSONObject object;
            for (int i = 0; i < data.length(); i++) {
                object = JsonUtils.getJSONObjectAt(data, i);
                if (object == null) {
                    continue;
                }
                MessageInfo msgInfo = new MessageInfo();
                String ct = JsonUtils.getString(object, "createTime");
                msgInfo.setCreateTime(ct);
                msgInfo.setMsgDesc(JsonUtils.getString(object, "msgDesc"));
                msgInfo.setMsgId(JsonUtils.getString(object, "msgId"));
                // A missing msgBiztype reads as -1. Type 11 is stored as 8, so both arrive under
                // the same home row type.
                int bizType = JsonUtils.getInt(object, "msgBiztype", -1);
                if (bizType == 11) {
                    bizType = 8;
                }
                msgInfo.setMsgBiztype(String.valueOf(bizType));
                // Entries with type 5 or a type above 34 are dropped, and this check runs after
                // the 11-to-8 mapping.
                if (bizType > 34 || bizType == 5) {
                    continue;
                }
                // Types 2 and 20 are always treated as read. Other types take their flag from the
                // readcount column of the local home row for that type, where only "1" counts as
                // read and a missing row or a null cursor means unread.
                boolean isRead = (bizType == 2 || bizType == 20);
                if (!isRead) { // 不是随访、报告解读，需验证消息是否已读
                    Cursor c = getContext().getContentResolver().query(DBProvider.HOME_MESSAGE_URI,
                            new String[] { "readcount"},
                            " msg_biz_type =?", new String[] { msgInfo.getMsgBiztype() }, null);
                    if (c != null) {
                        if (c.moveToFirst()) {
                            isRead = "1".equals( c.getString(c.getColumnIndex("readcount")));
                        } else {
                            isRead = false;
                        }
                        c.close();
                    } else {
                        isRead = false;
                    }
                }
                // Entries without a createTime are not written.
                if (!TextUtils.isEmpty(ct)) {
                    messageDBManager.updateHomeMessage(msgInfo, isRead);
                }
            }
        } catch (Exception e) {
            // An exception ends the loop, so entries after the failing one are not processed.
            Logger.error(e);
        }
    }

    @Override
    protected void onFailure(String url, String result, String tag, String msg) {
    }

}
