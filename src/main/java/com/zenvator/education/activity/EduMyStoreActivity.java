/*
 * Shows the user's stored articles in a swipe-menu list that is loaded page by page from the
 * server. loadArticles sends the last row's article id and store time as a cursor, then either
 * replaces the list (first page) or appends to it, rebuilds the read-count cache and switches
 * between the list and the empty view. Scrolling to the bottom after a full page asks for the next
 * one, while pull-to-refresh and the store-status broadcast reset the cursor and firstPage before
 * reloading. The swipe menu's delete entry cancels one store and removes that row once the server
 * confirms. The shared fields articles, firstPage, lastArticleId, lastStoreTime, lastPageSize and
 * loading carry the paging state between these paths.
 */
package com.zenvator.education.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.g;
import com.zenvator.api.ApiCallbacks;
import com.zenvator.education.R;
import com.zenvator.education.adapter.ArticleCache;
import com.zenvator.education.listener.OnItemClickListener;
import com.zenvator.education.model.ArticleModel;
import com.zenvator.education.request.StoreCancelRequest;
import com.zenvator.education.request.StoreListRequest;
import com.zenvator.education.utils.DensityUtils;
import com.zenvator.education.utils.NetworkUtils;
import com.zenvator.education.view.RecyclerDivider;
import com.zenvator.education.view.swipelistview.EduSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 我的收藏
 */
