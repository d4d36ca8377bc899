package com.zenvator.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.zenvator.photopicker.PhotoPickerActivity;
import com.zenvator.photopicker.PickMode;

/**
 * Starts PhotoPickerActivity; the picked photos come back as "select_result".
 */
public class PhotoPickerIntent extends Intent {

    public PhotoPickerIntent(Context context) {
        super(context, PhotoPickerActivity.class);
    }

    public void setPickMode(PickMode mode) {
        putExtra("pick_mode", mode);
    }

    /** The api-web path the picked photo is uploaded to (SINGLE with auto upload, AVATAR). */
    public void setUploadUrl(String url) {
        putExtra("upload_url", url);
    }

    public void setAutoUpload(boolean autoUpload) {
        putExtra("auto_upload", autoUpload);
    }

    public void setShowCamera(boolean showCamera) {
        putExtra("show_camera", showCamera);
    }

    public void setMaxCount(int maxCount) {
        putExtra("max_count", maxCount);
    }
}
