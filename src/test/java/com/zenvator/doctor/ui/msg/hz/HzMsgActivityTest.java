/*
 * Checks the answers to a consultation on the screen opened with bizType 3, reading results from
 * the first member of stored consultation c1. Accepting acts on the list itself. Replying and
 * refusing go through answer, which taps the row's button, types on the next screen, clicks its
 * right title button, waits for it to finish and hands its result back. The stored status is
 * expected to be 1 after accepting, 3 after a reply with its suggestion, and 2 after a refusal
 * with its messRefuse.
 */
package com.zenvator.doctor.ui.msg.hz;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.ui.msg.MsgScreenTest;
import com.zenvator.doctor.ui.msg.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HzMsgActivityTest extends MsgScreenTest {

    private JSONObject me() {
        return record("consultations", "id", "c1").getJSONArray("members").getJSONObject(0);
    }

    /** Answers the consultation on ModifyHzActivity through the row's button and returns to the list. */
    private HzMsgActivity answer(String button, String text) throws Exception {
        HzMsgActivity screen = open(HzMsgActivity.class, 3);
        Screens.tap(screen, button);
        Activity modify = Screens.next(screen);
        Screens.type(modify, text);
        modify.findViewById(R.id.tvRight).performClick();
        waitFor(modify::isFinishing);
        returnTo(screen, modify);
        return screen;
    }

    @Test
    public void acceptingAConsultationMarksTheDoctorAccepted() throws Exception {
        HzMsgActivity screen = open(HzMsgActivity.class, 3);
        Screens.tap(screen, "接受");

        Screens.shown(screen, "您已接受会诊邀请");
        assertEquals("1", me().getString("status"));
    }

    @Test
    public void aReplySendsTheOpinion() throws Exception {
        HzMsgActivity screen = answer("回复", "建议继续观察");

        Screens.shown(screen, "您已回复会诊意见\n\n回复内容：建议继续观察");
        assertEquals("3", me().getString("status"));
        assertEquals("建议继续观察", me().getString("suggestion"));
    }

    @Test
    public void aRefusalSendsTheReason() throws Exception {
        HzMsgActivity screen = answer("拒绝", "不在专业范围");

        Screens.shown(screen, "您已拒绝会诊邀请");
        assertEquals("2", me().getString("status"));
        assertEquals("不在专业范围", me().getString("messRefuse"));
    }
}
