package com.zenvator.doctor.ui.msg.notice;

import android.content.Intent;

import com.zenvator.base.LoadUrlActivity;
import com.zenvator.doctor.model.Notice;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.ui.msg.MsgActivity;

/**
 * 机构通知
 */
public class NoticeMsgActivity extends MsgActivity {

    /**
     * Opens the notice detail page for the tapped message in LoadUrlActivity.
     */
    @Override
    protected void onItemClick(MsgBean info) {
        Notice notice = (Notice) info.getMsgContentObj();
        Intent intent = new Intent(this, LoadUrlActivity.class);
        intent.putExtra("title", getString(R.string.msg_jgtz));
        // The stored ip_port value is joined directly to the path, so it must end with "/" to give
        // …/yibao-h5/noticeDetail/?orgId=…&noticeId=….
        String uri = getUserManager().getUserValue("ip_port")
                + "yibao-h5/noticeDetail/?orgId="
                + notice.getOrgId() + "&noticeId=" + notice.getNoticeId();
        intent.putExtra("url", uri);
        startActivity(intent);
    }
}