public class EduMyStoreActivity extends EducationActivity implements
		EduSwipeRefreshLayout.OnRefreshListener {
	/**
	 * 最后页
	 */
	private String lastArticleId;
	/**
	 * 最后页
	 */
	private String lastStoreTime;
	/**
	 * Row count of the most recent page; the scroll listener only asks for more when it equals 20.
	 */
	private int lastPageSize;
	private Context context;
	/**
	 * When true, a successful load replaces the whole list; the scroll listener clears it before a
	 * next-page request, and onRefresh and the receiver set it again.
	 */
	private boolean firstPage = true;
	private SwipeMenuRecyclerView recyclerView;
	/**
	 * After a first-page success this refers to the result list itself, which is then handed to
	 * the adapter through setData.
	 */
	private List<ArticleModel.Article> articles;
	private ArticleCache adapter;
	private StoreListRequest listRequest;
	private StoreCancelRequest cancelRequest;
	private StoreStatusReceiver storeReceiver;
	private EduSwipeRefreshLayout swipeRefreshLayout;
	private View swipeHeadView;
	private TextView pullDownStatus;
	private ImageView moveImage;
	private AnimationDrawable pullAnimation = null;
	/**
	 * Set by onRefresh so that onPostRequest also closes the pull-to-refresh header.
	 */
	private boolean refreshing = false;
	/**
	 * True from sending a list request until its response has been handled.
	 */
	private boolean loading = false;
	private RelativeLayout failureLayout;
	private TextView loadFailureText;
	private RelativeLayout contentLayout;
	private LinearLayout emptyLayout;

	@Override
	public int getLayoutId() {
		return R.layout.edu_mystoreactivity;
	}

	@Override
	public void initView() {
		setTitleWithBack("我的收藏", true);
		swipeRefreshLayout = ((EduSwipeRefreshLayout) findViewById(R.id.swipe_layout));
		failureLayout = (RelativeLayout) findViewById(R.id.rl_load_failure_layout);
	    swipeHeadView = findViewById(R.id.swip_head);
		moveImage = (ImageView) swipeHeadView.findViewById(R.id.moveImage);
	    pullDownStatus = (TextView) swipeHeadView.findViewById(R.id.pullDownStatus);
		failureLayout = (RelativeLayout) findViewById(R.id.rl_load_failure_layout);
		loadFailureText = (TextView) findViewById(R.id.tv_load_failure);
		contentLayout = (RelativeLayout) findViewById(R.id.rl_content_layout);
		emptyLayout = (LinearLayout) findViewById(R.id.ll_load_null);
	}

	@Override
	public void initData() {
		context = this;
		articles = new ArrayList<>();
		// Builds the header animation and sets it on moveImage, so moveImage must already have
		// been found in initView.
		initPullAnimation();
		
		recyclerView = (SwipeMenuRecyclerView) findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));// 布局管理器。
		recyclerView.a(new RecyclerDivider(context));// 添加分割线。
		// 设置监听器。
		recyclerView.setSwipeMenuCreator(swipeMenuCreator);
		recyclerView.setSwipeMenuItemClickListener(swipeMenuItemClickListener);
		recyclerView.addOnScrollListener(scrollListener);

		// The adapter starts on the same list object that later loads and removals change.
		adapter = new ArticleCache(articles, context);
		recyclerView.setAdapter(adapter);
		adapter.setmOnItemClickListener(itemClickListener);
		recyclerView.setBackgroundResource(R.color.white);
		
		storeReceiver = new StoreStatusReceiver();
		IntentFilter filter = new IntentFilter();
		// Any broadcast with this action makes StoreStatusReceiver reload the first page.
		filter.addAction("ARTICLE_STORE_STATU_MODIFY_BROADCAST");
		registerReceiver(storeReceiver, filter);
		
		// Empties the saved read-id set each time this screen's data is set up; itemClickListener
		// adds ids back as rows are opened.
		Set<String> iDs = ArticleCache.getReadIds();
		iDs.clear();
		ArticleCache.saveReadIds(iDs);
		// Without a network only the failure layout is shown, and tapping loadFailureText retries
		// the first load.
		if (NetworkUtils.isNetworkAvailable(context)) {
			loadArticles(true);
		} else {
			showToast(getResources().getString(R.string.edunet_unavaliable));
			failureLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onDataLoaded(){
		moveImage.setPadding(0,20,0,20);
	}

	@Override
	public void initListener() {
		swipeRefreshLayout.setOnRefreshListener(this);
		loadFailureText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkUtils.isNetworkAvailable(context)) {
					loadArticles(true);
				} else {
					showToast(getResources().getString(
							R.string.edunet_unavaliable));
				}
			}
		});
	}

	/**
	 * Two frames of 100 ms each that loop, so one full cycle takes 200 ms; onPullStart starts it.
	 */
	private void initPullAnimation() {
		pullAnimation = new AnimationDrawable();
        pullAnimation.addFrame(getResources().getDrawable(R.drawable.edu_icon_doctor_pull_change), 100);
        pullAnimation.addFrame(getResources().getDrawable(R.drawable.edu_icon_doctor_pull_normal), 100);
        pullAnimation.setOneShot(false);
        moveImage.setImageDrawable(pullAnimation);
	}

	/**
	 * 加载收藏列表。
	 * @param showLoading
	 */
	private void loadArticles(boolean showLoading) {
		// 请求数据
		Map<String, String> params = new HashMap<>();
		// The cursor is null on the very first load, "" after a refresh or broadcast, and after a
		// non-empty page the last row's id and store time, so the server continues after that row.
		params.put("articleId", lastArticleId);
		params.put("storeTime", lastStoreTime);
		listRequest = new StoreListRequest(context);
		listRequest.setParams(params);
		listRequest.setShowLoading(showLoading);
		// Cleared again in onPostRequest; while it is true, the scroll listener sends no
		// overlapping request.
		loading = true;
		listRequest.sendRequest(new ApiCallbacks.ResultCallback<List<ArticleModel.Article>>() {
			/**
			 * 成功，加载列表数据
			 */
			@Override
			public void onSuccess(String requestCode, String successMsg,
					List<ArticleModel.Article> result) {
				failureLayout.setVisibility(View.GONE);
				// For example, a page of 20 rows lets the next bottom scroll load more, while a
				// page of 7 ends paging.
				lastPageSize = result.size();
				if (firstPage) {
					articles = result;
				} else {
					articles.addAll(result);
				}
				// The read-count map is cleared and refilled from every loaded row, so it holds
				// counts only for articles now in the list; itemClickListener increments values
				// from it.
				Map<String, String> cacheMap = ArticleCache.getReadCounts();
				cacheMap.clear();
				for (int i = 0; i < articles.size(); i++) {
					cacheMap.put(articles.get(i)
							.getArticleId(), articles.get(i).getReadCount());
				}
				ArticleCache.saveReadCounts(cacheMap);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
				// The check uses the whole list, so an empty later page keeps the list view; only
				// an empty first page shows the empty layout with no top margin.
				if(articles.size() > 0) {
					params.setMargins(0, DensityUtils.dp2px(context, 20), 0, 0);
					contentLayout.setLayoutParams(params);
					int size = articles.size();
					// The last row becomes the cursor for the next page request.
					lastArticleId = articles.get(size - 1).getArticleId();
					lastStoreTime = articles.get(size - 1).getStoreTime();
					recyclerView.setBackgroundColor(getResources().getColor(
							R.color.edu_layout_bg));
					emptyLayout.setVisibility(View.GONE);
				} else {
					params.setMargins(0, 0, 0, 0);
					contentLayout.setLayoutParams(params);
					recyclerView.setBackgroundColor(getResources().getColor(
							R.color.edu_transparent));
					emptyLayout.setVisibility(View.VISIBLE);
					
				}
				contentLayout.setBackgroundColor(Color.parseColor("#f7f7f7"));
				adapter.setData(articles);
				adapter.notifyDataSetChanged();
			}

			/**
			 * 失败
			 */
			@Override
			public void onFailure(String errorCode, String errorMsg, int errType) {
				showToast(errorMsg);
			}
		});
		listRequest.setOnPostRequestListener(new ApiCallbacks.PostRequestListener() {
			@Override
			public void onPostRequest() {
				// Ends the loading state and, after a pull-to-refresh, closes the refresh header.
				loading = false;
				if (refreshing) {
					swipeRefreshLayout.setRefreshing(false);
					swipeRefreshLayout.finishRefresh();
				}
			}
		});

	}

	/**
	 * 取消收藏
	 */
	private void cancelStore(final String articleId, final int index) {
		// 请求数据
		Map<String, String> params = new HashMap<>();
		// Only the article id is sent; the row is removed locally once the server confirms.
		params.put("articleId", articleId);
		cancelRequest = new StoreCancelRequest(context);
		cancelRequest.setParams(params);
		cancelRequest.setShowLoading(true);

		cancelRequest
				.sendRequest(new ApiCallbacks.ResultCallback<String>() {

					@Override
					public void onSuccess(String requestCode,
							String successMsg, String result) {
						FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
						// The row is found again by its article id, since the list may have been
						// reloaded after the swipe menu was clicked.
						for (int i = 0; i < articles.size(); i++) {
							if (TextUtils.equals(articles.get(i).getArticleId(), articleId)) {
								articles.remove(i);
								break;
							}
						}
						adapter.setData(articles);
						adapter.notifyDataSetChanged();
						// The same empty or non-empty layout switch as after a list load: no
						// margin and the empty view for zero rows, otherwise a 20 dp top margin.
						if (articles.size() < 1) {
							params1.setMargins(0, 0, 0, 0);
							contentLayout.setLayoutParams(params1);
							recyclerView.setBackgroundResource(R.color.edu_transparent);
							emptyLayout.setVisibility(View.VISIBLE);
						} else {
							params1.setMargins(0, DensityUtils.dp2px(context, 20), 0, 0);
							contentLayout.setLayoutParams(params1);
							recyclerView.setBackgroundResource(R.color.edu_layout_bg);
						}
					}

					@Override
					public void onFailure(String errorCode, String errorMsg,
							int errType) {
						// On failure the row stays in the list.
						showToast("取消收藏未成功");
					}
				});

	}

	/**
	 * item点击事件
	 */
	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(int index) {
			// Opening a row adds its id to the read set and raises its stored read count, for
			// example "12" becomes "13", before the detail screen starts.
			String articleId = articles.get(index).getArticleId();
			Set<String> iDs = ArticleCache.getReadIds();
			iDs.add(articleId);
			ArticleCache.saveReadIds(iDs);
			Map<String, String> cacheMap = ArticleCache.getReadCounts();
			int num = Integer.valueOf(cacheMap.get(articleId)) + 1;
			cacheMap.put(articleId, String.valueOf(num));
			ArticleCache.saveReadCounts(cacheMap);
			
			// Type "0" opens the article detail with extra "articleId", type "1" opens the video
			// screen with extra "id"; other types only update the cache.
			if (TextUtils.equals(articles.get(index).getType(), String.valueOf(0))) {
				Intent intent = new Intent(context, EduArticleContentDetailActivity.class);
				intent.putExtra("articleId", articleId);
				startActivity(intent);
			} else if(TextUtils.equals(articles.get(index).getType(), String.valueOf(1))){
				Intent intent = new Intent(context, EduVideoActivity.class);
				intent.putExtra("id",articleId);
				startActivity(intent);
			}
		}
	};

	/**
	 * 设置侧滑样式
	 */
	private com.yanzhenjie.recyclerview.swipe.i swipeMenuCreator = new com.yanzhenjie.recyclerview.swipe.i() {
		@Override
		public void a(g leftMenu, g rightMenu, int viewType) {
			// The delete entry is 80 dp wide, converted to pixels for this screen, and as tall as
			// the row.
			int width = DensityUtils.dp2px(context, 80);
			rightMenu
					.a(new com.yanzhenjie.recyclerview.swipe.j(context)
							.a(R.drawable.edu_swipe_menu_delete_shape)
							.a("删除")
							.b(Color.WHITE).c(width)
							.d(ViewGroup.LayoutParams.MATCH_PARENT));
		}
	};

	/**
	 * item侧滑事件
	 */
	private com.yanzhenjie.recyclerview.swipe.b swipeMenuItemClickListener = new com.yanzhenjie.recyclerview.swipe.b() {

		@Override
		public void a(com.yanzhenjie.recyclerview.swipe.a_2 menuBridge, int adapterPosition,
				int direction, int menuPosition) {
			
			// The id is read from the current position at click time, so the request names the row
			// that was swiped.
			String articleId = articles.get(adapterPosition).getArticleId();
			menuBridge.a();// 关闭菜单。
			// 菜单点击的监听。
			if (NetworkUtils.isNetworkAvailable(context)) {
				cancelStore(articleId, adapterPosition);
			} else {
				showToast(getResources().getString(R.string.edunet_unavaliable));
			}
		}
	};
	
	
	/**
	 * 滑到底部自动加载
	 */
	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			// Fires while the list cannot scroll further down and no load is pending. Paging
			// depends on lastPageSize being 20, so a short final page stops further requests.
			if (!recyclerView.canScrollVertically(1) && !loading) {
				// Cleared before the request so that the next page is appended instead of
				// replacing the list.
				firstPage = false;
				if (NetworkUtils.isNetworkAvailable(context)) {
					if (lastPageSize == 20) {
						loadArticles(true);
					}
				} else {
					showToast(getResources().getString(
							R.string.edunet_unavaliable));
				}
			}
		}
	};

	/**
	 * 收藏状态变化时重新加载列表
	 */
	class StoreStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Resets the cursor to empty strings and reloads the first page without showing the
			// loading indicator.
			firstPage = true;
			lastArticleId = "";
			lastStoreTime = "";
			if (NetworkUtils.isNetworkAvailable(EduMyStoreActivity.this.context)) {
				loadArticles(false);
			} else {
				EduMyStoreActivity.this.showToast(EduMyStoreActivity.this
						.getResources().getString(
								R.string.edunet_unavaliable));
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check and reset ensure the receiver is unregistered at most once.
		if (storeReceiver != null) {
			unregisterReceiver(storeReceiver);
			storeReceiver = null;
		}
	}

	@Override
	public void onPullReset() {
		 // Header text for the idle pull state; onPullReleaseReady and onRefresh set the release
		 // and refreshing texts.
		 pullDownStatus.setText(R.string.yb_auto_pull_to_refresh);
	}

	@Override
	public void onPullReleaseReady() {
		pullDownStatus.setText(R.string.yb_auto_release_to_refresh);
	}

	@Override
	public void onRefresh() {
		pullDownStatus.setText(R.string.yb_auto_refreshing);
		// Resets paging as the receiver does, but also marks a refresh so that onPostRequest
		// closes the header.
		refreshing = true;
		firstPage = true;
		lastArticleId = "";
		lastStoreTime = "";
		if (NetworkUtils.isNetworkAvailable(context)) {
			loadArticles(true);
		} else {
			// With no network the header is closed at once, because no request will reach
			// onPostRequest.
			swipeRefreshLayout.setRefreshing(false);
			swipeRefreshLayout.finishRefresh();
			showToast(getResources().getString(
					R.string.edunet_unavaliable));
		}
	}

	@Override
	public void onPullStart() {
		// Starting only when not running keeps repeated pull starts from restarting the animation.
		if(!pullAnimation.isRunning()){
			pullAnimation.start();
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Redraws every row on return, since itemClickListener updated the read ids and read
		// counts before the detail screen opened.
		adapter.notifyDataSetChanged();
	}

}
