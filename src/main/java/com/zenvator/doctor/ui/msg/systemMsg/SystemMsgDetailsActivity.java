/*
 * Shows a system message passed in the intent. It shows the message description, then reads a body
 * and a time from the JSON held in the message content, trying replyContent before content, and
 * replyTime, then date, then the message's own creation time. If the JSON fails to parse, the
 * error is logged and the body and time views keep their layout values.
 */
package com.zenvator.doctor.ui.msg.systemMsg;

import android.text.TextUtils;
import android.widget.TextView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.utils.DateUtils;
import com.zenvator.utils.JsonUtils;
import com.zenvator.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemMsgDetailsActivity extends YibaoActivity {

    private TextView repleyContentText;
    private TextView visitTimeText;
    private TextView descText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_system_msg_details;
    }

    @Override
    protected void initViews() {

        initTitle(R.string.msg_system, true);

        repleyContentText = findViewById(R.id.tv_reply_content);
        visitTimeText = findViewById(R.id.tv_time);
        descText = findViewById(R.id.tv_desc);
    }

    @Override
    protected void initData() {
        MsgBean msgBean = (MsgBean) getIntent().getSerializableExtra("msgBean");
        descText.setText(msgBean.getMsgDesc());

        try {
            JSONObject jsonObject = new JSONObject(msgBean.getMsgContent());
            String str = JsonUtils.getString(jsonObject, "replyContent");
            // TextUtils.isEmpty treats both null and an empty string as missing, so either one
            // falls through to the next key.
            if (TextUtils.isEmpty(str)) {
                str = JsonUtils.getString(jsonObject, "content");
            }

            repleyContentText.setText(str);

            String replyTime = JsonUtils.getString(jsonObject, "replyTime");
            if (TextUtils.isEmpty(replyTime)) {
                replyTime = JsonUtils.getString(jsonObject, "date");
            }

            // Last fallback is the MsgBean's own creation time, formatted in the same way.
            if (TextUtils.isEmpty(replyTime)) {
                replyTime = msgBean.getCreateTime();
            }
            visitTimeText.setText(DateUtils.formatDate(replyTime, false));
        } catch (JSONException e) {
            LogUtils.logException(e);
        }
    }

    @Override
    protected void initListeners() {

    }
}
