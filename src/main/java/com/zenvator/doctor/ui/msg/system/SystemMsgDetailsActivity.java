/*
 * Shows one message received in the "msgBean" intent extra: its description, plus a reply text and
 * a relative time taken from the JSON stored in its content. initData fills views that are only
 * bound in initViews, so it relies on initViews having run first.
 */
package com.zenvator.doctor.ui.msg.system;

import android.text.TextUtils;
import android.widget.TextView;

import app.util.DateUtils;
import app.util.JsonUtils;
import app.util.Logger;

import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.gyt.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemMsgDetailsActivity extends BaseActivity {

    private TextView replyContentView;
    private TextView timeView;
    private TextView descView;

    @Override
    protected void initViews() {
        setTitleRes(R.string.msg_system, true);
        replyContentView = (TextView) findViewById(R.id.tv_reply_content);
        timeView = (TextView) findViewById(R.id.tv_time);
        descView = (TextView) findViewById(R.id.tv_desc);
    }

    @Override
    protected void initEvents() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_system_msg_details;
    }

    @Override
    protected void initData() {
        // This extra is put by SystemMsgActivity.onItemClick.
        MsgBean msgBean = (MsgBean) getIntent().getSerializableExtra("msgBean");
        descView.setText(msgBean.getMsgDesc());
        try {
            // If the content is not valid JSON, the JSONException skips both the reply text and
            // the time, and only the description stays filled.
            JSONObject jsonObject = new JSONObject(msgBean.getMsgContent());
            String replyContent = JsonUtils.getJsonString(jsonObject, "replyContent");
            // Falls back from "replyContent" to "content", so either JSON shape fills the same
            // view.
            if (TextUtils.isEmpty(replyContent)) {
                replyContent = JsonUtils.getJsonString(jsonObject, "content");
            }
            replyContentView.setText(replyContent);
            // The time falls back from "replyTime" to "date" and then to the bean's creation time;
            // for example, JSON holding only "date" shows that date.
            String time = JsonUtils.getJsonString(jsonObject, "replyTime");
            if (TextUtils.isEmpty(time)) {
                time = JsonUtils.getJsonString(jsonObject, "date");
            }
            if (TextUtils.isEmpty(time)) {
                time = msgBean.getCreateTime();
            }
            timeView.setText(DateUtils.formatRelativeString(time, false));
        } catch (JSONException e) {
            Logger.logError(e);
        }
    }
}
