/*
 * Shows a full-width grid of five fixed share actions pinned to the bottom of the screen, plus a
 * cancel row. A tapped cell goes to an optional AdapterView.OnItemClickListener before the dialog
 * is dismissed. The ShareAdapter constructor adds the entries in a fixed order, so callers tell
 * the actions apart by the position the listener receives, 0 to 4. setStoreChecked switches the
 * entry at position 2 between its checked and plain look and redraws the grid. It can be called
 * before or after the dialog is shown, because the state lives in the adapter built by the
 * constructor.
 */
package app.dialog.picker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.library.R;
import com.zenvator.widget.CheckedImageView;

public class ShareDialog extends Dialog {

    private ShareAdapter adapter;
    private GridView gridView;
    private AdapterView.OnItemClickListener itemClickListener;

    public ShareDialog(Context context) {
        super(context, R.style.YbDialogStyle_Bottom);
        // Built here so the store state can be set before onCreate runs.
        adapter = new ShareAdapter(context);
    }

    public void setStoreChecked(boolean checked) {
        adapter.setStoreChecked(checked);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);

        // Stretches the window across the screen width, sizes it to its content and pins it to the
        // bottom edge.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;

        gridView = (GridView) findViewById(R.id.share_dialog_gridview);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null) {
                    // position indexes the fixed entry list; 2 is the store entry.
                    itemClickListener.onItemClick(parent, view, position, id);
                }
                dismiss();
            }
        });

        TextView cancelView = (TextView) findViewById(R.id.share_dialog_cancel);
        // The cancel row only dismisses and never calls the item listener.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Passing null makes taps just dismiss the dialog with no callback.
     */
    public void setOnItemClickListener(@Nullable AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private static class ShareItem {

        /**
         * Drawable and string resource ids for the cell's icon and default label.
         */
        private int iconRes;
        private int nameRes;

        public ShareItem(int iconRes, int nameRes) {
            this.iconRes = iconRes;
            this.nameRes = nameRes;
        }
    }

    private static class ShareAdapter extends ArrayAdapter<ShareItem> {

        private final LayoutInflater inflater;

        private boolean storeChecked;

        /**
         * notifyDataSetChanged makes the grid call getView again, so the store cell redraws with
         * the new state.
         */
        private void setStoreChecked(boolean checked) {
            this.storeChecked = checked;
            notifyDataSetChanged();
        }

        private ShareAdapter(@NonNull Context context) {
            super(context, R.layout.item_share);
            inflater = LayoutInflater.from(context);
            // The listener's positions and the position-2 check in getView both depend on this
            // order.
            add(new ShareItem(R.drawable.yb_wechat_friend_selector, R.string.yb_wechat_friend));
            add(new ShareItem(R.drawable.yb_wechat_moments_selector, R.string.yb_wechat_moments));
            add(new ShareItem(R.drawable.yb_store_selector, R.string.yb_store));
            add(new ShareItem(R.drawable.yb_reward_selector, R.string.yb_reward));
            add(new ShareItem(R.drawable.yb_copy_link_selector, R.string.yb_copy_link));
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            ShareViewHolder holder;
            // The ViewHolder kept in the view tag means findViewById and
            // AutoLayoutUtils.layoutView run only when a cell is first inflated.
            if (convertView == null) {
                holder = new ShareViewHolder();
                convertView = inflater.inflate(R.layout.item_share, parent, false);
                holder.iconView = (CheckedImageView) convertView.findViewById(R.id.iv_icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);

                AutoLayoutUtils.layoutView(convertView);
            } else {
                holder = (ShareViewHolder) convertView.getTag();
            }

            ShareItem item = getItem(position);
            holder.iconView.setImageResource(item.iconRes);
            // 第3项为收藏，图标与文字随收藏状态切换
            if (position == 2) {
                // Only this cell takes its checked state and label from storeChecked;
                // yb_store_already is shown while it is checked.
                holder.iconView.setChecked(storeChecked);
                holder.nameView.setText(storeChecked ? R.string.yb_store_already : R.string.yb_store);
            } else {
                // The other cells use the label resource they were built with.
                holder.nameView.setText(item.nameRes);
            }
            return convertView;
        }

        private static class ShareViewHolder {
            CheckedImageView iconView;
            TextView nameView;
        }
    }
}
