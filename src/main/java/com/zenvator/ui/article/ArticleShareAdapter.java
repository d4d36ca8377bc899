/*
 * A fixed list of three items. Each position indexes ICONS and chooses its text in
 * onBindViewHolder. updatePrideCount stores the like state and rebinds only position 0. Clicks
 * pass the position to the listener, which has to map 0, 1 and 2 to like and the two share
 * targets.
 */
package com.zenvator.ui.article;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvator.library.R;
import com.zenvator.widget.CheckedImageView;
import com.zenvator.widget.ItemClickListener;

/**
 * The row under an article: like (with its count), share to the WeChat timeline, share to a
 * WeChat chat, at positions 0, 1 and 2.
 */
public class ArticleShareAdapter extends RecyclerView.Adapter<ArticleShareAdapter.ShareViewHolder> {
    /**
     * The order of this array fixes which action sits at which position, and its length is the
     * item count.
     */
    private static final int[] ICONS = {R.drawable.yb_article_pride_selector, R.drawable.yb_wechat_moments_selector, R.drawable.yb_wechat_friend_selector};

    private LayoutInflater inflater;
    private ItemClickListener listener;
    private int prideCount;
    private boolean prided;

    public ArticleShareAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void updatePrideCount(int count, int isPride) {
        prideCount = count;
        // Only the value 1 counts as liked. Any other value clears the liked state.
        prided = isPride == 1;
        notifyItemChanged(0);
    }

    @NonNull
    @Override
    public ShareViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final ShareViewHolder holder = new ShareViewHolder(inflater.inflate(R.layout.item_share, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time, not at bind time, so it stays correct
                    // after rebinds. It can be RecyclerView.NO_POSITION (-1) while the item is
                    // pending removal.
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ShareViewHolder holder, int position) {
        holder.iconView.setImageResource(ICONS[position]);
        // Holders are recycled, so the checked state is set on every bind. Only position 0 can
        // ever be checked.
        holder.iconView.setChecked(position == 0 && prided);
        switch (position) {
            case 0:
                holder.nameView.setText(String.valueOf(prideCount));
                break;
            case 1:
                holder.nameView.setText(R.string.yb_wechat_moments);
                break;
            // Covers position 2, the last of the three.
            default:
                holder.nameView.setText(R.string.yb_wechat_friend);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return ICONS.length;
    }

    static class ShareViewHolder extends RecyclerView.ViewHolder {
        private CheckedImageView iconView;
        private TextView nameView;

        private ShareViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_icon);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }
}
