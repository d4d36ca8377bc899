/*
 * Lists appointment messages of biz type 4. It shows locally stored messages at once, then reloads
 * from the server on open, on pull-to-refresh and on each push for type 4. After each successful
 * load the rows are refilled from messageManager.queryByBiztype(4), so the list always shows the
 * local store. Tapping a row marks it read, opens SecondBookMzMsgActivity, and a returned message
 * replaces the older entry from the same sender at the top.
 */
package com.zenvator.doctor.ui.msg.bookmz;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import app.userconfig.UserConfig;
import app.http.request.ApiRequest;
import app.http.request.ApiRequest.RequestCallback2;
import app.util.MsgBroadcast;
import app.util.NetworkUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.message.MsgListTask;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.message3.MessageManager;
import com.zenvator.doctor.ui.msg.adapter.MsgListAdapter;
import com.zenvator.widget.EmptyLayout;

import java.util.List;

/**
 * 预约看诊列表
 */
public class FirstBookMzMsgActivity extends BaseActivity {
	private SmartRefreshLayout refreshLayout;
	private ListView listView;
	private ArrayAdapter<MsgBean> msgAdapter;
	private MessageManager messageManager;
	@Override
	protected void initViews() {
		refreshLayout = findViewById(R.id.refreshLayout);
		listView = (ListView) findViewById(R.id.list);
		// Empty
		EmptyLayout emptyLayout = (EmptyLayout) findViewById(R.id.emptyLayout);
		emptyLayout.setEmptyText(R.string.msg_no_mz);
		listView.setEmptyView(emptyLayout);
	}

	@Override
	protected void initData() {
		messageManager=MessageManager.getInstance();
		setTitleRes(R.string.msg_mz, true);
		msgAdapter = new MsgListAdapter(this);
		listView.setAdapter(msgAdapter);
		// 注册预约看诊消息推送广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(UserConfig.getPushAction(4));
		// Registered here and unregistered in onDestroy, so each push for type 4 reloads this list
		// for as long as the activity exists.
		registerReceiver(receiver, intentFilter);
		// 加载DB
		refreshAdapter();
		loadMsgs(true);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_refresh_list;
	}

	@Override
	protected void initEvents() {
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(@NonNull RefreshLayout layout) {
				// Pull-to-refresh loads without the dialog; each callback calls finishRefresh to
				// stop the indicator.
				loadMsgs(false);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MsgBean msgBean = (MsgBean) parent.getItemAtPosition(position);
				// The read flag is saved through the message manager and the list is redrawn
				// before the detail screen opens.
				if(msgBean.isNew()){
					msgBean.setNew(false);
					messageManager.updateMessage(msgBean);
					msgAdapter.notifyDataSetChanged();
				}
				Intent intent = new Intent(view.getContext(), SecondBookMzMsgActivity.class);
				intent.putExtra("msgBean", msgBean);
				startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Returned message handling: the first row from the same createBy with a different
			// createTime is removed, and the returned message is inserted at position 0. For
			// example, sender A's 10:05 message replaces A's 10:00 row and moves to the top. If
			// the creation time is unchanged or no row matches, the list stays as it is.
			MsgBean msgBean = (MsgBean) data.getSerializableExtra("msgBean");
			if (msgBean != null) {
				for (int i = 0; i < msgAdapter.getCount(); i++) {
					MsgBean msgItem = msgAdapter.getItem(i);
					if (msgBean.getCreateBy().equals(msgItem.getCreateBy()) //同一发送者且创建时间不同时，用新消息替换并置顶
							&& !msgBean.getCreateTime().equals(msgItem.getCreateTime())) {
						msgAdapter.remove(msgItem);
						msgAdapter.insert(msgBean, 0);
						break;
					}
				}
			}
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The type 4 notification is cleared only when the network is connected, but the
			// reload runs either way.
			if (NetworkUtils.isNetworkConnected(FirstBookMzMsgActivity.this)) {
				MsgBroadcast.getInstance().cancel(4);
			}
			loadMsgs(true);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Clears the type 4 notification whenever the screen becomes visible.
		MsgBroadcast.getInstance().cancel(4);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Calls updateReadCount for type 4 every time the screen stops.
		messageManager.updateReadCount(4, false);
	}

	/**
	 * 刷新本地消息
	 */
	private void refreshAdapter() {
		// Clears before adding so each refresh replaces the rows rather than appending to them.
		msgAdapter.clear();
		List<MsgBean> msgList = messageManager.queryByBiztype(4);
		msgAdapter.addAll(msgList);
	}

	/**
	 * 加载消息
	 */
	private void loadMsgs(boolean showProgressDialog) {
		ApiRequest<Void> api = new MsgListTask(this, 4);
		api.setCallback(new RequestCallback2<Void>() {

			@Override
			public void onSuccess(String retCode, String retMsg, Void data) {
				refreshAdapter();
				refreshLayout.finishRefresh();
			}

			@Override
			public void onFailure(String retCode, String retMsg, int bizCode) {
				showShortToastText(retMsg);
				// Marks the refresh as failed; the rows already shown are kept.
				refreshLayout.finishRefresh(false);
			}
		});
		api.executeWithProgress(showProgressDialog);
	}
}
