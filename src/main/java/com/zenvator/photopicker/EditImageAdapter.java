/*
 * Backs a grid of photos being edited, laid out by the int mode. Mode 0 puts an add tile at
 * position 0 and shifts photos by one; mode 1 lists every photo with a delete button; mode 2 shows
 * at most nine tiles without delete buttons. Deleting a tile removes the photo from the list and,
 * for a non-local photo, records its id once in deletedIds, which getDeletedIdsAsString joins with
 * commas. Tapping an image opens a preview of all photo paths starting at that photo. setPhotos
 * replaces the list and resets the deleted ids.
 */
package com.zenvator.photopicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ImageLoader;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.library.R;
import com.zenvator.photopicker.intent.PhotoPreviewIntent;
import com.zenvator.widget.ItemClickListener;

import java.util.ArrayList;

/**
 * 编辑图片适配器
 */
public class EditImageAdapter extends ArrayAdapter<PhotoItem> {
    private LayoutInflater inflater;

    // 图片列表
    private ArrayList<PhotoItem> photos = new ArrayList<>();
    // 删除的图片id
    private ArrayList<String> deletedIds = new ArrayList<>();
    // 模式
    private int mode;

    private ItemClickListener listener;

    public EditImageAdapter(Context context, int mode, ItemClickListener listener) {
        super(context, R.layout.item_edit_image);
        inflater = LayoutInflater.from(context);

        this.mode = mode;
        this.listener = listener;
    }

    public ArrayList<PhotoItem> getPhotos() {
        return photos;
    }

    /**
     * Joins ids in deletion order, e.g. ids "a" then "b" give "a,b"; with nothing deleted the
     * result is an empty string.
     */
    public String getDeletedIdsAsString() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0, size = deletedIds.size(); i < size; i++) {
            if (i != 0) {
                builder.append(",");
            }
            builder.append(deletedIds.get(i));
        }

        return builder.toString();
    }

    /**
     * 获取图片
     */
    @Override
    public PhotoItem getItem(int position) {
        // In mode 0 position 0 is the add tile and has no photo, so position p maps to photos
        // index p - 1.
        if (mode == 0) {
            return position == 0 ? null : photos.get(position - 1);
        } else {
            return photos.get(position);
        }
    }

    @Override
    public int getCount() {
        if (mode == 0) {
            // Mode 0 adds one slot for the add tile and caps at nine: 3 photos give 4 slots, 8
            // give 9, and 12 give 9 (the add tile plus the first eight). Mode 2 caps at nine with
            // no extra tile, so 12 photos give 9.
            return photos.size() <= 8 ? photos.size() + 1 : 9;
        } else if (mode == 2) {
            return photos.size() <= 8 ? photos.size() : 9;
        } else {
            return photos.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the add tile uses type 0; reporting two view types keeps recycled add and image
        // views from being swapped.
        if (mode == 0 && position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is the one captured when this view was bound; notifyDataSetChanged
                // rebinds the views, so the next click uses the updated position.
                PhotoItem photo = getItem(position);
                if (view.getId() == R.id.delete) {
                    // 删除图片，非本地图片记录其 id
                    photos.remove(mode == 0 ? position - 1 : position);
                    // Only non-local photos are recorded, and the contains check keeps an id from
                    // being added twice.
                    if (!photo.isLocal() && !deletedIds.contains(photo.getId())) {
                        deletedIds.add(photo.getId());
                    }
                    notifyDataSetChanged();
                }

                // The listener hears every click routed here, add tile, mask and delete alike,
                // after any removal has already happened, with the adapter position.
                if (listener != null) {
                    listener.onItemClick(view, position);
                }
            }
        };

        int viewType = getItemViewType(position);
        if (viewType == 0) {
            if (convertView == null) {
                // The add layout carries no holder; its click goes to clickListener, which only
                // forwards it to the listener because its view id is not the delete id.
                convertView = inflater.inflate(R.layout.item_edit_add, parent, false);
                AutoLayoutUtils.layoutView(convertView);
            }
            convertView.setOnClickListener(clickListener);
        } else if (viewType == 1) {
            EditViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_edit_image, parent, false);
                holder = new EditViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.image);
                holder.maskView = (TextView) convertView.findViewById(R.id.mask);
                holder.deleteView = (ImageView) convertView.findViewById(R.id.delete);
                convertView.setTag(holder);
                AutoLayoutUtils.layoutView(convertView);
            } else {
                holder = (EditViewHolder) convertView.getTag();
            }
            PhotoItem photo = getItem(position);
            // Both overlays are reset first, because a recycled view may still show the mask or
            // delete button of another position.
            holder.maskView.setVisibility(View.GONE);
            holder.deleteView.setVisibility(View.GONE);
            if (mode == 0) {
                // In mode 0 position 8 is the ninth tile, holding the eighth photo; when more than
                // eight photos exist it shows the mask instead of a delete button.
                if (position == 8 && photos.size() > 8) {
                    holder.maskView.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteView.setVisibility(View.VISIBLE);
                }
            } else if (mode == 1) {
                holder.deleteView.setVisibility(View.VISIBLE);
            } else if (mode == 2) {
                // In mode 2 position 8 holds the ninth photo, and the mask appears only when at
                // least one photo lies beyond the nine visible tiles.
                if (position == 8) {
                    holder.maskView.setVisibility(photos.size() > 9 ? View.VISIBLE : View.GONE);
                }
            }
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArrayList<String> tempPhotos = new ArrayList<>();
                    for (int i = 0; i < photos.size(); i++) {
                        tempPhotos.add(photos.get(i).getPath());
                    }

                    PhotoPreviewIntent intent = new PhotoPreviewIntent(getContext());
                    intent.setPhotoPaths(tempPhotos);
                    // Converts the adapter position into an index in the path list, so the preview
                    // opens on the tapped photo.
                    intent.setCurrentItem(mode == 0 ? position - 1 : position);
                    getContext().startActivity(intent);
                }
            });
            holder.maskView.setOnClickListener(clickListener);
            holder.deleteView.setOnClickListener(clickListener);

            if (!(mode == 0 && position == 0)) {
                String path = photo.getPath();
                if (!path.startsWith("http") && !path.startsWith("https")) {
                    path = "file://" + path;
                }
                // The image is decoded at 210 design units scaled to the current screen in each
                // direction.
                ImageLoader.loadImage(holder.imageView, path, R.drawable.yb_default_picture,
                        R.drawable.yb_default_picture_err, AutoLayoutUtils.scaleHeight(getContext(), 210),
                        AutoLayoutUtils.scaleWidth(getContext(), 210));
            }
        }

        return convertView;
    }

    /**
     * A non-empty list is adopted by reference, so later outside changes to it show up here; null
     * or empty clears the current list instead.
     */
    public void setPhotos(ArrayList<PhotoItem> photos) {
        deletedIds.clear();
        if (photos != null && photos.size() > 0) {
            this.photos = photos;
        } else {
            this.photos.clear();
        }

        notifyDataSetChanged();
    }

    private class EditViewHolder {
        ImageView imageView;
        ImageView deleteView;
        TextView maskView;
    }
}
