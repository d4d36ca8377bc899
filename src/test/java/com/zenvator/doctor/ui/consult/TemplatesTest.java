/*
 * Exercises template picking and editing against the fake server. The tests cover choosing an
 * advice template, sending reply templates from the chat input, the reply-template screen without
 * network, and saving edited templates. Picking goes through pickFirst, which waits for a list to
 * load and clicks its first row. The reply-template screen keeps its lists in ViewPager tabs,
 * reached through page. The chat test wires a real InputPanel to a recording proxy, so sent
 * messages land in a plain list.
 */
package com.zenvator.doctor.ui.consult;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import app.ServerTest;

import com.alibaba.fastjson.JSONObject;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.ModuleProxy;
import com.netease.nim.uikit.business.session.module.input.InputPanel;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zenvator.adapter.TabPagerAdapter;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.ui.center.TemplateSettingActivity;
import com.zenvator.nim.TemplateReplyAction;
import com.zenvator.widget.EmptyLayout;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TemplatesTest extends ServerTest {

    @Before
    public void logIn() throws Exception {
        login("123456");
    }

    /** Waits for the list to fill, taps its first row and returns the "content" handed back. */
    private static String pickFirst(Activity activity, ListView list) throws Exception {
        waitFor(() -> list.getAdapter().getCount() > 0);
        // Clicks the row view built by the adapter itself, with position and id 0. The result code
        // is checked right after, so the screen must set RESULT_OK synchronously on the click.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getStringExtra("content");
    }

    @Test
    public void anAdviceTemplateIsPicked() throws Exception {
        Activity activity = Robolectric.buildActivity(TemplateSelectActivity.class).setup().get();
        assertEquals("建议您到医院做进一步检查。", pickFirst(activity, activity.findViewById(R.id.list)));
    }

    private static ListView page(Activity activity, int tab) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        pager.setCurrentItem(tab);
        // getTab returns the tab's fragment, and the list is found inside that fragment's view,
        // which must already exist.
        return ((TabPagerAdapter) pager.getAdapter()).getTab(tab).getView().findViewById(R.id.list);
    }

    @Test
    public void theChatInputOpensReplyTemplatesAndSendsTheOnePicked() throws Exception {
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        List<IMMessage> sent = new ArrayList<>();
        // A dynamic proxy stands in for the chat module. Calls to sendMessage append their message
        // to sent, and every other call returns null.
        ModuleProxy proxy = (ModuleProxy) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ModuleProxy.class},
                (p, method, args) -> method.getName().equals("sendMessage") ? sent.add((IMMessage) args[0]) : null);
        LinearLayout root = new LinearLayout(chat);
        InputPanel panel = new InputPanel(new Container(chat, "imp2002", SessionTypeEnum.P2P, proxy), root,
                Collections.singletonList(new TemplateReplyAction()));
        ((ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(chat).getNextStartedActivityForResult();

        // Each pass opens a fresh template screen from the same intent, picks the first row of tab
        // 0 and then tab 1, and feeds the choice back to the panel with the original request code.
        // That yields two sent messages in tab order.
        for (int tab = 0; tab < 2; tab++) {
            Activity templates = Robolectric.buildActivity(TemplateReplyActivity.class, opened.intent).setup().get();
            String content = pickFirst(templates, page(templates, tab));
            panel.onActivityResult(opened.requestCode, Activity.RESULT_OK, new Intent().putExtra("content", content));
        }
        assertEquals("[您好，已为您预约，请按时就诊。, 请描述一下您最近的症状和用药情况。]",
                sent.stream().map(IMMessage::getContent).collect(Collectors.toList()).toString());
        // The session id comes from the Container built above.
        assertEquals("imp2002", sent.get(0).getSessionId());
    }

    @Test
    public void withoutNetworkTheSettingsStayClosedAndTheEmptyViewRetries() throws Exception {
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // Clearing the active network makes the app see no connection; the original info was saved
        // so it can be restored later.
        shadowOf(network).setActiveNetworkInfo(null);
        Activity activity = Robolectric.buildActivity(TemplateReplyActivity.class).setup().get();
        // Idling the main looper runs the work posted during setup before the tap.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tvRight).performClick();
        // Nothing may be started while offline; the failure toast is the only expected effect.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.yb_net_connect_failure_toast), ShadowToast.getTextOfLatestToast());

        shadowOf(network).setActiveNetworkInfo(connected);
        ListView list = page(activity, 0);
        // The empty view is looked up in the list's parent, as a sibling of the list.
        EmptyLayout empty = ((View) list.getParent()).findViewById(R.id.emptyLayout);
        // the "network unavailable" text: the last one in the empty view
        ViewGroup hint = (ViewGroup) ((ViewGroup) empty.getChildAt(0)).getChildAt(0);
        // With the network back, tapping that hint must reload, and the list filling shows the
        // retry fetched data.
        hint.getChildAt(hint.getChildCount() - 1).performClick();
        waitFor(() -> list.getAdapter().getCount() > 0);
    }

    @Test
    public void replyTemplatesAreSaved() throws Exception {
        Activity activity = Robolectric.buildActivity(TemplateSettingActivity.class).setup().get();
        ViewGroup booking = activity.findViewById(R.id.ll_yuyue);
        EditText first = booking.findViewById(R.id.et_templat1);
        // The first field fills only after the templates load; editing before that would race the
        // load.
        waitFor(() -> first.length() > 0);
        first.setText("已为您预约，请带好病历。");
        ((EditText) activity.findViewById(R.id.ll_zixun).findViewById(R.id.et_templat2)).setText("请注意休息。");
        activity.findViewById(R.id.tvRight).performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JSONObject tp1 = server.store().find("templates", "id", "tp1");
        assertEquals("已为您预约，请带好病历。", tp1.getString("content"));
        // Keeps only type 2 templates with non-empty content, in store order; the second entry is
        // the text just typed into the ll_zixun block.
        assertEquals("[建议您到医院做进一步检查。, 请注意休息。]", server.store().list("templates").stream().map(t -> (JSONObject) t)
                .filter(t -> "2".equals(t.getString("type")) && !t.getString("content").isEmpty())
                .map(t -> t.getString("content")).collect(Collectors.toList()).toString());
    }
}
