/*
 * Drives the article editor and its status, reason and classification screens against the server.
 * A 40×30 PNG is registered in a media provider, so the photo picker always has one photo to show.
 * The WebView-based RichEditor runs no page here, so loaded fires onPageFinished by hand, and type
 * reports content through the editor's re-callback URL as its page would. follow and handBack pass
 * intents and results between screens, and uploads land in the server's ossObjects list, where the
 * tests check them by key. The tests cover publishing, draft saving on back, credential expiry and
 * refusal, unreachable storage and link checks.
 */
package com.zenvator.doctor.ui.article;

import static com.zenvator.photopicker.PhotoPickerTest.follow;
import static com.zenvator.photopicker.PhotoPickerTest.handBack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import app.ServerTest;
import app.model.Article;
import app.util.AuthConstants.AuthMode;

import com.alibaba.fastjson.JSONObject;
import com.zenvator.doctor.api.article.MyArticleListTask;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.widget.RichEditor;
import com.zenvator.photopicker.PhotoPickerActivity;
import com.zenvator.photopicker.PhotoPickerTest;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import standin.server.StandinServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArticleEditTest extends ServerTest {

    @Before
    public void loginWithAPhotoOnTheDevice() throws Exception {
        login("123456");
        // Registers PhotoPickerTest's media provider under the MediaStore authority, so the picker
        // queries it.
        Robolectric.setupContentProvider(PhotoPickerTest.MediaProvider.class, MediaStore.AUTHORITY);
        File photo = new File(app.getFilesDir(), "IMG_0.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, photo.getAbsolutePath());
        // The row's DATA column points at the written file; this is how the picker finds the
        // photo.
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** A new article, as ArticleHomeFragment starts the editor. */
    private ArticleEditActivity openNew() {
        return Robolectric.buildActivity(ArticleEditActivity.class, new Intent(app, ArticleEditActivity.class)).setup().get();
    }

    /** The editor's page has loaded (the WebView runs no page here). */
    private static RichEditor loaded(ArticleEditActivity edit) {
        RichEditor editor = edit.findViewById(R.id.et_article_content);
        // Fires onPageFinished with the URL the editor last loaded, as a finished page load would.
        shadowOf(editor).getWebViewClient().onPageFinished(editor, shadowOf(editor).getLastLoadedUrl());
        return editor;
    }

    /** What the editor's page reports when the user has typed: the HTML it now holds. */
    private static void type(RichEditor editor, String html) {
        // The HTML is URI-encoded into the callback URL, in the form the page would use.
        shadowOf(editor).getWebViewClient().shouldOverrideUrlLoading(editor, "re-callback://" + Uri.encode(html));
    }

    private static void clickRow(Dialog dialog, int position) {
        AbsListView list = dialog.findViewById(R.id.select_dialog_listview);
        // performItemClick needs a row view; getView builds one from the adapter, because the
        // dialog's list may not have laid out its children.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Header picture from the picker, uploaded to OSS. */
    private static void pickHeaderPicture(ArticleEditActivity edit) throws Exception {
        chooseHeaderPhoto(edit, R.id.ll_add_big_picture);
        waitFor(() -> edit.findViewById(R.id.rl_big_picture).getVisibility() == View.VISIBLE);
        assertTrue(new File(edit.getFilesDir(), "IMG_0.png").exists());  // the editor deletes the picker's crop, not the user's photo
    }

    /** Takes the first photo for the header picture from the picker that the view opens, and waits for its upload. */
    private static void chooseHeaderPhoto(ArticleEditActivity edit, int viewId) throws Exception {
        edit.findViewById(viewId).performClick();
        // follow builds the activity that the click started.
        PhotoPickerActivity picker = follow(edit, PhotoPickerActivity.class);
        GridView photos = picker.findViewById(com.zenvator.library.R.id.gv_photos);
        shadowOf(photos).populateItems();
        photos.performItemClick(photos.getChildAt(1), 1, 1);  // 0 is the camera
        handBack(edit, picker);
        // The latest dialog after handBack is the upload progress. Its closing means the upload
        // has finished, whether it succeeded or failed.
        Dialog uploading = ShadowDialog.getLatestDialog();
        waitFor(() -> !uploading.isShowing());
    }

    private JSONObject article(String title) {
        // Finds an article by title with a linear scan and returns null when none matches.
        for (Object a : server.store().list("articles")) {
            if (title.equals(((JSONObject) a).getString("title"))) {
                return (JSONObject) a;
            }
        }
        return null;
    }

    private String ossText(String key) {
        JSONObject object = server.store().find("ossObjects", "key", key);
        // The server keeps each object's bytes Base64-encoded in "data"; here they are decoded as
        // UTF-8 text.
        return new String(Base64.getDecoder().decode(object.getString("data")), StandardCharsets.UTF_8);
    }

    @Test
    public void writesAndPublishesAnArticleThatTheServerThenLists() throws Exception {
        ArticleEditActivity edit = openNew();
        RichEditor editor = loaded(edit);
        pickHeaderPicture(edit);
        ((EditText) edit.findViewById(R.id.et_article_title)).setText("夏季高血压用药");
        type(editor, "<p>夏季血压偏低，注意减量。</p>");

        edit.findViewById(R.id.iv_article_link).performClick();
        Dialog link = ShadowDialog.getLatestDialog();
        ((EditText) link.findViewById(R.id.et_url)).setText("https://example.org/guide");
        ((EditText) link.findViewById(R.id.et_alt)).setText("指南");
        link.findViewById(R.id.btn_pos).performClick();
        // The link dialog sends the encoded URL to the page as an RE.insertLink call.
        assertTrue(shadowOf(editor).getLastEvaluatedJavascript().startsWith("RE.insertLink('https%3A%2F%2Fexample.org%2Fguide'"));
        // The JavaScript does not run here, so the HTML the page would hold after inserting the
        // link is reported by hand.
        type(editor, "<p>夏季血压偏低，注意减量。</p><a href=\"https://example.org/guide\">指南</a>");

        edit.findViewById(R.id.rl_classify).performClick();
        ArticleClassifyActivity classify = follow(edit, ArticleClassifyActivity.class);
        GridView doctorColumns = classify.findViewById(R.id.gv_doctor);
        // Three doctor columns load from the server. populateItems then creates the grid's child
        // views, so getChildAt(0) returns a row.
        waitFor(() -> doctorColumns.getAdapter().getCount() == 3);
        shadowOf(doctorColumns).populateItems();
        doctorColumns.getChildAt(0).performClick();
        classify.findViewById(R.id.tv_add_icd).performClick();
        ArticleSearchIcdActivity search = follow(classify, ArticleSearchIcdActivity.class);
        AbsListView icds = search.findViewById(R.id.ll_icd).findViewById(R.id.list);
        waitFor(() -> icds.getAdapter().getCount() == 3);
        icds.performItemClick(icds.getAdapter().getView(0, null, icds), 0, 0);
        // Going back from the search returns the chosen ICD. handBack delivers it to the classify
        // screen, and tvRight there confirms and returns to the editor.
        search.onBackPressed();
        handBack(classify, search);
        classify.findViewById(R.id.tvRight).performClick();
        handBack(edit, classify);
        // The badge is hidden here, but it shows on a reopened draft in the next test.
        assertEquals(View.GONE, edit.findViewById(R.id.iv_badge).getVisibility());

        edit.findViewById(R.id.iv_publish).performClick();
        // Row 0 of the publish dialog publishes, which the server records as status 3.
        clickRow(ShadowDialog.getLatestDialog(), 0);
        waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        JSONObject saved = article("夏季高血压用药");
        assertEquals(3, saved.getIntValue("status"));
        // Only the first column and the first ICD were chosen, so each list holds a single id.
        assertEquals("[\"col1\"]", saved.getJSONArray("columnList").toJSONString());
        assertEquals("[\"i1\"]", saved.getJSONArray("icdList").toJSONString());
        String picture = saved.getString("bigPicture");
        String pictureKey = picture.substring(picture.indexOf("articlePic/"));
        assertEquals("https://" + config.getUserValue("edu_oss_port") + "/" + pictureKey, picture);
        assertNotNull(server.store().find("ossObjects", "key", pictureKey));
        // The article's content field holds the OSS key of the HTML page, and the page wraps the
        // typed HTML in the description div.
        String page = ossText(saved.getString("content"));
        assertTrue(page.contains("<div id=\"yibaoH5Description\"><span class=\"s1\"><p>夏季血压偏低，注意减量。</p><a href=\"https://example.org/guide\">指南</a>"));

        MyArticleListTask list = new MyArticleListTask(app);
        List<Article> mine = run(list).value;
        assertEquals("夏季高血压用药", mine.get(0).getTitle());
        assertEquals(3, mine.get(0).getStatus());
    }

    @Test
    public void savesADraftOnBackAndReopensIt() throws Exception {
        ArticleEditActivity edit = openNew();
        type(loaded(edit), "<p>少食多餐，控制主食。</p>");
        ((EditText) edit.findViewById(R.id.et_article_title)).setText("糖尿病的饮食");
        // Going back with a title and content saves a draft, which the server records as status 2.
        edit.onBackPressed();
        waitFor(edit::isFinishing);
        JSONObject saved = article("糖尿病的饮食");
        assertEquals(2, saved.getIntValue("status"));

        // as ArticleMyActivity opens a draft
        Article draft = new Article();
        draft.setArticleId(saved.getString("articleId"));
        draft.setStatus(2);
        Intent intent = new Intent(app, ArticleEditActivity.class);
        intent.putExtra("article", draft);
        intent.putExtra("articleId", draft.getArticleId());
        ArticleEditActivity again = Robolectric.buildActivity(ArticleEditActivity.class, intent).setup().get();
        RichEditor editor = loaded(again);
        // The draft's content loads into the editor asynchronously, so the test waits for it.
        waitFor(() -> editor.getHtml().contains("<p>少食多餐，控制主食。</p>"));
        assertEquals("糖尿病的饮食", ((TextView) again.findViewById(R.id.et_article_title)).getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_badge).getVisibility());
    }

    @Test
    public void statusPageLeadsToTheReasonWhichEditsTheDraftAgainOrDeletes() throws Exception {
        // as ArticleMyActivity passes a pulled-off article of its list
        Article pulledOff = new Article();
        pulledOff.setArticleId("a4");
        pulledOff.setStatus(0);
        pulledOff.setExpand("配图不清晰，请重新上传后提交");
        Intent intent = new Intent(app, ArticleStatusActivity.class);
        intent.putExtra("article", pulledOff);
        ArticleStatusActivity status = Robolectric.buildActivity(ArticleStatusActivity.class, intent).setup().get();
        // The status page loads the article's H5 detail from the ip_port address with its
        // articleId.
        assertEquals(config.getUserValue("ip_port") + "yibao-h5/viewArticleDetail/?articleId=a4",
                shadowOf((WebView) status.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("已下架", ((TextView) status.findViewById(R.id.tv_article_status)).getText().toString());
        View viewReason = status.findViewById(R.id.tv_article_view_expand);
        // The link to the reason appears only after the page has loaded, so the test waits for it.
        waitFor(() -> viewReason.getVisibility() == View.VISIBLE);

        viewReason.performClick();
        ArticleExpandActivity reason = follow(status, ArticleExpandActivity.class);
        assertEquals("配图不清晰，请重新上传后提交", ((TextView) reason.findViewById(R.id.tv_article_expand)).getText().toString());
        assertEquals("下架原因", ((TextView) reason.findViewById(R.id.tvTitle)).getText().toString());
        reason.findViewById(R.id.btn_edit).performClick();
        ArticleEditActivity edit = follow(reason, ArticleEditActivity.class);
        RichEditor editor = loaded(edit);
        // The server's a4 content contains this sentence, which shows the editor loaded a4.
        waitFor(() -> editor.getHtml().contains("常用降压药分为五大类。"));
        ((EditText) edit.findViewById(R.id.et_article_title)).setText("降压药的选择（修改）");
        edit.onBackPressed();
        waitFor(edit::isFinishing);
        // Results are handed back one screen at a time, from the editor to the reason page and
        // then to the status page, which finishes.
        handBack(reason, edit);
        handBack(status, reason);
        assertTrue(status.isFinishing());
        JSONObject a4 = server.store().find("articles", "articleId", "a4");
        assertEquals("降压药的选择（修改）", a4.getString("title"));
        // The edited article is saved back as a draft with status 2.
        assertEquals(2, a4.getIntValue("status"));
        assertTrue(ossText(a4.getString("content")).contains("常用降压药分为五大类。"));

        intent = new Intent(app, ArticleExpandActivity.class);
        intent.putExtra("article", pulledOff);
        // A fresh reason page is built for the same article to test delete.
        ArticleExpandActivity again = Robolectric.buildActivity(ArticleExpandActivity.class, intent).setup().get();
        again.findViewById(R.id.btn_delete).performClick();
        waitFor(again::isFinishing);
        assertNull(server.store().find("articles", "articleId", "a4"));
    }

    @Test
    public void changingTheHeaderPictureUploadsItUnderItsObjectName() throws Exception {
        ArticleEditActivity edit = openNew();
        loaded(edit);
        pickHeaderPicture(edit);
        String picture = edit.draft.getBigPicture();
        String pictureKey = picture.substring(picture.indexOf("articlePic/"));
        // Clearing the stored objects means the find below can only succeed if the new photo was
        // uploaded again.
        server.store().list("ossObjects").clear();

        chooseHeaderPhoto(edit, R.id.iv_change_big_picture);
        // The changed picture keeps the same URL, so it is uploaded under the same object name.
        assertEquals(picture, edit.draft.getBigPicture());
        assertNotNull(server.store().find("ossObjects", "key", pictureKey));
    }

    @Test
    public void uploadFetchesAFreshCredentialOnceTheOldOneHasExpired() throws Exception {
        ArticleEditActivity edit = openNew();
        RichEditor editor = loaded(edit);
        pickHeaderPicture(edit);
        assertEquals(1, server.store().list("ossCredentials").size());
        // Setting the expiration one second in the past makes the next upload fetch a new
        // credential, which makes two on the server.
        server.store().list("ossCredentials").getJSONObject(0).put("Expiration", Instant.now().minusSeconds(1).toString());

        ((EditText) edit.findViewById(R.id.et_article_title)).setText("术后康复");
        type(editor, "<p>循序渐进。</p>");
        edit.onBackPressed();
        waitFor(edit::isFinishing);
        assertEquals(2, server.store().list("ossCredentials").size());
        assertTrue(ossText(article("术后康复").getString("content")).contains("<p>循序渐进。</p>"));
    }

    @Test
    public void picturesRefusedAgainAfterTheCredentialRetryAreNotTakenAsUploaded() throws Exception {
        ArticleEditActivity edit = openNew();
        RichEditor editor = loaded(edit);
        pickHeaderPicture(edit);
        // The credential has expired and no fresh one can be had, so the retried upload is refused too.
        server.store().list("ossCredentials").getJSONObject(0).put("Expiration", Instant.now().minusSeconds(1).toString());
        // Replaces the credential operation with one that always fails, so no fresh credential can
        // be fetched.
        server.op("security/v40/auth/oss/aliyun", true, AuthMode.NONE, r -> {
            throw new StandinServer.Fail("IB9001", "凭证服务不可用");
        });

        edit.findViewById(R.id.iv_delete_big_picture).performClick();
        chooseHeaderPhoto(edit, R.id.ll_add_big_picture);
        // Delete leaves the field as an empty string, and the refused upload does not fill it.
        assertEquals("", edit.draft.getBigPicture());
        assertEquals(View.GONE, edit.findViewById(R.id.rl_big_picture).getVisibility());

        edit.findViewById(R.id.iv_article_img).performClick();
        // Row 1 of the image dialog opens the photo picker.
        clickRow(ShadowDialog.getLatestDialog(), 1);
        PhotoPickerActivity contentPicker = follow(edit, PhotoPickerActivity.class);
        GridView contentPhotos = contentPicker.findViewById(com.zenvator.library.R.id.gv_photos);
        shadowOf(contentPhotos).populateItems();
        contentPhotos.performItemClick(contentPhotos.getChildAt(0), 0, 0);
        // tvRight confirms the selection in the content picker.
        contentPicker.findViewById(com.zenvator.library.R.id.tvRight).performClick();
        handBack(edit, contentPicker);
        Dialog contentUploading = ShadowDialog.getLatestDialog();
        waitFor(() -> !contentUploading.isShowing());
        // A refused content upload inserts no image into the editor.
        assertFalse(shadowOf(editor).getLastEvaluatedJavascript().startsWith("RE.insertImage"));
    }

    @Test
    public void aPictureThatCannotReachTheStorageIsNotTakenAsUploaded() throws Exception {
        config.saveString("edu_oss_port", "http://127.0.0.1:1/oss/");  // nothing listens there
        ArticleEditActivity edit = openNew();
        loaded(edit);
        chooseHeaderPhoto(edit, R.id.ll_add_big_picture);
        // On a new article, a failed upload leaves the field null and keeps the header block
        // hidden.
        assertNull(edit.draft.getBigPicture());
        assertEquals(View.GONE, edit.findViewById(R.id.rl_big_picture).getVisibility());
    }

    @Test
    public void linkDialogTakesOnlyAnHttpAddressOfAtMost200Characters() {
        ArticleEditActivity edit = openNew();
        RichEditor editor = loaded(edit);
        edit.findViewById(R.id.iv_article_link).performClick();
        Dialog link = ShadowDialog.getLatestDialog();
        EditText url = link.findViewById(R.id.et_url);
        // The three refused addresses are one without a scheme, an ftp address, and a
        // 201-character https address (20 characters of prefix plus 181).
        for (String refused : new String[]{"example.org/guide", "ftp://example.org", "https://example.org/" + "a".repeat(181)}) {
            url.setText(refused);
            link.findViewById(R.id.btn_pos).performClick();
            assertTrue(link.isShowing());
            // Each refusal shows the toast and keeps the dialog open.
            assertEquals(edit.getString(R.string.article_link_toast), ShadowToast.getTextOfLatestToast());
        }
        assertFalse(shadowOf(editor).getLastEvaluatedJavascript().startsWith("RE.insertLink"));

        // 20 plus 180 makes exactly 200 characters, which is accepted and closes the dialog.
        url.setText("https://example.org/" + "a".repeat(180));
        link.findViewById(R.id.btn_pos).performClick();
        assertFalse(link.isShowing());
        // no text given: the address is the link's text
        String encoded = Uri.encode("https://example.org/" + "a".repeat(180));
        // Both arguments carry the encoded address, because the address doubles as the text.
        assertEquals("RE.insertLink('" + encoded + "', '" + encoded + "');", shadowOf(editor).getLastEvaluatedJavascript());
    }
}
