package com.zenvator.doctor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.zenvator.autolayout.AutoLayout;
import com.zenvator.config.AppConfig;
import com.zenvator.doctor.request.sync.AppConfigSyncTask;
import com.zenvator.doctor.request.sync.AppDataSyncTask;
import com.zenvator.doctor.request.cache.AppCacheLoader;
import com.zenvator.doctor.request.doctor.DoctorInfoSync;
import com.zenvator.doctor.constant.BroadcastConstants;
import com.zenvator.doctor.constant.FeatureSwitch;
import com.zenvator.doctor.guide.GuideHelper;
import com.zenvator.doctor.ui.article.ArticleFragment;
import com.zenvator.doctor.ui.circle.CircleFragment;
import com.zenvator.doctor.ui.center.CenterFragment;
import com.zenvator.doctor.ui.consult.ConsultFragment;
import com.zenvator.doctor.ui.contacts.DoctorInfoActivity;
import com.zenvator.doctor.ui.msg.list.MsgListFragment;
import com.zenvator.event.EventBus;
import com.zenvator.im.login.IMLoginManager;
import com.zenvator.im.db.IMDBProvider;
import com.zenvator.im.service.IMService;
import com.zenvator.im.ui.IMActivity;
import com.zenvator.utils.LogUtils;
import com.zenvator.utils.NotificationHelper;

@SuppressWarnings("rawtypes")
public class YibaoHomeActivity extends YibaoIMActivity {

	private static final int[] tabTitleIds = new int[] {
			R.string.yb_home,
			R.string.activity_tab_doctor_circle_title,
			R.string.yb_msg, 
			R.string.activity_tab_continue_education_title,
			R.string.yb_self, };
	private static final int[] tabIconIds = new int[] {
			R.drawable.btn_home1_selector,
			R.drawable.btn_home2_selector,
			R.drawable.btn_home3_selector,
			R.drawable.btn_home4_selector,
			R.drawable.btn_home5_selector, };
	private static final Class[] tabFragmentClasses = new Class[] { ConsultFragment.class, CircleFragment.class,
			MsgListFragment.class, ArticleFragment.class, CenterFragment.class };
	private FragmentTabHost tabHost;
	/** 未读消息角标 */
	private TextView[] unreadBadges = new TextView[tabTitleIds.length];
	/** 未读消息数字 */
	private TextView[] unreadCountViews = new TextView[tabTitleIds.length];
	private HomeUnreadObserver unreadObserver;
	private IMLoginManager imLoginManager;
	private AppConfig session;
	private String[] guideKeys;

