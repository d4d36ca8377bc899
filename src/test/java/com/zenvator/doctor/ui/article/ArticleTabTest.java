/*
 * Robolectric tests of the article tab and the "my articles" screens, run against the fake server
 * whose store each test edits before opening a screen. Every test starts logged in through logIn.
 * openTab opens the home screen on the article tab, and list then finds one column's page and
 * waits for its rows. The helpers ids, position and row read rows past the list's header views,
 * and pull drags the refresh layout. The tests then check page titles, paging, row status and read
 * marks, and which activity each tap starts, by reading the shadow's next started intent.
 */
package com.zenvator.doctor.ui.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.ServerTest;
import app.model.Article;
import app.model.ArticleColumn;
import app.util.BroadcastActions;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenvator.doctor.HomeActivity;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.login.LoginTask;
import com.zenvator.education.activity.EduVideoActivity;
import com.zenvator.ui.article.ArticleColumnActivity;
import com.zenvator.ui.article.ArticleColumnAdapter;
import com.zenvator.ui.article.ArticleListFragment;
import com.zenvator.ui.article.ArticleTextActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ArticleTabTest extends ServerTest {

    /**
     * Kept as a controller rather than an activity so tests can call pause().resume() to make the
     * screens reload; tab stays null until openTab runs, and list() needs it.
     */
    private ActivityController<HomeActivity> home;
    private ArticleHomeFragment tab;

    @Before
    public void logIn() throws Exception {
        // Logs in with login() and then runs LoginTask through run(), so every test opens its
        // screens on a logged-in doctor.
        login("123456");
        run(new LoginTask(app));
    }

    /** Opens home and switches to the article tab, as its tap does; waits for the column pages. */
    private ViewPager openTab() throws Exception {
        // setup() drives the activity through create, start and resume; tab index 3 is the article
        // tab, and idling the main looper for 500 ms lets the tab's fragment transaction finish
        // before the fragment is looked up.
        home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        ((TabHost) home.get().findViewById(android.R.id.tabhost)).setCurrentTab(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        tab = (ArticleHomeFragment) home.get().getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        ViewPager pager = tab.getView().findViewById(R.id.viewPager);
        // The column list arrives from the server asynchronously, so this polls until the pager
        // has at least one page.
        waitFor(() -> pager.getAdapter().getCount() > 0);
        return pager;
    }

    /** The list of the column's page, once it holds rows. */
    private ListView list(String columnId) throws Exception {
        // A ViewPager creates views only for pages near the current one, so a page qualifies only
        // when its argument column matches and its view exists; a far column such as col3 needs
        // setCurrentItem first.
        for (Fragment page : tab.getChildFragmentManager().getFragments()) {
            if (columnId.equals(((ArticleColumn) page.getArguments().get("articleColumn")).getColumnId()) && page.getView() != null) {
                ListView list = page.getView().findViewById(R.id.list);
                // Waits until the list holds at least one row that is not a header.
                waitFor(() -> list.getCount() > list.getHeaderViewsCount());
                return list;
            }
        }
        // Reached when no matching page has a view yet.
        throw new AssertionError("no page of " + columnId);
    }

    private static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        // Starts at the header count so that only Article rows are cast and collected.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            ids.add(((Article) list.getItemAtPosition(i)).getArticleId());
        }
        return ids;
    }

    private static int position(ListView list, String articleId) {
        // An id that is absent makes indexOf return -1, which gives the last header's position;
        // with one header that is position 0, and with no headers it is -1.
        return list.getHeaderViewsCount() + ids(list).indexOf(articleId);
    }

    private static View row(ListView list, String articleId) {
        // Passing a null convertView makes the adapter build a fresh row from its current data, so
        // read marks and status reflect the latest reload.
        return list.getAdapter().getView(position(list, articleId), null, list);
    }

    /** Drags the list's refresh layout down (dy > 0) or up, as a pull does. */
    private static void pull(ListView list, float dy) {
        // The list's grandparent is taken to be the refresh layout. All events share one
        // timestamp: down at y 500, a move by dy, then up; a negative dy drags up to load more,
        // and a positive dy pulls down to refresh.
        View layout = (View) list.getParent().getParent();
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 500, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 500 + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 500 + dy, 0));
    }

    @Test
    public void columnsPageTheirArticlesAndTheButtonsOpenTheManagerTheEditorAndMyArticles() throws Exception {
        // 20 more published articles in the first column: a full page, then a page of 2
        JSONObject seed = server.store().find("articles", "articleId", "a1");
        // i runs from 10 to 29, giving 20 copies x10 to x29, each with its own id, title and
        // effect time, and each placed only in col0.
        for (int i = 10; i < 30; i++) {
            JSONObject a = (JSONObject) seed.clone();
            a.fluentPut("articleId", "x" + i).fluentPut("title", "文章" + i).fluentPut("effecttime", "202609" + i + "100000000")
                    .fluentPut("columnList", new JSONArray(List.of("col0")));
            server.store().list("articles").add(a);
        }
        ViewPager pager = openTab();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        // The tab shows these four column pages, in this order.
        assertEquals(List.of("推荐", "临床指南", "病例分享", "医学前沿"), titles);

        ListView list = list("col0");
        // The first page holds 20 rows even though col0 now has more than 20 articles, so the rest
        // must come from paging.
        assertEquals(20, list.getCount() - list.getHeaderViewsCount());
        assertEquals(List.of("a2", "a1"), ids(list).subList(0, 2));
        // Dragging up loads the next page and brings the count from 20 to 22. Pulling down then
        // reloads the first page back to 20, and the HashSet check proves the reload left no
        // duplicate ids.
        pull(list, -300);
        waitFor(() -> list.getCount() - list.getHeaderViewsCount() == 22);
        pull(list, 300);
        waitFor(() -> list.getCount() - list.getHeaderViewsCount() == 20);
        assertEquals(20, new HashSet<>(ids(list)).size());

        // the manager drops the first of my columns; back on the tab, the pages follow
        tab.getView().findViewById(R.id.iv_column_add).performClick();
        // The manager is built from the intent the tab sent, so it opens with that tab's data.
        ArticleColumnActivity manager = Robolectric.buildActivity(ArticleColumnActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();
        RecyclerView mine = manager.findViewById(R.id.rv_my_column);
        // Clicks are ignored until the adapter is editable, and the manual measure and layout make
        // the RecyclerView bind view holders; without them findViewHolderForAdapterPosition
        // returns null.
        waitFor(() -> ((ArticleColumnAdapter) mine.getAdapter()).isEditable());
        mine.measure(0, 0);
        mine.layout(0, 0, 1000, 1000);
        mine.findViewHolderForAdapterPosition(0).itemView.performClick();
        manager.onBackPressed();
        waitFor(manager::isFinishing);
        // Resuming makes the tab reread its columns: 4 pages become 3, and the old third title
        // moves to index 1.
        home.pause().resume();
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("病例分享", pager.getAdapter().getPageTitle(1).toString());

        tab.getView().findViewById(R.id.iv_article_add).performClick();
        // The editor is started for a result; delivering RESULT_OK makes the tab go on to start
        // ArticleMyActivity.
        Intent edit = shadowOf(home.get()).getNextStartedActivityForResult().intent;
        assertEquals(ArticleEditActivity.class.getName(), edit.getComponent().getClassName());
        shadowOf(home.get()).receiveResult(edit, Activity.RESULT_OK, null);
        assertEquals(ArticleMyActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDoctorWithAnIncompleteOrUnreviewedProfileIsToldSoInsteadOfGettingTheEditor() throws Exception {
        // Intents already started by opening home are cleared, so the null check at the end covers
        // only the two clicks.
        openTab();
        View add = tab.getView().findViewById(R.id.iv_article_add);
        shadowOf(home.get()).clearNextStartedActivities();
        // userStatus 1 gets the complete-your-information dialog and 8 gets the not-yet-reviewed
        // dialog, and neither starts the editor.
        config.saveString("userStatus", "1");
        add.performClick();
        assertTrue(dialogSays(R.string.complete_info_dialog_content));
        config.saveString("userStatus", "8");
        add.performClick();
        assertTrue(dialogSays(R.string.no_auditing_note_dialog_content));
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }

    /**
     * Returns true only when the latest dialog is showing and its decor view contains the given
     * string resource's text.
     */
    private boolean dialogSays(int text) {
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, app.getString(text), View.FIND_VIEWS_WITH_TEXT);
        return ShadowDialog.getLatestDialog().isShowing() && !found.isEmpty();
    }

    @Test
    public void myArticlesShowTheirStatusOpenTheirPageAndReloadWhenOneChanges() throws Exception {
        // Giving a5 to doctor d1001 brings the doctor's own list to 4 articles, in the order
        // asserted.
        server.store().find("articles", "articleId", "a5").put("authorId", "d1001");
        ArticleMyActivity mine = Robolectric.buildActivity(ArticleMyActivity.class, new Intent(app, ArticleMyActivity.class)).setup().get();
        ListView list = mine.findViewById(R.id.list);
        waitFor(() -> list.getCount() == 4);
        assertEquals(List.of("a4", "a3", "a5", "a1"), ids(list));
        // Each row's status label follows the article's status; for a1 the label is hidden
        // entirely.
        assertEquals("已下架", ((TextView) row(list, "a4").findViewById(R.id.article_status)).getText().toString());
        assertEquals("草稿", ((TextView) row(list, "a3").findViewById(R.id.article_status)).getText().toString());
        assertEquals(View.GONE, row(list, "a1").findViewById(R.id.article_status).getVisibility());

        // The three rows lead to different screens: a5 starts the video screen for a result with
        // its id extra, the draft a3 starts the editor, and a4 starts the status screen.
        list.performItemClick(row(list, "a5"), position(list, "a5"), 0);
        Intent video = shadowOf(mine).getNextStartedActivityForResult().intent;
        assertEquals("a5", video.getStringExtra("id"));
        assertFalse(Robolectric.buildActivity(EduVideoActivity.class, video).setup().get().isFinishing());

        list.performItemClick(row(list, "a3"), position(list, "a3"), 0);
        assertEquals(ArticleEditActivity.class.getName(), shadowOf(mine).getNextStartedActivityForResult().intent.getComponent().getClassName());

        list.performItemClick(row(list, "a4"), position(list, "a4"), 0);
        Intent toStatus = shadowOf(mine).getNextStartedActivityForResult().intent;
        ArticleStatusActivity status = Robolectric.buildActivity(ArticleStatusActivity.class, toStatus).setup().get();
        // The status screen loads the status from the server, so the test polls for the text.
        waitFor(() -> "已下架".equals(((TextView) status.findViewById(R.id.tv_article_status)).getText().toString()));

        // the article goes back on the shelves; the server's push tells the app it changed
        server.store().find("articles", "articleId", "a4").put("status", 1);
        app.sendBroadcast(new Intent(BroadcastActions.ARTICLE_CHANGE).putExtra("articleId", "a4"));
        waitFor(() -> row(list, "a4").findViewById(R.id.article_status).getVisibility() == View.GONE);
        waitFor(status::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(status).getResultCode());
    }

    @Test
    public void aTextArticleOpensTheReaderAndAVideoTheVideoScreenEachMarkedRead() throws Exception {
        ViewPager pager = openTab();
        ListView texts = list("col0");
        // A null view is passed, and the position counts header rows.
        texts.performItemClick(null, position(texts, "a2"), 0);
        Intent reader = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(ArticleTextActivity.class.getName(), reader.getComponent().getClassName());
        Robolectric.buildActivity(ArticleTextActivity.class, reader).setup();
        // back on the list, which reloads its read marks
        home.pause().resume();
        assertTrue(((Checkable) row(texts, "a2")).isChecked());
        assertFalse(((Checkable) row(texts, "a1")).isChecked());

        // Switching to page 3 without animation makes the pager create that page's view, which
        // list("col3") needs.
        pager.setCurrentItem(3, false);
        ListView videos = list("col3");
        videos.performItemClick(null, position(videos, "a6"), 0);
        Intent video = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(EduVideoActivity.class.getName(), video.getComponent().getClassName());
        Robolectric.buildActivity(EduVideoActivity.class, video).setup();
        home.pause().resume();
        assertTrue(((Checkable) row(videos, "a6")).isChecked());
    }
}
