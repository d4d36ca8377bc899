/*
 * Covers the friend list and the new-friend applications screen against the test server. The tests
 * check the badge for unseen applications, agreeing, ignoring, and a tap that meets a state
 * changed elsewhere. application() reads the pending application's record straight from the server
 * store, so a test can both check the state the screen's requests see and change it.
 * openApplications opens the screen and checks its single pending row, and result() reads that
 * row's outcome label. Querying the IM service's recent contacts shows whether a chat message was
 * sent.
 */
package com.zenvator.doctor.ui.contacts;

import static com.zenvator.doctor.ui.contacts.Screens.row;
import static com.zenvator.doctor.ui.contacts.Screens.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.ServerTest;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.login.LoginTask;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendScreensTest extends ServerTest {

    @Before
    public void logIn() throws Exception {
        login("123456");
        run(new LoginTask(app));
    }

    private JSONObject application() {
        // The store's object is returned itself, so a put on it changes what the server answers
        // next, as the last test relies on.
        return server.store().find("friends", "doctorId", "d1003");
    }

    /** The new friends screen, as the friend list's header opens it, with the seeded application. */
    private MyNewFriendActivity openApplications() throws Exception {
        MyNewFriendActivity applications = Robolectric.buildActivity(MyNewFriendActivity.class,
                new Intent(app, MyNewFriendActivity.class)).setup().get();
        ListView list = applications.findViewById(R.id.list);
        // Exactly one pending application is expected, the one from doctor d1003.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("张医生", text(row(list, 0), R.id.tv_friend_name));
        assertEquals("我是张医生，加个好友", text(row(list, 0), R.id.tv_friend_content));
        return applications;
    }

    private static String result(MyNewFriendActivity applications) {
        View row = row(applications.findViewById(R.id.list), 0);
        TextView result = row.findViewById(R.id.tv_friend_result);
        // A hidden result label maps to the empty string, meaning the row is still pending; the
        // last test waits on that state.
        return result.getVisibility() == View.VISIBLE ? result.getText().toString() : "";
    }

    @Test
    public void theFriendListShowsTheFriendsAndItsBadgeCountsNewApplicationsUntilTheyAreSeen() throws Exception {
        config.resumePush();
        ActivityController<MyFriendActivity> controller = Screens.myFriends(app);
        MyFriendActivity friends = controller.get();
        ListView list = friends.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("李医生", text(row(list, 1), R.id.tv_friend_name));
        TextView badge = friends.findViewById(R.id.tv_new_friend_count);
        assertEquals(View.GONE, badge.getVisibility());

        // The push of the seeded application (message m4) arrives.
        JPushInterface.sendCustomMessage(app, "", "{\"msgType\":1,\"id\":\"m4\"}");
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());

        friends.findViewById(R.id.ll_friend_item).performClick();
        Screens.next(friends, MyNewFriendActivity.class);
        // Opening the applications screen marks them seen, so once the friend list has gone
        // through pause, stop, restart and resume, its badge is hidden again.
        controller.pause().stop().restart().start().resume();
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void agreeingMakesTheApplicantAFriendAndTellsHimInTheChat() throws Exception {
        MyNewFriendActivity applications = openApplications();
        row(applications.findViewById(R.id.list), 0).findViewById(R.id.tv_friend_agree).performClick();
        // The agree request completes asynchronously, so the test waits for the row's result label
        // rather than asserting at once.
        waitFor(() -> "已同意".equals(result(applications)));
        // Status 1 in the store marks the application agreed, while the ignore test expects 2.
        assertEquals("1", application().getString("status"));
        // The first recent contact is the applicant's IM id, and its content is the app's agree
        // message, so agreeing also sends a chat message.
        List<RecentContact> chats = NIMClient.getService(MsgService.class).queryRecentContactsBlock();
        assertEquals("imd1003", chats.get(0).getContactId());
        assertEquals(applications.getString(R.string.im_msg_agree_hy), chats.get(0).getContent());

        // The row opens the applicant's profile, now a friend's.
        ListView list = applications.findViewById(R.id.list);
        // After agreeing, the same row opens the applicant's profile, which then shows the
        // already-friends text.
        list.performItemClick(row(list, 0), 0, 0);
        DoctorInfoActivity profile = Screens.next(applications, DoctorInfoActivity.class).get();
        waitFor(() -> "已是好友".equals(text(profile, R.id.btn_add_doctor)));
        assertEquals("张医生", text(profile, R.id.tv_name));
    }

    @Test
    public void ignoringAnApplicationKeepsTheApplicantOutOfTheFriends() throws Exception {
        MyNewFriendActivity applications = openApplications();
        row(applications.findViewById(R.id.list), 0).findViewById(R.id.tv_friend_ignore).performClick();
        waitFor(() -> "已忽略".equals(result(applications)));
        assertEquals("2", application().getString("status"));
        // Ignoring sends no chat message, so the recent contacts stay empty.
        assertEquals(0, NIMClient.getService(MsgService.class).queryRecentContactsBlock().size());
    }

    @Test
    public void anApplicationSettledElsewhereTakesTheServersState() throws Exception {
        MyNewFriendActivity applications = openApplications();
        // Ignored meanwhile on another device: agreeing now marks it ignored.
        application().put("status", "2");
        row(applications.findViewById(R.id.list), 0).findViewById(R.id.tv_friend_agree).performClick();
        waitFor(() -> "已忽略".equals(result(applications)));
        // The toast carries the server's reason for taking its own state over the tap.
        assertEquals("该申请已忽略", ShadowToast.getTextOfLatestToast());

        // He applies again, but they have become friends the other way round: ignoring marks it agreed.
        application().put("status", "0");
        // The status reset reopens the application, while the added record, d1001 to d1003 with
        // status 1, makes them friends already.
        server.store().list("friends").add(new JSONObject().fluentPut("doctorId", "d1001").fluentPut("friendId", "d1003").fluentPut("status", "1"));
        app.sendBroadcast(new Intent("com.zenvator.doctor.gyt.push.friend.new.apply"));
        // Waiting for the empty result confirms the broadcast reloaded the row as pending before
        // ignore is tapped.
        waitFor(() -> "".equals(result(applications)));
        row(applications.findViewById(R.id.list), 0).findViewById(R.id.tv_friend_ignore).performClick();
        waitFor(() -> "已同意".equals(result(applications)));
        assertEquals("你们已经是好友了", ShadowToast.getTextOfLatestToast());
    }
}
