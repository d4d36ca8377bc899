/*
 * Feeds a photo selection grid in which an optional camera tile takes position 0 and shifts the
 * photos by one, and each cell is a square of imageSize pixels. Selection is a list of PhotoItem
 * objects: toggleSelection flips one, setSelectedPaths rebuilds it by matching paths
 * case-insensitively against the current photos, and setPhotos clears it. When showCheckmark is
 * on, each cell shows a checkmark and mask that follow the selection. isEnabled gives the same
 * answer for every position, so the whole grid can be locked at once.
 */
package com.zenvator.photopicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.util.ImageLoader;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.library.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片列表
 */
public class PhotoGridAdapter extends BaseAdapter {
    private boolean showCamera = true;
    private boolean showCheckmark = true;

    private List<PhotoItem> photos = new ArrayList<>();
    private List<PhotoItem> selectedPhotos = new ArrayList<>();
    private boolean itemsEnabled = true;
    private int imageSize;

    private LayoutInflater inflater;
    private AbsListView.LayoutParams layoutParams;

    public PhotoGridAdapter(Context context, boolean showCamera, final int imageSize) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.showCamera = showCamera;
        this.imageSize = imageSize;
        layoutParams = new AbsListView.LayoutParams(this.imageSize, this.imageSize);
    }

    /**
     * Returns the first photo whose path matches ignoring case, or null when none does.
     */
    private PhotoItem findPhoto(String path) {
        if (photos != null && photos.size() > 0){
            for (PhotoItem photo : photos) {
                if (photo.path.equalsIgnoreCase(path)) {
                    return photo;
                }
            }
        }
        return null;
    }

    @Override
    public PhotoItem getItem(int i) {
        // With the camera tile shown, position 0 has no photo and position p maps to photos index
        // p - 1.
        if (showCamera) {
            return i == 0 ? null : photos.get(i - 1);
        } else {
            return photos.get(i);
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getCount() {
        return showCamera ? photos.size() + 1 : photos.size();
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return showCamera && position == 0 ? 0 : 1;
    }

    public void toggleSelection(PhotoItem photo) {
        // Membership and removal rely on the list's equality test for PhotoItem.
        if (selectedPhotos.contains(photo)) {
            selectedPhotos.remove(photo);
        } else {
            selectedPhotos.add(photo);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            // The camera tile is inflated fresh each time with its tag cleared, so if this view is
            // later offered as convertView for a photo cell, the null tag makes that cell inflate
            // its own layout.
            convertView = inflater.inflate(R.layout.item_camera, parent, false);
            convertView.setTag(null);
        } else if (viewType == 1) {
            PhotoHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_select_image, parent, false);
                holder = new PhotoHolder(convertView);
            } else {
                holder = (PhotoHolder) convertView.getTag();
                if (holder == null) {
                    convertView = inflater.inflate(R.layout.item_select_image, parent, false);
                    holder = new PhotoHolder(convertView);
                }
            }

            if (holder != null) {
                holder.bind(getItem(position));
            }
        }
        // Every cell, camera tile included, is forced to an imageSize square, and the params are
        // replaced only when the height differs; the cast relies on the view having been inflated
        // against an AbsListView parent.
        if (((AbsListView.LayoutParams) convertView.getLayoutParams()).height != imageSize) {
            convertView.setLayoutParams(layoutParams);
        }

        return convertView;
    }

    /**
     * Changing the photo list drops the selection; null or empty input gets a new empty list.
     */
    public void setPhotos(List<PhotoItem> photos) {
        selectedPhotos.clear();
        if (photos != null && photos.size() > 0) {
            this.photos = photos;
        } else {
            this.photos = new ArrayList<>();
        }

        notifyDataSetChanged();
    }

    /**
     * resultList must not be null; paths that match no current photo are skipped, so three paths
     * with one unknown select two photos.
     */
    public void setSelectedPaths(ArrayList<String> resultList) {
        selectedPhotos.clear();
        for (String path : resultList) {
            PhotoItem photo = findPhoto(path);
            if (photo != null) {
                selectedPhotos.add(photo);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position) {
        // The same flag answers for every position, so all cells are enabled or disabled together.
        return itemsEnabled;
    }

    public void setItemsEnabled(boolean itemsEnabled) {
        this.itemsEnabled = itemsEnabled;
        notifyDataSetChanged();
    }

    /**
     * New layout params are built only when the size changes, and the refresh resizes the visible
     * cells.
     */
    public void setImageSize(int imageSize) {
        if (this.imageSize == imageSize) {
            return;
        }

        this.imageSize = imageSize;
        layoutParams = new AbsListView.LayoutParams(this.imageSize, this.imageSize);
        notifyDataSetChanged();
    }

    public void setShowCamera(boolean showCamera) {
        if (this.showCamera == showCamera) {
            return;
        }

        this.showCamera = showCamera;
        notifyDataSetChanged();
    }

    public void setShowCheckmark(boolean showCheckmark) {
        // No refresh is triggered here; the change shows when cells are next bound.
        this.showCheckmark = showCheckmark;
    }

    class PhotoHolder {
        ImageView imageView;
        ImageView checkmarkView;
        View maskView;

        PhotoHolder(View itemView) {
            imageView = (ImageView) itemView.findViewById(R.id.image);
            checkmarkView = (ImageView) itemView.findViewById(R.id.checkmark);
            maskView = itemView.findViewById(R.id.mask);
            itemView.setTag(this);
        }

        void bind(PhotoItem photo) {
            // A null photo, as for the camera slot, leaves the cell untouched.
            if (photo == null) {
                return;
            }

            if (showCheckmark) {
                checkmarkView.setVisibility(View.VISIBLE);
                if (selectedPhotos.contains(photo)) {
                    checkmarkView.setImageResource(R.drawable.yb_gv_selected);
                    maskView.setVisibility(View.VISIBLE);
                } else {
                    checkmarkView.setImageResource(R.drawable.yb_gv_unselected);
                    maskView.setVisibility(View.GONE);
                }
            } else {
                checkmarkView.setVisibility(View.GONE);
            }

            // The image is loaded only for a positive size; with 0 the cell keeps whatever image
            // it showed before.
            if (imageSize > 0) {
                ImageLoader.loadImage(imageView, "file://" + photo.path, R.drawable.yb_default_picture,
                        R.drawable.yb_default_picture_err, AutoLayoutUtils.scaleHeight(imageView.getContext(), imageSize),
                        AutoLayoutUtils.scaleWidth(imageView.getContext(), imageSize));
            }
        }

    }
}
