/*
 * Checks that the screen listing a message follows its biz type and code. A stored type-11 status
 * change must appear on the system screen opened with bizType 8. The service applications screen
 * opened with bizType 7 must show a purchase application but not a friend application.
 */
package com.zenvator.doctor.ui.msg;

import static org.junit.Assert.assertFalse;

import com.alibaba.fastjson.JSONObject;
import com.zenvator.doctor.ui.msg.system.SystemMsgActivity;
import com.zenvator.doctor.ui.msg.vip.VipMsgActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which screen lists a message follows its type and code. */
@RunWith(RobolectricTestRunner.class)
public class MsgCodesTest extends MsgScreenTest {

    @Test
    public void aStatusChangeIsListedWithTheSystemMessagesAndAFriendApplicationNotWithTheServiceApplications() throws Exception {
        server.store().list("messages").add(new JSONObject().fluentPut("msgId", "m21").fluentPut("sendTo", "d1001")
                .fluentPut("msgBiztype", 11).fluentPut("msgCode", "0111010").fluentPut("bizId", "st1").fluentPut("createBy", "system")
                .fluentPut("createTime", "20260310080000000").fluentPut("msgTitle", "系统消息").fluentPut("msgDesc", "您的资质审核已通过")
                .fluentPut("msgIsoperat", "0").fluentPut("received", true).fluentPut("msgContent", new JSONObject()));
        Screens.shown(open(SystemMsgActivity.class, 8), "您的资质审核已通过");

        VipMsgActivity services = open(VipMsgActivity.class, 7);
        Screens.shown(services, "孙病人申请购买您的VIP服务");
        // shows idles 20 ms once and checks without waiting, so it is used only after shown has
        // confirmed that the screen loaded.
        assertFalse(Screens.shows(services, "张医生申请添加您为好友"));
    }
}
