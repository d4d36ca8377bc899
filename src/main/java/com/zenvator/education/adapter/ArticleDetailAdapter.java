/*
 * Shows two kinds of rows in one list: the related articles, then the comments, both taken from an
 * ArticleDetail. A position below others.size() is a related article; any other position is
 * comment number position - others.size(). The screen owns the commentId-to-liked map through
 * getPrideStates and setPrideStates. Clicks on a related row go to the item listener with the
 * adapter position, and clicks on a comment's like go to the pride listener with the comment's
 * index.
 */
package com.zenvator.education.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.DateUtils;
import app.util.ImageLoader;

import com.zenvator.education.R;
import com.zenvator.education.bean.ArticleDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows under a video article: its related articles first, then its comments (each with a like
 * that shows whether this user liked it).
 */
public class ArticleDetailAdapter extends BaseAdapter {

    public interface OnPrideClickListener {
        void onPrideClick(int position);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private LayoutInflater inflater;
    private List<ArticleDetail.OtherArticle> others;
    private List<ArticleDetail.Comment> comments;
    /**
     * A comment with no entry, or a null one, is shown as not liked. setPrideStates keeps the map
     * it is given by reference, so the caller's later changes show on the next getView.
     */
    private Map<String, Boolean> prideStates = new HashMap<>();
    private OnPrideClickListener prideClickListener;
    private OnItemClickListener itemClickListener;

    public ArticleDetailAdapter(Context context, ArticleDetail detail) {
        inflater = LayoutInflater.from(context);
        // Null lists are replaced by empty ones so that getCount and getItem never see null. The
        // detail's non-null lists are kept by reference, so rows added to them appear after
        // notifyDataSetChanged.
        others = detail.getOtherList() == null ? new ArrayList<ArticleDetail.OtherArticle>() : detail.getOtherList();
        comments = detail.getCommentList() == null ? new ArrayList<ArticleDetail.Comment>() : detail.getCommentList();
    }

    public void setOnPrideClickListener(OnPrideClickListener listener) {
        prideClickListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public Map<String, Boolean> getPrideStates() {
        return prideStates;
    }

    public void setPrideStates(Map<String, Boolean> prideStates) {
        this.prideStates = prideStates;
    }

    @Override
    public int getCount() {
        // With 3 related articles and 5 comments, there are 8 rows.
        return others.size() + comments.size();
    }

    @Override
    public Object getItem(int position) {
        // With 3 related articles, position 4 is comments.get(1).
        return position < others.size() ? others.get(position) : comments.get(position - others.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is a related row and type 1 is a comment. The list recycles a view only into a
        // row of the same type, which is why getView reuses convertView without checking its
        // layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < others.size() ? 0 : 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (position < others.size()) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_article_other, parent, false);
            }
            ArticleDetail.OtherArticle other = others.get(position);
            ((TextView) convertView.findViewById(R.id.article_title)).setText(other.getTitle());
            ((TextView) convertView.findViewById(R.id.article_read_count)).setText(other.getReadCount());
            ImageLoader.loadImage((ImageView) convertView.findViewById(R.id.article_picture), other.getTitlePicture(), R.drawable.yb_article_default);
            // The listener is set again on each bind so that it holds this row's position and not
            // the position of the row the view was first made for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
            return convertView;
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_article_comment, parent, false);
        }
        // With 3 related articles, position 4 gives commentPosition 1.
        final int commentPosition = position - others.size();
        ArticleDetail.Comment comment = comments.get(commentPosition);
        // Boolean.TRUE.equals turns both a missing entry and null into false.
        boolean prided = Boolean.TRUE.equals(prideStates.get(comment.getCommentId()));
        ImageLoader.loadImage((ImageView) convertView.findViewById(R.id.iv_comment), comment.getAvatar(), R.drawable.yb_default_doctor);
        ((TextView) convertView.findViewById(R.id.tv_comment_name)).setText(comment.getUserName());
        ((TextView) convertView.findViewById(R.id.tv_comment_content)).setText(comment.getContent());
        ((TextView) convertView.findViewById(R.id.tv_comment_time)).setText(DateUtils.formatRelativeString(comment.getCreatetime(), false));
        ((ImageView) convertView.findViewById(R.id.iv_pride)).setImageResource(prided ? R.drawable.yb_article_pride_selected : R.drawable.yb_article_pride_normal);
        ((TextView) convertView.findViewById(R.id.tv_pride_count)).setText(comment.getPrideCount());
        convertView.findViewById(R.id.ll_pride).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prideClickListener != null) {
                    // The pride listener gets the index into the comment list, not the adapter
                    // position.
                    prideClickListener.onPrideClick(commentPosition);
                }
            }
        });
        return convertView;
    }
}