	@Override
	protected void initTabs() {
		guideKeys = getResources().getStringArray(R.array.guide_key);
		LayoutInflater inflater = LayoutInflater.from(this);
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		TabWidget tabWidget = tabHost.getTabWidget();
		for (int i = 0; i < tabTitleIds.length; i++) {
			View layout = inflater.inflate(R.layout.view_bottom_tabcontent, tabWidget, false);
			ImageView image = ((ImageView) layout.findViewById(R.id.image));
			TextView text = (TextView) layout.findViewById(R.id.text);
			unreadBadges[i] = (TextView) layout.findViewById(R.id.unread);
			unreadCountViews[i] = (TextView) layout.findViewById(R.id.unreadCount);
			image.setImageResource(tabIconIds[i]);
			text.setText(tabTitleIds[i]);
			AutoLayout.autoSize(layout);
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(getString(tabTitleIds[i])).setIndicator(layout);
			tabHost.addTab(tabSpec, tabFragmentClasses[i], null);
		}

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// 咨询
				switch (tabHost.getCurrentTab()) {
				case 0: {
					showGuide(R.id.root, guideKeys[8], new int[] { R.drawable.guid_home_1, R.drawable.guid_home_2 });
				}
					break;
				case 4: {
					showGuide(R.id.root, guideKeys[3], new int[] { R.drawable.guid_center });
				}
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	protected void initData() {
		new AppDataSyncTask(this).start(false);
		new AppConfigSyncTask(this).start(false);
		new AppCacheLoader(this).start(false);
		session = AppConfig.getInstance();
		session.load();
		// 绑定服务
		bindImService();
		
		LogUtils.debug("doctor YibaoHomeActivity", "zw===== start im login");

		imLoginManager = new IMLoginManager(this);
		imLoginManager.setOnLoginStateListener(new IMLoginManager.OnLoginStateListener() {
			@Override
			public void onLoginState(boolean loginState) {
				if (loginState) {
					Intent intent = new Intent(YibaoHomeActivity.this, IMService.class);
					startService(intent);
				}
			}
		});
		imLoginManager.login();
		
		// 广播
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastConstants.ActionNames.ACTION_CONTACTS_REFRESH);
		filter.addAction(BroadcastConstants.ActionNames.ACTION_CONTACTS_CHANGED);
		// 有好友发起加好友的申请
		filter.addAction("com.zenvator.doctor.gyt.push.friend.new.apply");
		// 有新的聊天消息
		filter.addAction("com.zenvator.doctor.gyt.im.new.msg");
		// 有新的推送消息
		filter.addAction("com.zenvator.doctor.gyt.push.new.msg");
		registerReceiver(receiver, filter);

		if (!session.isGuideChecked()) {
			session.setGuideChecked(true);
			if (FeatureSwitch.isEnabled()) {
				GuideHelper.show(this);
			}
		}
		
		if (unreadObserver == null) {
			unreadObserver = new HomeUnreadObserver(new Handler());
		}
		this.getContentResolver().registerContentObserver(IMDBProvider.messagesUri, true, unreadObserver);
		this.getContentResolver().registerContentObserver(IMDBProvider.homeMessageUri, true, unreadObserver);
		this.getContentResolver().registerContentObserver(IMDBProvider.homeMsgAndImUri, true, unreadObserver);

		if (!session.getBoolean("hasShowCenter")) {
			session.putBoolean("hasShowCenter", true);
			tabHost.setCurrentTab(4);
		}
		else {
			showGuide(R.id.root, guideKeys[8], new int[] { R.drawable.guid_home_1, R.drawable.guid_home_2 });
			handleIntent(getIntent());
		}
	}
	
	private void handleIntent(Intent intent) {
		String pushMsg = intent.getStringExtra("pushMsg");
		
		if ("hasNewLy".equals(pushMsg)) {
			tabHost.setCurrentTab(0);
			ConsultFragment consultFragment = (ConsultFragment) getSupportFragmentManager().findFragmentByTag(getString(tabTitleIds[0]));
			if (consultFragment!=null) {
				consultFragment.switchTab(1);
			}
		}
		else if ("newMsg".equals(pushMsg)) {
			tabHost.setCurrentTab(2);
		}
		else {
			tabHost.setCurrentTab(0);
			
			LogUtils.debug("doctor YibaoHomeActivity", "zw=======parseIntent uri="+intent.getData());
			Message msg = new Message();
			msg.what = intent.getIntExtra("type", -1);
			// Only types 0 and 2 have a screen to open.
			if (msg.what != 0 && msg.what != 2) {
				YibaoApplication.getInstance().onHomeStarted();
			}
			else {
				Bundle extras = intent.getExtras();
				msg.obj = extras;
				handler.sendMessageDelayed(msg, 100);
			}
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	@Override
	public void onBackPressed() {
		if (canGoBack()) {
			super.onBackPressed();
		}
		else {
			this.moveTaskToBack(true);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            	return false;
		default:
        	break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private class HomeUnreadObserver extends ContentObserver {

		HomeUnreadObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			int unread = 0;
			Cursor cursor = YibaoHomeActivity.this.getContentResolver().query(IMDBProvider.messagesUri, null, "homeUnreadcount", null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				unread = cursor.getInt(0);
			}
			if (cursor != null) {
				cursor.close();
			}
			unreadBadges[2].setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
			updateUnreadCount();
			
			super.onChange(selfChange);
		}
		
	}
	
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Intent intent = new Intent();
			
			if (msg.obj!=null) {
				// 去详情
				intent.putExtras((Bundle) msg.obj);
			}
			int type = msg.what;
			switch (type) {
			case 0: {
				intent.setClass(YibaoHomeActivity.this, DoctorInfoActivity.class);
			}
				break;
			case 2: {
				intent.setClass(YibaoHomeActivity.this, IMActivity.class);
			}
				break;
			default:
				break;
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return false;
		}
	});
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.zenvator.doctor.gyt.push.friend.new.apply".equals(action) || "com.zenvator.doctor.gyt.im.new.msg".equals(action)) {
				updateUnreadCount();
			}
			else if (BroadcastConstants.ActionNames.ACTION_CONTACTS_REFRESH.equals(action) || BroadcastConstants.ActionNames.ACTION_CONTACTS_CHANGED.equals(action)) {
				YibaoApplication.getInstance().refreshContacts();
			}
			else if ("com.zenvator.doctor.gyt.push.new.msg".equals(action)) {
				if (resumed && (tabHost.getCurrentTab()==2 || (tabHost.getCurrentTab()==0 && intent.getBooleanExtra("hasNewLy", false)))) {
					NotificationHelper.getInstance().cancel(28);
				}
			}
		}
	};

	private void updateUnreadCount() {
		int unread = 0;
		Cursor cursor = this.getContentResolver().query(IMDBProvider.messagesUri, null, "friendUnreadCount", null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			unread = cursor.getInt(0);
		}
		if (cursor != null) {
			cursor.close();
		}

		int userNum = session.getApplyCount();
		unread += userNum;

		unreadCountViews[1].setVisibility(unread == 0 ? View.GONE : View.VISIBLE);
		unreadCountViews[1].setText(unread > 99 ? "99+" : String.valueOf(unread));
		
		CircleFragment cf = (CircleFragment) getSupportFragmentManager().findFragmentByTag(getString(tabTitleIds[1]));
		if (cf!=null) {
			cf.setUnreadCount(unread);
		}
	}

	private boolean resumed;
	
	@Override
	protected void onStart() {
		super.onStart();
		resumed = true;
		
		if (tabHost.getCurrentTab()==0) {
			NotificationHelper.getInstance().cancel(28);
		}
		
		updateUnreadCount();
		DoctorInfoSync doctorInfoSync = new DoctorInfoSync(this);
		EventBus.getInstance().add(doctorInfoSync);
	}

	@Override
	protected void onStop() {
		super.onStop();
		resumed = false;
	}
	
	@Override
	protected void onDestroy() {
		LogUtils.debug("doctor YibaoHomeActivity", "zw====onDestroy=");
		unregisterReceiver(receiver);
		if (unreadObserver != null) {
			this.getContentResolver().unregisterContentObserver(unreadObserver);
		}
		EventBus.getInstance().clear();
		if (getImService() != null) {
			try {
				getImService().setActive(false);
			} catch (RemoteException e) {
				LogUtils.error(e);
			}
		}
		unbindImService(); 
		
		super.onDestroy();
	}

	@Override
	protected void onServiceReady() {
		super.onServiceReady();
		if (getImService() != null) {
			try {
				getImService().setActive(true);
			} catch (RemoteException e) {
				LogUtils.error(e);
			}
		}
	}
	
	
	@Override
	protected void onPostInit() {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_home;
	}
}
