/*
 * Lets the user move channels between a top grid of chosen channels and a bottom grid of further
 * channels, both three columns wide. initViews rebuilds both lists from parallel name and id lists
 * kept through ChannelPrefsUtils; tapping a top item's tv_single view moves it down, tapping a
 * bottom item moves it up, and top items are dragged through an ItemTouchHelper. The two
 * ChannelBean lists are shared with the adapters and every move refreshes both grids. On finish
 * the screen sets result 888, writes both lists and the unchanged stationary lists back, and sends
 * the top channel ids to the server.
 */
package com.zenvator.education.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvator.net.ApiCallbacks;
import com.zenvator.education.R;
import com.zenvator.education.adapter.MoreChannelAdapter;
import com.zenvator.education.adapter.MyChannelAdapter;
import com.zenvator.education.bean.ChannelBean;
import com.zenvator.education.listener.OnItemClickListener;
import com.zenvator.education.listener.RecyclerItemTouchListener;
import com.zenvator.education.request.SaveChannelRequest;
import com.zenvator.education.utils.ChannelPrefsUtils;
import com.zenvator.education.utils.ItemDragCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class EduChannelActivity extends EducationActivity implements View.OnClickListener {
	private ImageView backButton;
	private RecyclerView topRecycler, bottomRecycler;
	private MyChannelAdapter topAdapter;
	private MoreChannelAdapter bottomAdapter;
	private TextView editButton, moreHint;
	private Context context;
	/**
	 * The live lists behind the two grids; every move removes a bean from one and appends it to
	 * the other, so a channel sits in only one of them.
	 */
	private List<ChannelBean> selectedChannels = new ArrayList<ChannelBean>();
	private List<ChannelBean> moreChannels = new ArrayList<ChannelBean>();
	private Boolean editing = true;
	private List<String> channelNames = new ArrayList<String>();
	private List<Integer> channelIds = new ArrayList<Integer>();

	private List<String> moreChannelNames = new ArrayList<String>();
	private List<Integer> moreChannelIds = new ArrayList<Integer>();
	private List<String> savedChannelNames = new ArrayList<String>();
	/**
	 * Read from storage as parallel lists; ids are fetched by the name's index, so an id list
	 * shorter than its name list throws IndexOutOfBoundsException.
	 */
	private List<Integer> savedChannelIds = new ArrayList<Integer>();
	private List<String> savedMoreChannelNames = new ArrayList<String>();
	private List<Integer> savedMoreChannelIds = new ArrayList<Integer>();

	/**
	 * Read and written back unchanged; these channels appear in neither grid.
	 */
	private List<String> stationaryChannelNames = new ArrayList<String>();
	private List<Integer> stationaryChannelIds = new ArrayList<Integer>();

	@Override
	public int getLayoutId() {
		context = this;
		return R.layout.edu_channelactivity;
	}

	@Override
	public void initViews() {
		getSharedPreferences("EduChannelActivity", Context.MODE_PRIVATE);
		editing = true;
		backButton = (ImageView) findViewById(R.id.edu_channel_back);
		editButton = (TextView) findViewById(R.id.tv_caozuo);
		moreHint = (TextView) findViewById(R.id.tv_pressmore);
		topRecycler = (RecyclerView) findViewById(R.id.recyle_top);
		bottomRecycler = (RecyclerView) findViewById(R.id.recyle_bottom);
		backButton = (ImageView) findViewById(R.id.edu_channel_back);

		selectedChannels.clear();
		moreChannels.clear();
		savedChannelNames.clear();
		savedChannelIds.clear();
		savedMoreChannelNames.clear();
		savedMoreChannelIds.clear();
		ChannelPrefsUtils getChannel = new ChannelPrefsUtils();

		savedChannelNames = getChannel.getStringList(this, "Channelname");
		savedChannelIds = getChannel.getIntList(this, "ChannelnIds");
		// 得到保存下来的频道
		savedMoreChannelNames = getChannel.getStringList(this,
				"MoreChannelname");
		savedMoreChannelIds = getChannel.getIntList(this,
				"MoreChannelnIds");

		stationaryChannelNames = getChannel.getStringList(this,"StationaryChannelname");
		stationaryChannelIds = getChannel.getIntList(this,"StationaryChannelnIds");
		// E.g. names ["A","B"] with ids [3,7] give beans (A,3) and (B,7) in that order.
		for (int i = 0; i < savedChannelNames.size(); i++) {
			ChannelBean selectedChannel = new ChannelBean();
			selectedChannel.setColumnName(savedChannelNames.get(i));
			selectedChannel.setColumnId(savedChannelIds.get(i));
			selectedChannels.add(selectedChannel);
		}
		// 拿到上面的频道
		if (selectedChannels.size() == 0) {
			moreHint.setVisibility(View.VISIBLE);
		} else {
			moreHint.setVisibility(View.GONE);
		}
		// 控制顶部的显示隐藏
		for (int i = 0; i < savedMoreChannelNames.size(); i++) {
			ChannelBean moreChannel = new ChannelBean();
			moreChannel.setColumnName(savedMoreChannelNames.get(i));
			moreChannel.setColumnId(savedMoreChannelIds.get(i));
			moreChannels.add(moreChannel);
		}
		// 拿到下面的频道
		topAdapter = new MyChannelAdapter(selectedChannels, getApplication());
		GridLayoutManager gridlayoutmanager = new GridLayoutManager(getApplicationContext(), 3);
		topRecycler.setLayoutManager(gridlayoutmanager);
		topRecycler.setAdapter(topAdapter);

		final ItemTouchHelper friendsItemTouchHelper = new ItemTouchHelper(
				new ItemDragCallback(topAdapter));
		friendsItemTouchHelper.attachToRecyclerView(topRecycler);
		//RecyclerView添加点击事件，将点击的Holder传入到friendsItemTouchHelper中
		topRecycler.addOnItemTouchListener(new RecyclerItemTouchListener(topRecycler) {

			@Override
			public void onItemClick(RecyclerView.ViewHolder vh) {
				super.onItemClick(vh);
				// Tapping the last top item starts no drag; tapping any other starts one at once,
				// e.g. with four channels only position 3 stays fixed.
				if (vh.getAdapterPosition() == selectedChannels.size() - 1) {
				} else {
					friendsItemTouchHelper.startDrag(vh);
				}
			}
		});
		//设置RecyclerView的拖动操作代码实现类拖动
		bottomAdapter = new MoreChannelAdapter(getApplication(), moreChannels);
		GridLayoutManager gridlayoutmanager1 = new GridLayoutManager(getApplicationContext(), 3);
		bottomRecycler.setLayoutManager(gridlayoutmanager1);
		bottomRecycler.setAdapter(bottomAdapter);
		bottomAdapter = new MoreChannelAdapter(getApplication(), moreChannels);
		bottomRecycler.setLayoutManager(gridlayoutmanager1);
		bottomRecycler.setAdapter(bottomAdapter);
		// Must run after both adapters exist, since it registers listeners on them.
		bindListeners();
	}

	@Override
	public void initListeners() {
		backButton.setOnClickListener(this);
	}

	private void bindListeners() {
		topAdapter.SetOnClikListener(new OnItemClickListener() {

			@Override
			public void onItemClick(View v, int pos) {
				// Only taps on the tv_single view move a top channel; other views in the item do
				// nothing here.
				if (v.getId() == R.id.tv_single) {
					// The bean is read before remove(pos) shifts the list, so that exact object is
					// appended to the end of the bottom list.
					ChannelBean addChannel = selectedChannels
							.get(pos);
					moreChannels.add(addChannel);
					selectedChannels.remove(pos);
					if (selectedChannels.size() == 0) {
						moreHint.setVisibility(View.VISIBLE);
					} else {
						moreHint.setVisibility(View.GONE);
					}
					bottomAdapter.setData(moreChannels);
					topAdapter.setData(selectedChannels);
					topAdapter.notifyDataSetChanged();
					bottomAdapter.notifyDataSetChanged();
				}
			}
		});

		bottomAdapter.SetOnClikListener(new OnItemClickListener() {

			@Override
			public void onItemClick(View v, int pos) {
				TextView textView = (TextView) v;
				ChannelBean moreChannel = moreChannels
						.get(pos);
				// Bottom taps need no view check and always append the channel to the end of the
				// top list, so the hint is hidden afterwards.
				selectedChannels.add(moreChannel);
				moreChannels.remove(pos);
				if (selectedChannels.size() == 0) {
					moreHint.setVisibility(View.VISIBLE);
				} else {
					moreHint.setVisibility(View.GONE);
				}
				bottomAdapter.setData(moreChannels);
				topAdapter.setData(selectedChannels);
				topAdapter.notifyDataSetChanged();
				bottomAdapter.notifyDataSetChanged();
			}
		});
		// 控制编辑和完成的操作
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each tap flips editing and sets the label to the next action; starting from
				// true, the first tap gives false and the label "编辑".
				if (editing) {
					editing = false;
					editButton.setText("编辑");
				} else {
					editing = true;
					editButton.setText("完成");
				}
				topAdapter.setEditing(editing);
				topAdapter.notifyDataSetChanged();
			}
		});

	}

	@Override
	public void onClick(View v) {
		finish();
		// finish runs saveChannels before returning, so the lists are already stored and sent when
		// this clear empties the top list.
		selectedChannels.clear();
	}

	/**
	 * Builds parallel name and id lists for both grids plus a JSON array of top ids in display
	 * order, clears storage, writes all six keys and sends the ids; only the top list reaches the
	 * server.
	 */
	private void saveChannels() {
		moreChannelNames.clear();
		moreChannelIds.clear();
		JSONArray channels = new JSONArray();
		for (int i = 0; i < selectedChannels.size(); i++) {
			channels.put(selectedChannels.get(i).getColumnId());
		}
		// 得到上面的频道和反的频道

		for (int i = 0; i < selectedChannels.size(); i++) {
			channelNames.add(selectedChannels.get(i).getColumnName());
			channelIds.add(selectedChannels.get(i).getColumnId());
		}
		for (int i = 0; i < moreChannels.size(); i++) {
			moreChannelNames.add(moreChannels.get(i).getColumnName());
			moreChannelIds.add(moreChannels.get(i).getColumnId());
			// 拿到上下的频道名和ID
		}

		ChannelPrefsUtils saveChannel = new ChannelPrefsUtils();
		// Because storage is cleared first, every key initViews reads must be written again below,
		// including the stationary lists.
		saveChannel.clear(context);
		saveChannel.putStringList(context, "Channelname", channelNames);
		saveChannel.putIntList(context, "ChannelnIds", channelIds);
		saveChannel.putStringList(context, "MoreChannelname", moreChannelNames);
		// 保存上面的频道
		saveChannel.putIntList(context, "MoreChannelnIds", moreChannelIds);
		// 保持下面的频道


		saveChannel.putStringList(context, "StationaryChannelname", stationaryChannelNames);
		saveChannel.putIntList(context, "StationaryChannelnIds", stationaryChannelIds);


		SaveChannelRequest saveChannelTask = new SaveChannelRequest(
				this);
		saveChannelTask.setColumnIds(channels);
		saveChannelTask.setCallback(new ApiCallbacks.ResultCallback<String>() {
			@Override
			public void onFail(String subCode, String msg, int type) {
				//没写保存成功的回调
				showToast(msg);
				}

			@Override
			public void onSuccess(String subCode, String msg, String data) {

			}
		});
		saveChannelTask.send(true);

	}

	@Override
	public void finish() {
		Intent intent = new Intent();
		// setResult comes before super.finish, since a result set afterwards is not delivered to
		// the caller; the empty intent carries only code 888.
		setResult(888, intent);
		super.finish();
		// 销毁此activity
		saveChannels();
	}

	@Override
	public void onDataLoaded() {
	}

	@Override
	public void initData() {
	}


}
