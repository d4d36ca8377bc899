/*
 * Drives JPush custom messages through the app under a server session. openHome logs in, runs
 * LoginTask and opens HomeActivity, waits until the server marks the pending message m10 received,
 * then clears the notifications so each test counts only what its own push adds. The tests append
 * a message to the server's messages list, send a custom message naming its id, and wait for the
 * app to fetch it, mark it received, store it in MessageManager and notify; the notification's
 * intent is then replayed into home with newIntent. The last two tests show that nothing is
 * fetched before push is resumed, for another msgType, or when the extra is missing.
 */
package com.zenvator.doctor.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import androidx.viewpager.widget.ViewPager;

import app.ServerTest;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.zenvator.doctor.HomeActivity;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.login.LoginTask;
import com.zenvator.doctor.message3.MessageManager;
import com.zenvator.nim.YbSessionListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverTest extends ServerTest {

    /**
     * Looks up a message in the server's store by msgId. Its "received" flag turns true once the
     * app acknowledges the message.
     */
    private JSONObject message(String msgId) {
        return server.store().find("messages", "msgId", msgId);
    }

    /**
     * Set only by openHome, so it is used only in tests that open home.
     */
    private NotificationManager notifications;

    /** Logs in and opens home, which fetches what was waiting; its notifications are cleared. */
    private ActivityController<HomeActivity> openHome() throws Exception {
        login("123456");
        run(new LoginTask(app));
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        // Waiting for m10 ensures home's first fetch has finished and posted its notifications
        // before cancelAll clears them.
        waitFor(() -> message("m10").getBooleanValue("received"));
        notifications = app.getSystemService(NotificationManager.class);
        notifications.cancelAll();
        return home;
    }

    @Test
    public void aCustomMessageFetchesTheUnsentMessagesAcknowledgesThemAndNotifies() throws Exception {
        ActivityController<HomeActivity> home = openHome();

        // The message must be in the server's list before the push, because the push carries only
        // the id and the app fetches the rest.
        server.store().list("messages").add(new JSONObject().fluentPut("msgId", "m12").fluentPut("sendTo", "d1001")
                .fluentPut("msgBiztype", 8).fluentPut("msgCode", "0108010").fluentPut("bizId", "s12").fluentPut("createBy", "system")
                .fluentPut("createName", "系统").fluentPut("createTime", "20260301080000000").fluentPut("msgTitle", "系统消息")
                .fluentPut("msgDesc", "系统将于今晚维护").fluentPut("msgIsoperat", "0").fluentPut("received", false)
                .fluentPut("msgContent", new JSONObject()));
        // The extra is JSON with msgType 1 and the message id; this is the shape that triggers a
        // fetch.
        JPushInterface.sendCustomMessage(app, "", "{\"msgType\":1,\"id\":\"m12\"}");

        // Both conditions are awaited together: the server-side acknowledgement and exactly one
        // new notification.
        waitFor(() -> message("m12").getBooleanValue("received") && shadowOf(notifications).size() == 1);
        // The fetched message is stored locally under its biz type 8 and biz id s12.
        assertNotNull(MessageManager.getInstance().findByBizId(8, "s12"));
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("系统将于今晚维护", shadowOf(notification).getContentText().toString());

        // Tapping it brings home forward on the messages tab.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        home.newIntent(tap);
        // Tab 2 is the messages tab.
        assertEquals(2, ((TabHost) home.get().findViewById(android.R.id.tabhost)).getCurrentTab());
    }

    @Test
    public void aLeaveMessagesNotificationOpensTheLeaveMessagePageAndClosesTheScreensAboveHome() throws Exception {
        ActivityController<HomeActivity> home = openHome();
        TabHost tabs = home.get().findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(2);
        // Opens a session list above home and builds it from the intent home started, so there is
        // a screen above home for the tap to close.
        YbSessionListActivity.start(home.get(), 4);
        Activity above = Robolectric.buildActivity(YbSessionListActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();

        server.store().list("messages").add(new JSONObject().fluentPut("msgId", "m13").fluentPut("sendTo", "d1001")
                .fluentPut("msgBiztype", 5).fluentPut("msgCode", "0105010").fluentPut("bizId", "ly9").fluentPut("createBy", "p2001")
                .fluentPut("createName", "赵病人").fluentPut("createTime", "20260301080000000").fluentPut("msgDesc", "赵病人给您留言")
                .fluentPut("msgIsoperat", "0").fluentPut("received", false).fluentPut("msgContent", new JSONObject()
                        .fluentPut("patientId", "p2001").fluentPut("patientName", "赵病人").fluentPut("content", "药吃完了还要继续吗")));
        // This message has biz type 5, a patient's leave message, with the patient's text in its
        // content.
        JPushInterface.sendCustomMessage(app, "", "{\"msgType\":1,\"id\":\"m13\"}");
        waitFor(() -> shadowOf(notifications).size() == 1);

        // Tapping it brings home forward on the consult tab's leave-message page, over the screens above.
        home.newIntent(shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent());
        // Idling lets home switch tabs and select the pager page after newIntent.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, tabs.getCurrentTab());
        ViewPager pages = home.get().getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getView().findViewById(R.id.viewPager);
        // Page 1 of the consult tab's pager is the leave-message page.
        assertEquals(1, pages.getCurrentItem());
        assertTrue(above.isFinishing());
    }

    @Test
    public void beforeHomeOpensOrOfAnotherTypeACustomMessageFetchesNothing() throws Exception {
        login("123456");
        run(new LoginTask(app));
        // Push stays stopped until home resumes it.
        assertFalse(JPushInterface.sendCustomMessage(app, "", "{\"msgType\":1,\"id\":\"m3\"}"));

        // Resumes push the way home would, without opening it.
        config.resumePush();
        // msgType 2 is not a fetch type, so m3 is never requested.
        JPushInterface.sendCustomMessage(app, "", "{\"msgType\":2,\"id\":\"m3\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // The sleep gives any fetch running off the main thread time to reach the server before
        // the test asserts that none did.
        Thread.sleep(500);
        assertFalse(message("m3").getBooleanValue("received"));
    }

    @Test
    public void aCustomMessageWithoutExtraIsDropped() throws Exception {
        login("123456");
        config.resumePush();
        // The push is delivered, so the send returns true, but the app drops a message with no
        // extra and fetches nothing.
        assertTrue(JPushInterface.sendCustomMessage(app, "", null));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(message("m3").getBooleanValue("received"));
    }
}
