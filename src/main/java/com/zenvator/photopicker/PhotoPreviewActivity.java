/*
 * Shows a swipeable pager of image paths or URLs passed through the intent, starting at a given
 * page. In edit mode a check button marks the current photo, and on leaving, every marked photo is
 * removed from the list sent back as "preview_result" with RESULT_OK, so marking means discarding.
 * With a single photo outside edit mode, the title bar is hidden and any tap closes the screen;
 * otherwise taps toggle the title bar. When saving is allowed, a long press offers to download the
 * photo into the image directory and register it with the media scanner.
 */
package com.zenvator.photopicker;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.dialog.picker.BottomListDialog;
import app.util.FileUtils;

import com.zenvator.base.BaseActivity;
import com.zenvator.library.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 图片浏览
 */
public class PhotoPreviewActivity extends BaseActivity implements PhotoPagerAdapter.PhotoPagerListener {
    private View rootView;
    private View titleBar;
    private TextView backView;
    private TextView titleView;
    private ImageView checkView;
    private ViewPager viewPager;
    // 预览图片
    private ArrayList<String> photos = new ArrayList<>();
    // 选中图片
    private ArrayList<String> selectedPhotos = new ArrayList<>();
    // 是否可保存图片
    private boolean saveEnabled;
    // 图片编辑
    private boolean editMode;

    private PhotoPagerAdapter pagerAdapter;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // A missing extra leaves the list empty.
        ArrayList<String> preview = intent.getStringArrayListExtra("extra_photos");
        if (preview != null) {
            photos.addAll(preview);
        }

        saveEnabled = intent.getBooleanExtra("extra_save", false);

        editMode = intent.getBooleanExtra("extra_edit", false);
        // initData uses the views found in initViews, so it relies on those being assigned first.
        checkView.setVisibility(editMode? View.VISIBLE : View.GONE);

        // A single photo outside edit mode gets a bare black viewer; any other case shows the
        // title bar on the primary colour.
        if (photos.size() == 1 && !editMode) {
            backView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            titleBar.setVisibility(View.GONE);
            rootView.setBackgroundResource(R.color.yb_black);
        } else {
            backView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.VISIBLE);
            rootView.setBackgroundResource(R.color.colorPrimary);
        }

        // The start page defaults to 0 and goes straight to setCurrentItem.
        int position = intent.getIntExtra("extra_current_item", 0);
        pagerAdapter = new PhotoPagerAdapter(photos);
        pagerAdapter.setListener(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(position);
        // Keeps up to five pages on each side of the current one alive while swiping.
        viewPager.setOffscreenPageLimit(5);
        updateIndicator();
    }

    @Override
    protected void initEvents() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager page number is also the index in the photo list.
                String photo = photos.get(viewPager.getCurrentItem());
                // A gray icon means the photo is marked and yellow means unmarked, matching
                // updateIndicator.
                if (selectedPhotos.contains(photo)){
                    selectedPhotos.remove(photo);
                    checkView.setImageResource(R.drawable.yb_circle_yellow_check);
                } else {
                    selectedPhotos.add(photo);
                    checkView.setImageResource(R.drawable.yb_circle_gray_check);
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Runs on every scroll callback, so the title and check icon follow the page as
                // soon as the current item changes.
                updateIndicator();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Marked photos are dropped before the list is returned, and the result is RESULT_OK even
        // when nothing was marked.
        photos.removeAll(selectedPhotos);
        Intent intent = new Intent();
        intent.putExtra("preview_result", photos);
        setResult(RESULT_OK, intent);
        finish();
        super.onBackPressed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_preview;
    }

    @Override
    protected void initViews() {
        viewPager = findViewById(R.id.vp_photos);
        rootView = findViewById(R.id.root);
        titleBar = findViewById(R.id.layoutTitleBar);
        backView = findViewById(R.id.tvTitleBack);
        titleView = findViewById(R.id.tvTitle);
        checkView = findViewById(R.id.ivRight);
    }

    @Override
    public void OnPhotoTapListener(View view, float v, float v1) {
        toggleBars();
    }

    @Override
    public void onTapOutside() {
        toggleBars();
    }

    /**
     * 响应轻触事件
     */
    private void toggleBars() {
        // In the bare single-photo viewer, any tap closes the screen instead of toggling the bar.
        if (photos.size() == 1 && !editMode) {
            onBackPressed();
            return ;
        }

        // The background follows the bar: primary colour while it shows, black while it is hidden.
        if (titleBar.getVisibility() == View.GONE) {
            titleBar.setVisibility(View.VISIBLE);
            rootView.setBackgroundResource(R.color.colorPrimary);
        } else {
            titleBar.setVisibility(View.GONE);
            rootView.setBackgroundResource(R.color.yb_black);
        }
    }

    public void updateIndicator() {
        // Passes the 1-based page number and the total, e.g. page index 2 of five photos gives 3
        // and 5.
        titleView.setText(getString(R.string.yb_image_index, viewPager.getCurrentItem() + 1, photos.size()));
        // The empty check keeps the lookup from running on an empty list.
        if (!photos.isEmpty() && selectedPhotos.contains(photos.get(viewPager.getCurrentItem()))) {
            checkView.setImageResource(R.drawable.yb_circle_gray_check);
        } else {
            checkView.setImageResource(R.drawable.yb_circle_yellow_check);
        }
    }

    /**
     * 保存图片
     */
    @Override
    public void onItemLongPress(final int position) {
        if (!saveEnabled) {
            return ;
        }

        BottomListDialog dialog = new BottomListDialog(this);
        dialog.addItemRes(0, R.string.yb_save_image);
        dialog.setOnItemClickListener(new BottomListDialog.OnSelectListener() {
            @Override
            public void onSelected(int which, String text) {
                Date curDate = new Date(System.currentTimeMillis());
                // The name has one-second precision, and an existing non-empty file with that name
                // is deleted before downloading.
                String fileName = "File-IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(curDate) + ".jpg";
                File targetFile = new File(FileUtils.getTypeDir(PhotoPreviewActivity.this, "image/*").getAbsoluteFile() + File.separator + fileName);
                if (targetFile.exists() && targetFile.length() > 0) {
                    targetFile.delete();
                }

                // Uses the long-pressed page, which is the one whose position was passed in, not
                // read from the pager.
                FileUtils.downloadFile(photos.get(position), targetFile, new FileUtils.DownloadCallback() {
                    @Override
                    public void onFailure() {
                        showShortToast(R.string.yb_save_faild);
                    }

                    @Override
                    public void onSuccess(File file) {
                        // Scanning the saved file makes it appear in the device's media library.
                        MediaScannerConnection.scanFile(PhotoPreviewActivity.this, new String[] { file.getPath() }, null, null);
                        showShortToastText(getString(R.string.yb_save_path_param, file.getAbsolutePath()));
                    }
                });
            }
        });
        dialog.show();
    }
}
