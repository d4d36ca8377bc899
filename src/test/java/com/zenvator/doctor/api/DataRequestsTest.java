/*
 * Calls the app's request tasks directly against the server after a password login: a doctor
 * search with paging and a name filter, saving an article and reading it back through the list and
 * detail requests, and the code returned when a friend application is sent again. Each task goes
 * through run, and its result carries success, value and httpCode.
 */
package com.zenvator.doctor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.ServerTest;
import app.article.ArticleInfoRequest;
import app.model.Article;

import com.zenvator.doctor.api.article.ArticleSaveTask;
import com.zenvator.doctor.api.article.MyArticleListTask;
import com.zenvator.doctor.api3.DoctorFilterListTask;
import com.zenvator.doctor.model.DoctorProfile;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataRequestsTest extends ServerTest {

    @Before
    public void logIn() throws Exception {
        login("123456");
    }

    /**
     * Passes the page, the page size, two empty filters and the name. An empty name matches every
     * doctor.
     */
    private List<DoctorProfile> doctors(int page, int pageSize, String name) throws Exception {
        DoctorFilterListTask task = new DoctorFilterListTask(app);
        task.setSearchParams(page, pageSize, "", "", name);
        return run(task).value;
    }

    @Test
    public void doctorListPagesAndFilters() throws Exception {
        // With a page size of 1, pages 1 and 2 each hold one doctor with different ids, which
        // shows the page number moves through the results.
        List<DoctorProfile> first = doctors(1, 1, "");
        List<DoctorProfile> second = doctors(2, 1, "");
        assertEquals(1, first.size());
        assertEquals(1, second.size());
        assertTrue(!first.get(0).getId().equals(second.get(0).getId()));

        // The name "李" matches exactly one doctor, 李医生.
        List<DoctorProfile> named = doctors(1, 20, "李");
        assertEquals(1, named.size());
        assertEquals("李医生", named.get(0).getName());
    }

    @Test
    public void aSavedArticleShowsInMyListAndItsDetail() throws Exception {
        Article article = new Article();
        article.setTitle("高血压的日常管理");
        article.setContent("<p>少盐，多运动。</p>");
        ArticleSaveTask save = new ArticleSaveTask(app, true);
        save.submit(article, 2);
        // A successful save writes the article's id back onto the article object, which the list
        // and detail checks below rely on.
        assertTrue(run(save).success);

        MyArticleListTask list = new MyArticleListTask(app);
        list.setQueryParams("", "");
        List<Article> mine = run(list).value;
        // The article just saved comes first in the doctor's own list.
        assertEquals(article.getArticleId(), mine.get(0).getArticleId());
        assertEquals("高血压的日常管理", mine.get(0).getTitle());

        // The detail request returns the HTML content exactly as it was saved.
        ArticleInfoRequest detail = new ArticleInfoRequest(app, 0);
        detail.putArticleId(article.getArticleId());
        assertEquals("<p>少盐，多运动。</p>", run(detail).value.getContent());
    }

    @Test
    public void applyingToAFriendAgainReportsItsOwnCode() throws Exception {
        FriendApplyTask apply = new FriendApplyTask(app);
        apply.sendApply("d1002", "你好");
        // Applying to d1002 again comes back with 2002 in httpCode.
        assertEquals(2002, run(apply).httpCode);
    }
}
