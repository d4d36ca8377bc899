/*
 * Drives the article screens under Robolectric against the ServerTest server, logged in before
 * every test, and checks both what the screens show and what the server's store holds afterwards.
 * The helpers start an activity from an intent, tap a RecyclerView row after forcing a layout,
 * call a page bridge method by reflection, send raw touches, and reach the reward screen through
 * the share dialog. Where one screen starts another, the captured intent is replayed into the next
 * activity and its result is fed back with receiveResult, as the platform would.
 */
package com.zenvator.ui.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import app.ServerTest;
import app.model.Article.ArticleCommentBean;
import app.model.ArticleColumn;
import app.util.BroadcastActions;

import com.zenvator.library.R;
import com.zenvator.photopicker.PhotoPreviewActivity;

import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArticleScreensTest extends ServerTest {

    /**
     * Every test needs a logged-in session, and the assertions below read the store record of user
     * d1001 to see what the screens changed.
     */
    @Before
    public void logIn() throws Exception {
        login("123456");
    }

    /**
     * setClass retargets the given intent, so an empty one or one captured from
     * getNextStartedActivity can be replayed; setup() runs create, start and resume, so the
     * returned activity already has its views.
     */
    private <T extends Activity> T start(Intent intent, Class<T> type) {
        return Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get();
    }

    /**
     * A RecyclerView makes no view holders until it is measured and laid out, so without these two
     * calls findViewHolderForAdapterPosition returns null and the click throws.
     */
    private static void tapItem(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void managedColumnsAreSavedOnBack() throws Exception {
        // The adapter reports editable once the columns have loaded, so the counts are read only
        // after that.
        ArticleColumnActivity activity = start(new Intent(), ArticleColumnActivity.class);
        RecyclerView mine = activity.findViewById(R.id.rv_my_column);
        RecyclerView more = activity.findViewById(R.id.rv_more_column);
        waitFor(() -> ((ArticleColumnAdapter) mine.getAdapter()).isEditable());
        assertEquals(3, mine.getAdapter().getItemCount());

        // Tapping row 0 of my columns moves it across, which leaves the other list holding one
        // column.
        tapItem(mine, 0);
        assertEquals(1, more.getAdapter().getItemCount());
        activity.onBackPressed();
        waitFor(activity::isFinishing);

        // Back press saves the remaining two in order, both on the server and in the local config
        // under myColumn.
        assertEquals(List.of("col2", "col3"), server.store().user("d1001").getJSONArray("articleColumns"));
        List<String> cached = new ArrayList<>();
        for (ArticleColumn column : config.getColumnsByType("myColumn")) {
            cached.add(column.getColumnId());
        }
        assertEquals(List.of("col2", "col3"), cached);
    }

    /** What the page's script calls on a bridge the screen hands the WebView (which runs no script here). */
    private static void js(WebView view, String bridge, String method, String arg) throws Exception {
        // getMethod finds only a public method taking exactly one String, and setAccessible lets
        // invoke reach it even when the bridge's own class is not public.
        Object target = shadowOf(view).getJavascriptInterface(bridge);
        Method m = target.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        m.invoke(target, arg);
    }

    @Test
    public void readerLikesCollectsCommentsAndRewards() throws Exception {
        // With no favourites stored, the non-empty wait after the collect tap proves that the tap
        // added one.
        server.store().list("articleStores").clear();
        String picture = server.baseUrl() + "oss/articlePic/p.png";
        // The article body gets one picture served by the test server, so the tap below has a URL
        // that the page holds.
        server.store().find("articles", "articleId", "a2").put("content", "<p><img src=\"" + picture + "\"></p>");
        ArticleTextActivity activity = start(new Intent().putExtra("articleId", "a2"), ArticleTextActivity.class);
        ListView comments = activity.findViewById(R.id.list);
        // The list holds exactly one comment past its headers before anything is added.
        waitFor(() -> comments.getAdapter().getCount() == comments.getHeaderViewsCount() + 1);
        // The page's script hands the bridge the page, then a tapped picture: it opens the preview.
        WebView page = activity.findViewById(R.id.webview);
        // The page's HTML is fetched from the URL the WebView was given, because no script runs to
        // pass it on.
        js(page, "local_obj", "showSource", new String(new URL(shadowOf(page).getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8));
        js(page, "imageListener", "startShowImageActivity", picture);
        assertEquals(PhotoPreviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Row 0 of rv_share counts as a like once d1001 appears in the article's prideUsers.
        tapItem(activity.findViewById(R.id.rv_share), 0);
        waitFor(() -> server.store().find("articles", "articleId", "a2").getJSONArray("prideUsers").contains("d1001"));
        activity.findViewById(R.id.iv_collect).performClick();
        waitFor(() -> !server.store().list("articleStores").isEmpty());

        activity.findViewById(R.id.tv_comment).performClick();
        // The same intent is replayed and later handed to receiveResult, so the result matches the
        // request that started the comment screen.
        Intent toComment = shadowOf(activity).getNextStartedActivityForResult().intent;
        ArticleCommentActivity commentScreen = start(toComment, ArticleCommentActivity.class);
        ((EditText) commentScreen.findViewById(R.id.et_comment)).setText("写得很好");
        commentScreen.findViewById(R.id.ivRight).performClick();
        waitFor(commentScreen::isFinishing);
        shadowOf(activity).receiveResult(toComment, Activity.RESULT_OK, shadowOf(commentScreen).getResultIntent());
        // The new comment shows as the first row after the headers.
        assertEquals("写得很好", ((ArticleCommentBean) comments.getItemAtPosition(comments.getHeaderViewsCount())).getContent());
        // A change to the article (here its favourite dropped elsewhere) reloads it: the comments are replaced, not repeated.
        server.store().list("articleStores").clear();
        app.sendBroadcast(new Intent(BroadcastActions.ARTICLE_CHANGE).putExtra("articleId", "a2"));
        waitFor(() -> !((Checkable) activity.findViewById(R.id.iv_collect)).isChecked());
        // After the reload the list has the earlier comment and the new one, each once, so headers
        // plus 2.
        assertEquals(comments.getHeaderViewsCount() + 2, comments.getAdapter().getCount());

        // The balance starts at 100.00 (100.01 is refused below, and 100 leaves 0.00), so the
        // default reward takes it to 99.00.
        ArticleRewardActivity reward = openReward(activity);
        waitFor(() -> ((android.widget.TextView) reward.findViewById(R.id.tv_blance)).length() > 0);
        reward.findViewById(R.id.btn_reward).performClick();
        waitFor(reward::isFinishing);
        assertEquals("99.00", server.store().user("d1001").getString("balance"));
    }

    /** An org's article: the page links the author as the org (orgdetail), which a doctor's tap doesn't follow. */
    @Test
    public void anOrgAuthorIsLinkedAsTheOrg() throws Exception {
        // fluentPut returns the object, so the put chains; authorType 3 with authorId org2 makes
        // a2 an org's article.
        server.store().find("articles", "articleId", "a2").fluentPut("authorType", 3).put("authorId", "org2");
        ArticleTextActivity activity = start(new Intent().putExtra("articleId", "a2"), ArticleTextActivity.class);
        ListView comments = activity.findViewById(R.id.list);
        waitFor(() -> comments.getAdapter().getCount() > comments.getHeaderViewsCount());
        WebView page = activity.findViewById(R.id.webview);
        String html = new String(new URL(shadowOf(page).getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8);
        // Group 1 is an href of word characters only, group 2 the link text; the first match is
        // taken as the author link.
        Matcher link = Pattern.compile("<a href=\"(\\w+)\">([^<]*)</a>").matcher(html);
        assertTrue(html, link.find());
        assertEquals("二联体", link.group(2));
        // true means the WebView does not load the href itself, and the null check next shows no
        // screen is opened either.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1)));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rewardIsCheckedAgainstTheBalance() throws Exception {
        ArticleTextActivity activity = start(new Intent().putExtra("articleId", "a2"), ArticleTextActivity.class);
        ListView comments = activity.findViewById(R.id.list);
        waitFor(() -> comments.getAdapter().getCount() > comments.getHeaderViewsCount());
        ArticleRewardActivity reward = openReward(activity);
        waitFor(() -> ((android.widget.TextView) reward.findViewById(R.id.tv_blance)).length() > 0);
        // Choosing the other-amount option lets a typed sum in et_money be sent.
        reward.findViewById(R.id.ll_other_money).performClick();
        EditText money = reward.findViewById(R.id.et_money);

        // One cent over the 100.00 balance is refused with the balance toast.
        money.setText("100.01");
        reward.findViewById(R.id.btn_reward).performClick();
        assertEquals(app.getString(R.string.yb_your_balance_not_enough), ShadowToast.getTextOfLatestToast());
        money.setText("0");
        reward.findViewById(R.id.btn_reward).performClick();
        assertEquals(app.getString(R.string.yb_reward_greater_than_zero), ShadowToast.getTextOfLatestToast());
        // A lone point has no digits and gets the enter-an-amount toast rather than the zero one.
        money.setText(".");
        reward.findViewById(R.id.btn_reward).performClick();
        assertEquals(app.getString(R.string.yb_input_amount), ShadowToast.getTextOfLatestToast());
        // None of the refused tries reached the server.
        assertTrue(server.store().list("rewards").isEmpty());

        // A sum equal to the whole balance is accepted and leaves exactly 0.00.
        money.setText("100");
        reward.findViewById(R.id.btn_reward).performClick();
        waitFor(reward::isFinishing);
        assertEquals("0.00", server.store().user("d1001").getString("balance"));
    }

    @Test
    public void favouriteSwipedAwayIsDropped() throws Exception {
        ArticleMyStoreActivity activity = start(new Intent(), ArticleMyStoreActivity.class);
        ListView list = activity.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // EXACTLY specs give the list a fixed 1000 by 1000 size, so the row has real bounds and y
        // falls in its middle.
        int size = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        list.measure(size, size);
        list.layout(0, 0, 1000, 1000);
        float y = list.getChildAt(0).getBottom() / 2f;

        // A 400-pixel swipe left from x 500 to 100, then a tap at x 999 on the row's right edge,
        // removes the favourite from the list and from the server's store.
        touch(list, MotionEvent.ACTION_DOWN, 500, y);
        touch(list, MotionEvent.ACTION_MOVE, 100, y);
        touch(list, MotionEvent.ACTION_UP, 100, y);
        touch(list, MotionEvent.ACTION_DOWN, 999, y);
        touch(list, MotionEvent.ACTION_UP, 999, y);

        waitFor(() -> list.getAdapter().getCount() == 0);
        assertTrue(server.store().list("articleStores").isEmpty());
    }

    private static void touch(ListView list, int action, float x, float y) {
        // Each event is obtained fresh, with down and event time both now and no meta state.
        list.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /**
     * ivRight opens the share dialog; item 3 of its grid starts the reward screen, and getView
     * supplies the child view that performItemClick needs.
     */
    private ArticleRewardActivity openReward(ArticleTextActivity activity) {
        activity.findViewById(R.id.ivRight).performClick();
        GridView menu = ShadowDialog.getLatestDialog().findViewById(R.id.share_dialog_gridview);
        menu.performItemClick(menu.getAdapter().getView(3, null, menu), 3, 3);
        return start(shadowOf(activity).getNextStartedActivity(), ArticleRewardActivity.class);
    }
}
