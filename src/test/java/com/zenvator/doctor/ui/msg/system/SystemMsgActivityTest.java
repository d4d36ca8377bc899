/*
 * Checks the system messages screen opened with bizType 8, whose detail button opens a screen
 * showing the message text. Also checks the notices screen opened with bizType 25, where only a
 * notice that has a page starts LoadUrlActivity.
 */
package com.zenvator.doctor.ui.msg.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zenvator.base.LoadUrlActivity;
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
    public void aNoticeOpensItsPageOnTheServerOnlyWhenItHasOne() throws Exception {
        NoticeMsgActivity screen = open(NoticeMsgActivity.class, 25);
        Screens.tap(screen, "春季门诊时间调整");
        Intent page = shadowOf(screen).getNextStartedActivity();

        assertEquals(LoadUrlActivity.class.getName(), page.getComponent().getClassName());
        // The expected URL is the stored ip_port followed by the notice page path, carrying orgId
        // org1 and noticeId n1.
        assertEquals(config.getUserValue("ip_port") + "yibao-h5/noticeDetail/?orgId=org1&noticeId=n1", page.getStringExtra("url"));
        // tap throws AssertionError when the text is not shown or its clickable view is disabled,
        // so a notice without a page must not be tappable.
        assertThrows(AssertionError.class, () -> Screens.tap(screen, "医联体业务培训"));
    }
}
