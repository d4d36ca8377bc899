package com.zenvator.doctor.ui.msg.system;

import static org.junit.Assert.assertFalse;

import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.ui.msg.MsgScreenTest;
import com.zenvator.doctor.ui.msg.Screens;
import com.zenvator.doctor.ui.msg.notice.NoticeMsgActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SystemMsgActivityTest extends MsgScreenTest {

    @Test
    public void aSystemMessagesDetailShowsItsText() throws Exception {
        SystemMsgActivity screen = open(SystemMsgActivity.class, 8);
        Screens.tap(screen, "查看详情");
        SystemMsgDetailsActivity detail = Screens.next(screen);

        Screens.shown(detail, "欢迎使用医生端");
    }

    @Test
    public void aNoticeWithoutADetailPageStaysClosed() throws Exception {
        NoticeMsgActivity screen = open(NoticeMsgActivity.class, 25);
        Screens.shown(screen, "医联体业务培训");

        assertFalse(screen.findViewById(R.id.ll_content).isEnabled());
    }
}
