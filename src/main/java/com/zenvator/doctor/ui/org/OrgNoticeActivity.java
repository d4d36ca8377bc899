/*
 * Lists the notices of the organisation given by the "orgId" extra. The list loads on start and
 * reloads when the empty layout's retry is tapped or a matching push broadcast arrives; each
 * success replaces the rows. Tapping a notice opens LoadUrlActivity at a URL built from the user's
 * "ip_port" value and the notice's organisation and notice ids. The receiver is registered in
 * initData and unregistered in onDestroy.
 */
package com.zenvator.doctor.ui.org;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.http.request.ApiRequest;
import app.userconfig.UserConfig;
import app.util.DateUtils;
import app.util.MsgBroadcast;
import app.util.NetworkUtils;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.base.LoadUrlActivity;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.gradetreat.OrgNoticeListRequest;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.Notice;
import com.zenvator.widget.EmptyLayout;

import java.util.List;

/**
 * 机构公示页面
 */
public class OrgNoticeActivity extends BaseActivity {
    private ListView listView;

    private NoticeAdapter adapter;

    private EmptyLayout emptyLayout;

    private String orgId;

    /**
     * Always passes true to executeWithProgress, including reloads triggered by a push.
     */
    private void loadData() {
        OrgNoticeListRequest request = new OrgNoticeListRequest(this);
        request.addOrgId(orgId);
        request.setCallback(new ApiRequest.RequestCallback2<List<MsgBean>>() {
            @Override
            public void onFailure(String requestId, String apiMsg, int statusCode) {
                // On failure only a toast appears, and the rows from the last good load remain.
                showShortToastText(apiMsg);
            }

            @Override
            public void onSuccess(String requestId, String apiMsg, List<MsgBean> bean) {
                adapter.clear();
                adapter.addAll(bean);
            }
        });
        // When the request is cancelled, the empty layout is invalidated so that it redraws.
        request.setOnPostRequestListener(new ApiRequest.PostRequestListener() {
            @Override
            public void onCancel() {
                emptyLayout.invalidate();
            }
        });
        request.executeWithProgress(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list_divider_high;
    }

    @Override
    protected void initData() {
        orgId = getIntent().getStringExtra("orgId");
        adapter = new NoticeAdapter(this);
        listView.setAdapter(adapter);
        IntentFilter intentFilter = new IntentFilter();
        // Listens only for the action built from push type 25, and the receiver cancels the same
        // type 25 through MsgBroadcast, so the two values must stay equal.
        intentFilter.addAction(UserConfig.getPushAction(25));
        registerReceiver(notifyReceiver, intentFilter);
        loadData();
    }

    /**
     * Created as a field initializer, so it already exists when initData registers it.
     */
    private BroadcastReceiver notifyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 仅处理当前机构的推送
            String orgId = intent.getStringExtra("orgId");
            // Only pushes for the shown organisation reload the list. For example, a push for
            // organisation "A" is ignored while organisation "B" is shown.
            if (OrgNoticeActivity.this.orgId.equals(orgId)) {
                // The pending broadcast of type 25 is cancelled only while the network is
                // connected, but the list reloads either way.
                if (NetworkUtils.isNetworkConnected(OrgNoticeActivity.this)) {
                    MsgBroadcast.getInstance().cancel(25);
                }
                loadData();
            }
        }
    };

    @Override
    protected void initEvents() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses parent.getItemAtPosition because the hidden header shifts every row
                // position by one, and the ListView resolves positions through its header wrapper.
                MsgBean item = (MsgBean) parent.getItemAtPosition(position);
                Notice cont = (Notice) item.getMsgContentObj();
                Intent intent = new Intent(view.getContext(), LoadUrlActivity.class);
                intent.putExtra("title", getString(R.string.msg_jgtz));
                // No slash is inserted before "yibao-h5", so the stored ip_port value must end
                // with one. The result is ip_port + "yibao-h5/noticeDetail/?orgId=" + org id +
                // "&noticeId=" + notice id.
                intent.putExtra("url", getUserManager().getUserValue("ip_port") + "yibao-h5/noticeDetail/"
                        + "?orgId=" + cont.getOrgId()
                        + "&noticeId=" + cont.getNoticeId());
                startActivity(intent);
            }
        });
        emptyLayout.setOnNetBrokenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in initData.
        unregisterReceiver(notifyReceiver);
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.msg_jgtz, true);
        listView = (ListView) findViewById(R.id.list);
        emptyLayout = (EmptyLayout) findViewById(R.id.emptyLayout);
        emptyLayout.setEmptyText(R.string.msg_no_jgtz);
        listView.setEmptyView(emptyLayout);
        // An invisible, non-selectable header and footer are added, and the header moves row
        // positions up by one for the click handler.
        View headerView = new View(this);
        headerView.setVisibility(View.GONE);
        listView.addHeaderView(headerView, null, false);
        View footerView = new View(this);
        footerView.setVisibility(View.GONE);
        listView.addFooterView(footerView, null, false);
    }

    private static class NoticeAdapter extends ArrayAdapter<MsgBean> {
        private LayoutInflater inflater;
        /**
         * The layout passed to super is unused, because getView inflates item_org_notice itself.
         */
        private NoticeAdapter(Context context) {
            super(context, R.layout.item_org_notice);
            this.inflater = LayoutInflater.from(context);
        }
        private class NoticeViewHolder {
            TextView timeView;
            TextView contentView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Set on both branches: a new inflated row, or the recycled convertView with its
            // holder taken from the tag.
            View itemView = null;
            NoticeViewHolder holder;
            if (convertView == null) {
                holder = new NoticeViewHolder();
                itemView = inflater.inflate(R.layout.item_org_notice, parent, false);
                holder.timeView = (TextView) itemView.findViewById(R.id.tv_time);
                holder.contentView = (TextView) itemView.findViewById(R.id.tv_content);
                itemView.setTag(holder);
                AutoLayoutUtils.layoutView(itemView);
            } else {
                itemView = convertView;
                holder = (NoticeViewHolder) convertView.getTag();
            }

            MsgBean item = getItem(position);
            // The creation time is shown in relative form through DateUtils with the flag false.
            holder.timeView.setText(DateUtils.formatRelativeString(item.getCreateTime(), false));
            // Each item's content object must be a Notice, the same cast the click handler makes.
            Notice cont = (Notice) item.getMsgContentObj();
            holder.contentView.setText(cont.getNoticeName());
            return itemView;
        }
    }
}
