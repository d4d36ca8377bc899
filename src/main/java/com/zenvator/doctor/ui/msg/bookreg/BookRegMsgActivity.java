/*
 * Message list for registration bookings; tapping a message opens BookRegDetailActivity with the
 * message's content object as its "model" extra.
 */
package com.zenvator.doctor.ui.msg.bookreg;

import android.content.Intent;

import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.ui.msg.MsgActivity;

/**
 * @Description: 预约挂号消息
 */
public class BookRegMsgActivity extends MsgActivity {

    @Override
    protected void onItemClick(MsgBean msgBean) {
        Intent intent = new Intent(this, BookRegDetailActivity.class);
        intent.putExtra("model", msgBean.getMsgContentObj());
        startActivity(intent);
    }
}
