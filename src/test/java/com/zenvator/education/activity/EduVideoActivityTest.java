/*
 * Tests EduVideoActivity opened as a reader reaches it, from an ArticleListFragment for column
 * col3, against the ServerTest store. It covers playback, liking, collecting, commenting,
 * rewarding, the complete-your-profile gate for commenting, and the volume after playback ends.
 * Screens the video starts are built by hand from the recorded intents, and their results are fed
 * back with receiveResult.
 */
package com.zenvator.education.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.ServerTest;
import app.model.ArticleColumn;

import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.zenvator.education.R;
import com.zenvator.ui.article.ArticleListFragment;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EduVideoActivityTest extends ServerTest {

    @Before
    public void logIn() throws Exception {
        login("123456");
    }

    private static <T extends Activity> T start(Intent intent, Class<T> type) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the video article from its column's list, as a reader taps it. */
    private EduVideoActivity openFromList(String articleId) throws Exception {
        // A bare FragmentActivity hosts the list, so the tap's startActivity is recorded on
        // `host`.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ArticleColumn column = new ArticleColumn();
        column.setColumnId("col3");
        Bundle args = new Bundle();
        args.putSerializable("articleColumn", column);
        ArticleListFragment fragment = new ArticleListFragment();
        fragment.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView list = fragment.getView().findViewById(R.id.list);
        // Waits until rows beyond the headers arrive; the scan below skips the headers, and if no
        // row matches, no activity is started.
        waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            if (articleId.equals(((app.model.Article) list.getItemAtPosition(i)).getArticleId())) {
                list.performItemClick(null, i, i);
            }
        }
        return start(shadowOf(host).getNextStartedActivity(), EduVideoActivity.class);
    }

    @Test
    public void videoPlaysAndIsLikedCollectedCommentedAndRewarded() throws Exception {
        EduVideoActivity video = openFromList("a5");
        View play = video.findViewById(R.id.edu_iv_pause);
        // The seek bar is enabled once the player is ready; pressing the pause icon then starts
        // playback, showing edu_iv_play and hiding the placeholder.
        waitFor(() -> video.findViewById(R.id.edu_sb_video_current_position).isEnabled());
        play.performClick();
        assertEquals(View.VISIBLE, video.findViewById(R.id.edu_iv_play).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.edu_iv_place_holder).getVisibility());

        ListView list = video.findViewById(R.id.edu_lv);
        list.findViewById(R.id.iv_pride).performClick();
        // The like is checked on the server as d1001 appearing in the article's prideUsers.
        waitFor(() -> server.store().find("articles", "articleId", "a5").getJSONArray("prideUsers").contains("d1001"));
        video.findViewById(R.id.edu_tv_collect).performClick();
        waitFor(() -> server.store().list("articleStores").size() == 2);

        video.findViewById(R.id.edu_tv_input).performClick();
        // The comment screen is started for a result, and its result is delivered with code 200,
        // which makes the shown comment count read 1.
        Intent toComment = shadowOf(video).getNextStartedActivityForResult().intent;
        EduPublicCommentActivity comment = start(toComment, EduPublicCommentActivity.class);
        ((EditText) comment.findViewById(R.id.edu_et)).setText("讲得清楚");
        comment.findViewById(R.id.tvRight).performClick();
        waitFor(comment::isFinishing);
        shadowOf(video).receiveResult(toComment, 200, shadowOf(comment).getResultIntent());
        assertEquals("1", ((TextView) video.findViewById(R.id.edu_tv_comment_count)).getText().toString());
        assertTrue(server.store().list("articleComments").stream().anyMatch(c -> "讲得清楚".equals(((com.alibaba.fastjson.JSONObject) c).getString("content"))));

        video.findViewById(R.id.edu_iv_more_portrait).performClick();
        // The reward action sits in a popup opened by the more button. The amount is entered only
        // after the balance has loaded, and a reward of 5 is expected to leave the server balance
        // at 95.00.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_education_monkey).performClick();
        EduGiveMonkeyActivity reward = start(shadowOf(video).getNextStartedActivity(), EduGiveMonkeyActivity.class);
        waitFor(() -> ((TextView) reward.findViewById(R.id.tv_money_count)).length() > 0);
        ((EditText) reward.findViewById(R.id.et_money)).setText("5");
        reward.findViewById(R.id.btn_ok).performClick();
        waitFor(reward::isFinishing);
        assertEquals("95.00", server.store().user("d1001").getString("balance"));
    }

    @Test
    public void anIncompleteProfileIsAskedToCompleteItBeforeCommenting() throws Exception {
        // The local userStatus is set to "1" and the article's author becomes the organisation
        // org1 with authorType 3.
        config.saveString("userStatus", "1");
        server.store().find("articles", "articleId", "a5").fluentPut("authorType", 3).put("authorId", "org1");
        EduVideoActivity video = openFromList("a5");
        waitFor(() -> video.findViewById(R.id.edu_sb_video_current_position).isEnabled());
        video.findViewById(R.id.edu_tv_input).performClick();

        // Tapping the comment input starts nothing. Every shown dialog is searched for one still
        // showing the complete_info_dialog_content text.
        assertEquals(null, shadowOf(video).getNextStartedActivity());
        String prompt = video.getString(com.zenvator.doctor.gyt.R.string.complete_info_dialog_content);
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> {
            ArrayList<View> found = new ArrayList<>();
            dialog.getWindow().getDecorView().findViewsWithText(found, prompt, View.FIND_VIEWS_WITH_TEXT);
            return dialog.isShowing() && !found.isEmpty();
        }));
        // The author row of an org's video opens the org's page under its name.
        video.findViewById(R.id.rl_view).performClick();
        assertEquals("一联体", shadowOf(video).getNextStartedActivity().getStringExtra("name"));
    }

    @Test
    public void aVideoPlayedToItsEndKeepsItsSound() throws Exception {
        EduVideoActivity video = openFromList("a5");
        waitFor(() -> video.findViewById(R.id.edu_sb_video_current_position).isEnabled());
        // The player is read from the activity's private field, so the volume can be compared
        // after playback has run to its end.
        AliyunVodPlayer player = ReflectionHelpers.getField(video, "player");
        int volume = player.getVolume();
        video.findViewById(R.id.edu_iv_pause).performClick();
        // Idling one second past AliyunVodPlayer.DURATION lets playback reach its end before the
        // volume is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AliyunVodPlayer.DURATION + 1000));

        assertEquals(volume, player.getVolume());
    }
}
