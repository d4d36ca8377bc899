/*
 * Binds ArticleCommentBean items into comment rows that show an avatar, a name, a praise icon and
 * count, the comment text and a relative time. Praise state comes from prideCommentIds, a list
 * this adapter only reads; callers fill it through getPrideCommentIds and then refresh. A tap on a
 * row's praise area sends the row position to the ItemClickListener, but only while that comment
 * is not yet in the list.
 */
package com.zenvator.ui.article;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.Article.ArticleCommentBean;
import app.util.DateUtils;
import app.util.ImageLoader;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.library.R;
import com.zenvator.widget.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ArticleCommentAdapter extends ArrayAdapter<ArticleCommentBean> {

    private LayoutInflater inflater;
    private ItemClickListener listener;
    /**
     * Ids of comments drawn as praised. contains() scans this list on every bind, so lookups are
     * linear in its size.
     */
    private List<String> prideCommentIds = new ArrayList<String>();

    public ArticleCommentAdapter(Context context, ItemClickListener listener) {
        super(context, R.layout.item_article_comment);
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * Returns null when the adapter is empty instead of letting getItem(-1) fail, so callers need
     * not check getCount first.
     */
    public ArticleCommentBean getLastItem() {
        return isEmpty() ? null : getItem(getCount() - 1);
    }

    /**
     * Returns the live list, not a copy, so ids the caller adds show up on the next getView; call
     * notifyDataSetChanged after changing it.
     */
    public List<String> getPrideCommentIds() {
        return prideCommentIds;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        CommentViewHolder holder;
        // New rows are inflated once and their child views are cached in a holder stored as the
        // tag. Recycled rows reuse that holder, and AutoLayoutUtils runs only on freshly inflated
        // views.
        if (convertView == null) {
            holder = new CommentViewHolder();
            view = inflater.inflate(R.layout.item_article_comment, parent, false);
            holder.avatarView = (ImageView) view.findViewById(R.id.iv_comment);
            holder.nameView = (TextView) view.findViewById(R.id.tv_comment_name);
            holder.prideLayout = view.findViewById(R.id.ll_pride);
            holder.prideIcon = (ImageView) view.findViewById(R.id.iv_pride);
            holder.prideCountView = (TextView) view.findViewById(R.id.tv_pride_count);
            holder.contentView = (TextView) view.findViewById(R.id.tv_comment_content);
            holder.timeView = (TextView) view.findViewById(R.id.tv_comment_time);
            view.setTag(holder);
            AutoLayoutUtils.layoutView(view);
        } else {
            view = convertView;
            holder = (CommentViewHolder) view.getTag();
        }

        ArticleCommentBean comment = getItem(position);
        ImageLoader.loadImage(holder.avatarView, comment.getAvatar(), R.drawable.yb_default_doctor);
        holder.nameView.setText(comment.getUserName());
        // The click listener below captures isPride and position as they are at bind time. Each
        // bind of a recycled row replaces the previous listener, so old values never linger.
        final boolean isPride = prideCommentIds.contains(comment.getCommentId());
        holder.prideIcon.setImageResource(isPride ? R.drawable.yb_article_pride_selected : R.drawable.yb_article_pride_normal);
        holder.prideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on an already praised comment are ignored, and a null listener leaves the
                // area inert.
                if (listener != null && !isPride) {
                    listener.onItemClick(v, position);
                }
            }
        });
        holder.prideCountView.setText(String.valueOf(comment.getPrideCount()));
        holder.prideCountView.setTextColor(Color.parseColor(isPride ? "#0792ba" : "#aaaaaa"));
        holder.contentView.setText(comment.getContent());
        // commentTime is preferred and createTime is the fallback. With neither, the text is
        // cleared so a recycled row does not keep the previous comment's time.
        if (!TextUtils.isEmpty(comment.getCommentTime())) {
            holder.timeView.setText(DateUtils.formatRelativeString(comment.getCommentTime(), false));
        } else if (!TextUtils.isEmpty(comment.getCreateTime())) {
            holder.timeView.setText(DateUtils.formatRelativeString(comment.getCreateTime(), false));
        } else {
            holder.timeView.setText("");
        }
        return view;
    }

    private class CommentViewHolder {
        private ImageView avatarView;
        private TextView nameView;
        private View prideLayout;
        private ImageView prideIcon;
        private TextView prideCountView;
        private TextView contentView;
        private TextView timeView;
    }
}
