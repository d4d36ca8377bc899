package com.zenvator.doctor.ui.article;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.http.request.ApiRequest;
import lib.core.model.Article;
import app.util.BroadcastActions;
import app.util.DateUtils;
import app.util.DeviceUtils;
import app.util.ImageLoader;
import app.util.NetworkUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.c.e_2;
import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.api.article.ArticleDeleteTask;
import com.zenvator.doctor.api.article.MyArticleListTask;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.message3.UserStatusUtils;
import com.zenvator.education.activity.EduVideoActivity;
import com.zenvator.ui.article.ArticleTextActivity;
import com.zenvator.widget.EmptyLayout;
import com.zenvator.widget.swipemenulistview.MenuCreator;
import com.zenvator.widget.swipemenulistview.SwipeMenuItem;
import com.zenvator.widget.swipemenulistview.SwipeMenuLayout;
import com.zenvator.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的文章
 */
public class ArticleMyActivity extends BaseActivity {
    // ui元素
    private SmartRefreshLayout refreshLayout;
    private SwipeMenuListView listView;
    private TextView publishButton;

    // adapter
    private ArticleAdapter adapter;

    /**
     * Reuses the title bar's right-hand text view as the publish button. The list shows
     * emptyLayout whenever the adapter holds no rows.
     */
    @Override
    protected void initViews() {
        setTitleRes(R.string.my_article, true);
        publishButton = findViewById(R.id.tvRight);
        publishButton.setText(R.string.publish_article);
        publishButton.setVisibility(View.VISIBLE);
        refreshLayout = findViewById(R.id.refreshLayout);
        listView = findViewById(R.id.list);
        EmptyLayout emptyLayout = findViewById(R.id.emptyLayout);
        emptyLayout.setEmptyImageVisibility(View.VISIBLE);
        listView.setEmptyView(emptyLayout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_article_my;
    }

    /**
     * The adapter must exist before loadArticles runs, because loadArticles reads
     * adapter.getLastItem(). The receiver registered here is unregistered in onDestroy.
     */
    @Override
    protected void initData() {
        adapter = new ArticleAdapter(this);
        listView.setAdapter(adapter);
        // 刷新文章列表的广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.ARTICLE_CHANGE);
        registerReceiver(articleChangedReceiver, intentFilter);

        loadArticles(true, true);
    }

    /**
     * With refresh, the query has no cursor and the list is rebuilt from the top. Otherwise the
     * last row's articleId and createTime are the cursor. For example, with 40 rows loaded, the
     * next request continues after row 40. A page is taken to be 20 rows.
     */
    private void loadArticles(final boolean refresh, boolean showProgress) {
        MyArticleListTask articleListTask = new MyArticleListTask(this);
        // Null when the list is empty, so a load-more on an empty list sends no cursor but still
        // does not clear.
        Article item = adapter.getLastItem();
        if (!refresh && item != null) {
            articleListTask.setQueryParams(item.getArticleId(), item.getCreateTime());
        }
        articleListTask.setCallback(new ApiRequest.RequestCallback2<List<Article>>() {
            @Override
            public void onSuccess(String url, String msg, List<Article> list) {
                // Rows are cleared only on success, so a failed refresh keeps the old rows on
                // screen.
                if (refresh) {
                    adapter.clear();
                }
                adapter.addAll(list);
                // True only once 20 or more rows are held. A first page of 12 rows passes false.
                refreshLayout.C(adapter.getCount() >= 20);
                // A refresh always ends with r(). A load-more ends with q() when the batch was
                // short (19 or fewer) and with m() when it was a full 20.
                if (refresh) {
                    refreshLayout.r();
                } else if (list.size() < 20) {
                    refreshLayout.q();
                } else {
                    refreshLayout.m();
                }
            }

            @Override
            public void onFailure(String url, String msg, int type) {
                showShortToastText(msg);
                // A failed request ends the same way it began: u(false) for a refresh, p(false)
                // for a load-more.
                if (refresh) {
                    refreshLayout.u(false);
                } else {
                    refreshLayout.p(false);
                }
            }
        });
        articleListTask.executeWithProgress(showProgress);
    }

    @Override
    protected void initEvents() {
        // 发布文章事件监听
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor opens only when checkUserStatus returns true.
                if(UserStatusUtils.checkUserStatus(ArticleMyActivity.this)){
                    Intent intent = new Intent(ArticleMyActivity.this, ArticleEditActivity.class);
                    // Request code 0 is used for every child screen. onActivityResult ignores it
                    // and reloads on any RESULT_OK.
                    startActivityForResult(intent, 0);
                }
            }
        });
        // 下拉刷新及加载更多事件监听
        refreshLayout.H(new e_2() {
            @Override
            public void b(@NonNull j refreshLayout) {
                // b asks for the next page without a progress dialog. d below reloads from the
                // top.
                loadArticles(false, false);
            }

            @Override
            public void d(@NonNull j refreshLayout) {
                loadArticles(true, false);
            }
        });
        // 列表项事件监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Both the id and the whole Article go to the next screen. Status 1 opens the
                // reader chosen by type (0 text, 1 video), status 2 opens the editor, and any
                // other status opens the status screen.
                Article article = (Article) parent.getItemAtPosition(position);
                Intent intent = new Intent();
                intent.putExtra("articleId", article.getArticleId());
                intent.putExtra("article", article);
                switch (article.getStatus()) {
                    case 1:
                        int type = article.getType();
                        if (type == 0) {
                            intent.setClass(v.getContext(), ArticleTextActivity.class);
                        } else if (type == 1) {
                            intent.setClass(v.getContext(), EduVideoActivity.class);
                            intent.putExtra("id", article.getArticleId());
                        }
                        break;
                    case 2:
                        // Editing needs a network connection. Without one, a toast is shown and
                        // nothing is started.
                        if (!NetworkUtils.isNetworkConnected(ArticleMyActivity.this)) {
                            showShortToast(R.string.yb_net_connect_failure_toast);
                            return;
                        }
                        intent.setClass(v.getContext(), ArticleEditActivity.class);
                        break;
                    default:
                        intent.setClass(v.getContext(), ArticleStatusActivity.class);
                        break;
                }
                startActivityForResult(intent, 0);
            }
        });
        MenuCreator creator = new MenuCreator() {
            @Override
            public List<SwipeMenuItem> createMenuItems(int position, int itemViewType) {
                // Only status 2 rows get a delete item. Every other row gets an empty menu list.
                Article item = adapter.getItem(position);
                List<SwipeMenuItem> list = new ArrayList<>();
                if (item.getStatus() == 2) {
                    SwipeMenuItem deleteItem = new SwipeMenuItem();
                    deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                            0x3F, 0x25)));
                    deleteItem.setWidth(AutoLayoutUtils.scaleHeight(ArticleMyActivity.this, 30));
                    deleteItem.setTitle(getString(R.string.yb_delete));
                    deleteItem.setTitleSize(AutoLayoutUtils.scaleFloat(ArticleMyActivity.this, 34));
                    deleteItem.setTitleColor(Color.WHITE);
                    // This is the only menu item, and the click listener deletes without checking
                    // this id.
                    deleteItem.setId(1);
                    list.add(deleteItem);
                }
                return list;
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuLayout.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenuItem menu) {
                // The Article is captured at click time, so on success the same object is removed
                // even if positions have shifted meanwhile.
                final Article item = adapter.getItem(position);
                ArticleDeleteTask articleDeleteTask = new ArticleDeleteTask(ArticleMyActivity.this);
                articleDeleteTask.setArticleId(item.getArticleId());
                articleDeleteTask.setCallback(new ApiRequest.RequestCallback2<Void>() {
                    @Override
                    public void onSuccess(String url, String msg, Void result) {
                        showShortToastText(msg);
                        // On success the row is dropped locally; the list is not reloaded from the
                        // server.
                        adapter.remove(item);
                    }

                    @Override
                    public void onFailure(String url, String msg, int type) {
                        showShortToastText(msg);
                    }
                });
                articleDeleteTask.executeWithProgress(true);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            loadArticles(true, true);
        }
    }

    // 广播接收事件监听
    private BroadcastReceiver articleChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any ARTICLE_CHANGE broadcast causes a full reload with a progress dialog.
            loadArticles(true, true);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initData. Skipping it would leak the receiver
        // past this activity.
        unregisterReceiver(articleChangedReceiver);
    }

    /**
     * 文章Adapter
     */
    private static class ArticleAdapter extends ArrayAdapter<Article> {
        /**
         * Field initialisers run after the super constructor, so getContext() already returns the
         * context here.
         */
        private LayoutInflater inflater = LayoutInflater.from(getContext());

        // 构造函数
        ArticleAdapter(Context context) {
            // getView inflates rows itself, so this resource only satisfies the ArrayAdapter
            // constructor.
            super(context, R.layout.item_article);
        }

        /**
         * Null when empty. Otherwise the row that serves as the paging cursor.
         */
        Article getLastItem() {
            return isEmpty() ? null : getItem(getCount() - 1);
        }

        @Override
        public int getViewTypeCount() {
            // Must cover every value getItemViewType returns (0 and 1), so that a recycled view is
            // only reused for rows of the same layout.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            Article article = getItem(position);
            int status = article.getStatus();
            // Status 1 or lower, including 0, uses item_article with a read count. Status 2 and
            // above uses item_my_article with a description and word count.
            return status <= 1 ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(
                        viewType == 1 ? R.layout.item_my_article : R.layout.item_article,
                        parent, false);
                holder = new ViewHolder();
                holder.titleView = convertView.findViewById(R.id.article_title);
                holder.statusView = convertView.findViewById(R.id.article_status);
                // Only the fields for this view type are looked up, and the others stay null. The
                // binding code below must branch on viewType in the same way.
                if (viewType == 1) {
                    holder.descView = convertView.findViewById(R.id.article_desc);
                    holder.wordsCountView = convertView.findViewById(R.id.article_words_count);
                } else {
                    holder.readCountView = convertView.findViewById(R.id.article_read_count);
                }
                holder.timeView = convertView.findViewById(R.id.article_time);
                holder.videoIcon = convertView.findViewById(R.id.article_video);
                holder.pictureView = convertView.findViewById(R.id.article_picture);
                convertView.setTag(holder);
                // Scaling is applied only to freshly inflated views, because recycled views were
                // already scaled when created.
                AutoLayoutUtils.layoutView(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Article article = getItem(position);
            int status = article.getStatus();
            holder.titleView.setText(article.getTitle());
            // The status value is used as the index into article_status_label.
            holder.statusView.setText(DeviceUtils.getArrayItem(getContext(),
                    R.array.article_status_label, status));
            // Status 1 hides the label. Status 2 is shown in blue and every other shown status in
            // red.
            holder.statusView.setVisibility(status == 1 ? View.GONE : View.VISIBLE);
            if (status == 2) {
                holder.statusView.setTextColor(getContext().getResources().getColor(R.color.yb_like_blue));
                holder.statusView.setBackgroundResource(R.drawable.yb_corner_blue_stroke_shap);
            } else {
                holder.statusView.setTextColor(getContext().getResources().getColor(R.color.yb_like_red));
                holder.statusView.setBackgroundResource(R.drawable.yb_corner_red_stroke_shap);
            }
            if (viewType == 1) {
                holder.descView.setText(article.getDesc());
                holder.wordsCountView.setText(getContext().getString(R.string.words_count_param,
                        String.valueOf(article.getWordsCount())));
            } else {
                holder.readCountView.setText(String.valueOf(article.getReadCount()));
            }
            // The time falls back in order: date, then effectTime, then createTime.
            if(! TextUtils.isEmpty(article.getDate())){
                holder.timeView.setText(DateUtils.formatDayString(article.getDate()));
            }else if(! TextUtils.isEmpty(article.getEffectTime())){
                holder.timeView.setText(DateUtils.formatDayString(article.getEffectTime()));
            }else {
                holder.timeView.setText(DateUtils.formatDayString(article.getCreateTime()));
            }
            ImageLoader.loadImage(holder.pictureView, article.getTitlePicture(),
                    R.drawable.yb_article_default);

            // Set on every bind, because rows are recycled. Otherwise a video row's icon would
            // stay on a reused text row.
            holder.videoIcon.setVisibility(article.getType() == 1 ? View.VISIBLE : View.GONE);
            return convertView;
        }

        // ViewHolder:用于处理每个ListView的Item（作缓存用）
        private class ViewHolder {
            // 文章标题
            TextView titleView;
            // 文章状态
            TextView statusView;
            // 阅读数
            TextView readCountView;
            TextView descView;
            TextView wordsCountView;
            TextView timeView;
            ImageView videoIcon;
            ImageView pictureView;
        }
    }
}
