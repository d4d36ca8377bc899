/*
 * Exercises the photo picker, its preview and edit screens, and the record photo grid under
 * Robolectric, with uploads going to the test server. Before each test, photosOnTheDevice
 * registers MediaProvider under the MediaStore authority, writes three small PNGs and inserts
 * their paths, keeping them in photos newest first so that photos.get(i) matches row i of the
 * provider's query. Screens started for a result are followed with follow, and their results are
 * returned to the caller with handBack. With the camera left on, the tests expect grid position 1
 * to hold the newest photo, one place later than when setShowCamera(false) is called.
 */
package com.zenvator.photopicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import app.ServerTest;

import com.alibaba.fastjson.JSONObject;
import com.zenvator.library.R;
import com.zenvator.photopicker.intent.PhotoPickerIntent;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest extends ServerTest {

    /** The device's media store: the images a test inserts, newest first. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Kept in insertion order, oldest first; query reverses it.
         */
        final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every row holds a single value, so the projection must have exactly one column, or
            // MatrixCursor rejects the row.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = paths.size() - 1; i >= 0; i--) {
                cursor.addRow(new Object[]{paths.get(i)});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            // The id is the count after adding, so the third insert returns the URI with id 3
            // appended.
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final List<String> photos = new ArrayList<>();

    @Before
    public void photosOnTheDevice() throws Exception {
        login("123456");
        // The provider is registered before the inserts below, so the content resolver passes them
        // to it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        File dir = new File(app.getFilesDir(), "DCIM");
        dir.mkdirs();
        for (int i = 0; i < 3; i++) {
            File file = new File(dir, "IMG_" + i + ".png");
            // Widths 40, 41 and 42 make the three images differ from each other.
            ImageIO.write(new BufferedImage(40 + i, 30, BufferedImage.TYPE_INT_RGB), "png", file);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // Inserting at index 0 keeps the list newest first: after the loop it is [IMG_2,
            // IMG_1, IMG_0], matching the provider's query order.
            photos.add(0, file.getAbsolutePath());
        }
    }

    private static void tap(Activity activity, int position) {
        GridView grid = activity.findViewById(R.id.gv_photos);
        // Creates the grid's child views so that getChildAt returns a cell to click.
        shadowOf(grid).populateItems();
        // The position is passed as both the adapter position and the item id.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Takes the next screen started for a result without skipping any, so it must be the
        // expected one.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the result of the screen started for one back to the one that started it. */
    public static void handBack(Activity from, Activity finished) {
        assertTrue(finished.isFinishing());
        // Passes the finished screen's own launch intent, which is what the caller started,
        // together with the result code and data it set.
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    @Test
    public void picksUpToTheLimitPreviewsAndDropsOne() {
        PhotoPickerIntent intent = new PhotoPickerIntent(app);
        intent.setPickMode(PickMode.MULTI);
        intent.setMaxCount(2);
        intent.setShowCamera(false);
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, intent).setup().get();

        tap(picker, 0);
        tap(picker, 1);
        tap(picker, 2);
        // With a limit of 2, the third tap is refused with the limit toast.
        assertEquals(picker.getString(R.string.yb_select_limit, 2), ShadowToast.getTextOfLatestToast());
        TextView done = picker.findViewById(R.id.tvRight);
        // The done label shows the count selected out of the maximum, here 2 of 2.
        assertEquals(picker.getString(R.string.yb_done_count, 2, 2), done.getText().toString());

        picker.findViewById(R.id.tv_preview).performClick();
        PhotoPreviewActivity preview = follow(picker, PhotoPreviewActivity.class);
        // The preview opens on the first of the two selected photos.
        assertEquals("1/2", ((TextView) preview.findViewById(R.id.tvTitle)).getText().toString());
        // The right icon drops the photo being viewed (photos.get(0)), so only the second pick
        // remains when the result is handed back.
        preview.findViewById(R.id.ivRight).performClick();
        preview.onBackPressed();
        handBack(picker, preview);

        done.performClick();
        assertTrue(picker.isFinishing());
        // Tracing the taps: positions 0 and 1 select photos 0 and 1, the preview drops photo 0,
        // and done returns only photos.get(1).
        assertEquals(Arrays.asList(photos.get(1)), shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result"));
    }

    @Test
    public void cropsAndUploadsTheAvatar() throws Exception {
        // as BasicInfoActivity asks for it
        PhotoPickerIntent intent = new PhotoPickerIntent(app);
        intent.setPickMode(PickMode.AVATAR);
        intent.setUploadUrl("doctor/head/uploadV2");
        intent.setAutoUpload(true);
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, intent).setup().get();
        // With the camera on, position 1 is the newest photo; in avatar mode the tap opens the
        // crop screen.
        tap(picker, 1);

        PhotoEditActivity edit = follow(picker, PhotoEditActivity.class);
        edit.findViewById(R.id.tvRight).performClick();
        // The edit screen finishes only after the upload has completed.
        waitFor(edit::isFinishing);
        handBack(picker, edit);

        ArrayList<String> result = shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result");
        JSONObject doctor = server.store().find("doctors", "uid", "d1001");
        // The result list is [local cropped file, stored avatar name, download URL of the original
        // avatar].
        assertEquals(doctor.getString("avatar"), result.get(1));
        assertEquals(server.baseUrl() + "api/File/DoctorDownLoad.do?fileName=" + doctor.getString("originalAvatar"), result.get(2));
        assertTrue(new File(result.get(0)).exists());
        // The uploaded bytes were stored on the server under the avatar's file name.
        assertTrue(server.store().find("files", "fileName", result.get(1)).getString("data").length() > 0);
    }

    @Test
    public void recordPhotoGridDeletesAPhotoAndHandsTheListBack() {
        ArrayList<PhotoItem> pictures = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            PhotoItem photo = new PhotoItem();
            photo.setPath(photos.get(i));
            // The third photo has no id; the other two get ids pic0 and pic1.
            photo.setId(i == 2 ? null : "pic" + i);
            pictures.add(photo);
        }
        Intent intent = new Intent(app, PhotoGridActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("pictureList", pictures);
        PhotoGridActivity grid = Robolectric.buildActivity(PhotoGridActivity.class, intent).setup().get();
        TextView title = grid.findViewById(R.id.tvTitle);
        assertEquals(grid.getString(R.string.yb_all_photo_count, 3), title.getText().toString());

        GridView gridView = grid.findViewById(R.id.gv_photos);
        shadowOf(gridView).populateItems();
        gridView.getChildAt(1).findViewById(R.id.delete).performClick();
        // Deleting the second cell drops the count in the title from 3 to 2.
        assertEquals(grid.getString(R.string.yb_all_photo_count, 2), title.getText().toString());
        grid.findViewById(R.id.tvRight).performClick();

        assertTrue(grid.isFinishing());
        Intent result = shadowOf(grid).getResultIntent();
        // The deleted photo's id is returned as deleteId, along with the photos that remain.
        assertEquals("pic1", result.getStringExtra("deleteId"));
        ArrayList<?> left = (ArrayList<?>) result.getSerializableExtra("pictureList");
        assertEquals(Arrays.asList(photos.get(0), photos.get(2)),
                Arrays.asList(((PhotoItem) left.get(0)).getPath(), ((PhotoItem) left.get(1)).getPath()));
    }

    private PhotoPickerActivity pickCertificate() throws Exception {
        // as ProfessionalCertificationActivity asks for it
        PhotoPickerIntent intent = new PhotoPickerIntent(app);
        intent.setPickMode(PickMode.SINGLE);
        intent.setUploadUrl("doctor/qualifications/upload");
        intent.setAutoUpload(true);
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, intent).setup().get();
        tap(picker, 1);
        // Waits for either outcome: the picker finishes after a successful upload, or a toast
        // reports a failure.
        waitFor(() -> picker.isFinishing() || ShadowToast.getLatestToast() != null);
        return picker;
    }

    @Test
    public void singlePickUploadsAndStaysOpenWhenTheUploadIsRefused() throws Exception {
        PhotoPickerActivity picker = pickCertificate();
        ArrayList<String> result = shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result");
        assertEquals(photos.get(0), result.get(0));
        // The upload was stored under the picker's upload URL.
        assertEquals("doctor/qualifications/upload", server.store().find("files", "fileName", result.get(1)).getString("path"));

        // After the server expires the session, the same pick is refused.
        server.store().expireSessions();
        picker = pickCertificate();
        // A refused upload keeps the picker open and shows the server's message.
        assertFalse(picker.isFinishing());
        assertEquals("登录已过期", ShadowToast.getTextOfLatestToast());
    }
}
