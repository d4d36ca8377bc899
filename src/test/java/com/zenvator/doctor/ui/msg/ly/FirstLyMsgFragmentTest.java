/*
 * Follows a leave message from the first home tab. The test gives stored message ly1 a picture
 * path, opens page 1 of the tab's pager, taps the message, opens the patient's messages and taps
 * reply. The reply screen must show the picture and start PhotoPreviewActivity when the picture is
 * clicked. Sending typed text must store it as ly1's replyContent, and once the result is handed
 * back, the messages screen must show it.
 */
package com.zenvator.doctor.ui.msg.ly;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import androidx.viewpager.widget.ViewPager;

import com.zenvator.doctor.HomeActivity;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.ui.msg.MsgScreenTest;
import com.zenvator.doctor.ui.msg.Screens;
import com.zenvator.photopicker.PhotoPreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstLyMsgFragmentTest extends MsgScreenTest {

    @Test
    public void aLeaveMessageWithAPictureIsAnsweredFromThePatientsMessages() throws Exception {
        // The picture path is set on the server record before HomeActivity is built.
        record("leaveMessages", "id", "ly1").put("leavePicture", "ly/ly1.jpg");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(0);
        // The pager belongs to the tab's fragment, so the test waits for it before setting its
        // page.
        waitFor(() -> home.findViewById(R.id.viewPager) != null);
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(1);
        Screens.tap(home, "最近血压偏高怎么办");
        SecondLyMsgActivity messages = Screens.next(home);
        Screens.tap(messages, "回复");
        ReplyLyMsgActivity reply = Screens.next(messages);

        View picture = reply.findViewById(R.id.iv_img);
        assertEquals(View.VISIBLE, picture.getVisibility());
        picture.performClick();
        Intent preview = shadowOf(reply).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());

        Screens.type(reply, "按时服药");
        Screens.tap(reply, "回复");
        waitFor(reply::isFinishing);
        assertEquals("按时服药", record("leaveMessages", "id", "ly1").getString("replyContent"));
        returnTo(messages, reply);
        Screens.shown(messages, "我的回复：按时服药");
    }
}
