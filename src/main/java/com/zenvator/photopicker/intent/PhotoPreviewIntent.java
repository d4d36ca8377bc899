package com.zenvator.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.zenvator.photopicker.PhotoPreviewActivity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Starts PhotoPreviewActivity on the given photos (paths or URLs) with the extras it reads.
 */
public class PhotoPreviewIntent extends Intent {

    public PhotoPreviewIntent(Context context) {
        super(context, PhotoPreviewActivity.class);
    }

    public void setPhotoPath(String path) {
        setPhotoPaths(new ArrayList<>(Collections.singletonList(path)));
    }

    public void setPhotoPaths(ArrayList<String> paths) {
        putStringArrayListExtra("extra_photos", paths);
    }

    public void setCurrentItem(int position) {
        putExtra("extra_current_item", position);
    }

    /** Edit mode lets the user mark photos to drop; the rest come back as "preview_result". */
    public void setEditable(boolean editable) {
        putExtra("extra_edit", editable);
    }

    public void setPreviewOnly(boolean previewOnly) {
        setEditable(!previewOnly);
    }
}
