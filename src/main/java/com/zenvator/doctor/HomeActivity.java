/*
 * Hosts the main screen: five bottom tabs, their unread badges, and routing of launch and
 * notification intents. initViews builds the tabs from three parallel arrays. initData then
 * requests permissions, starts the IM contact manager, registers receivers and observers, and
 * handles the launch Intent; onNewIntent routes later intents the same way. Badge counts come from
 * the contact manager's listener, a content-provider query and push broadcasts, and onStart calls
 * all three refresh methods. What initData registers is removed in onDestroy, which also shuts
 * down the request queue.
 */
package com.zenvator.doctor;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTabHost;

import app.http.request.RequestQueue;
import app.util.Logger;
import app.util.MsgBroadcast;

import com.netease.nim.avchatkit.AVChatProfile;
import com.netease.nim.avchatkit.activity.AVChatActivity;
import com.netease.nim.avchatkit.constant.AVChatExtras;
import com.netease.nim.common.login.LogoutHelper;
import com.netease.nim.uikit.support.permission.BaseMPermission;
import com.netease.nim.uikit.support.permission.MPermission;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.base.BaseApplication;
import com.zenvator.doctor.message.MsgHomeTask;
import com.zenvator.doctor.message2.UnsentMessageHandler;
import com.zenvator.doctor.db.DBProvider;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.ui.article.ArticleHomeFragment;
import com.zenvator.doctor.ui.center.CenterFragment;
import com.zenvator.doctor.ui.consult.ConsultFragment;
import com.zenvator.doctor.ui.contacts.DoctorInfoActivity;
import com.zenvator.doctor.ui.home.MyOrgFragment;
import com.zenvator.doctor.ui.msg.Home.HomeMsgFragment;
import com.zenvator.nim.RecentContactManager;
import com.zenvator.nim.YbP2PMessageActivity;

public class HomeActivity extends BaseActivity {

	/**资源文件、Fragment 文本、图标和索引必须对应*/
	private final static int tabTitles[] = new int[] {
		R.string.yb_home,
		R.string.my_org,
		R.string.yb_msg,
		R.string.edu_continue,
		R.string.yb_self,
	};
	
	private final static int tabIcons[] = new int[] {
		R.drawable.btn_home1_selector,
		R.drawable.btn_home2_selector,
		R.drawable.btn_home3_selector,
		R.drawable.btn_home4_selector,
		R.drawable.btn_home5_selector
	};
	
	/**
	 * One fragment class per tab. A tab's title string is also its tag, which handleIntent uses to
	 * find the ConsultFragment.
	 */
	private final static Class tabFragments[] = new Class[] {
		ConsultFragment.class,
		MyOrgFragment.class,
		HomeMsgFragment.class,
		ArticleHomeFragment.class,
		CenterFragment.class
	};
	
