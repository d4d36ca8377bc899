/*
 * Tests MessageManager's local message store: saving from server JSON, dropping duplicates, paging
 * and counting by biz type, updating a single message, and the home-message row kept for each
 * type. Setup logs in and calls init on the shared instance before each test, because getInstance
 * hands every test the same manager. The last test fills the home messages from the server through
 * MsgHomeTask and reads them back through DBProvider.
 */
package com.zenvator.doctor.message3;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import app.ServerTest;

import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.db.DBProvider;
import com.zenvator.doctor.message.MsgHomeTask;
import com.zenvator.doctor.model.MessageInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageManagerTest extends ServerTest {

    private MessageManager manager;

    @Before
    public void logIn() throws Exception {
        login("123456");
        manager = MessageManager.getInstance();
        manager.init(app);
    }

    /**
     * msgId is derived from bizId, so saving the same bizId twice also repeats the msgId.
     */
    private void save(int biztype, String bizId, String createTime) throws Exception {
        JSONObject json = new JSONObject().put("msgId", "m" + bizId).put("bizId", bizId).put("msgBiztype", biztype)
                .put("createTime", createTime).put("msgDesc", "desc " + bizId).put("msgCode", "0108010");
        manager.saveMessageFromContent(json, true);
    }

    private String homeDesc(String biztype) {
        Cursor cursor = app.getContentResolver().query(DBProvider.HOME_MESSAGE_URI, null, "msg_biz_type=?",
                new String[]{biztype}, null);
        String desc = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("msg_desc")) : null;
        cursor.close();
        return desc;
    }

    @Test
    public void messagesAreStoredOncePagedAndCountedByType() throws Exception {
        save(8, "s1", "20260101080000000");
        save(8, "s2", "20260102080000000");
        save(8, "s3", "20260103080000000");
        // s3 is saved a second time with the same data and must still be stored once, which gives
        // 3 messages of type 8 below.
        save(8, "s3", "20260103080000000");
        save(2, "f1", "20260104080000000");

        assertEquals(3, manager.queryByBiztype(8).size());
        assertEquals(1, manager.queryByBiztype(2).size());
        // Results come newest first: the call with 0 starts at s3, and the call with 2 skips two
        // messages to reach s1.
        assertEquals("s3", manager.queryByBiztypePage(8, 2, 0).get(0).getBizId());
        assertEquals("s1", manager.queryByBiztypePage(8, 2, 2).get(0).getBizId());

        MessageInfo latest = new MessageInfo();
        latest.setMsgBiztype("8");
        latest.setCreateTime("20260103080000000");
        latest.setMsgDesc("desc s3");
        // Writes the description into the home row for type 8, which homeDesc reads back.
        manager.updateHomeMessage(latest, false);
        assertEquals("desc s3", homeDesc("8"));
    }

    @Test
    public void updatingAMessageWithoutBizIdLeavesTheOthersOfItsType() throws Exception {
        // Both messages have no bizId and share the same type and time, so only msgId tells them
        // apart.
        for (String msgId : new String[]{"n1", "n2"}) {
            manager.saveMessageFromContent(new JSONObject().put("msgId", msgId).put("msgBiztype", 8)
                    .put("createTime", "20260101080000000").put("msgDesc", "desc " + msgId).put("msgCode", "0108010"), true);
        }
        MsgBean first = manager.queryByBiztype(8).get(0);
        first.setMsgDesc("changed");
        // Only the chosen row changes. If updates matched on bizId, the other message of the same
        // type would change too.
        manager.updateMessage(first);

        List<String> descs = new ArrayList<>();
        for (MsgBean msg : manager.queryByBiztype(8)) {
            descs.add(msg.getMsgDesc());
        }
        // The order of two messages with the same time is not fixed, so the descriptions are
        // sorted. "changed" sorts before "desc …" because 'c' comes before 'd'.
        descs.sort(null);
        assertEquals(Arrays.asList("changed", first.getMsgId().equals("n1") ? "desc n2" : "desc n1"), descs);
    }

    @Test
    public void homeMessagesAreFilledFromTheServer() throws Exception {
        MsgHomeTask task = new MsgHomeTask(app);
        // The task runs asynchronously, so the test waits until a home row for type 8 exists.
        task.executeWithProgress(false);
        waitFor(() -> homeDesc("8") != null);
        assertEquals("欢迎使用医生端", homeDesc("8"));
        assertEquals("李医生向您推荐了患者孙病人", homeDesc("1"));
    }
}
