/*
 * Covers the friend-request flow of the logged-in doctor against the fake server: sending an
 * application from a profile, each answer the server can give, the checks made before the request
 * screen opens, and a push that turns an open profile into a friend. Setup logs in and runs
 * LoginTask. friendship reads the friends list in one direction, openProfile waits for d1003's
 * loaded profile, and send opens the request screen for an id and taps send at once. Assertions
 * read toasts, result codes, dialogs and the store.
 */
package com.zenvator.doctor.ui.contacts;

import static com.zenvator.doctor.ui.contacts.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.ServerTest;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.login.LoginTask;
import com.zenvator.doctor.model.DoctorProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddFriendActivityTest extends ServerTest {

    @Before
    public void logIn() throws Exception {
        login("123456");
        run(new LoginTask(app));
    }

    private JSONObject friendship(String doctorId, String friendId) {
        // Converts the friends list and returns the first record from doctorId to friendId, or
        // null. Direction matters, so d1003 to d1001 and d1001 to d1003 are separate records.
        return server.store().list("friends").toJavaList(JSONObject.class).stream()
                .filter(f -> doctorId.equals(f.getString("doctorId")) && friendId.equals(f.getString("friendId"))).findFirst().orElse(null);
    }

    /** 张医生's profile, as a doctor list or the search opens it. */
    private DoctorInfoActivity openProfile() throws Exception {
        DoctorProfile doctor = new DoctorProfile();
        doctor.setId("d1003");
        doctor.setName("张医生");
        DoctorInfoActivity profile = Robolectric.buildActivity(DoctorInfoActivity.class,
                new Intent(app, DoctorInfoActivity.class).putExtra("doctor_bean", doctor)).setup().get();
        // The department text appears only after the profile loads, so returning earlier would let
        // tests act on a half-filled screen.
        waitFor(() -> "儿科".equals(text(profile, R.id.tv_room)));
        return profile;
    }

    /** The friend request screen as the profile opens it, its text sent. */
    private AddFriendActivity send(String doctorId) {
        // Reset so that the latest toast read afterwards belongs to this send and not to an
        // earlier one.
        ShadowToast.reset();
        AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class,
                new Intent(app, AddFriendActivity.class).putExtra("doctorId", doctorId)).setup().get();
        add.findViewById(R.id.tvRight).performClick();
        return add;
    }

    @Test
    public void addFriendSendsTheApplicationWithTheGreeting() throws Exception {
        // Removing the record from d1003 to d1001 makes him a doctor who has not applied first.
        // When no such record exists, removing null leaves the list unchanged.
        server.store().list("friends").remove(friendship("d1003", "d1001"));
        DoctorInfoActivity profile = openProfile();
        assertEquals("加为好友", text(profile, R.id.btn_add_doctor));
        profile.findViewById(R.id.btn_add_doctor).performClick();
        AddFriendActivity add = Screens.next(profile, AddFriendActivity.class).get();
        // The request screen opens already filled with the greeting, so sending needs no typing.
        assertEquals("我是王医生", text(add, R.id.et_content));

        add.findViewById(R.id.tvRight).performClick();
        waitFor(add::isFinishing);
        assertEquals("验证申请已发送", ShadowToast.getTextOfLatestToast());
        JSONObject application = friendship("d1001", "d1003");
        // Status 0 marks a pending application from d1001 to d1003 that carries the greeting.
        assertEquals("0", application.getString("status"));
        assertEquals("我是王医生", application.getString("applyMessage"));
        // Not a friend until he agrees.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, shadowOf(add).getResultCode(), null);
        assertEquals("加为好友", text(profile, R.id.btn_add_doctor));
    }

    @Test
    public void theServersAnswersToAnApplication() throws Exception {
        // Already friends: the profile is told so.
        AddFriendActivity add = send("d1002");
        waitFor(add::isFinishing);
        assertEquals("对方已是您的好友", ShadowToast.getTextOfLatestToast());
        // An existing friendship still finishes with RESULT_OK, just like a successful add.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // He had applied first: both are friends now, and he is told in the chat.
        add = send("d1003");
        // Nothing in this test removes the record from d1003 to d1001, so sending here makes both
        // doctors friends and sets that record's status to 1.
        waitFor(add::isFinishing);
        assertEquals("已添加为好友", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals("1", friendship("d1003", "d1001").getString("status"));
        // The newest recent contact must be d1003's chat account, which shows a message went to
        // him.
        assertEquals("imd1003", NIMClient.getService(MsgService.class).queryRecentContactsBlock().get(0).getContactId());

        // Another refusal stays on the screen.
        add = send("d9999");
        // Waits on any toast, since a refused request never finishes the screen.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("该医生不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        // The account went under review meanwhile: the app learns the status and says so.
        server.store().find("doctors", "uid", "d1001").put("status", "8");
        add = send("d1002");
        // The status reaches config from the server's answer, and the dialog is posted, so the
        // looper is idled before the dialog is read.
        waitFor(() -> "8".equals(config.getUserValue("userStatus")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(add.getString(R.string.no_auditing_note_dialog_content),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_content));
        assertFalse(add.isFinishing());
    }

    @Test
    public void aNonFriendIsOfferedTheRequestAndOnlyACertifiedDoctorMaySendIt() throws Exception {
        server.store().list("friends").remove(friendship("d1003", "d1001"));
        DoctorInfoActivity profile = openProfile();
        // Messaging a doctor who is not a friend is expected to offer the friend-validation dialog
        // instead of a chat.
        profile.findViewById(R.id.btn_send_message).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(profile.getString(R.string.friend_validation_tip), text(offer.getWindow().getDecorView(), R.id.tv_content));
        offer.findViewById(R.id.b_positive).performClick();
        // getNextStartedActivity removes the intent it returns, so the later null check sees only
        // activities started after this point.
        assertEquals(AddFriendActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        // Setting status 8 locally is enough for the add button to show the review dialog and
        // start nothing.
        config.saveString("userStatus", "8");
        profile.findViewById(R.id.btn_add_doctor).performClick();
        assertEquals(profile.getString(R.string.no_auditing_note_dialog_content),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_content));
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void theOpenProfileTurnsToFriendWhenThePushSaysHeAgreed() throws Exception {
        config.resumePush();
        DoctorInfoActivity profile = openProfile();
        // The button is enabled before the push, so its later disabled state shows the push took
        // effect.
        assertTrue(profile.findViewById(R.id.btn_add_doctor).isEnabled());
        // The stored message names d1003 as creator and in msgContent, with code 0101060. It is
        // added before the push, which refers to it only by its id, m20.
        server.store().list("messages").add(new JSONObject().fluentPut("msgId", "m20").fluentPut("sendTo", "d1001")
                .fluentPut("msgBiztype", 7).fluentPut("msgCode", "0101060").fluentPut("bizId", "2").fluentPut("createBy", "d1003")
                .fluentPut("createName", "张医生").fluentPut("createTime", "20260302090000000").fluentPut("msgTitle", "好友申请")
                .fluentPut("msgDesc", "张医生同意了您的好友申请").fluentPut("msgIsoperat", "0").fluentPut("received", false)
                .fluentPut("msgContent", new JSONObject().fluentPut("doctorId", "d1003").fluentPut("IMID", "imd1003").fluentPut("avatar", "")));
        JPushInterface.sendCustomMessage(app, "", "{\"msgType\":1,\"id\":\"m20\"}");
        View button = profile.findViewById(R.id.btn_add_doctor);
        // Waiting on the disabled button covers the asynchronous handling of the push while the
        // profile stays open.
        waitFor(() -> !button.isEnabled());
        assertEquals("已是好友", text(profile, R.id.btn_add_doctor));
    }
}
