package com.zenvator.photopicker;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import app.net.upload.ImageUploader;
import app.net.upload.UploadListener;
import app.util.Logger;

import com.zenvator.base.BaseActivity;
import com.zenvator.library.R;
import com.zenvator.photopicker.intent.PhotoPreviewIntent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * 图片选择：PhotoPickerIntent 启动，结果 "select_result"
 */
public class PhotoPickerActivity extends BaseActivity {
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_PREVIEW = 2;
    private static final int REQUEST_EDIT = 3;

    private TextView doneButton;
    private TextView folderView;
    private TextView previewView;
    private GridView photoGrid;
    private ListView folderList;

    private PhotoGridAdapter photoAdapter;
    private FolderAdapter folderAdapter;
    private CameraCapture cameraCapture;

    private PickMode mode;
    private String uploadUrl;
    private boolean autoUpload;
    private int maxCount;
    // 所有图片
    private List<PhotoItem> allPhotos = new ArrayList<>();
    // 选中图片路径
    private ArrayList<String> resultList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_picker;
    }

    @Override
    protected void initViews() {
        doneButton = findViewById(R.id.tvRight);
        photoGrid = findViewById(R.id.gv_photos);
        folderList = findViewById(R.id.lv_folders);
        folderView = findViewById(R.id.tv_folder);
        previewView = findViewById(R.id.tv_preview);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        cameraCapture = new CameraCapture(this);
        cameraCapture.restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        cameraCapture.saveState(outState);
    }

    @Override
    protected void initData() {
        setTitleRes(R.string.yb_all_image, true);
        Intent intent = getIntent();
        mode = (PickMode) intent.getSerializableExtra("pick_mode");
        if (mode == null) {
            mode = PickMode.SINGLE;
        }
        uploadUrl = intent.getStringExtra("upload_url");
        autoUpload = intent.getBooleanExtra("auto_upload", false);
        maxCount = intent.getIntExtra("max_count", 9);
        boolean multi = mode == PickMode.MULTI;
        doneButton.setVisibility(multi ? View.VISIBLE : View.GONE);
        previewView.setVisibility(multi ? View.VISIBLE : View.GONE);

        int imageSize = getResources().getDisplayMetrics().widthPixels / 3;
        photoAdapter = new PhotoGridAdapter(this, intent.getBooleanExtra("show_camera", true), imageSize);
        photoAdapter.setShowCheckmark(multi);
        photoGrid.setAdapter(photoAdapter);
        folderAdapter = new FolderAdapter(this);
        folderList.setAdapter(folderAdapter);
        loadPhotos();
        updateDoneButton();
    }

    /**
     * 读取媒体库图片，按所在目录分组
     */
    private void loadPhotos() {
        List<Folder> folders = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                    continue;
                }
                PhotoItem photo = new PhotoItem();
                photo.setPath(path);
                allPhotos.add(photo);

                File dir = new File(path).getParentFile();
                Folder folder = new Folder();
                folder.path = dir.getAbsolutePath();
                int index = folders.indexOf(folder);
                if (index < 0) {
                    folder.name = dir.getName();
                    folder.cover = photo;
                    folder.images = new ArrayList<>();
                    folders.add(folder);
                } else {
                    folder = folders.get(index);
                }
                folder.images.add(photo);
            }
        }
        folderAdapter.setFolders(folders);
        photoAdapter.setPhotos(allPhotos);
    }

    @Override
    protected void initEvents() {
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PhotoItem photo = photoAdapter.getItem(position);
                if (photo == null) {
                    openCamera();
                } else if (mode == PickMode.MULTI) {
                    toggle(photo.getPath());
                } else {
                    pick(photo.getPath());
                }
            }
        });
        folderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                folderList.setVisibility(folderList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Folder folder = folderAdapter.getItem(position);
                folderAdapter.setSelectedIndex(position);
                folderList.setVisibility(View.GONE);
                folderView.setText(folder == null ? getString(R.string.yb_all_image) : folder.name);
                setTitle(folderView.getText().toString(), true);
                photoAdapter.setPhotos(folder == null ? allPhotos : folder.images);
                photoAdapter.setSelectedPaths(resultList);
            }
        });
        previewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resultList.isEmpty()) {
                    return;
                }
                PhotoPreviewIntent intent = new PhotoPreviewIntent(v.getContext());
                intent.setPhotoPaths(resultList);
                intent.setEditable(true);
                startActivityForResult(intent, REQUEST_PREVIEW);
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!resultList.isEmpty()) {
                    finishWithResult(resultList);
                }
            }
        });
    }

    /**
     * 多选：选中或取消，最多 maxCount 张
     */
    private void toggle(String path) {
        if (resultList.contains(path)) {
            resultList.remove(path);
        } else if (resultList.size() >= maxCount) {
            showShortToastText(getString(R.string.yb_select_limit, maxCount));
            return;
        } else {
            resultList.add(path);
        }
        photoAdapter.setSelectedPaths(resultList);
        updateDoneButton();
    }

    private void updateDoneButton() {
        doneButton.setText(getString(R.string.yb_done_count, resultList.size(), maxCount));
        doneButton.setEnabled(!resultList.isEmpty());
        previewView.setText(getString(R.string.yb_preview_count, resultList.size()));
    }

    /**
     * 单选、头像：选定一张图片（相册或拍照）
     */
    private void pick(final String path) {
        if (mode == PickMode.MULTI) {
            if (!resultList.contains(path)) {
                if (resultList.size() >= maxCount) {
                    showShortToastText(getString(R.string.yb_select_limit, maxCount));
                    return;
                }
                resultList.add(path);
            }
            finishWithResult(resultList);
        } else if (mode == PickMode.AVATAR) {
            Intent intent = new Intent(this, PhotoEditActivity.class);
            intent.putExtra("url", uploadUrl);
            intent.putExtra("path", path);
            startActivityForResult(intent, REQUEST_EDIT);
        } else if (mode == PickMode.UCROP) {
            // 裁剪：交回应用缓存里的新文件（调用方用后删除），用户的原图不动
            File crop = new File(getCacheDir(), "crop_" + new File(path).getName());
            try (Source in = Okio.source(new File(path)); BufferedSink out = Okio.buffer(Okio.sink(crop))) {
                out.writeAll(in);
            } catch (IOException e) {
                Logger.e(e);
                return;
            }
            finishWithResult(new ArrayList<>(Arrays.asList(crop.getPath())));
        } else if (autoUpload) {
            ImageUploader uploader = new ImageUploader(this, uploadUrl, path);
            uploader.setListener(new UploadListener() {
                @Override
                public void onSuccess(String data) {
                    // 第 0 项本地路径，第 1 项服务器路径
                    finishWithResult(new ArrayList<>(Arrays.asList(path, data)));
                }

                @Override
                public void onError(String errCode, String errType, String errMsg) {
                    showLongToastText(errMsg);
                }
            });
            uploader.upload();
        } else {
            finishWithResult(new ArrayList<>(Arrays.asList(path)));
        }
    }

    private void openCamera() {
        try {
            startActivityForResult(cameraCapture.createCaptureIntent(this), REQUEST_CAMERA);
        } catch (IOException e) {
            Logger.e(e);
        }
    }

    private void finishWithResult(ArrayList<String> paths) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("select_result", paths);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CAMERA && cameraCapture.getCurrentPhotoPath() != null) {
            cameraCapture.scanMedia(this);
            pick(cameraCapture.getCurrentPhotoPath());
        } else if (requestCode == REQUEST_PREVIEW && data != null) {
            // 预览中去掉的图片不再选中
            ArrayList<String> kept = data.getStringArrayListExtra("preview_result");
            resultList.clear();
            if (kept != null) {
                resultList.addAll(kept);
            }
            photoAdapter.setSelectedPaths(resultList);
            updateDoneButton();
        } else if (requestCode == REQUEST_EDIT && data != null) {
            // 第 0 项本地裁剪图，第 1 项头像，第 2 项原图
            finishWithResult(new ArrayList<>(Arrays.asList(data.getStringExtra("path"),
                    data.getStringExtra("avatar"), data.getStringExtra("originalAvatar"))));
        }
    }
}