	private FragmentTabHost tabHost; // 确定分页控件
	private RecentContactManager imManager; // 云信管理类
	private String[] guideKeys; // 提示key
	/**
	 * Set by the contact manager's "others" callback; any value above 0 shows the dot on tab 0.
	 */
	private int pendingApplyCount;
	/**
	 * Set by the "Hy" callback; added to the new friend apply count for the number on tab 1.
	 */
	private int unreadSessionCount;
	private TextView[] unreadDots = new TextView[tabTitles.length]; // 界面上的未读点
	private TextView[] unreadCounts = new TextView[tabTitles.length]; // 界面上的未读数
	/**
	 * Requested together in initData under request code 100, with results passed on to
	 * MPermission.
	 */
	private final String[] permissions = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.CALL_PHONE,
			Manifest.permission.CAMERA,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION
	};

	/**
	 * Runs the delayed forward from handleIntent. what 0 opens DoctorInfoActivity with the pushed
	 * extras, and CLEAR_TOP brings back an instance already in the task instead of stacking
	 * another.
	 */
	private Handler uiHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Intent intent = new Intent();
			Bundle bundle = (Bundle) msg.obj;
			if (bundle != null) {
                intent.putExtras(bundle);
            }
            if (msg.what == 0) {
				intent.setClass(HomeActivity.this, DoctorInfoActivity.class);
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
			startActivity(intent);
			return false;
		}
	});

	/**
	 * 处理启动Activity的Intent
	 */
	private void handleIntent(Intent intent) {
		// Checked in order: an IM notification tap, an incoming call, a call answered from its
		// notification, and then push or plain launches.
		if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
			// 点击通知栏消息跳转到会话
			String sessionId;
			IMMessage message = (IMMessage) intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
			// Only one-to-one sessions open a chat; other session types are ignored.
			switch (message.getSessionType()) {
				case P2P:
					sessionId = message.getSessionId();
					YbP2PMessageActivity.launch(HomeActivity.this, sessionId, null);
					break;
				default:
					break;
			}
		} else if (intent.hasExtra("INTENT_ACTION_AVCHAT")) {
			// 音视频呼入
        	if (AVChatProfile.getInstance().isAVChatting()) {
				// Reopens the call screen only when a call is already in progress.
				Intent localIntent = new Intent();
				localIntent.setClass(this, AVChatActivity.class);
				startActivity(localIntent);
        	}
        } else if (intent.hasExtra(AVChatExtras.EXTRA_FROM_NOTIFICATION)) {
            // 音视频呼入通知栏接听
            String account = intent.getStringExtra(AVChatExtras.EXTRA_ACCOUNT);
            // A missing or empty account opens nothing.
            if (!TextUtils.isEmpty(account)) {
                YbP2PMessageActivity.launch(this, account, null);
            }
		} else {
			Message msg = new Message();
			// -1 means nothing to forward; so does any type other than 0, which has no screen here.
			msg.what = -1;
			String pushMsg = intent.getStringExtra("pushMsg");
			if ("hasNewLy".equals(pushMsg)) {
				// 跳转到首页
				tabHost.setCurrentTab(0);
				// The tab's fragment is attached (its pages restored) before its page is set.
				getSupportFragmentManager().executePendingTransactions();
				ConsultFragment consultFragment = (ConsultFragment) getSupportFragmentManager()
						.findFragmentByTag(getString(tabTitles[0]));
				// Null when no fragment has that tag; the inner page is then left as it is.
				if (consultFragment != null) {
					consultFragment.setCurrentTab(1);
				}
			} else if ("newMsg".equals(pushMsg)) {
				// 跳转到消息页
				tabHost.setCurrentTab(2);
			} else {
				// 跳转到首页
				tabHost.setCurrentTab(0);
				Logger.d("doctor HomeActivity", "mk=======parseIntent uri=" + intent.getData());
				// Any "type" extra is carried with all of this Intent's extras. For example, type
				// 0 opens DoctorInfoActivity with those extras 100 ms later.
				msg.what = intent.getIntExtra("type", -1);
				if (msg.what != -1) {
					msg.obj = intent.getExtras();
				}
			}
			// Every case but type 0 calls goBackToMain, including hasNewLy and newMsg, which keep
			// what at -1. Type 0 is posted with a 100 ms delay instead.
			if(msg.what != 0){
				BaseApplication.getInstance().goBackToMain();
			} else {
				uiHandler.sendMessageDelayed(msg, 100);
			}
		}
	}

	/**
	 * Each callback stores the new count and refreshes one badge: the "others" count drives the
	 * tab 0 dot, and the "Hy" count the tab 1 number.
	 */
	private RecentContactManager.SessionListener sessionListener = new RecentContactManager.SessionListener() {
        @Override
        public void onUnreadOthersChanged(int unreadOthers) {
            pendingApplyCount = unreadOthers;
			refreshSessionBadge();
        }

        @Override
        public void onUnreadHyChanged(int unreadHy) {
            unreadSessionCount = unreadHy;
			refreshApplyBadge();
        }
    };

	/**
	 * 刷新未处理的云信消息和未处理的申请消息
	 */
	private void refreshApplyBadge() {
		int applyNum = getUserManager().getNewFriendApplyCount();
		// Example: 95 unread sessions plus 7 new applies gives 102, shown as "99+"; a total of 0
		// hides the count.
		int total = unreadSessionCount + applyNum;
		unreadCounts[1].setVisibility((total == 0) ? View.GONE : View.VISIBLE);
		unreadCounts[1].setText((total <= 99) ? String.valueOf(total) : "99+");
	}

	/**
	 * 刷新首页标签的未读点标记
	 */
	private void refreshSessionBadge() {
        unreadDots[0].setVisibility((pendingApplyCount <= 0) ? View.GONE : View.VISIBLE);
	}

    /**
     * 更新未查看消息数量
	 */
	private void refreshUnreadMsgBadge() {
		// The count is read from the first column of the first row. A null or empty cursor counts
		// as 0, which hides the dot on tab 2.
		Cursor cursor = getContentResolver().query(DBProvider.HOME_MSG_UNREAD_URI, null, null, null, null);
		int num = 0;
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			num = cursor.getInt(0);
		}
		// Closed whether or not it had rows.
		if (cursor != null) {
			cursor.close();
		}
		unreadDots[2].setVisibility((num <= 0) ? View.GONE : View.VISIBLE);
    }

	/**
	 * 权限申请
	 */
    private void requestPermissions() {
        BaseMPermission.printMPermissionResult(true, this, permissions);
		MPermission.with(this)
				.setRequestCode(100)
				.permissions(permissions)
				.request();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A new-message push cancels notification 34 when the message tab is showing, or when
			// the home tab is showing and the push carries hasNewLy; otherwise the notification
			// stays.
			if ("com.zenvator.doctor.gyt.push.new.msg".equals(action)) {
				// 更新消息
				if (tabHost.getCurrentTab() == 2
						|| (tabHost.getCurrentTab() == 0 && intent.getBooleanExtra("hasNewLy", false))) {
					MsgBroadcast.getInstance().cancel(34);
				}
			} else if ("com.zenvator.doctor.gyt.push.friend.new.apply".equals(action)) {
				// 更新未处理申请
				refreshApplyBadge();
			}
		}
	};

	/**
	 * Created during construction on the main thread, so onChange and the badge update it makes
	 * run there.
	 */
	private ContentObserver dbObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			refreshUnreadMsgBadge();
		}
	};

    /**注册相应服务*/
    private void registerObservers(boolean register) {
		// Calls come in pairs: true from initData, false from onDestroy. unregisterReceiver throws
		// if the receiver was never registered.
		if (register) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.zenvator.doctor.gyt.push.new.msg");
			intentFilter.addAction("com.zenvator.doctor.gyt.push.friend.new.apply");
			registerReceiver(pushReceiver, intentFilter);
			// Passing true also reports changes under URIs below the unread URI.
			getContentResolver().registerContentObserver(DBProvider.HOME_MSG_UNREAD_URI, true, dbObserver);
		} else {
			unregisterReceiver(pushReceiver);
			getContentResolver().unregisterContentObserver(dbObserver);
		}
		// The IM listener and the online-status observer follow the same flag as the receiver and
		// the content observer.
		imManager.registerSessionListener(sessionListener, register);
		NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(userStatusObserver, register);
	}

	/**
	 * 状态变化监听函数
	 *
	 * 如果帐号在其他端被踢掉会在这里回调
	 */
	private Observer<StatusCode> userStatusObserver = new Observer<StatusCode>() {
		@Override
		public void onEvent(StatusCode code) {

			Logger.d("imlogin", "userStatusObserver StatusCode=" + code);
			// Only statuses that will not log in again lead to a logout. A wrong password only
			// logs; any other such status, such as being signed in elsewhere, shows a toast first.
			if (code.wontAutoLogin()) {
				if (code == StatusCode.PWD_ERROR) {
					Logger.d("imlogin", "user password error");
				} else {
					Logger.d("imlogin", "Kicked!");
					showShortToast(R.string.yb_login_in_other_mobiel);
				}
				LogoutHelper.logout();
			}
		}
	};

	@Override
	protected void initEvents() {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		MPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	/**
	 * Relies on initViews having run, since handleIntent and the badge code use tabHost and the
	 * tab views made there.
	 */
	@Override
	protected void initData() {
		requestPermissions(); //权限请求
		//初始化IM管理
		imManager = RecentContactManager.getInstance();
		imManager.init(this);
		//初始化界面Badge
		pendingApplyCount = imManager.getUnreadOthers();
		unreadSessionCount = imManager.getUnreadHy();
		registerObservers(true);
		new MsgHomeTask(this).executeWithProgress(false);
		getUserManager().onHomeCreated();
		// Push starts stopped (UserConfig.init); it resumes, and sends the push key, once home opens.
		getUserManager().resumePush();
		// Uses the same guide key and image that the tab listener shows for tab 0.
		showGuide(guideKeys[6], R.drawable.guid_home_2);
		handleIntent(getIntent()); //处理启动入口Intent
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_home;
	}

	@Override
	protected void initViews() {
		// guide_key needs at least seven entries, since indexes 2 and 6 are read.
		guideKeys = getResources().getStringArray(R.array.guide_key);
		LayoutInflater inflater = LayoutInflater.from(this);
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		TabWidget tabWidget = tabHost.getTabWidget();
		// 动态创建标签
		for (int i = 0; i < tabTitles.length; ++i) {
			View tabView = inflater.inflate(R.layout.view_bottom_tabcontent, tabWidget, false);
			ImageView icon = (ImageView) tabView.findViewById(R.id.image);
			TextView title = (TextView) tabView.findViewById(R.id.text);
			unreadDots[i] = (TextView)tabView.findViewById(R.id.unread);
			unreadCounts[i] = (TextView)tabView.findViewById(R.id.unreadCount);
			icon.setImageResource(tabIcons[i]);
			title.setText(tabTitles[i]);
			AutoLayoutUtils.layoutView(tabView);
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(getString(tabTitles[i])).setIndicator(tabView);
			tabHost.addTab(tabSpec, tabFragments[i], null);
		}
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Only tabs 0 and 4 show a guide; the other tabs show none.
				switch (tabHost.getCurrentTab()) {
				case 0:
					showGuide(guideKeys[6], R.drawable.guid_home_2);
					break;
				case 4:
					showGuide(guideKeys[2], R.drawable.guid_center);
					break;
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back closes a showing guide through the default handling; otherwise the task moves to
		// the background, and this screen is kept rather than finished.
		if (isGuideShowing()) {
			super.onBackPressed();
		} else {
			moveTaskToBack(true);
		}
	}
	
	@Override
	protected void onDestroy() {
		Logger.d("doctor HomeActivity", "mk====onDestroy=");
		// Removes everything initData registered, then shuts down the request queue that onStart
		// feeds.
		registerObservers(false);
		RequestQueue.getInstance().shutdown();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Starting on the home tab clears notification 34, as the push receiver does while that
		// tab is shown.
		if (tabHost.getCurrentTab() == 0) {
			MsgBroadcast.getInstance().cancel(34);
		}
		refreshUnreadMsgBadge();
		refreshSessionBadge();
		refreshApplyBadge();
		// Each start queues a new UnsentMessageHandler on the shared request queue.
		UnsentMessageHandler handler = new UnsentMessageHandler(this);
		RequestQueue.getInstance().enqueue(handler);
	}
}
