/*
 * Shows articles as rows with a title, read count, author name and avatar, title picture and a
 * video icon, and marks rows the user has read. Read ids are loaded from UserConfig history when
 * the adapter is built or reloaded, and markRead adds more during use; each change calls
 * notifyDataSetChanged so getView checks every row again. The root of each row must implement
 * Checkable, because the read flag is applied through setChecked.
 */
package com.zenvator.ui.article;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.Article;
import app.userconfig.UserConfig;
import app.util.ImageLoader;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.library.R;

import java.util.ArrayList;

public class ArticleListAdapter2 extends ArrayAdapter<Article> {

    private UserConfig dataStore;
    private LayoutInflater inflater;

    /**
     * In-memory read ids; markRead only adds to this list and does not write to UserConfig.
     */
    private ArrayList<String> readArticleIds = new ArrayList<String>();

    public ArticleListAdapter2(Context context) {
        super(context, R.layout.item_article_other);
        inflater = LayoutInflater.from(getContext());
        dataStore = UserConfig.getInstance();
        reload();
    }

    /**
     * Empty or null ids and ids already present are ignored, so repeated calls cause no extra
     * refresh.
     */
    public void markRead(String articleId) {
        if (TextUtils.isEmpty(articleId)){
            return;
        }
        if (!readArticleIds.contains(articleId)) {
            readArticleIds.add(articleId);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the list with the stored history, which drops any ids added by markRead that the
     * history lacks.
     */
    public void reload() {
        readArticleIds.clear();
        readArticleIds.addAll(dataStore.getHistoryIds());
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ArticleViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_article_other, parent, false);
            holder = new ArticleViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.article_title);
            holder.readCountView = (TextView) convertView.findViewById(R.id.article_read_count);
            holder.authorView = (TextView) convertView.findViewById(R.id.article_author_name);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.article_avatar);
            holder.videoIcon = (ImageView) convertView.findViewById(R.id.article_video);
            holder.pictureView = (ImageView) convertView.findViewById(R.id.article_picture);
            convertView.setTag(holder);
            AutoLayoutUtils.layoutView(convertView);
        } else {
            holder = (ArticleViewHolder) convertView.getTag();
        }
        Article article = getItem(position);
        holder.titleView.setText(article.getTitle());
        holder.readCountView.setText(String.valueOf(article.getReadCount()));
        holder.authorView.setText(article.getAuthorName());
        ImageLoader.loadImage(holder.avatarView, article.getAvatar(), R.drawable.yb_default_doctor);
        ImageLoader.loadImage(holder.pictureView, article.getTitlePicture(), R.drawable.yb_article_default);
        // type 1 shows the video icon
        holder.videoIcon.setVisibility(article.getType() == 1 ? View.VISIBLE : View.GONE);

        // The cast needs the root of item_article_other to implement Checkable, or it throws
        // ClassCastException. Setting the flag on every bind also resets recycled rows.
        Checkable checkable = (Checkable) convertView;
        checkable.setChecked(readArticleIds.contains(article.getArticleId()));
        return convertView;
    }

    private class ArticleViewHolder {
        private TextView titleView;
        private TextView readCountView;
        private TextView authorView;
        private ImageView avatarView;
        private ImageView videoIcon;
        private ImageView pictureView;
    }
}
