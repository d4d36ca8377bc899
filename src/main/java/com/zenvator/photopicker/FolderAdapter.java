/*
 * Lists photo folders for a folder picker, with an "all images" row at position 0 followed by one
 * row per folder, so adapter position p maps to folders index p - 1. Row 0 shows the summed image
 * count of every folder and the first folder's cover; the other rows show each folder's name,
 * count and cover. selectedIndex is an adapter position rather than a folder index, and the
 * matching row shows the indicator.
 */
package com.zenvator.photopicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ImageLoader;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.library.R;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends BaseAdapter {
    // 当前选中文件夹
    int selectedIndex = 0;
    // 图片文件
    private List<Folder> folders = new ArrayList<>();
    int coverSize;
    private Context context;
    private LayoutInflater inflater;

    public FolderAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        coverSize = context.getResources().getDimensionPixelOffset(R.dimen.folder_cover_size);
    }

    /**
     * Sums every folder's image count, e.g. folders with 3 and 5 images give 8; each folder must
     * have a non-null image list.
     */
    private int totalCount() {
        int count = 0;
        if (folders == null || folders.size() <= 0) {
            return count;
        }
        for (Folder folder : folders) {
            count += folder.images.size();
        }
        return count;
    }

    @Override
    public int getCount() {
        // One extra row for "all images", so even with no folders the count is 1.
        return folders.size() + 1;
    }

    /**
     * 位置 0 表示所有文件夹，返回 null
     */
    @Override
    public Folder getItem(int position) {
        // The "all images" row has no folder behind it, so callers must treat null as meaning
        // every folder.
        if (position == 0) {
            return null;
        }
        return folders.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * A non-empty list is adopted by reference; null or empty clears the current list instead.
     */
    public void setFolders(List<Folder> folders) {
        if (folders != null && folders.size() > 0) {
            this.folders = folders;
        } else {
            this.folders.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Skips the refresh when the selection does not change.
     */
    public void setSelectedIndex(int i) {
        if (selectedIndex == i) {
            return;
        }
        selectedIndex = i;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_folder, parent, false);
            holder = new FolderHolder(convertView);
        } else {
            holder = (FolderHolder) convertView.getTag();
        }
        // The holder is null only when a recycled view carries no holder tag.
        if (holder != null) {
            if (position == 0) {
                holder.nameView.setText(R.string.yb_all_image);
                holder.countView.setText(totalCount() + "张");
                // The "all images" row borrows the first folder's cover; with no folders no cover
                // image is loaded.
                if (folders.size() > 0) {
                    Folder firstFolder = folders.get(0);
                    ImageLoader.loadImage(holder.coverView, "file://" + firstFolder.cover.path,
                            R.drawable.yb_default_picture, R.drawable.yb_default_picture_err,
                            AutoLayoutUtils.scaleHeight(context, coverSize), AutoLayoutUtils.scaleWidth(context, coverSize));
                }
            } else {
                holder.bind(getItem(position));
            }

            if (selectedIndex == position) {
                holder.indicatorView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the indicator's space, so rows keep the same
                // layout whether selected or not.
                holder.indicatorView.setVisibility(View.INVISIBLE);
            }

        }
        return convertView;
    }

    class FolderHolder {
        ImageView coverView;
        TextView nameView;
        TextView countView;
        ImageView indicatorView;

        FolderHolder(View convertView) {
            coverView = (ImageView) convertView.findViewById(R.id.cover);
            nameView = (TextView) convertView.findViewById(R.id.name);
            countView = (TextView) convertView.findViewById(R.id.size);
            indicatorView = (ImageView) convertView.findViewById(R.id.indicator);
            // The holder stores itself as the view's tag, which getView reads back when the row is
            // recycled.
            convertView.setTag(this);
        }

        /**
         * Each folder bound here needs a non-null cover and image list.
         */
        void bind(Folder folder) {
            nameView.setText(folder.name);
            countView.setText(folder.images.size() + "张");
            ImageLoader.loadImage(coverView, "file://" + folder.cover.path, R.drawable.yb_default_picture,
                    R.drawable.yb_default_picture_err, AutoLayoutUtils.scaleHeight(context, coverSize),
                    AutoLayoutUtils.scaleWidth(context, coverSize));
        }
    }
}
