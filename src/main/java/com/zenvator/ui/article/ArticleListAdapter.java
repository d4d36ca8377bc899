/*
 * Shows a list of articles in item_article rows, and marks a row as checked when its article id is
 * in a read-history list. The list is filled from UserConfig history when the adapter is built and
 * again in reloadReadIds. markArticleRead adds to it and also saves the id. Both refresh the list
 * so getView works out the checked state again. getView reuses rows through a view holder kept in
 * the row's tag. For the time text it uses the first non-empty of three date fields.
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
import app.util.DateUtils;
import app.util.ImageLoader;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.library.R;

import java.util.ArrayList;

public class ArticleListAdapter extends ArrayAdapter<Article> {

    /**
     * Read ids held in memory. contains() scans this list, so each row bind does a lookup that
     * grows with the history size.
     */
    private ArrayList<String> readArticleIds = new ArrayList<>();
    private LayoutInflater inflater;
    private UserConfig appConfig;

    public ArticleListAdapter(Context context) {
        super(context, R.layout.item_article);

        inflater = LayoutInflater.from(getContext());
        appConfig = UserConfig.getInstance();

        reloadReadIds();
    }

    /**
     * A null or empty id is ignored. An id already in the list changes nothing and does not
     * refresh the list.
     */
    public void markArticleRead(String articleId) {
        if (TextUtils.isEmpty(articleId)) {
            return;
        }

        // Without this check, a repeated call would add the id again to both the saved history and
        // the local list.
        if (!readArticleIds.contains(articleId)) {
            // saved too, so reloadReadIds keeps it: the video screen records no history itself
            appConfig.addReadHistory(articleId);
            readArticleIds.add(articleId);
            notifyDataSetChanged();
        }
    }

    public Article getLastItem() {
        return isEmpty() ? null : getItem(getCount() - 1);
    }

    /**
     * Clears before adding, so ids that have left the saved history stop showing as read. Each
     * call refreshes every visible row.
     */
    public void reloadReadIds() {
        readArticleIds.clear();
        readArticleIds.addAll(appConfig.getHistoryIds());
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Only a new row is inflated, looked up and scaled by AutoLayoutUtils. A recycled row gets
        // its holder back from the tag and is not scaled a second time.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_article, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.titleView = convertView.findViewById(R.id.article_title);
            viewHolder.readCountView = convertView.findViewById(R.id.article_read_count);
            viewHolder.timeView = convertView.findViewById(R.id.article_time);
            viewHolder.videoIcon = convertView.findViewById(R.id.article_video);
            viewHolder.pictureView = convertView.findViewById(R.id.article_picture);
            convertView.setTag(viewHolder);
            AutoLayoutUtils.layoutView(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Article article = getItem(position);

        viewHolder.titleView.setText(article.getTitle());
        viewHolder.readCountView.setText(String.valueOf(article.getReadCount()));

        //依次使用 date、effectTime、createTime 中第一个非空的时间
        if (!TextUtils.isEmpty(article.getDate())) {
            viewHolder.timeView.setText(DateUtils.formatDayString(article.getDate()));
        } else if (!TextUtils.isEmpty(article.getEffectTime())) {
            viewHolder.timeView.setText(DateUtils.formatDayString(article.getEffectTime()));
        } else {
            viewHolder.timeView.setText(DateUtils.formatDayString(article.getCreateTime()));
        }

        ImageLoader.display(viewHolder.pictureView, article.getTitlePicture(), R.drawable.yb_article_default);

        // Type 1 shows the video icon. Any other type uses GONE, so a recycled row does not keep
        // an icon from its last article.
        viewHolder.videoIcon.setVisibility(article.getType() == 1 ? View.VISIBLE : View.GONE);

        // The cast needs the item_article root view to implement Checkable, or it throws
        // ClassCastException. The checked state is how a row shows that its article is read.
        Checkable checkable = (Checkable) convertView;
        checkable.setChecked(readArticleIds.contains(article.getArticleId()));

        return convertView;
    }

    private class ViewHolder {
        TextView titleView;
        TextView readCountView;
        TextView timeView;
        ImageView videoIcon;
        ImageView pictureView;
    }
}
