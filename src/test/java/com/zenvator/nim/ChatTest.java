/*
 * Drives the doctor app's chat screens end to end under Robolectric, against a test server whose
 * store the tests read and change between clicks so that the app's next request sees the new
 * state. Every test calls openHome, which fills the home and im fields that receive, openChat and
 * onlineSessions read, so it must come before them. The helpers find views by their position in
 * the chat layout: the message list is the first child and the input panel is the last, with a
 * text row and then an actions row. Started screens are followed through Robolectric's
 * started-activity queues, and taps are made by dispatching touch events or by clicking views.
 */
package com.zenvator.nim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.ServerTest;

import com.netease.nim.avchatkit.AVChatProfile;
import com.netease.nim.avchatkit.activity.AVChatActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceImpl;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zenvator.doctor.HomeActivity;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.login.LoginTask;
import com.zenvator.doctor.model.DoctorProfile;
import com.zenvator.doctor.ui.consult.CompleteConsultActivity;
import com.zenvator.doctor.ui.consult.TemplateReplyActivity;
import com.zenvator.doctor.ui.contacts.DoctorInfoActivity;
import com.zenvator.doctor.ui.doctor.SelectDoctorActivity;
import com.zenvator.doctor.ui.doctor.SelectRecommendDoctorActivity;
import com.zenvator.doctor.ui.healthrecord.HealthRecordHomeActivity;
import com.zenvator.doctor.ui.msg.bookmz.AddBookMzActivity;
import com.zenvator.doctor.ui.register.StairCompleteDoctorInfoActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends ServerTest {

    /**
     * Set by openHome; the home screen from which chats, notifications and session lists are
     * launched or looked up.
     */
    private HomeActivity home;
    /**
     * Set by openHome; the messaging service, held as MsgServiceImpl so the tests can inject
     * incoming messages with receive and check recent contacts.
     */
    private MsgServiceImpl im;

    private void openHome() throws Exception {
        login("123456");
        // The login task runs after login has been set up with the password; the home screen is
        // then built with setup(), which takes it through create, start and resume.
        run(new LoginTask(app));
        home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        im = (MsgServiceImpl) NIMClient.getService(MsgService.class);
    }

    /** A patient's message, as the other side sends it. */
    private void receive(String account, String text) {
        // Builds a peer-to-peer text message with the account as the session and passes it to the
        // service as an arriving message.
        im.receive(MessageBuilder.createTextMessage(account, SessionTypeEnum.P2P, text));
    }

    /** The chat with the account, opened as the session list's row opens it, once its state came from the server. */
    private YbP2PMessageActivity openChat(String account) throws Exception {
        YbP2PMessageActivity.launch(home, account, null);
        // follow takes the chat's intent from home's started queue, so launch must have started it
        // first.
        YbP2PMessageActivity chat = follow(home, YbP2PMessageActivity.class);
        waitFor(() -> chat.findViewById(R.id.tvRight).getVisibility() == View.VISIBLE);
        // Lets posts delayed up to 300 ms on the main looper run before the test starts clicking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // After this, next and startedForResult on the chat only see screens that the test's own
        // taps start.
        forgetStarted(chat);
        return chat;
    }

    /** Forgets the screens started so far, so that the next one is the one a tap starts. */
    private static void forgetStarted(Activity activity) {
        // Each call pops one entry, and the loop body is empty on purpose. Because of the
        // short-circuit, the for-result queue is only polled once the plain queue is empty, and
        // the loop ends only when both return null in the same pass.
        while (shadowOf(activity).getNextStartedActivity() != null || shadowOf(activity).getNextStartedActivityForResult() != null) {
            continue;
        }
    }

    /** The next screen of the type that was started (the permission requests home makes are passed over). */
    private static Intent next(Activity caller, Class<?> type) {
        Intent next = shadowOf(caller).getNextStartedActivity();
        // Intents without a component, such as home's permission requests, and intents for other
        // screens are popped and dropped, so they are gone for later calls.
        while (next != null && (next.getComponent() == null || !type.getName().equals(next.getComponent().getClassName()))) {
            next = shadowOf(caller).getNextStartedActivity();
        }
        // Fails with the expected class name when the queue runs out without a match.
        assertNotNull(type.getName(), next);
        return next;
    }

    private static <T extends Activity> T follow(Activity caller, Class<T> type) {
        // Builds the followed screen from the exact intent that was started, so its extras reach
        // it as the app sent them.
        return Robolectric.buildActivity(type, next(caller, type)).setup().get();
    }

    /**
     * Works like next, but on the for-result queue; the returned entry carries the intent that
     * receiveResult needs to answer the caller.
     */
    private static ShadowActivity.IntentForResult startedForResult(Activity caller, Class<?> type) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        while (started != null && !type.getName().equals(started.intent.getComponent().getClassName())) {
            started = shadowOf(caller).getNextStartedActivityForResult();
        }
        assertNotNull(type.getName(), started);
        return started;
    }

    /** The texts of the chat's message rows. */
    private static List<String> rows(Activity chat) {
        // The message list is the first child of the chat layout. Only rows currently attached to
        // the RecyclerView are read, and each is expected to be a TextView.
        RecyclerView list = (RecyclerView) ((ViewGroup) chat.findViewById(R.id.messageActivityLayout)).getChildAt(0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private static void tap(RecyclerView list, View row) {
        long now = SystemClock.uptimeMillis();
        // Aims at the row's centre in list coordinates; for example, a row with left 0 and width
        // 400 gives x = 200.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down at the same point, so the list sees a plain tap
        // rather than a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click handling that the touch events posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The input panel's action button with the title. */
    private static View action(Activity chat, int title) {
        // Looks in the actions row (row 1) and matches buttons by content description against the
        // title string, not by visible text.
        ViewGroup actions = input(chat, 1);
        for (int i = 0; i < actions.getChildCount(); i++) {
            if (chat.getString(title).contentEquals(actions.getChildAt(i).getContentDescription())) {
                return actions.getChildAt(i);
            }
        }
        throw new AssertionError("no action " + chat.getString(title));
    }

    /** The consult tab's online-sessions page: its list. */
    private RecyclerView onlineSessions() {
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(0);
        // Gives 500 ms for the tab's fragment and its pager pages to attach and lay out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ViewPager pages = home.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getView().findViewById(R.id.viewPager);
        // Reads the list from the view of the pager's first page.
        return ((FragmentPagerAdapter) pages.getAdapter()).getItem(0).getView().findViewById(R.id.recycler_view);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theOnlineSessionsListThePatientsWhoWroteWithTheirUnreadAndARowOpensTheChat() throws Exception {
        openHome();
        receive("imp2002", "医生您好");
        receive("imp2002", "我想复诊");
        RecyclerView sessions = onlineSessions();
        // Two messages from one account make exactly one session row.
        waitFor(() -> sessions.getChildCount() == 1);
        View row = sessions.getChildAt(0);
        assertEquals("钱病人", ((TextView) row.findViewById(R.id.tv_nickname)).getText().toString());
        // The row shows the latest message, and the unread tip counts both messages.
        assertEquals("我想复诊", ((TextView) row.findViewById(R.id.tv_message)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.unread_number_tip)).getText().toString());

        tap(sessions, row);
        YbP2PMessageActivity chat = follow(home, YbP2PMessageActivity.class);
        assertEquals("钱病人", ((TextView) chat.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("[医生您好, 我想复诊]", rows(chat).toString());
        // Opening the chat clears the unread count, which then hides the session row's tip.
        waitFor(() -> sessions.getChildAt(0).findViewById(R.id.unread_number_tip).getVisibility() == View.GONE);
    }

    /** The chat's input panel: a text row (text box, send button) and an actions row. */
    private static ViewGroup panel(Activity chat) {
        ViewGroup layout = chat.findViewById(R.id.messageActivityLayout);
        // The input panel is the chat layout's last child; hiding it is how the tests detect a
        // session that has ended.
        return (ViewGroup) layout.getChildAt(layout.getChildCount() - 1);
    }

    private static ViewGroup input(Activity chat, int row) {
        // Row 0 holds the text box (child 0) and the send button (child 1); row 1 holds the action
        // buttons.
        return (ViewGroup) panel(chat).getChildAt(row);
    }

    @Test
    public void theChatSendsWhatIsTypedAndShowsWhatArrives() throws Exception {
        openHome();
        YbP2PMessageActivity chat = openChat("imp2002");
        ((EditText) input(chat, 0).getChildAt(0)).setText("请按时服药");
        input(chat, 0).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sent text becomes the content of the first recent contact.
        assertEquals("请按时服药", im.queryRecentContactsBlock().get(0).getContent());

        // (home's notice of the waiting messages cleared)
        waitFor(() -> server.store().find("messages", "msgId", "m10").getBooleanValue("received"));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Clears earlier notifications so that the count below only covers what arrives after this
        // point.
        notifications.cancelAll();
        receive("imp2002", "好的，谢谢医生");
        shadowOf(Looper.getMainLooper()).idle();
        // A message from the open chat's own account is added to the rows and leaves its unread
        // count at 0.
        assertEquals("[请按时服药, 好的，谢谢医生]", rows(chat).toString());
        assertEquals(0, im.queryRecentContactsBlock().get(0).getUnreadCount());

        // Only another chat's message is notified; a tap on it opens that chat through home.
        receive("imp2001", "医生在吗");
        // Only the message from the other account produces a notification, so exactly one exists.
        assertEquals(1, shadowOf(notifications).size());
        Notification notified = shadowOf(notifications).getAllNotifications().get(0);
        // Rebuilds home from the notification's pending intent, as tapping it would; home then
        // starts that chat with the account as an extra.
        Activity tapped = Robolectric.buildActivity(HomeActivity.class, shadowOf(notified.contentIntent).getSavedIntent()).setup().get();
        assertEquals("imp2001", next(tapped, YbP2PMessageActivity.class).getStringExtra("account"));
    }

    /** The consultation the follow-up fu2 of 钱病人 opened ends: its invited doctor is done. */
    private void endConsultation() {
        // Writes status "3" as a string into the first member of consultation c4.
        server.store().find("consultations", "id", "c4").getJSONArray("members").getJSONObject(0).put("status", "3");
    }

    @Test
    public void theFollowUpEndsOnceItsConsultationIsOverWithTheAdviceAndATip() throws Exception {
        openHome();
        YbP2PMessageActivity chat = openChat("imp2002");
        // While the patient's referral waits, then while the consultation goes on, the follow-up cannot end.
        chat.findViewById(R.id.btn_noty_finish).performClick();
        // The first attempt is refused with a toast while referral ref1 is still pending.
        waitFor(() -> "转诊正在继续".equals(ShadowToast.getTextOfLatestToast()));
        // Setting ref1 to status "1" moves the refusal on to the consultation check.
        server.store().find("referrals", "refId", "ref1").put("status", "1");
        chat.findViewById(R.id.btn_noty_finish).performClick();
        waitFor(() -> "会诊正在继续".equals(ShadowToast.getTextOfLatestToast()));
        // Neither refusal starts a screen.
        assertNull(shadowOf(chat).peekNextStartedActivity());

        endConsultation();
        chat.findViewById(R.id.btn_noty_finish).performClick();
        // The completion form is started only after the server reports that the consultation has
        // ended.
        waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        ShadowActivity.IntentForResult complete = startedForResult(chat, CompleteConsultActivity.class);
        assertEquals("fu2", complete.intent.getStringExtra("bizId"));
        assertEquals("p2002", complete.intent.getStringExtra("uid"));
        assertEquals("钱病人", complete.intent.getStringExtra("name"));

        // What the completion form (tested on its own) hands back.
        shadowOf(chat).receiveResult(complete.intent, Activity.RESULT_OK, new Intent().putExtra("advice", "低盐饮食")
                .putExtra("rType", 5).putExtra("systime", "20261216080000000"));
        shadowOf(Looper.getMainLooper()).idle();
        // The handed-back advice is sent first, followed by the completion tip message.
        assertEquals("[低盐饮食, " + chat.getString(R.string.im_msg_complete_sz) + "]", rows(chat).toString());
        // The latest message of the first recent contact carries notify=true in its remote
        // extension.
        assertEquals(Boolean.TRUE, ((IMMessage) im.queryMessageListByUuidBlock(List.of(im.queryRecentContactsBlock().get(0)
                .getRecentMessageId())).get(0)).getRemoteExtension().get("notify"));
        assertEquals(View.GONE, panel(chat).getVisibility());
        // Once the follow-up is complete, the chat's panel is hidden and the account's consult
        // type drops to 0.
        assertEquals(0, RecentContactManager.getInstance().getConsultType("imp2002"));
    }

    @Test
    public void theChatStartsAConsultationAndAVisitRecommendsADoctorAndOpensTheHealthRecord() throws Exception {
        // Runs before openHome, so the chat loads with the consultation already ended.
        endConsultation();
        openHome();
        YbP2PMessageActivity chat = openChat("imp2002");
        chat.findViewById(R.id.tvStartHZ).performClick();
        waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        // The consultation picker receives the follow-up fu2 and the patient p2002.
        Intent consultation = next(chat, SelectDoctorActivity.class);
        assertEquals("fu2", consultation.getStringExtra("bizId"));
        assertEquals("p2002", consultation.getStringExtra("uid"));

        // A visit is booked only once the patient's coming one is over.
        chat.findViewById(R.id.tvStartMZ).performClick();
        // The first visit request is refused because the store's booking b4 is not finished yet.
        waitFor(() -> "该患者已有未完成的门诊预约".equals(ShadowToast.getTextOfLatestToast()));
        // Setting b4 to status "0" lets the next click open the booking form.
        server.store().find("orgBooks", "id", "b4").put("status", "0");
        chat.findViewById(R.id.tvStartMZ).performClick();
        waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent face = next(chat, AddBookMzActivity.class);
        assertEquals("p2002", face.getStringExtra("patientId"));
        assertEquals("钱病人", face.getStringExtra("patientName"));

        chat.findViewById(R.id.tvRecommendZZ).performClick();
        ShadowActivity.IntentForResult recommend = startedForResult(chat, SelectRecommendDoctorActivity.class);
        // The doctor the picker (tested on its own) hands back.
        DoctorProfile doctor = new DoctorProfile();
        doctor.setId("d1003");
        doctor.setName("张医生");
        // The doctor handed back sends a card message and records a recommendation on the server.
        shadowOf(chat).receiveResult(recommend.intent, Activity.RESULT_OK, new Intent().putExtra("doctor_bean", doctor));
        waitFor(() -> !rows(chat).isEmpty());
        assertEquals("p2002", server.store().list("recommendations").getJSONObject(0).getString("patientId"));
        assertEquals(chat.getString(R.string.yb_card_msg, "张医生"), rows(chat).get(0));
        RecyclerView messages = (RecyclerView) ((ViewGroup) chat.findViewById(R.id.messageActivityLayout)).getChildAt(0);
        // The card is the only row, so it is tapped at index 0.
        tap(messages, messages.getChildAt(0));
        Intent card = next(chat, DoctorInfoActivity.class);
        // The card carries the recommended doctor, so the profile opens with id d1003.
        assertEquals("d1003", ((DoctorProfile) card.getSerializableExtra("doctor_bean")).getId());

        // tvRight opens the patient's health record; it is also the control openChat waits on.
        chat.findViewById(R.id.tvRight).performClick();
        Intent record = next(chat, HealthRecordHomeActivity.class);
        assertEquals("p2002", record.getStringExtra("patientId"));
    }

    @Test
    public void aTemplateReplyIsSentAndACancelledPickSendsNothing() throws Exception {
        openHome();
        YbP2PMessageActivity chat = openChat("imp2002");
        action(chat, R.string.input_panel_template).performClick();
        ShadowActivity.IntentForResult pick = startedForResult(chat, TemplateReplyActivity.class);
        // A cancelled pick returns no data and must add no row.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        action(chat, R.string.input_panel_template).performClick();
        pick = startedForResult(chat, TemplateReplyActivity.class);
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("content", "请描述一下您最近的症状和用药情况。"));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the template chosen in the second pick appears, which shows the cancelled pick sent
        // nothing.
        assertEquals("[请描述一下您最近的症状和用药情况。]", rows(chat).toString());
    }

    @Test
    public void aCallOpensTheCallScreenAndWhileItLastsTheConsultCannotEnd() throws Exception {
        openHome();
        YbP2PMessageActivity chat = openChat("imp2002");
        // The same checks run for the audio and the video call action in turn.
        for (int type : new int[] {R.string.input_panel_audio_call, R.string.input_panel_video_call}) {
            action(chat, type).performClick();
            ActivityController<AVChatActivity> call = Robolectric.buildActivity(AVChatActivity.class,
                    next(chat, AVChatActivity.class)).setup();
            // The call screen's first content view; its first child shows the callee's name and
            // its second child is clicked below to end the call.
            ViewGroup screen = (ViewGroup) ((ViewGroup) call.get().findViewById(android.R.id.content)).getChildAt(0);
            assertEquals("钱病人", ((TextView) screen.getChildAt(0)).getText().toString());
            chat.findViewById(R.id.btn_noty_finish).performClick();
            // While a call lasts, ending the consult is refused with the busy toast and no screen
            // starts.
            assertEquals(chat.getString(R.string.avchat_local_call_busy), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(chat).getNextStartedActivity());

            screen.getChildAt(1).performClick();
            // The click finishes the call screen; destroy then clears the call profile's account,
            // so the next loop pass starts with no call.
            assertTrue(call.get().isFinishing());
            call.destroy();
            assertNull(AVChatProfile.getInstance().getAccount());
        }
    }

    @Test
    public void anUncertifiedDoctorIsAskedToCompleteHisProfileInsteadOfAskingAFriend() throws Exception {
        // The d1001 doctor record gets status "1" before login, so the app loads it that way.
        server.store().find("doctors", "uid", "d1001").put("status", "1");
        openHome();
        // the profile a recommended doctor's card in the chat opens (as above)
        DoctorProfile doctor = new DoctorProfile();
        doctor.setId("d1003");
        doctor.setName("张医生");
        DoctorInfoActivity info = Robolectric.buildActivity(DoctorInfoActivity.class,
                new Intent(app, DoctorInfoActivity.class).putExtra("doctor_bean", doctor)).setup().get();
        // Waits until the add button can be clicked, which happens only after the profile screen
        // has loaded its state.
        waitFor(() -> info.findViewById(R.id.btn_add_doctor).isEnabled() && info.findViewById(R.id.btn_add_doctor).getVisibility() == View.VISIBLE);
        // Drops what the profile screen started while it was loading, so the null check below only
        // covers the click.
        forgetStarted(info);
        info.findViewById(R.id.btn_add_doctor).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(info.getString(R.string.complete_info_dialog_content),
                ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        // The click shows a dialog instead of starting a screen.
        assertNull(shadowOf(info).getNextStartedActivity());
        dialog.findViewById(R.id.b_positive).performClick();
        // Confirming the dialog opens the profile completion form.
        assertEquals(StairCompleteDoctorInfoActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTriageSessionGoesUnderItsGroupsRowAndEndsThere() throws Exception {
        openHome();
        receive("imp2001", "我该挂哪个科");
        YbP2PMessageActivity chat = openChat("imp2001");
        // The sub-bar with tvFinishDY is shown for imp2001's triage session.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.layoutSubDY).getVisibility());
        chat.findViewById(R.id.tvFinishDY).performClick();
        waitFor(() -> panel(chat).getVisibility() == View.GONE);
        // Row 0 is the patient's message; row 1 is the tip that the triage was finished by this
        // doctor.
        assertEquals(chat.getString(R.string.im_msg_complete_dy_to_self), rows(chat).get(1));
        // Finishing sets the patient's chat dialog status to 0 on the server.
        assertEquals(0, server.store().find("chatDialogs", "patientId", "p2001").getIntValue("status"));

        // The overview shows the triage group's row on top; it opens the group's own list.
        RecyclerView sessions = onlineSessions();
        waitFor(() -> sessions.getChildCount() > 0);
        // The triage group's row comes first in the overview list, in place of the single patient.
        assertEquals(home.getString(R.string.msg_dy), text(sessions.getChildAt(0), R.id.tv_nickname));
        tap(sessions, sessions.getChildAt(0));
        YbSessionListActivity group = follow(home, YbSessionListActivity.class);
        assertEquals(home.getString(R.string.msg_dy), text(group.getWindow().getDecorView(), R.id.tvTitle));
        RecyclerView triage = group.findViewById(R.id.recycler_view);
        waitFor(() -> triage.getChildCount() == 1);
        assertEquals("赵病人", text(triage.getChildAt(0), R.id.tv_nickname));
        // Within the group, the patient's row shows the completed status.
        assertEquals(home.getString(R.string.yb_consult_complete), text(triage.getChildAt(0), R.id.tv_consult_status));
    }

    @Test
    public void aFriendsChatHasNoPatientActionsAndALongPressInTheDoctorContactsDeletesIt() throws Exception {
        openHome();
        receive("imd1002", "王医生，病人转过去了");
        // The chat is opened directly rather than through openChat, because a friend's chat keeps
        // tvRight hidden; the visible panel is waited on instead.
        YbP2PMessageActivity.launch(home, "imd1002", null);
        YbP2PMessageActivity chat = follow(home, YbP2PMessageActivity.class);
        waitFor(() -> panel(chat).getVisibility() == View.VISIBLE);
        assertEquals("李医生", text(chat.getWindow().getDecorView(), R.id.tvTitle));
        assertEquals(View.GONE, chat.findViewById(R.id.tvRight).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.layoutSubTitle).getVisibility());
        List<CharSequence> actions = new ArrayList<>();
        for (int i = 0; i < input(chat, 1).getChildCount(); i++) {
            actions.add(input(chat, 1).getChildAt(i).getContentDescription());
        }
        // The template action belongs only to patient chats.
        assertFalse(actions.contains(chat.getString(R.string.input_panel_template)));

        YbSessionListActivity.start(home, 4);
        YbSessionListActivity contacts = follow(home, YbSessionListActivity.class);
        RecyclerView list = contacts.findViewById(R.id.recycler_view);
        // The contacts list started with 4 shows two rows here, and the friend is the second.
        waitFor(() -> list.getChildCount() == 2);
        View row = list.getChildAt(1);
        assertEquals("李医生", text(row, R.id.tv_nickname));
        assertEquals(View.GONE, row.findViewById(R.id.tv_consult_status).getVisibility());
        long now = SystemClock.uptimeMillis();
        // A down event with no matching up, followed by 1 s of idling, goes past the long-press
        // timeout and opens the row's menu.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, row.getLeft() + 10, row.getTop() + 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The menu's first item deletes the contact.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        // Deleting also removes the conversation from the messaging service's recent contacts.
        assertTrue(im.queryRecentContactsBlock().isEmpty());
    }

    @Test
    public void aTipSayingTheChatChangedMakesTheChatAskTheServerAgain() throws Exception {
        openHome();
        YbP2PMessageActivity chat = openChat("imp2002");
        // The follow-up was ended elsewhere; the other side's tip says so.
        server.store().find("chatDialogs", "patientId", "p2002").put("status", 0);
        IMMessage tip = MessageBuilder.createTipMessage("imp2002", SessionTypeEnum.P2P);
        tip.setContent(chat.getString(R.string.im_msg_complete_sz));
        // Remote extension of the incoming tip: notify=true marks it as a status tip, and cType is
        // 1. The entries are copied from Map.of into a HashMap, so the message holds a mutable
        // map.
        tip.setRemoteExtension(new HashMap<>(Map.of("notify", true, "cType", 1)));
        im.receive(tip);
        // the panel goes at once; the rest when the server has answered
        waitFor(() -> RecentContactManager.getInstance().getConsultType("imp2002") == 0);
        assertEquals(View.GONE, panel(chat).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.layoutSubTitle).getVisibility());
    }
}
