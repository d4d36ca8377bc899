/*
 * Specializes MsgActivity so that tapping an item opens SystemMsgDetailsActivity, passing the
 * tapped MsgBean under the "msgBean" extra that the details screen reads back.
 */
package com.zenvator.doctor.ui.msg.system;

import android.content.Intent;

import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.ui.msg.MsgActivity;

public class SystemMsgActivity extends MsgActivity {

    @Override
    protected void onItemClick(MsgBean msgBean) {
        Intent msgDetailsIntent = new Intent(this, SystemMsgDetailsActivity.class);
        msgDetailsIntent.putExtra("msgBean", msgBean);
        startActivity(msgDetailsIntent);
    }

}
