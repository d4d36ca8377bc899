/*
 * Prepares a camera capture request that writes its photo to a timestamped JPEG in the shared
 * Pictures directory, and remembers that file's absolute path so it can later be handed to the
 * media scanner or read back. Only createImageFile sets the path, so createCaptureIntent must run
 * before scanMedia or getCurrentPhotoPath return anything useful. saveState and restoreState carry
 * the path through a Bundle under a fixed key, so it survives the host being recreated while the
 * camera app is open.
 */
package com.zenvator.photopicker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import app.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 照片捕获
 *
 */
public class CameraCapture {
    private Context context;
    private String currentPhotoPath;

    public CameraCapture(Context context) {
        this.context = context;
    }

    /**
     * 创建照片文件
     */
    private File createImageFile() throws IOException {
        // The name is "JPEG_" plus the local time to the second plus "_", and ".jpg" is added
        // below, so two captures within the same second produce the same file name.
        String timeStamp = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!storageDir.exists()) {
            if (!storageDir.mkdir()) {
                throw new IOException();
            }
        }
        File imageFile = new File(storageDir, timeStamp + ".jpg");
        // Set as a side effect here, and read later by scanMedia and getCurrentPhotoPath.
        currentPhotoPath = imageFile.getAbsolutePath();
        return imageFile;
    }

    /**
     * 创建拍照 Intent
     */
    public Intent createCaptureIntent(Context context) throws IOException {
        Intent takeCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The output file is created and attached only when some activity can handle the capture
        // action; otherwise the bare intent is returned without EXTRA_OUTPUT and the stored path
        // is left as it was.
        if (takeCameraIntent.resolveActivity(this.context.getPackageManager()) != null) {
            File imgFile = createImageFile();
            if (imgFile != null) {
                Uri imageUri = FileUtils.getFileUri(context, imgFile);
                takeCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            }
        }

        return takeCameraIntent;
    }

    /**
     * 通知媒体库扫描照片
     */
    public void scanMedia(Context context) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = FileUtils.getFileUriFromPath(context, currentPhotoPath);
        mediaScanIntent.setData(contentUri);
        this.context.sendBroadcast(mediaScanIntent);
    }

    public String getCurrentPhotoPath() {
        return currentPhotoPath;
    }

    public void restoreState(Bundle savedInstanceState) {
        // The stored path is overwritten only when the key is present, so a Bundle from a session
        // that never captured leaves the current value alone.
        if (savedInstanceState != null && savedInstanceState.containsKey("mCurrentPhotoPath")) {
            currentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        }
    }

    public void saveState(Bundle outState) {
        if (outState != null && currentPhotoPath != null) {
            outState.putString("mCurrentPhotoPath", currentPhotoPath);
        }
    }
}
