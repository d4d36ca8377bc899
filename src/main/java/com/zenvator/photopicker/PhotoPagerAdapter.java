/*
 * Pages through a list of image paths, showing each as a zoomable PhotoView loaded by ImageLoader
 * with placeholder and error drawables. Taps on the photo, taps outside it and long presses go to
 * an optional PhotoPagerListener. The list is held by reference, so getCount follows the caller's
 * changes. Because getItemPosition returns POSITION_NONE, every page is rebuilt on
 * notifyDataSetChanged.
 */
package com.zenvator.photopicker;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import app.util.ImageLoader;

import com.zenvator.library.R;
import com.zenvator.photoview.PhotoView;
import com.zenvator.photoview.PhotoViewAttacher;

import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {
    private List<String> paths;
    /**
     * May be null; every callback checks it before forwarding, and it can be set directly or
     * through setListener.
     */
    public PhotoPagerListener listener;

    public interface PhotoPagerListener {
        void OnPhotoTapListener(View view, float x, float y);

        void onTapOutside();

        void onItemLongPress(int position);
    }

    /**
     * The list is stored, not copied, so the caller must keep it non-null for getCount and
     * instantiateItem.
     */
    public PhotoPagerAdapter(List<String> paths) {
        this.paths = paths;
    }

    public void setListener(PhotoPagerListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        PhotoView imageView = new PhotoView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        String path = paths.get(position);
        // A null or empty path is replaced with an empty string so ImageLoader gets a non-null
        // value and can show its error drawable.
        if (TextUtils.isEmpty(path)) {
            path = "";
        } else if (!path.startsWith("http") && !path.startsWith("file://")) {
            path = "file://" + path;
        }
        ImageLoader.displayImage(imageView, path,
                R.drawable.yb_default_picture, R.drawable.yb_default_picture_err);
        imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                if (listener != null) {
                    listener.OnPhotoTapListener(view, x, y);
                }
            }

            @Override
            public void onOutsidePhotoTap() {
                if (listener != null) {
                    listener.onTapOutside();
                }
            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongPress(position);
                }
                // Returning false leaves the long click unconsumed after the listener is told.
                return false;
            }
        });
        // The page view itself is returned as the page key, which is why isViewFromObject compares
        // by identity and destroyItem removes the key as a view.
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Marking every page as changed makes the pager drop and re-create all pages on
        // notifyDataSetChanged, so edits to the path list show up.
        return POSITION_NONE;
    }
}
